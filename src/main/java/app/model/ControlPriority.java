/*
 * Maps numeric control priority codes 0x00 to 0x0f to constants, some of which carry an icon
 * resource (0 when none is given). Alias constants copy both the code and the icon of another
 * constant.
 */
package app.model;

import veldenia.tridonic.R;

public enum ControlPriority
{
	ControlPriorityUndefined(0x00),
	ControlPriorityEmergency(0x01, R.drawable.icon_alert),
	ControlPriorityControlSystemHigh(0x02),
	ControlPriorityManual(0x03),
	ControlPriorityAutomationLowest(0x04),
	ControlPriorityOverrideDateTimer(0x05, R.drawable.icon_clock),
	ControlPriorityOverrideTimer(0x06, R.drawable.icon_clock),
	ControlPriority7(0x07),
	ControlPriorityPresence(0x08, R.drawable.icon_presence),
	ControlPriority9(0x09),
	ControlPriority10(0x0a),
	ControlPriorityDateTimer(0x0b, R.drawable.icon_clock),
	ControlPriorityTimer(0x0c, R.drawable.icon_clock),
	ControlPriority13(0x0d),
	ControlPriorityAutomationHighest(0x0e, R.drawable.icon_automation),
	ControlPriorityStartup(0x0f),

	//aliases
	ControlPriorityGeneric(ControlPriorityAutomationHighest),
	ControlPriorityMin(ControlPriorityStartup),
	ControlPriorityMax(ControlPriorityEmergency),

	TimerPriorityOverridePresenceHigh(ControlPriorityOverrideDateTimer),
	TimerPriorityOverridePresence(ControlPriorityOverrideTimer),
	TimerPriorityHigher(ControlPriorityDateTimer),
	TimerPriorityNormal(ControlPriorityTimer),
	;

	public final int priority;
	public final int iconResId;

	public static ControlPriority fromValue(int priority)
	{
		final ControlPriority[] priorities = values();

		// Searches all 23 constants in order, and the first match wins, so an alias is never
		// returned. For example, 0x0c gives ControlPriorityTimer rather than TimerPriorityNormal,
		// and an unknown code such as 0x20 falls through to ControlPriorityUndefined.
		for (int i = 0; i < 23; i++)
		{
			if (priorities[i].priority == priority)
			{
				return priorities[i];
			}
		}

		return ControlPriorityUndefined;
	}

	ControlPriority(int priority, int iconResId)
	{
		this.priority = priority;
		this.iconResId = iconResId;
	}

	ControlPriority(int priority)
	{
		this.priority = priority;
		this.iconResId = 0;
	}

	ControlPriority(ControlPriority alias)
	{
		this.priority = alias.priority;
		this.iconResId = alias.iconResId;
	}
}
