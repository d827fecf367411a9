package app.model;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import android.content.Context;

import app.util.CasaLog;

/**
 * A firmware file as the cloud serves it, all numbers big-endian: format int, then version,
 * major, minor, revision, block count, block size and extra length as unsigned shorts, the extra
 * bytes, the blocks, and last the signature over everything before it. valid is false when the
 * file is shorter than its header says.
 */
public class FirmwareImage {
    public int format;
    public int version;
    public int major;
    public int minor;
    public int revision;
    public int blockCount;
    public byte[] extra;
    public final List<byte[]> blocks = new ArrayList<>();
    public int signedLength;
    public byte[] signature;
    public boolean valid;

    public FirmwareImage(byte[] data) {
        try {
            ByteBuffer in = ByteBuffer.wrap(data);
            format = in.getInt();
            version = in.getShort() & 0xFFFF;
            major = in.getShort() & 0xFFFF;
            minor = in.getShort() & 0xFFFF;
            revision = in.getShort() & 0xFFFF;
            blockCount = in.getShort() & 0xFFFF;
            int blockSize = in.getShort() & 0xFFFF;
            extra = new byte[in.getShort() & 0xFFFF];
            in.get(extra);
            for (int i = 0; i < blockCount; i++) {
                byte[] block = new byte[blockSize];
                in.get(block);
                blocks.add(block);
            }
            signedLength = in.position();
            signature = Arrays.copyOfRange(data, signedLength, data.length);
            valid = signature.length > 0;
        } catch (BufferUnderflowException e) {
            CasaLog.error("FirmwareImage: short file " + data.length, e);
        }
    }

    public String getDisplayName(Context context) {
        return String.format(Locale.US, "%d.%d.%d (%d)", major, minor, revision, version);
    }
}
