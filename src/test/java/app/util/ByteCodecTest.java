package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.EOFException;
import java.io.IOException;

import org.junit.Test;

public class ByteCodecTest {

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    @Test
    public void writtenValuesReadBackInOrder() throws IOException {
        ByteWriter w = new ByteWriter(4);
        w.writeVarInt(300);
        w.writeVarInt(-1);
        w.writeInt24(0x123456);
        w.writeSwappedInt(0x11223344);
        w.writeSwappedShort(0x1234);
        byte[] data = w.toByteArray2();
        assertArrayEquals(bytes(0xAC, 0x02, 0xFF, 0xFF, 0xFF, 0xFF, 0x0F, 0x12, 0x34, 0x56,
                0x44, 0x33, 0x22, 0x11, 0x34, 0x12), data);

        ByteReader r = new ByteReader(data);
        assertEquals(300, r.readVarInt());
        assertEquals(-1, r.readVarInt());
        assertEquals(0x12, r.peekByte());
        assertArrayEquals(bytes(0x12, 0x34, 0x56), r.readBytes(3));
        assertEquals(6, r.remaining());
    }

    @Test
    public void zigZagAndUnsigned48() throws IOException {
        assertEquals(-2, new ByteReader(bytes(3)).readZigZagInt());
        assertEquals(1, new ByteReader(bytes(2)).readZigZagInt());
        assertEquals(0xFFFFFFFFFF01L, new ByteReader(bytes(0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0x01)).readUnsigned48());
    }

    @Test
    public void shortReadsSlicesAndStrings() throws IOException {
        ByteReader r = new ByteReader(bytes(9, 1, 2, 3, 4), 1, 3);
        assertSame(Utils.EMPTY_BYTES, r.readBytes(4));
        assertArrayEquals(bytes(1, 2, 3), r.remainingBytes());
        r.setLimit(3);
        assertEquals(2, r.remaining());

        assertEquals("h\u00e9", new ByteReader(bytes(3, 'h', 0xC3, 0xA9)).readString());
        try {
            new ByteReader(bytes(5, 'a')).readString();
            throw new AssertionError("a length past the end must throw");
        } catch (EOFException expected) {
        }
    }
}
