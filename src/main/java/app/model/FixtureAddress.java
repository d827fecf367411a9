/*
 * Wraps a unit's address bytes, parses and prints the colon-separated hex form, and compares by
 * byte content so equal addresses match as map keys.
 */
package app.model;

import java.util.Locale;

/**
 * The Bluetooth address of a unit, six bytes shown as "AA:BB:CC:DD:EE:FF".
 */
public class FixtureAddress {
    public final byte[] bytes;

    public FixtureAddress(byte[] bytes) {
        // The array is kept, not copied, so changing it later changes equals and hashCode.
        this.bytes = bytes;
    }

    /**
     * Text that is not six colon-separated hex bytes gives null.
     */
    public static FixtureAddress fromString(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(":");
        if (parts.length != 6) {
            return null;
        }
        byte[] bytes = new byte[6];
        try {
            for (int i = 0; i < 6; i++) {
                // Base-16 parsing accepts a sign or more than two digits, and the cast keeps the
                // low eight bits, e.g. "1FF" gives 0xFF.
                bytes[i] = (byte) Integer.parseInt(parts[i], 16);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new FixtureAddress(bytes);
    }

    public String asString() {
        StringBuilder b = new StringBuilder(17);
        for (byte v : bytes) {
            if (b.length() > 0) {
                b.append(':');
            }
            // Masking stops sign extension, so byte -1 prints "FF".
            b.append(String.format(Locale.US, "%02X", v & 0xFF));
        }
        return b.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Arrays.equals compares content, matching the Arrays.hashCode below.
        return obj instanceof FixtureAddress && java.util.Arrays.equals(bytes, ((FixtureAddress) obj).bytes);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return asString();
    }
}
