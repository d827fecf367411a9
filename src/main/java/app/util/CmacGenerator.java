package app.util;

import android.annotation.SuppressLint;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Generates CMAC.
 */
public class CmacGenerator
{
    /**
     * Encrypts contents of a buffer using AES in CTR mode. The same method can be also used
     * to decrypt.
     * @param key 16 bytes AES key
     * @param counter 16 bytes CTR
     * @param buffer Buffer to encrypt
     * @param pos Position in the buffer
     * @param len Number of bytes to encrypt
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws ShortBufferException
     */
    public static void ctrCrypt(byte[] key, byte[] counter, byte[] buffer, int pos, int len)
        throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, ShortBufferException
    {
        // ECB without padding gives plain AES of one 16-byte counter block; the CTR stream is
        // built by hand below.
        @SuppressLint("GetInstance")
        Cipher cipher = Cipher.getInstance("AES/ECB/NOPADDING");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));

        // We get key stream block and combine it with next 16 bytes from the buffer
        byte[] block = new byte[16];

        int block_num = 0;
        while (len >= 16)
        {
            // The block number is written into counter at offset 12, so the caller's array
            // changes. Numbering restarts at 0 on each call. Example: len 40 uses blocks 0 and 1
            // in full and 8 bytes of block 2.
            Utils.writeInt(counter, 12, block_num);
            cipher.update(counter, 0, 16, block, 0);
            block_num += 1;
            xorPartial(block, buffer, pos, 16);
            len -= 16;
            pos += 16;
        }
        // Last block handling
        if (len > 0)
        {
            Utils.writeInt(counter, 12, block_num);
            cipher.update(counter, 0, 16, block, 0);
            xorPartial(block, buffer, pos, len);
        }
    }

    /**
     * Shifts the 128-bit value left by one bit, taking each byte's low bit from the next byte's
     * top bit. data and output may be the same array, since each byte is read before it is
     * overwritten.
     */
    public static void shiftLeft(byte[] data, byte[] output)
    {
        for (int index = 0; index < 15; index++)
        {
            output[index] = (byte) (data[index] << 1 | (data[index+1] & 0x80) >> 7);
        }
        output[15] = (byte) (data[15] << 1);
    }

    /**
     * XORs 16 bytes of block, starting at offset len, into output.
     */
    public static void xorBlock(byte[] block, int len, byte[] output)
    {
        for (int index = 0; index < 16; index++)
        {
            output[index] ^= block[len+index];
        }
    }

    /**
     * XORs the first length bytes of block into output, starting at start.
     */
    public static void xorPartial(byte[] block, byte[] output, int start, int length)
    {
        for (int index = 0; index < length; index++)
        {
            output[index + start] ^= block[index];
        }
    }

    public final Cipher cipher;

    public final byte[] macState = new byte[16];
    public final byte[] buffer = new byte[16];

    public int bufferPos;

    @SuppressLint("GetInstance")
    public CmacGenerator(byte[] key)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
    {
        this.cipher = Cipher.getInstance("AES/ECB/NOPADDING");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
    }

    /**
     * len is the read offset into data and pos is the byte count. The last full block always stays
     * in buffer, because doFinal must mix it with a subkey.
     */
    public void update(byte[] data, int len, int pos)
    {
        if (bufferPos > 0)
        {
            int toStore = Math.min(16 - bufferPos, pos);
            System.arraycopy(data, len, buffer, bufferPos, toStore);
            bufferPos += toStore;

            // Buffer not full yet
            if (bufferPos < 16)
            {
                return;
            }
            // The buffer was filled exactly and no input is left, so it is held for doFinal.
            if (pos == toStore) return;

            xorBlock(buffer, 0, macState);
            try {
                cipher.update(macState, 0, 16, macState, 0);
            } catch (ShortBufferException e) {
                // This should never happen anyway since input buffers are fixed size.
            }
            len += toStore;
            pos -= toStore;
        }
        // Strictly greater than 16 keeps the final full block buffered. 32 bytes fold one block
        // and buffer 16; 20 bytes fold one and buffer 4.
        while (pos > 16)
        {
            xorBlock(data, len, macState);
            try {
                cipher.update(macState, 0, 16, macState, 0);
            } catch (ShortBufferException e) {
                // This should never happen anyway since input buffers are fixed size.
            }
            len += 16;
            pos -= 16;
        }
        bufferPos = pos;
        if (pos != 0)
        {
            System.arraycopy(data, len, buffer, 0, pos);
        }
    }

    /**
     * output must hold at least 16 bytes. Encrypting a zero block gives the base value the subkeys
     * are derived from.
     */
    public void doFinal(byte[] output)
    {
        byte[] zeros = new byte[16];
        try {
            cipher.update(zeros, 0, 16, zeros, 0);
        } catch (ShortBufferException e) {
            // This should never happen anyway since input buffers are fixed size.
        }

        // Doubling: shift left one bit, and if the top bit fell off, XOR 0x87 into the last byte.
        // This is the subkey for a full last block.
        int msb = zeros[0] & 0x80;
        shiftLeft(zeros, zeros);
        if (msb != 0) zeros[15] ^= 0x87;

        // An incomplete last block, including an empty message, uses the subkey doubled once more
        // and is padded with 0x80 followed by zeros.
        if (bufferPos != 16)
        {
            msb = zeros[0] & 0x80;
            shiftLeft(zeros, zeros);
            if (msb != 0) zeros[15] ^= 0x87;
            // Padding
            buffer[bufferPos] = (byte) 0x80;
            while (++bufferPos < 16) buffer[bufferPos] = 0;
        }

        xorBlock(zeros, 0, buffer);
        xorBlock(buffer, 0, macState);
        try {
            cipher.update(macState, 0, 16, output, 0);
        } catch (ShortBufferException e) {
            // This should never happen anyway since input buffers are fixed size.
        }
        bufferPos = 0;
        Arrays.fill(macState, (byte) 0);
    }
}
