/*
 * Reads binary data from a byte array slice, adding to DataInputStream's big-endian reads a 48-bit
 * unsigned read, 7-bit variable-length ints, zig-zag ints and length-prefixed UTF-8 strings. Both
 * constructors wrap the bytes in SliceInputStream, whose buffer, position and end index are
 * exposed so the reader can peek, copy or slice without consuming. Reads advance the shared
 * position, and setLimit moves the end index that all later reads respect.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ByteReader extends DataInputStream
{
    /**
     * Opens ByteArrayInputStream's protected buf, count and pos so the enclosing reader can work
     * on the raw array directly.
     */
    public static class SliceInputStream extends ByteArrayInputStream
    {
        public SliceInputStream(byte[] buffer, int offset, int length)
        {
            super(buffer, offset, length);
        }

        public byte[] getBuffer()
        {
            return buf;
        }

        public int getCount()
        {
            return count;
        }

        public int getPosition()
        {
            return pos;
        }

        /**
         * count is an absolute index into buf, not a length from the slice start; reads stop
         * there.
         */
        public void setCount(int count)
        {
            this.count = count;
        }
    }

    public ByteReader(byte[] buffer)
    {
        super(new SliceInputStream(buffer, 0, buffer.length));
    }

    public ByteReader(byte[] buffer, int offset, int length)
    {
        super(new SliceInputStream(buffer, offset, length));
    }

    /**
     * For the slice stream, available() is count minus pos; any failure is reported as 0 bytes
     * left.
     */
    public int remaining()
    {
        try
        {
            return in.available();
        }
        catch(Exception e)
        {
            return 0;
        }
    }

    public byte[] getBuffer()
    {
        if (in instanceof SliceInputStream)
            return ((SliceInputStream)in).getBuffer();

        return null;
    }

    public int getCount()
    {
        if (in instanceof SliceInputStream)
            return ((SliceInputStream)in).getCount();

        return 0;
    }

    public int getPosition()
    {
        if (in instanceof SliceInputStream)
            return ((SliceInputStream)in).getPosition();

        return 0;
    }

    /**
     * Returns the next byte as 0 to 255 without advancing; at the end it also returns 0, which
     * looks the same as a zero byte.
     */
    public int peekByte()
    {
        if (in instanceof SliceInputStream)
        {
            SliceInputStream stream = (SliceInputStream)in;
            if (stream.getCount() - stream.getPosition() > 0)
                return ((int)stream.getBuffer()[stream.getPosition()]) & 0xff;
        }

        return 0;
    }

    /**
     * When fewer than length bytes remain, nothing is consumed and the shared empty array is
     * returned instead of throwing.
     */
    public byte[] readBytes(int length) throws IOException
    {
        final byte[] data;

        if (length <= available())
        {
            data = new byte[length];
            readFully(data);
            return data;
        }

        return Utils.EMPTY_BYTES;
    }

    /**
     * Big-endian: the first byte lands in bits 40 to 47. Masking each signed byte with 0xff keeps
     * a byte like 0x80 from sign-extending.
     */
    public long readUnsigned48() throws IOException
    {
        return
            (((long)readByte()) & 0xff) << 40
            | (((long)readByte()) & 0xff) << 32
            | (((long)readByte()) & 0xff) << 24
            | (((long)readByte()) & 0xff) << 16
            | (((long)readByte()) & 0xff) << 8
            | (((long)readByte()) & 0xff);
    }

    /**
     * Little-endian base-128: the low 7 bits of each byte are placed 7 bits higher than the
     * previous, and a clear top bit ends the value. For example 0xAC 0x02 gives 0x2C | (2 << 7) =
     * 300.
     */
    public int readVarInt() throws IOException
    {
        int result = 0;
        for (int bits = 0; ; bits += 7)
        {
            int cur = readByte();
            result |= (cur & 0x7f) << bits;
            if ((cur & 0x80) == 0)
                break;
        }
        return result;
    }

    public int readZigZagInt() throws IOException
    {
        int i = readVarInt();
        // value is not used
        byte[] empty = Utils.EMPTY_BYTES;
        // Zig-zag decoding maps even values to non-negatives and odd values to negatives: 4 gives
        // 2, 3 gives -2.
        return (-(i & 1)) ^ (i >>> 1);
    }

    /**
     * Copies straight from the backing array at the current position, then skips past those bytes;
     * when too few remain, nothing is written or consumed.
     */
    public void copyTo(DataOutput out, int length) throws IOException
    {
        if (available() >= length)
        {
            out.write(getBuffer(), getPosition(), length);
            skipBytes(length);
        }
    }

    public String readString() throws IOException
    {
        final int length = readVarInt();
        // The varint length is checked so that a corrupt or oversized prefix throws EOFException
        // before any array is allocated.
        if (length < 0 || length > available())
            throw new EOFException();
        final byte[] data = new byte[length];
        readFully(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Copies from the current position up to count without advancing, so later reads still see
     * these bytes.
     */
    public byte[] remainingBytes()
    {
        final byte[] result;

        if (in instanceof SliceInputStream)
        {
            SliceInputStream stream = (SliceInputStream)in;
            int length = stream.getCount() - stream.getPosition();
            result = new byte[length];
            System.arraycopy(stream.getBuffer(), stream.getPosition(), result, 0, length);
        }
        else
        {
            result = Utils.EMPTY_BYTES;
        }

        return result;
    }

    public void setLimit(int value)
    {
        if (in instanceof SliceInputStream)
            ((SliceInputStream)in).setCount(value);
    }
}
