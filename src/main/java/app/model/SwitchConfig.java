/*
 * Switch settings of one unit: three flags, buttons used when the fixture's firmware grade is not
 * extended, and switch controls used when it is. getButton and getSwitch find an entry by type or
 * index and can create it. toJson chooses its layout from its argument and the firmware grade.
 * removeTarget drops references to a deleted unit, group or scene. apply installs the config on
 * the unit and marks the unit dirty.
 */
package app.model;

import veldenia.ambi.ui.Casa;

import app.log.format.LogMessages;
import app.util.Utils;
import app.util.SyncList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchConfig {
    public final Casa casa;
    public final Unit unit;
    public boolean exclusiveScenes;
    public boolean toggleDisabled;
    public boolean longPressAllOff;
    public final List<Button> buttons;
    public final List<SwitchControl> switches;

    public SwitchConfig(Casa casa, Unit unit) {
        super();
        this.casa = casa;
        this.unit = unit;
        this.buttons = new ArrayList<>();
        byte[] scratch = Utils.EMPTY_BYTES;
        this.switches = new SyncList();
        // longPressAllOff starts on unless the unit's fixture is basic.
        this.longPressAllOff = !this.unit.fixture.isBasic();
    }

    public Button getButton(int type, boolean create) {
        // A linear search returns the first button of that type. When create is false an absent
        // type gives null; otherwise a new button is appended.
        for (Button button : this.buttons) {
            if (button.type == type)
                return button;
        }
        if (create) {
            Button button = new Button(this.casa, this);
            button.type = type;
            this.buttons.add(button);
            return button;
        }
        return null;
    }

    public JSONObject toJson(boolean forFirmware) {
        JSONObject json = new JSONObject();
        try {
            // The firmware export always writes the button commands under "switches", whatever the
            // grade. Otherwise a non-extended grade writes buttons plus exclusiveScenes, and the
            // extended grade writes switch controls under "switches" without exclusiveScenes.
            if (forFirmware) {
                JSONArray buttonArray = new JSONArray();
                for (Button button : this.buttons) {
                    buttonArray.put(button.buildCommand().toJson());
                }
                json.put("switches", buttonArray);
            } else if (this.unit.fixture.firmwareGrade != FirmwareGrade.FirmwareGradeExtended) {
                JSONArray buttonArray = new JSONArray();
                for (Button button : this.buttons) {
                    buttonArray.put(button.toJson());
                }
                json.put("buttons", buttonArray);
                json.put("exclusiveScenes", this.exclusiveScenes);
            } else {
                JSONArray switchArray = new JSONArray();
                Iterator<SwitchControl> switchIterator = this.switches.iterator();
                while (switchIterator.hasNext()) {
                    SwitchControl switchControl = switchIterator.next();
                    final JSONObject d = switchControl.toJson();
                    switchArray.put(d);
                }
                json.put("switches", switchArray);
            }
            // These two flags are written in every branch.
            json.put("longPressAllOff", this.longPressAllOff);
            json.put("toggleDisabled", this.toggleDisabled);
        }
        catch (JSONException ex) {
            // On a JSON error the object built so far is still returned.
            LogMessages.logJsonError("SwitchConfig: export: ", ex, ex);
        }
        return json;
    }

    public void apply() {
        // This replaces whatever config the unit held with this instance.
        this.unit.switchConfig = this;
        this.unit.markDirty(true, false);
    }

    public boolean removeTarget(Describable target) {
        boolean removed = false;

        if (this.unit.fixture.firmwareGrade == FirmwareGrade.FirmwareGradeExtended) {
            for (SwitchControl switchControl : this.switches) {
                // The removal is chosen by the target's kind, and any other Describable removes
                // nothing. Every switch is checked, and the result is true if any of them reported
                // a removal.
                if (target instanceof Unit ? switchControl.removeUnit((Unit) target)
                        : target instanceof Cell ? switchControl.removeGroup((Cell) target)
                        : target instanceof Scene2 ? switchControl.removeScene((Scene2) target) : false)
                    removed = true;
            }
        } else {
            for (Button button : this.buttons) {
                // Matching is by identity. Matching buttons are reset to no action but stay in the
                // list.
                if (button.targetObject == target) {
                    button.setAction(null, ButtonAction.ButtonActionNone);
                    removed = true;
                }
            }
        }

        return removed;
    }

    public SwitchControl getSwitch(int index, boolean create) {
        for (SwitchControl sc : this.switches) {
            // Same find-or-create rule as getButton, keyed by index; a new SwitchControl is
            // appended.
            if (sc.index == index)
                return sc;
        }
        if (create) {
            SwitchControl sc = new SwitchControl(this.unit);
            sc.index = index;
            this.switches.add(sc);
            return sc;
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Non-empty descriptions are joined with ", ". In the button branch, buttons with no
        // action are skipped. The result is an empty string when nothing is described.
        if (this.unit.fixture.firmwareGrade == FirmwareGrade.FirmwareGradeExtended) {
            for (SwitchControl sc : this.switches) {
                String s = sc.describe();
                if (Utils.hasText(s)) {
                    if (sb.length() > 0)
                        sb.append(", ");
                    sb.append(s);
                }
            }
        }
        else {
            for (Button button : this.buttons) {
                if (button.action.action != ButtonAction.ButtonActionNone) {
                    String s = button.toString();
                    if (Utils.hasText(s)) {
                        if (sb.length() > 0)
                            sb.append(", ");
                        sb.append(s);
                    }
                }
            }
        }
        return sb.toString();
    }
}
