package app.ui.handlers;

public final class DurationListener implements ValueListener {

	public final TimerPage owner;

	public final boolean isPrimary;

	public DurationListener(TimerPage owner, boolean isPrimary) {
		this.owner = owner;
		this.isPrimary = isPrimary;
	}

	/**
	 * Integer division truncates: 150 seconds gives 2 minutes, and anything under 60 gives 0.
	 */
	@Override
	public final void onValueChanged(int i) {
		// the value arrives in seconds, the durations are kept in minutes
		if (isPrimary) {
			owner.durations.primaryTimeout = i / 60;
		} else {
			owner.durations.secondaryTimeout = i / 60;
		}
	}
}
