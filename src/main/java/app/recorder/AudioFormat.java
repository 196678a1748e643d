/*
 * The static fields hold the capture settings that frameSize and AudioFileReader use, while an
 * instance wraps the raw file for writing. Writes land where seekTo points, past the header, and
 * raise dataLength to the furthest frame written. close stores dataLength in the header, the only
 * place the header is ever written.
 */
package app.recorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The voice recorder's capture configuration (static) and its raw PCM file: an 8-byte header
 * holding the data length in frames, then 16-bit little-endian samples.
 */
public class AudioFormat {
    public static int channelConfig = android.media.AudioFormat.CHANNEL_IN_MONO;
    public static int audioEncoding = android.media.AudioFormat.ENCODING_PCM_16BIT;
    /** The rate AudioRecorder captures at. */
    public static int sampleRate = 8000;

    static final int HEADER_SIZE = 8;

    RandomAccessFile file;
    long dataLength;

    public AudioFormat(File raw) {
        try {
            file = new RandomAccessFile(raw, "rw");
            // With a header present, the position is left at the first sample; a new or too-short
            // file counts as empty.
            dataLength = file.length() >= HEADER_SIZE ? file.readLong() : 0;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Bytes of one frame: one 16-bit sample per channel. */
    static int frameSize() {
        // Stereo gives 4 bytes per frame, any other config 2.
        return (channelConfig == android.media.AudioFormat.CHANNEL_IN_STEREO ? 2 : 1) * 2;
    }

    public long getDataLength() {
        return dataLength;
    }

    public void setDataLength(long frames) {
        dataLength = frames;
    }

    /** Moves the write position to the given frame. */
    public void seekTo(long frames) {
        try {
            file.seek(HEADER_SIZE + frames * frameSize());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeSamples(short[] buf) {
        ByteBuffer b = ByteBuffer.allocate(buf.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short s : buf) b.putShort(s);
        try {
            file.write(b.array());
            // Never shrinks: in mono, writing 160 samples from frame 0 moves the position to 8 +
            // 320, giving 160 frames, and rewriting earlier frames keeps the larger count. Only
            // setDataLength lowers it.
            dataLength = Math.max(dataLength, (file.getFilePointer() - HEADER_SIZE) / frameSize());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Stores the data length in the header and closes the file. */
    public void close() {
        try {
            file.seek(0);
            file.writeLong(dataLength);
            file.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
