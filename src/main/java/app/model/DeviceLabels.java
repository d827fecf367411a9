/*
 * Maps diagnostic keys such as address or lamp_time to readable English titles, and translate
 * falls back to the key itself when no title exists. The map is a lazily filled static shared by
 * all instances, while an instance only carries an Attributes reference. Small nested holders keep
 * three doubles, five- and six-slot int buffers that start at -1, and a text tagged with a
 * timestamp.
 */
package app.model;

import java.util.Arrays;
import java.util.HashMap;

public class DeviceLabels {
    /**
     * Null until the first getLabels call; being public and static, any code can replace or change
     * it.
     */
    public static HashMap<String, String> labels = null;
    public Attributes attributes;

    public DeviceLabels(Attributes ea) {
        attributes = ea;
    }

    /**
     * Unknown keys come back unchanged, so translate("foo") yields "foo" while translate("serial")
     * yields "Serial".
     */
    public static String translate(String key) {
        String v = getLabels().get(key);
        if (null != v) {
            return v;
        }
        return key;
    }

    public static HashMap<String, String> getLabels() {
        // Built on first use; later calls return the same map object.
        if (null == labels) {
            labels = new HashMap<>();
            labels.put("address", "DALI address");
            labels.put("groups", "DALI groups");
            labels.put("operating_time", "Operating Time");
            labels.put("lamp_time", "Lamp On Time");
            labels.put("lamp_starts", "Lamp Starts");
            labels.put("lamp_temperature", "Lamp Temperature");
            labels.put("output_voltage", "Output Voltage");
            labels.put("output_current", "Output Current");
            labels.put("lamp_fail_status", "Lamp Status TS:TD:OC:SC:LF");
            labels.put("lamp_fail_count", "Lamp Failure Counter");
            labels.put("failure_status", "Gear Status TS:TD:PL:OV:UV:GF");
            labels.put("failure_count", "Gear Failure Counter");
            labels.put("temperature", "Operating Temperature, C°");
            labels.put("temperature_max", "Operating Temperature (max), C°");
            labels.put("output_power", "Active Power");
            labels.put("energy_total", "Energy Total");
            labels.put("energy_rst", "Energy (resettable)");
            labels.put("energy_ts", "Last update (energy)");
            labels.put("system_starts", "System Starts");
            labels.put("GTIN", "GTIN");
            labels.put("model", "Device model");
            labels.put("serial", "Serial");
            labels.put("input_voltage", "Input Voltage");
            labels.put("input_current", "Input Current");
            labels.put("output_power_p", "Power Factor (%)");
            labels.put("output_current_p", "Output Current (%)");
            labels.put("fw_version", "FW Version");
            labels.put("hw_version", "HW Version");
            labels.put("manufacture_date", "Manufacture Time");
            labels.put("ODM", "Device manufacturer");
            labels.put("device_type", "Device type");
            labels.put("unaddressed_gear", "Unaddressed gear present");
        }
        return labels;
    }

    public static class TripleDouble {
        public double g1 = 0;
        public double g2 = 0;
        public double g3 = 0;
    }

    public static class FixedIntBuffer {
        /**
         * Five slots, all -1 after construction, and pos starts at -1, before the first slot.
         */
        public int[] x = new int[5];
        public int pos = -1;

        public FixedIntBuffer() {
            Arrays.fill(x, -1);
        }
    }

    public static class SixIntBuffer {
        /**
         * Six slots filled with -1 by the constructor, and h10 and h11 also start at -1.
         */
        public int[] x1 = new int[6];
        public int h10 = -1;
        public int h11 = -1;

        public SixIntBuffer() {
            Arrays.fill(x1, -1);
        }
    }

    public static class TimestampedValue {
        public long timestamp;
        public String text;

        public TimestampedValue(long timestamp, String text) {
            this.timestamp = timestamp;
            this.text = text;
        }
    }
}
