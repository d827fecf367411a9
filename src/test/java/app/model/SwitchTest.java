/*
 * Checks that a switch button's action and target turn into the right command and JSON, and that a
 * smart switch behaviour builds its rule program. One test aims a button at an element of another
 * unit, so the bit offset must come from the target's fixture. Another shows a button falling back
 * to no action when it has no target, and addressing the whole network.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.ByteWriter;
import app.util.Utils;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

@RunWith(RobolectricTestRunner.class)
public class SwitchTest {
    @Test
    public void buttonsAndSwitchBehaviourBuildTheirCommands() throws Exception {
        Casa casa = ModelFixture.start();
        Domain domain = casa.domain;
        Network network = ModelFixture.network(domain, "n1");
        Unit unit = ModelFixture.unit(network, 2, ModelFixture.lamp(domain));
        RegularScene one = new RegularScene(network, domain);
        RegularScene two = new RegularScene(network, domain);
        network.attachScene(one, 0, false);
        network.attachScene(two, 0, false);

        SwitchConfig config = unit.getSwitchConfig();
        Button button = config.getButton(1, true);
        button.setAction(two, ButtonAction.ButtonActionControlScene);
        // The unit keeps the config that getSwitchConfig returned.
        assertSame(config, unit.switchConfig);
        JSONObject exported = config.toJson(false).getJSONArray("buttons").getJSONObject(0);
        assertEquals(1, exported.getInt("action"));
        // The exported button records its action and its target as numbers.
        assertEquals(2, exported.getInt("target"));
        SwitchControl command = button.buildCommand();
        assertEquals(ControlActionType.ControlActionTypeControlScene, command.getActionType());
        // The command carries the scene object itself as its scene parameter.
        assertSame(two, command.parameters.get(ActionParameter.ActionParameterScene));

        // The behaviour's action comes from the smart switch type, and the scene list set next
        // supplies its scenes.
        SmartSwitchBehavior behavior = new SmartSwitchBehavior(unit, SmartSwitchBehavior.toControlAction(SmartSwitchType.SmartSwitchControlScenes));
        behavior.setParameter(ActionParameter.ActionParameterSceneList, Arrays.asList(one, two));
        behavior.attach(unit);
        // attach stores the behaviour on the unit.
        assertSame(behavior, unit.smartSwitch);
        ByteWriter writer = new ByteWriter(32);
        behavior.buildRules().export(writer);
        // The rules are written through a ByteWriter and compared as hex.
        assertEquals("03" + "0100" + "06010006020102" + "0101" + "0406020102" + "0102" + "0407020102", Utils.toHex(writer.toByteArray2()));
        // The smart switch type is written to JSON as 2.
        assertEquals(2, behavior.toJson().getInt("type"));
    }

    @Test
    public void aButtonControlsAnElementOfItsTargetUnit() throws Exception {
        Domain domain = ModelFixture.start().domain;
        Network network = ModelFixture.network(domain, "n1");
        Unit lamp = ModelFixture.unit(network, 2, ModelFixture.lamp(domain));
        SensorState switchModel = domain.getFixture(8);
        switchModel.fromJson(new JSONObject("{\"model\":\"S1\",\"controls\":[{\"type\":\"dimmer\",\"length\":8}]}"));
        // The wall unit's own fixture has only a dimmer, at bit 0.
        Unit wall = ModelFixture.unit(network, 3, switchModel);
        Button button = wall.getSwitchConfig().getButton(0, true);
        button.setAction(lamp, ButtonAction.ButtonActionControlUnitElementFirmware);
        // the lamp's colour temperature, its second control (bits 8-15)
        button.action.value = 1;
        SwitchControl command = button.buildCommand();
        assertEquals(ControlActionType.ControlActionTypeControlUnitElement, command.getActionType());
        // Offset 8 can only come from the target lamp's fixture, since the wall unit has nothing
        // at bit 8.
        assertEquals(8, command.bitOffset);
        assertSame(lamp, command.parameters.get(ActionParameter.ActionParameterUnit));
    }

    @Test
    public void buttonWithoutATargetFallsBackToNoAction() throws Exception {
        Domain domain = ModelFixture.start().domain;
        Network network = ModelFixture.network(domain, "n1");
        Unit unit = ModelFixture.unit(network, 2, ModelFixture.lamp(domain));
        Button button = unit.getSwitchConfig().getButton(0, true);
        button.setAction(null, ButtonAction.ButtonActionControlUnit);
        // Without a target, setAction leaves the button with no action.
        assertEquals(ButtonAction.ButtonActionNone, button.action.action);
        button.setAction(network, ButtonAction.ButtonActionControlAllUnits);
        // Targeting the whole network sets the target to 255.
        assertEquals(255, button.target);
        assertNull(button.buildCommand().parameters.get(ActionParameter.ActionParameterUnit));
        // The command addresses the network and names no unit.
        assertEquals(ControlActionType.ControlActionTypeControlNetwork, button.buildCommand().getActionType());
    }
}
