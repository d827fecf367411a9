/*
 * Passes an UpdateState and a float value to the process's controller through onLevel. It does
 * nothing when the process has no controller.
 */
package app.ble.gateway.core;

public final class StateUpdateTask implements Runnable {

    public final UpdateProcess process;
    public final float         control;
    public final UpdateState level;

    public final void run() {
        if (this.process.controller != null) {
            this.process.controller.onLevel( this.level, this.control);
        }
    }

    public StateUpdateTask(UpdateProcess a_process, UpdateState level, float control) {
        this.process = a_process;
        this.level = level;
        this.control = control;
    }
}
