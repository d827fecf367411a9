package app.dali;

/**
 * Receives device changes; the bus and readers skip calls when no listener is set.
 */
public interface DeviceListener {

	/**
	 * Reports a changed device property.
	 */
	void setProperty(DaliDevice physical, String property, Object value);

	/**
	 * Reports a changed device property with explicit unit.
	 */
	void setPropertyWithUnit(DaliDevice physical, String property, Object value, String unit);

	/**
	 * Called when a device is added.
	 */
	void onDeviceAdded(DaliDevice sensor);

	/**
	 * Called when a device is removed.
	 */
	void onDeviceRemoved(DaliDevice sensor);

	/**
	 * Called when memory bank data of a device has been read.
	 *
	 * @param sensor
	 * @param pBank
	 * @param data
	 */
	void onMemoryRead(DaliDevice sensor, int pBank,  byte data[]);

	/**
	 * @param event
	 */
	void onEvent(Object event);
}
