/*
 * Three-way conflict flag that keeps Unknown apart from a definite No.
 */
package app.model;

public enum ConflictState {
    ConflictStateUnknown,
    ConflictStateNo,
    ConflictStateYes,
}
