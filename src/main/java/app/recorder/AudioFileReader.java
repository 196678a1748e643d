/*
 * Opens the raw file read-only, takes the frame count from its header and turns it into a count of
 * 16-bit samples; readSamples then decodes little-endian bytes into the caller's buffer up to that
 * count. configureBuffer has to come first, because the byte buffer starts empty and readSamples
 * returns 0 until it is set.
 */
package app.recorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads back the samples of the raw PCM file that AudioFormat writes, up to its stored data length.
 */
public class AudioFileReader {
    RandomAccessFile file;
    long remaining;     /* shorts left to read */
    byte[] bytes = new byte[0];

    public AudioFileReader(File raw) {
        try {
            file = new RandomAccessFile(raw, "r");
            long frames = file.length() >= AudioFormat.HEADER_SIZE ? file.readLong() : 0;
            remaining = frames * (AudioFormat.frameSize() / 2);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public long getDurationMs() {
        // Counts only unread samples, so it shrinks as reads go on: mono at 8000 Hz with 16000
        // samples left gives 16000 / 1 * 1000 / 8000 = 2000 ms.
        return remaining / (AudioFormat.frameSize() / 2) * 1000 / AudioFormat.sampleRate;
    }

    /** Sets how many samples one read takes at most. */
    public void configureBuffer(int samples) {
        bytes = new byte[samples * 2];
    }

    /** Fills buf from the start; returns the number of samples read, 0 at the end of the data. */
    public long readSamples(short[] buf) throws IOException {
        int n = (int) Math.min(Math.min(buf.length, bytes.length / 2), remaining);
        int read = n <= 0 ? 0 : file.read(bytes, 0, n * 2);
        if (read <= 0) return 0;
        int count = read / 2;
        ByteBuffer.wrap(bytes, 0, count * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(buf, 0, count);
        remaining -= count;
        return count;
    }

    public void release() {
        try {
            file.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
