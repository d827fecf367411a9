/*
 * Checks how a Parameter decodes bytes to text and encodes text to bytes, depending on its unit
 * string, its range bounds or its valueType. The parameters are built from JSON against a fixture
 * that serves as their string source. A parameter declared in that fixture's own JSON is also
 * looked up by its tag.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veldenia.ambi.model.Domain;

@RunWith(RobolectricTestRunner.class)
public class ParameterTest {
    /**
     * Builds a standalone parameter from JSON, using the given fixture for its strings.
     */
    private Parameter parameter(SensorState strings, String json) throws Exception {
        return Parameter.fromJson(new JSONObject(json), strings);
    }

    @Test
    public void parametersDecodeEncodeAndFormatByValueType() throws Exception {
        Domain domain = ModelFixture.start().domain;
        SensorState strings = domain.getFixture(3);
        strings.fromJson(new JSONObject("{\"parameters\":[{\"tag\":9,\"length\":16,\"unit\":\"hex\"}]}"));
        // Two bytes are read little-endian, so 34 12 shows as 0x1234.
        assertEquals("0x1234", strings.getParameter(9).formatBytes(new byte[]{0x34, 0x12}));
        assertEquals("0x05 | b`0101", parameter(strings, "{\"length\":4,\"unit\":\"bits\"}").formatBytes(new byte[]{5}));
        assertEquals("1.2", parameter(strings, "{\"length\":16,\"unit\":\"vX.Y\"}").formatBytes(new byte[]{1, 2}));
        // Little-endian 0x0E8D is 3725, and this unit shows it as 1:02.
        assertEquals("1:02", parameter(strings, "{\"length\":16,\"unit\":\"hhhh:mm\"}").formatBytes(new byte[]{(byte) 0x8D, 0x0E}));
        Parameter range = parameter(strings, "{\"length\":8,\"minValue\":\"-40\",\"maxValue\":\"85\"}");
        // The value 100 is held at the maximum of 85, then stored relative to the minimum: 85 -
        // (-40) = 125 = 0x7d. Reading 65 gives 65 - 40 = 25.
        assertEquals("7d", range.encode("100").toHex());
        assertEquals("25", range.formatBytes(new byte[]{65}));
        // a lower bound alone: the value read back is the one written
        Parameter floor = parameter(strings, "{\"length\":8,\"minValue\":\"10\"}");
        // The value is stored relative to the minimum: 25 - 10 = 15 = 0x0f.
        assertEquals("0f", floor.encode("25").toHex());
        assertEquals("25", floor.formatBytes(new byte[]{15}));
        // The second byte prints first, so the bytes 1 and 200 show as 200.1.
        assertEquals("200.1", parameter(strings, "{\"valueType\":4,\"length\":16}").formatBytes(new byte[]{1, (byte) 200}));
        // 25 out of a maximum of 100 becomes 63 (0x3f), which is a quarter of 255 rounded down.
        assertEquals("3f", parameter(strings, "{\"valueType\":1,\"length\":8,\"maxValue\":\"100\"}").encode("25").toHex());
        assertEquals("0a0b", parameter(strings, "{\"valueType\":2,\"length\":16}").encode("0a0b").toHex());
        // Text that is not hex encodes to no bytes at all.
        assertEquals("", parameter(strings, "{\"valueType\":2,\"length\":16}").encode("zz").toHex());
    }
}
