/*
 * Pairs a unit with a BitState address for scene membership; two members are equal only when they
 * hold the very same unit object and equal addresses, compared null-safely.
 */
package app.model;

import app.log.format.LogMessages;

import java.util.Objects;

public class SceneMember {
    public BitState address;
    public final Unit	unit;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof SceneMember)) {
            return false;
        } else {
            SceneMember member = (SceneMember) other;
            return this.unit == member.unit && Objects.equals(this.address, member.address);
        }
    }

    @Override
    public String toString() {
        // Formats as SceneMember:<network name>:<unit index>:<address>.
        return LogMessages.newBuilder("SceneMember:").append(this.unit.network.name).append(':').append(this.unit.index).append(':').append(this.address).toString();
    }

    public SceneMember(Unit unit, BitState address) {
        this.unit = unit;
        this.address = address;
    }
}
