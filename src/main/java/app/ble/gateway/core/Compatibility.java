/*
 * Three-level result of a compatibility check: no, needs update, OK.
 */
package app.ble.gateway.core;

public enum Compatibility {
    CompatibilityNo,
    CompatibilityNeedsUpdate,
    CompatibilityOK;
}
