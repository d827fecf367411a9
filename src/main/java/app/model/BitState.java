/*
 * Holds a state of up to 16 bytes in two longs, little-endian, so byte i sits in words[i / 8] at
 * bit (i % 8) * 8. Byte arrays, hex text and packet readers fill it, and getByte, toBytes, toHex,
 * toLong and writeTo read it back byte 0 first. Indexes outside size read as zero or are ignored.
 */
package app.model;

import app.util.ByteReader;
import app.util.ByteWriter;
import app.util.CasaLog;
import java.io.IOException;
import java.util.Locale;

public class BitState {
    public final long[] words = new long[]{0, 0};
    public final int size;

    public BitState() {
        this.size = 0;
    }

    public BitState(int numBytes) {
        int maxNumBytes = Math.min(numBytes, 16); // two 64-bit words hold at most 16 bytes
        this.size = maxNumBytes;
    }

    public BitState(long state, int numBytes) {
        this(numBytes);
        this.words[0] = state;
    }

    public BitState(byte[] state) {
        this(state.length);
        // Walks from the last byte down, shifting the word left a byte before adding the next, so
        // byte 0 ends lowest; {1, 2, 3} gives words[0] = 0x030201.
        for (int i = size - 1; i >= 0; --i) {
            words[i / 8] <<= 8;
            words[i / 8] |= state[i] & 0xFF;
        }
    }

    public static BitState fromHex(CharSequence stateHex) {
        if (stateHex == null || stateHex.length() == 0)
            return new BitState();

        // An odd trailing digit is ignored, so "0a1" gives one byte 0x0a.
        int byteCount = Math.min(16, stateHex.length() / 2);
        BitState s = new BitState(byteCount);
        for (int i = 0; i < byteCount; ++i) {
            int b0 = Character.digit(stateHex.charAt(i * 2), 16);
            int b1 = Character.digit(stateHex.charAt(i * 2 + 1), 16);
            // A pair with a non-hex digit leaves its byte zero, and an all-zero pair needs no
            // write since the words start at zero.
            if (b0 != -1 && b1 != -1 && (b0 > 0 || b1 > 0)) {
                s.setByte(i, (byte)((b0 << 4) | b1));
            }
        }
        return s;
    }

    public static BitState readFrom(ByteReader reader, int num) {
        try {
            byte[] buffer = reader.readBytes(num);
            return new BitState(buffer);
        }
        catch (IOException ex) {
            CasaLog.error("State.readFrom failed " + ex, ex);
        }
        return new BitState(num);
    }

    public static void shiftRight(int n, long[] state) {
        if (n >= 128) {
            state[0] = 0;
            state[1] = 0;
        }
        else {
            if (n >= 64) {
                // Shift full words first.
                state[0] = state[1];
                state[1] = 0;
                n -= 64;
            }
            // Java masks long shift counts to six bits, so without this guard n = 0 would OR
            // state[1] << 64, which is state[1] itself, into state[0].
            if (n > 0) {
                state[0] = (state[0] >>> n) | (state[1] << (64 - n));
                state[1] = state[1] >>> n;
            }
        }
    }

    public byte[] toBytes() {
        byte[] src = new byte[size];
        for (int i = 0; i < size; ++i) {
            src[i] = (byte) getByte(i);
        }
        return src;
    }

    public String toHex() {
        StringBuilder b = new StringBuilder(size * 2);
        for (int i = 0; i < size; ++i) {
            b.append(String.format(Locale.US, "%02x", getByte(i) & 0xFF));
        }
        return b.toString();
    }

    public int getByte(int index) {
        return (int) (index < size && index >= 0 ?
                (words[index / 8] >> ((index % 8) * 8)) & 0xFFL :
                0);
    }

    public void setByte(int index, byte value) {
        if (index >= 0 && index < size)
        {
            final int pos = index / 8;
            final int bpos = (index % 8) * 8;
            words[pos] = (value & 0xFFL) << bpos | words[pos] & ~(0xFFL << bpos);
        }
    }

    public void setBits(int bitPos, int bitCount, long value) {
        if (bitPos >= 0 && bitPos + bitCount <= size * 8 && bitCount <= 128) {
            long mask = -1;
            // Only fields under 64 bits are masked, because -1 << 64 is -1 in Java and the mask
            // would become 0, wiping value.
            if (bitCount < 64)
                mask = ~(mask << bitCount);
            value &= mask;
            int pos = bitPos / 64;
            bitPos %= 64;
            // Fills one word per pass, so a field crossing the word boundary is split: bitPos 60,
            // bitCount 8 and value 0xAB put 0xB in bits 60 to 63 of words[0], then 0xA in bits 0
            // to 3 of words[1].
            while (bitCount > 0) {
                final int bits = Math.min(64 - bitPos, bitCount);
                mask = -1;
                if (bits < 64)
                    mask = ((1L << bits) - 1);
                words[pos] = (mask & value) << bitPos | words[pos] & ~(mask << bitPos);
                bitCount -= bits;
                value = bits < 64 ? value >>> bits : 0;
                ++pos;
                bitPos = 0;
            }
        }
    }

    public boolean equalsShifted(BitState other, int steps)
    {
        // Works on copies, so neither state changes; the low steps bits are dropped, and the sizes
        // and remaining bits must match. Null gives false.
        boolean match = false;
        if (other != null) {
            BitState shifted = other.copy();
            shiftRight(steps, shifted.words);
            BitState thiz = this.copy();
            shiftRight(steps, thiz.words);

            if (shifted.equals(thiz))
                match = true;
        }
        return match;
    }

    public BitState copy() {
        BitState s = new BitState(size);
        s.words[0] = words[0];
        s.words[1] = words[1];
        return s;
    }

    public long toLong() {
        // Only the low size bytes of words[0] count: size 3 masks with 0xFFFFFF, while size 8 or
        // more keeps all 64 bits.
        final long mask = (size >= 8) ? -1 : ~(-1L << (size * 8));
        return words[0] & mask;
    }

    @Override
    public String toString() {
        return toHex();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (!(obj instanceof BitState))
            return false;

        BitState other = (BitState)obj;
        // Size counts too, so the one-byte state 01 differs from the two-byte state 0100 although
        // their words match.
        return size == other.size && words[0] == other.words[0] && words[1] == other.words[1];
    }

    /////////////////////////////////////////////////////////////////
    // Packets.

    public void writeTo(ByteWriter writer) {
        final byte buf[] = toBytes();
        try {
            writer.write(buf);
        }
        catch (IOException ex) {
            CasaLog.error("State.write failed " + ex, ex);
        }
    }
}
