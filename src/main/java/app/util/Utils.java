package app.util;

/**
 * The app's shared static helpers.
 */
public final class Utils {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private Utils() {
    }

    /**
     * Writes value big-endian into the four bytes of buffer starting at offset.
     */
    public static void writeInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value >> 24);
        buffer[offset + 1] = (byte) (value >> 16);
        buffer[offset + 2] = (byte) (value >> 8);
        buffer[offset + 3] = (byte) value;
    }
}
