/*
 * Runnable that asks its DaliReadOperation to schedule the Op_Read_Status state when run.
 */
package app.dali;

/**
 * Start command to run Op_Read_Status
 */

public final class ReadStatusTask implements Runnable {
	@Override
	public final void run() {
		DaliReadOperation operation = owner;
		operation.scheduleState(DaliReadOperation.State.Op_Read_Status);
	}

	public final DaliReadOperation owner;
	public ReadStatusTask(DaliReadOperation parent) {
		this.owner = parent;
	}
}
