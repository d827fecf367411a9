/*
 * Checks that a fixture type's controls, read either from JSON or from a binary descriptor, get
 * the expected classes and bit offsets. The first test builds a BitState from the fixture, writes
 * three controls into it, then reads, converts, formats and exports the bits. The second test
 * reads a model name and two controls from raw bytes.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.ByteReader;
import veldenia.ambi.model.Domain;

@RunWith(RobolectricTestRunner.class)
public class FixtureControlTest {
    @Test
    public void controlsFromFixtureJsonReadAndWriteTheirBits() throws Exception {
        Domain domain = ModelFixture.start().domain;
        SensorState fixture = domain.getFixture(11);
        // The fourth control has a type the parser doesn't know, but it still takes up its four
        // bits.
        fixture.fromJson(new JSONObject("{\"controls\":["
                + "{\"type\":\"dimmer\",\"length\":8},"
                + "{\"type\":\"temperature\",\"length\":8,\"min\":2700,\"max\":6500},"
                + "{\"type\":\"ambienttemperature\",\"length\":8,\"unit\":\"\u00b0C{.1 *0.5}\"},"
                + "{\"type\":\"nosuchtype\",\"length\":4}]}"));
        assertEquals(FixtureStatus.FixtureStatusLoaded, fixture.status);
        assertEquals(4, fixture.modelId);
        FixtureControl2 dimmer = fixture.findControl(0);
        ColorTemperatureControl temperature = (ColorTemperatureControl) fixture.findControl(1);
        FixtureControl2 ambient = fixture.findControl(2);
        assertTrue(fixture.findControl(3) instanceof UnknownControl);
        // Offsets add up from the control lengths: three 8-bit controls fill bits 0-23, so the
        // fourth control starts at 24.
        assertEquals(24, fixture.findControl(3).bitOffset);

        BitState state = fixture.buildModel();
        dimmer.writeValue(dimmer.toRaw(0.5f), state);
        temperature.writeValue(temperature.temperatureToLevel(4600), state);
        ambient.writeValue(43, state);
        // The bytes are in control order: 0x7f for the half dimmer, 0x7f again because 4600 lies
        // midway between 2700 and 6500, 0x2b = 43 for the ambient value, and 00 for the unknown
        // control.
        assertEquals("7f7f2b00", state.toHex());
        assertEquals(43, ambient.extractValue(state));
        // Level 0x7f maps back to 4592, not 4600, so a temperature loses a little precision on the
        // round trip.
        assertEquals(4592, temperature.levelToTemperature((int) temperature.extractValue(state)));
        // The "*0.5" in the unit text scales the raw 43 to 21.5, and ".1" gives the one decimal
        // place.
        assertEquals("21.5 \u00b0C", ambient.formatValue(ambient.fromRaw(43), 0, ambient.getUnitText()));
        // Exporting keeps the dimmer and temperature bytes but clears the ambient byte.
        assertEquals("7f7f0000", fixture.exportState(state).toHex());
    }

    @Test
    public void controlsFromTheUnitsBinaryDescriptor() throws Exception {
        Domain domain = ModelFixture.start().domain;
        SensorState fixture = new SensorState(domain.casa, 0);
        byte[] descriptor = {
                2, 'X', '1', 2, 2,
                1, 0, 8, 0,
                15, 0, 8, 0, 6, 0, 0, (byte) 0xC8, 1, 1, '%'};
        fixture.importFrom(new ByteReader(descriptor));
        assertEquals("X1", fixture.model);
        assertTrue(fixture.controls.get(0) instanceof DimmerControl);
        SliderFixtureControl slider = (SliderFixtureControl) fixture.controls.get(1);
        // The maximum, the unit symbol and the offset after the dimmer's 8 bits all come from the
        // descriptor bytes.
        assertEquals(100, slider.maxValue);
        assertEquals("%", slider.unitSymbol);
        assertEquals(8, slider.bitOffset);
        assertEquals("%.1f", slider.getHint());
    }
}
