package app.recorder2;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class WavWriterTest {

    @Test
    public void headerSizesMatchTheSamples() throws Exception {
        File out = File.createTempFile("wav", ".wav");
        WavWriter writer = new WavWriter(new AudioFormat(2, 8000, 16), out);
        writer.writeSamples(new short[1000]);
        writer.writeSamples(new short[]{1, -1});
        writer.close();

        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int dataSize = 1002 * 2;
        assertEquals(44 + dataSize, b.capacity());
        assertEquals("RIFF", new String(b.array(), 0, 4, StandardCharsets.US_ASCII));
        assertEquals(36 + dataSize, b.getInt(4));
        assertEquals("WAVE", new String(b.array(), 8, 4, StandardCharsets.US_ASCII));
        assertEquals(2, b.getShort(22));
        assertEquals(8000, b.getInt(24));
        assertEquals(8000 * 2 * 2, b.getInt(28));
        assertEquals(16, b.getShort(34));
        assertEquals("data", new String(b.array(), 36, 4, StandardCharsets.US_ASCII));
        assertEquals(dataSize, b.getInt(40));
        assertEquals(-1, b.getShort(44 + dataSize - 2));
    }
}
