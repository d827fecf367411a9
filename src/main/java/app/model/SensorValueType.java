/*
 * Whether a sensor reading is read as an integer or a float.
 */
package app.model;

public enum SensorValueType
{
    SensorValueTypeInteger,
    SensorValueTypeFloat
}
