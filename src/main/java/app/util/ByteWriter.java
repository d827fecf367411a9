/*
 * Writes binary data into a growable in-memory buffer, adding 24-bit, byte-swapped and varint
 * writes to DataOutputStream. GrowableBuffer exposes the backing array and count, which lets
 * putByte and putShort patch bytes that were already written.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteWriter extends DataOutputStream {
    public static class GrowableBuffer extends ByteArrayOutputStream
    {
        public GrowableBuffer(int size)
        {
            super(size);
        }

        public byte[] getBuffer()
        {
            return buf;
        }

        public int getCount()
        {
            return count;
        }
    }

    public ByteWriter(int initialCapacity)
    {
        super(new GrowableBuffer(initialCapacity));
    }

    public byte[] getBuffer()
    {
        if (out instanceof GrowableBuffer)
            return ((GrowableBuffer)out).getBuffer();

        return null;
    }

    public int getCount()
    {
        if (out instanceof GrowableBuffer)
            return ((GrowableBuffer)out).getCount();

        return 0;
    }

    /**
     * Free space in the current array before it has to grow, not a limit on writes.
     */
    public int remaining()
    {
        if (out instanceof GrowableBuffer)
            return ((GrowableBuffer)out).getBuffer().length - ((GrowableBuffer)out).getCount();

        return 0;
    }

    public void reset2()
    {
        if (out instanceof GrowableBuffer)
            ((GrowableBuffer)out).reset();
    }

    /**
     * Overwrites a byte at an absolute index without changing count. The array is fetched anew
     * because growth replaces it, and pos must lie inside its length.
     */
    public void putByte(int value, int pos)
    {
        byte[] buf = getBuffer();
        if (buf != null)
            buf[pos] = (byte)value;
    }

    /**
     * Big-endian: the high byte goes to pos and the low byte to pos + 1.
     */
    public void putShort(int value, int pos)
    {
        byte[] buf = getBuffer();
        if (buf != null)
        {
            buf[pos] = (byte)((value >> 8) & 0xff);
            buf[pos + 1] = (byte)(value & 0xff);
        }
    }

    public byte[] toByteArray2()
    {
        if (out instanceof GrowableBuffer)
            return ((GrowableBuffer)out).toByteArray();

        return null;
    }

    /**
     * writeByte keeps only the low 8 bits of each shifted value, so the low 24 bits are written
     * big-endian.
     */
    public void writeInt24(int value) throws IOException
    {
        writeByte(value >> 16);
        writeByte(value >> 8);
        writeByte(value);
    }

    /**
     * Reverses the byte order, e.g. 0x11223344 becomes 0x44332211, so the big-endian writeInt puts
     * the bytes out little-endian.
     */
    public void writeSwappedInt(int value) throws IOException
    {
        value = (value >> 24 & 255) | (value >> 8 & 65280) | (value << 8 & 16711680) | (value << 24 & ~16777215);
        writeInt(value);
    }

    public void writeSwappedShort(int value) throws IOException
    {
        value = (value >> 8 & 255) | (value << 8 & 65280);
        writeShort(value);
    }

    /**
     * Emits 7 bits per byte with the top bit set while more follow; 300 becomes 0xAC 0x02. The
     * unsigned shift makes a negative value end after five bytes.
     */
    public void writeVarInt(int value) throws IOException
    {
        while ((value & ~0x7f) != 0)
        {
            writeByte((value & 0x7f) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }
}
