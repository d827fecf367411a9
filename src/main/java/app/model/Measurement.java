package app.model;

import org.json.JSONObject;

/**
 * Attributes of something read from a device (a DALI bus, a DALI device), kept under a key in
 * its owner's map.
 */
public class Measurement extends Attributes {
	public String key;
	public boolean present;

	public Measurement(String name) {
		super(name);
		this.key = this.name;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * No status of its own: 255 reads as "N/A".
	 */
	public int getStatus() {
		return 255;
	}

	public JSONObject exportJson() {
		return toJson(null);
	}

	/**
	 * True when the value changed; the changed mark is left to the caller.
	 */
	public boolean updateProperty(Object value, String key) {
		return putValue(value, key);
	}

	public void setProperty(Object value, String key) {
		set(value, key);
	}

	public void putAttribute(Object value, String key) {
		set(value, key);
	}

	public boolean hasFlag(String key) {
		return getBoolean(key);
	}

	public String getLabel() {
		Object model = getValue("model");
		return model instanceof String ? (String) model : name;
	}
}
