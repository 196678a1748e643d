/*
 * Writes 16-bit PCM to a WAV file. The constructor writes a 44-byte header with a zero data size,
 * and writeSamples appends little-endian samples after it. close seeks back and rewrites the
 * header with the final sizes, so the header is correct only after close. sampleCount, a frame
 * count, is the value those sizes come from.
 */
package app.recorder2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WavWriter implements AudioSink {

    AudioFormat format;

    RandomAccessFile file;
    int bytesPerSample;
    /**
     * WAV numeric fields and samples are little-endian.
     */
    ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;

    int sampleCount;

    public WavWriter(AudioFormat format, File out) {
        this.format = format;
        sampleCount = 0;
        // A depth of 16 gives 2 bytes per sample, which feeds the header sizes.
        bytesPerSample = format.bitDepth / 8;
        try {
            file = new RandomAccessFile(out, "rw");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        writeHeader();
    }


    @Override
    public void writeSamples(short[] buf) {
        // Adds frames per call: 1000 stereo shorts add 500.
        sampleCount += buf.length / format.channelCount;

        try {
            // assuming 16 bits
            ByteBuffer b = ByteBuffer.allocate(buf.length * 2);
            b.order(byteOrder);

            for (int i = 0; i < buf.length; i++)
                b.putShort(buf[i]);
            b.flip();
            file.write(b.array());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeHeader() {
        // Mono 16-bit audio at 8000 Hz with 8000 frames gives a data size of 16000 bytes, a RIFF
        // size of 16036 and a byte rate of 16000.
        final int dataSize = sampleCount * format.channelCount * bytesPerSample;

        final ByteOrder big = ByteOrder.BIG_ENDIAN;
        final ByteOrder little = byteOrder;

        // 4 long length
        // 4 string WAVE
        writeString("RIFF", big);
        // File length minus these first 8 bytes: 4 for WAVE, 24 for the fmt chunk and 8 for the
        // data chunk header, plus the data.
        writeInt(28 + dataSize + 8, little);
        writeString("WAVE", big);

        final int channels = format.channelCount;
        final int bitrate = format.sampleRate * channels * bytesPerSample;

        // 4 string fmt
        // 4 int  size
        writeString("fmt ", big);
        // The fmt body is 16 bytes; the format code 1 written next marks uncompressed PCM.
        writeInt(2 + 2 + 4 + 4 + 2 + 2, little);
        // 2 short type
        // 2 short channels
        writeShort((short) 1, little);
        writeShort((short) format.channelCount, little);
        // 4 int   wav rate
        // 4 int   bitrate = wavrate * channels * samplesize
        // 2 short align = channels * bytes per sample
        // 2 short bits per sample
        writeInt(format.sampleRate, little);
        writeInt(bitrate, little);
        writeShort((short) (channels * bytesPerSample), little);
        writeShort((short) format.bitDepth, little);

        // 4 size
        // 4 string data
        writeString("data", big);
        writeInt(dataSize, little);
    }


    void writeInt(final int value, final ByteOrder order) {
        final ByteBuffer b = ByteBuffer.allocate(4);
        b.order(order);
        b.putInt(value);
        b.flip();
        try {
            file.write(b.array());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    void writeShort(final short value, final ByteOrder order) {
        final ByteBuffer b = ByteBuffer.allocate(2);
        b.order(order);
        b.putShort(value);
        b.flip();
        try {
            file.write(b.array());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    void writeString(final String str, final ByteOrder order) {
        try {
            // Single-byte puts ignore the buffer's byte order, so tags come out as their plain
            // bytes whichever order is passed.
            byte[] buf = str.getBytes("UTF-8");
            final ByteBuffer b = ByteBuffer.allocate(buf.length);
            b.order(order);
            b.put(buf);
            b.flip();
            file.write(b.array());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        try {
            // The rewritten header is the same length as the placeholder, so writing it at offset
            // 0 leaves the samples after it untouched.
            file.seek(0);
            writeHeader();
            file.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
