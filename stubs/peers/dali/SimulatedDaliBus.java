// Stand-in for the DALI bus behind a lighting unit: control gear at short addresses with status,
// groups, device types and memory banks filled from its own data, answering the DALI frames the
// app's DaliRequest sends through the unit (EXTIF/DALI packets: [0x29, flags, (address, opcode)...]).
// The unit's stand-in hands each such packet to execute() and returns the answer bytes.
package dali;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SimulatedDaliBus {
    /** Answer codes besides a data byte: nothing answered, several answered at once. */
    public static final int NO_ANSWER = 256;
    public static final int FRAMING_ERROR = 257;

    public static class Gear {
        /** 0..63, or 255 without a short address. */
        public int address;
        public int status;
        public int groups;
        public final Set<Integer> deviceTypes = new HashSet<>();
        public final Map<Integer, byte[]> banks = new HashMap<>();
        /** A bank that answers only while keyBank holds key from keyOffset on. */
        public int lockedBank = -1;
        public int keyBank;
        public int keyOffset;
        public byte[] key;
        int dtr0;
        int dtr1;
        int enabledType = -1;
        boolean writeEnabled;

        /** Bank 0 from the gear's own identity: GTIN at 3..8, serial at 11..18. */
        public Gear(int address, long gtin, long serial) {
            this.address = address;
            byte[] bank0 = new byte[27];
            put(bank0, 3, gtin, 6);
            put(bank0, 11, serial, 8);
            setBank(0, 0, bank0);
        }

        /** Writes data into a bank from offset on; byte 0 stays the last accessible location. */
        public void setBank(int bank, int offset, byte[] data) {
            byte[] old = banks.get(bank);
            int size = Math.max(old != null ? old.length : 3, offset + data.length);
            byte[] b = old != null ? Arrays.copyOf(old, size) : new byte[size];
            System.arraycopy(data, 0, b, offset, data.length);
            b[0] = (byte) (size - 1);
            banks.put(bank, b);
        }

        public byte[] getBank(int bank) {
            return banks.get(bank);
        }

        int read() {
            byte[] b = banks.get(dtr1);
            int loc = dtr0;
            dtr0 = Math.min(255, dtr0 + 1);
            if (b == null || loc > (b[0] & 0xFF) || loc >= b.length || (dtr1 == lockedBank && !unlocked())) {
                return NO_ANSWER;
            }
            return b[loc] & 0xFF;
        }

        boolean unlocked() {
            byte[] b = banks.get(keyBank);
            return key != null && b != null && b.length >= keyOffset + key.length
                    && Arrays.equals(Arrays.copyOfRange(b, keyOffset, keyOffset + key.length), key);
        }

        /** Bank 0 is read-only; elsewhere only the lock byte (2) is writable unless it holds 0x55. */
        void write(int value) {
            byte[] b = banks.get(dtr1);
            int loc = dtr0;
            dtr0 = Math.min(255, dtr0 + 1);
            if (writeEnabled && b != null && dtr1 != 0 && loc > 0 && loc <= (b[0] & 0xFF) && loc < b.length
                    && (loc == 2 || b[2] == 0x55)) {
                b[loc] = (byte) value;
            }
        }

        /** One DALI command addressed to this gear; NO_ANSWER when it has none. */
        int command(int op) {
            int type = enabledType;
            enabledType = -1;
            switch (op) {
                case 0x81: writeEnabled = true; return NO_ANSWER;
                case 0x90: return (status & ~0x40) | (address > 63 ? 0x40 : 0);
                case 0x98: return dtr0;
                case 0x9C: return dtr1;
                case 0xC0: return groups & 0xFF;
                case 0xC1: return (groups >> 8) & 0xFF;
                case 0xC5: return read();
                case 0xFF: return deviceTypes.contains(type) ? 1 : NO_ANSWER;
                default: return NO_ANSWER;
            }
        }
    }

    public final List<Gear> gear = new ArrayList<>();
    public int frames;

    public Gear add(int address, long gtin, long serial) {
        Gear g = new Gear(address, gtin, serial);
        gear.add(g);
        return g;
    }

    /**
     * Runs the (address, opcode) pairs of one EXTIF/DALI packet, with or without its leading
     * 0x29, and answers [0x29, flags] followed by one 16-bit little-endian value per pair.
     */
    public synchronized byte[] execute(byte[] request) {
        int start = request.length % 2 == 0 ? 2 : 1;
        int pairs = (request.length - start) / 2;
        byte[] answer = new byte[2 + pairs * 2];
        answer[0] = 0x29;
        answer[1] = request[start - 1];
        for (int i = 0; i < pairs; i++) {
            int value = frame(request[start + i * 2] & 0xFF, request[start + i * 2 + 1] & 0xFF);
            answer[2 + i * 2] = (byte) value;
            answer[3 + i * 2] = (byte) (value >> 8);
        }
        return answer;
    }

    int frame(int a, int data) {
        frames++;
        if (a >= 0xA1 && a <= 0xDF) {
            for (Gear g : gear) {
                switch (a) {
                    case 0xA3: g.dtr0 = data; break;
                    case 0xC3: g.dtr1 = data; break;
                    case 0xC1: g.enabledType = data; break;
                    case 0xC9: g.write(data); break;
                    default: break;
                }
            }
            return NO_ANSWER;
        }
        int answer = NO_ANSWER;
        int count = 0;
        for (Gear g : gear) {
            if (addressed(g, a)) {
                int v = g.command(data);
                if (v != NO_ANSWER) {
                    answer = v;
                    count++;
                }
            }
        }
        return count > 1 ? FRAMING_ERROR : answer;
    }

    static boolean addressed(Gear g, int a) {
        if (a == 0xFF) {
            return true;
        }
        if (a == 0xFD) {
            return g.address > 63;
        }
        if (a < 0x80) {
            return g.address == (a >> 1);
        }
        return a <= 0x9F && (g.groups & (1 << ((a >> 1) & 0xF))) != 0;
    }

    static void put(byte[] b, int offset, long value, int count) {
        for (int i = count - 1; i >= 0; i--, value >>= 8) {
            b[offset + i] = (byte) value;
        }
    }
}
