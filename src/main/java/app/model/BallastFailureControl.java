/*
 * Read-only fixture control for a ballast failure indicator, built from a ByteReader packet or
 * from JSON through the FixtureControl2 constructors. readStatus turns the extracted bit-field
 * value into one of four BallastFailureStatus values.
 */
package app.model;

import app.util.ByteReader;

import org.json.JSONObject;

public class BallastFailureControl extends FixtureControl2 {

    public enum BallastFailureStatus {
        BallastFailureStatusNormal,
        BallastFailureStatusCurrentLimit,
        BallastFailureStatusShortCircuit,
        BallastFailureStatusOpenCircuit
    }

    public BallastFailureControl(ByteReader byteReader) {
        super(byteReader);
    }

    public BallastFailureControl(JSONObject jSONObject) {
        super(jSONObject);
    }

    @Override // app.model.FixtureControl2
    public String getBaseKey() {
        return "control_failure";
    }

    @Override // app.model.FixtureControl2
    public String getTypeName() {
        return "ballastfailure";
    }

    @Override // app.model.FixtureControl2
    public FixtureControlType getControlType() {
        return FixtureControlType.FixtureControlTypeBallastFailureIndicator;
    }

    @Override // app.model.FixtureControl2
    public boolean isReadOnly() {
        return true;
    }

    /**
     * The raw value is passed through unchanged as a float, so raw 3 reads as 3.0.
     */
    @Override // app.model.FixtureControl2
    public float fromRaw(long j) {
        return (float) j;
    }

    /**
     * Maps the value taken from the BitState to a status by ordinal. For example, 2 gives
     * ShortCircuit, while a negative value or any value of 4 and above falls back to Normal
     * instead of throwing.
     */
    public BallastFailureStatus readStatus(BitState bitState) {
        int extractValue = (int) extractValue(bitState);
        BallastFailureStatus[] values = BallastFailureStatus.values();
        return (extractValue < 0 || extractValue >= values.length) ? BallastFailureStatus.BallastFailureStatusNormal : values[extractValue];
    }
}
