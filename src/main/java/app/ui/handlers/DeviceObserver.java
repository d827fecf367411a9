/*
 * Contract for a tree of observers that pass position and active state along, naming the sender.
 */
package app.ui.handlers;

public interface DeviceObserver {
	
	public boolean isEnabled();
	public void setPosition(DeviceObserver sender, float[] pos);
	public void refresh();
	public void setActive(DeviceObserver sender, boolean active);
	public void addChild(DeviceObserver child);
	
}
