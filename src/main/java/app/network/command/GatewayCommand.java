/*
 * Holds one gateway command and serializes it into a frame. The frame is a length byte, then a
 * type byte whose bits 64 and 128 flag an optional sequence byte and target byte, then the
 * lifetime byte and the payload. GatewayCommandQueue fills the fields and calls writeTo when
 * packing packets.
 */
package app.network.command;

import app.model.BitState;
import app.util.CasaLog;
import app.util.ByteWriter;

import java.io.IOException;

public class GatewayCommand {
    public CommandType type;
    public int sequence;
    public int target;
    public BitState payload = new BitState();
    /**
     * Written as the frame's lifetime byte.
     */
    public int lifetime = 200;

    public void writeTo(ByteWriter writer) {
        int ordinal = this.type.ordinal();
        int count = writer.getCount();
        try {
            // placeholders for the length and type bytes, filled in below
            writer.writeByte(0);
            writer.writeByte(0);
            // A zero sequence or target is not written and its flag bit stays clear, which is why
            // the queue sizes each frame as payload + 3 plus one per present field.
            if (this.sequence > 0) {
                writer.writeByte(this.sequence);
                ordinal |= 64;
            }
            if (this.target > 0) {
                writer.writeByte(this.target);
                ordinal |= 128;
            }
            writer.writeByte(this.lifetime);
        } catch (IOException e) {
            CasaLog.error(this + " export: " + e, e);
        }
        this.payload.writeTo(writer);
        // The length byte is 240 plus the frame size minus one. Example: sequence 5, no target and
        // a 1-byte payload give 5 bytes, so 244, and the type byte is the ordinal OR 64.
        writer.putByte((240 + (writer.getCount() - count)) - 1, count);
        int i2 = count + 1;
        writer.putByte(ordinal, i2);
    }

    public void setSinglePayload(int i) {
        byte[] data = new byte[1];
        // Keeps only the low 8 bits, so 300 becomes 44.
        data[0] = (byte) (i & 255);
        this.payload = new BitState(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Command: ");
        sb.append("typ=");
        sb.append(this.type);
        sb.append(", ");
        sb.append("lft=");
        sb.append(this.lifetime);
        sb.append(", ");
        sb.append("div=");
        sb.append(this.sequence);
        sb.append(", ");
        sb.append("trg=");
        sb.append(this.target);
        sb.append(", ");
        sb.append("pld=");
        sb.append(this.payload.toHex());
        return sb.toString();
    }
}
