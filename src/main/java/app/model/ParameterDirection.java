/*
 * Whether a parameter is written or read.
 */
package app.model;

public enum ParameterDirection {
    ParameterDirectionWrite,
    ParameterDirectionRead;

    ParameterDirection() {
    }
}
