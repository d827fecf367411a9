/*
 * Keeps a named attribute record: one primary value, a map of keyed values, a changed flag and the
 * time of the last change. The methods set, setName and clear mark changes through setChanged,
 * which stamps changedTime. putValue only stores and reports whether anything differed. toJson
 * flattens the map plus reserved _name, _value, _ts and _time entries into one JSON object, and
 * fromJson restores only the name, the primary value and the timestamp.
 */
package app.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CasaLog;
import app.util.Utils;

public class Attributes {
	public String name;
	public Object value;
	public boolean changed;
	/**
	 * Epoch milliseconds of the last setChanged(true); 0 means never stamped, and toJson then
	 * writes neither _ts nor _time.
	 */
	public long changedTime;
	public final Map<String, Object> values;

    public Attributes(String name) {
        this.name = name != null ? name : "";
        this.changed = false;
        this.changedTime = 0;
        this.value = null;
        this.values = new HashMap<>();
    }

	/**
	 * Coerces leniently: an absent key or unknown type gives false, and a number is true when its
	 * int part is non-zero, so 0.5 truncates to 0 and gives false. A string is false only when
	 * empty or equal, ignoring case, to "0", "no" or "false", so "Yes" or "off" give true.
	 */
	public boolean getBoolean(String key) {
		Object val = values.get(key);
		if (val == null) {
			return false;
		}
		if (val instanceof Boolean) {
			return (Boolean) val;
		}
		if (val instanceof Number) {
			return ((Number) val).intValue() != 0;
		}
		if (val instanceof String) {
			String str = (String) val;
			if (str.isEmpty()) {
				return false;
			}

			str = str.toLowerCase(Locale.ENGLISH);
			if (str.equals("0") || str.equals("no") || str.equals("false")) {
				return false;
			}
			return true;
		}
		return false;
	}

	public double getDouble(String key) {
		Object val = values.get(key);
		if (val == null) {
			return 0.;
		}
		if (val instanceof Number) {
			return ((Number) val).doubleValue();
		}
		return 0;
	}

	public Object getValue(String key) {
		return values.get(key);
	}

	public void clear() {
		values.clear();
		setChanged(true);
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
		if (changed) {
			changedTime = System.currentTimeMillis();
		} else {
			CasaLog.info("Reset 'CHANGED' on " + this);
		}
	}

	/**
	 * Flags the record only when putValue reports a real difference, so storing an equal value
	 * leaves changed and changedTime as they were.
	 */
	public void set(Object value, String key) {
		if (putValue(value, key)) {
			setChanged(true);
		}
	}

	public void setName(String newName) {
		if (newName == null) {
            return;
		}
        if (!Objects.equals(newName, this.name)) {
            this.name = newName;
            this.setChanged(true);
        }
	}

	/**
	 * Returns whether the map changed; a null key is rejected with false. A null value removes the
	 * key and counts as a change only if something was stored. A byte array goes through
	 * Utils.clone before storing, and other values are stored as given.
	 */
	public boolean putValue(Object value, String key) {
		Map<String, Object> data = this.values;

		if (data == null || key == null) {
			return false;
		}

		Object prev = data.get(key);

		if (value != null) {
			if (value instanceof byte[]) {
				value = Utils.clone((byte[]) value);
			}
			boolean changed = !Objects.equals(prev, value);
			data.put(key, value);
			return changed;
		}

		data.remove(key);
		return prev != null;
	}

	public String getTimeString(String key) {
		Object val = values.get(key);
		if (val instanceof Long) {
			return formatTimestamp((long) val);
		}
		return null;
	}

	public String timeKey() {
		return "_time";
	}

	public String tsKey() {
		return "_ts";
	}

	public JSONObject toJson() {
		return toJson(null);
	}

	/**
	 * Writes into the given object, or a new one when null. Map entries go first and the reserved
	 * entries after, so a map key named _name, _value, _ts or _time is overwritten. A
	 * JSONException on one entry is logged and the rest are still written.
	 */
	public JSONObject toJson(JSONObject data) {
		if (data == null) {
			data = new JSONObject();
		}

        Map<String, Object> dataMap = this.values;
        if (dataMap != null && !dataMap.isEmpty()) {
            JSONException exp;

            for(Map.Entry<String, Object> entry : this.values.entrySet()) {
                String key = entry.getKey();
                try {
                    data.put(key, JSONObject.wrap(entry.getValue()));
                } catch (JSONException e) {
                    exp = e;
                    CasaLog.error(this + " export " + key + ": " + exp, exp);
                }
            }
        }

		if (name != null) {
			try {
				data.put("_name", name);
			} catch (JSONException e) {
				CasaLog.error(this + " export _name: " + e, e);
			}
		}

		if (value != null) {
			try {
				data.put("_value", JSONObject.wrap(value));
			} catch (JSONException e) {
				CasaLog.error(this + " export _value: " + e, e);
			}
		}

		if (changedTime > 0L) {
			try {
				String key = tsKey();
				if (key != null) {
					data.put(key, changedTime);
				}
				key = timeKey();
				if (key != null) {
					data.put(key, formatTimestamp(changedTime));
				}
			} catch (JSONException e) {
				CasaLog.error(this + " export " + tsKey() + ": " + e, e);
			}
		}

		return data;
	}

	/**
	 * Picks one of three ranges by size. Below 20000000000 gives null. Below 20300000000 the value
	 * is divided by 1000 and split into digit groups without zero padding, so 20123456000 gives
	 * 20123456 and prints "2012-34-56". Anything larger is formatted in the default time zone as
	 * yyyy-MM-dd HH:mm:ss.
	 */
	public static String formatTimestamp(long msTime) {
		if (msTime < 20000000000L) {
			return null;
		} else if (msTime < 20300000000L) {
			long date = msTime / 1000L;
			return String.format(Locale.US, "%d-%d-%d", date / 10000L, date / 100L % 100L, date % 100L);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(msTime));
	}

	/**
	 * A missing _name keeps the current name and a missing _ts resets changedTime to 0; the values
	 * map and the changed flag are left as they are.
	 */
	public void fromJson(JSONObject data) {
		if (data != null) {
			name = data.optString("_name", name);
			value = convertJson(data.opt("_value"), null);
			changedTime = data.optLong(tsKey(), 0);
		}
	}

    /**
     * Turns a JSONObject into a HashMap, converting each member value recursively so nested
     * objects become nested maps.
     */
    public static Object convertJson(Object obj, Map map) {
        if (obj instanceof JSONObject) {
            JSONObject jo = (JSONObject) obj;
            Map result = new HashMap();
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jo.opt(key);
                // The JSON null marker is not Java null, so it passes this check and is stored as
                // it is.
                if (key != null && value != null && result.get(key) == null) {
                    result.put(key, convertJson(value, null));
                }
            }
            return result;
        } else if (obj instanceof JSONArray) {
            JSONArray ja = (JSONArray) obj;
            if (ja.length() > 0) {
                Object element = ja.opt(0);
                if (element.getClass().isPrimitive() && element instanceof Byte) {
                    int count = ja.length();
                    byte[] array = new byte[count];

                    for (int i = 0; i < count; i++) {
                        Object value = ja.opt(i);
                        array[i] = (byte) value;
                    }
                    return array;
                }
            }
        }
        return obj;
    }
}
