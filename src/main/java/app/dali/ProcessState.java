/*
 * Lifecycle of a bus process: idle, stepping synchronously in tick, or waiting for asynchronous
 * bus I/O.
 */
package app.dali;

public enum ProcessState {
    MPS_Idle,
    MPS_Running,
    MPS_Async
}
