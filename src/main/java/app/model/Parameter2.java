/*
 * Ties a tagged string value to a Unit; value is mutable while unit and tag are fixed, and
 * toString builds log text through LogMessages.
 */
package app.model;

import app.log.format.LogMessages;

public class Parameter2
{
    public final Unit unit;
    public final int tag;

    public String value;

    public Parameter2(Unit unit, int tag, String value)
    {
        this.unit = unit;
        this.tag = tag;
        this.value = value;
    }

    @Override
    public String toString()
    {
        return LogMessages.appendTwo(LogMessages.newBuilder("Param(tag=").append(this.tag).append(", value="), this.value, "): ");
    }
}
