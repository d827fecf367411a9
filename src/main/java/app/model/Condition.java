/*
 * Describes one trigger condition and writes it to a byte stream: the type's ordinal first, then a
 * payload whose shape depends on the type. withTime builds the time-equality form that
 * Scene.buildRule uses.
 */
package app.model;

import app.util.ByteWriter;
import app.log.format.LogMessages;

import java.io.IOException;

public final class Condition
{
    public final ConditionType type;
    public ScheduleTime time;
    public int offset;

    public static Condition withTime(ScheduleTime st)
    {
        Condition c = new Condition(ConditionType.ConditionTimeEQ);
        c.time = st;
        return c;
    }

    public Condition(ConditionType type)
    {
        this.type = type;
    }

    public void write(ByteWriter wr) throws IOException
    {
        wr.writeByte(type.ordinal());
        // Ordinals 0-5 carry no payload, 6-10 carry an encoded time as an int, and 11-15 carry the
        // time plus a short offset; the ranges follow ConditionType's declaration order, so
        // reordering that enum changes the format.
        switch (type.ordinal()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                // A missing time is written as 0, which keeps the record length fixed for each
                // type.
                wr.writeInt(time != null ? time.encode() : 0);
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                wr.writeInt(time != null ? time.encode() : 0);
                wr.writeShort(offset);
                break;
        }
    }

    @Override public String toString()
    {
        return LogMessages.newBuilder("Condition: type=").append(type)
                .append(" children=").append((Object) null)
                .append(" unitID=").append(0)
                .append(" button=").append(0)
                .append(" offset=").append(offset)
                .append(" time=").append(time)
                .toString();
    }

}
