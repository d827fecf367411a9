/*
 * Holds one button of a SwitchConfig: a type, an action state and a target kept both as an object
 * and as a numeric id. setAction links object and id and calls the owner's apply() when action or
 * id changes. toJson exports type, encoded action and id. buildCommand turns the same state into a
 * SwitchControl for the owner's unit, and toString gives a display label for the target.
 */
package app.model;

import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import app.log.format.LogMessages;
import app.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Button
{
    /* The switch configuration that owns this button. */
    public final SwitchConfig owner;

    public final Casa context;

    /**
     * Button type, copied into each SwitchControl and exported as "type".
     */
    public int type;
    /**
     * Numeric target id: Scene2.sceneId, Unit.id or Cell.id, 255 for a Network, 0 when there is no
     * target.
     */
    public int target;
    /**
     * Object the id came from; null for a Network or when no target applies.
     */
    public Object targetObject;
    public ButtonActionState action;

    public Button(Casa context, SwitchConfig owner)
    {
        this.action = new ButtonActionState(ButtonAction.ButtonActionNone);

        this.context = context;
        this.owner = owner;
    }

    public JSONObject toJson()
    {
        // A Cell's id is read again here, so the export follows the Cell's current id rather than
        // the one stored by setAction.
        if (this.targetObject instanceof Cell)
        {
            Cell scene = (Cell)this.targetObject;
            this.target = scene.id;
        }

        JSONObject json = new JSONObject();
        try
        {
            json.put("type", this.type);
            int value = 0;

            ButtonActionState buttonAction = this.action;
            if (buttonAction != null)
            {
                // The element-firmware action is exported as its value plus 64, e.g. value 3
                // becomes 67; other actions export their ordinal, and a null action exports 0.
                if (buttonAction.action == ButtonAction.ButtonActionControlUnitElementFirmware)
                {
                    value = buttonAction.getValue() + 64;
                }
                else
                {
                    value = buttonAction.action.ordinal();
                }
            }

            json.put("action", value);
            json.put("target", this.target);
        }
        catch (JSONException e)
        {
            LogMessages.logJsonError("Button: export ", e, e);
        }

        return json;
    }

    /**
     * Resets the action value to 0. An object that is not a Scene2, Unit, Cell or Network,
     * including null, drops the action to ButtonActionNone, except that
     * ButtonActionControlResumeAutomation keeps the object; both leave target at 0.
     */
    public void setAction(Object object, ButtonAction buttonAction)
    {
        ButtonAction oldAction = this.action.action;
        int oldTarget = this.target;

        this.action.action = buttonAction;
        this.action.value = 0;

        if (object instanceof Scene2)
        {
            this.targetObject = object;

            Scene2 group = (Scene2)this.targetObject;
            this.target = group.sceneId;
        }
        else if (object instanceof Unit)
        {
            this.targetObject = object;

            Unit unit = (Unit)this.targetObject;
            this.target = unit.id;
        }
        else if (object instanceof Cell)
        {
            this.targetObject = object;

            Cell scene = (Cell)this.targetObject;
            this.target = scene.id;
        }
        else if (object instanceof Network)
        {
            this.targetObject = null;
            this.target = 255;
        }
        else
        {
            if (buttonAction == ButtonAction.ButtonActionControlResumeAutomation)
            {
                this.targetObject = object;
            }
            else
            {
                this.targetObject = null;
                this.action.action = ButtonAction.ButtonActionNone;
                this.action.value = 0;
            }

            this.target = 0;
        }

        // Only a changed action or numeric id calls apply(); a new object with the same id, or a
        // value change alone, does not notify the owner.
        if (oldAction != this.action.action || oldTarget != this.target)
        {
            this.owner.apply();
        }
    }

    /**
     * Cases with a target fall through to the final setParameter; all-units, resume-automation,
     * element-firmware and unmatched actions return early. ButtonActionNone returns a command with
     * no setActionType call.
     */
    public SwitchControl buildCommand()
    {
        ActionParameter actionParameter = ActionParameter.ActionParameterUnit;
        SwitchControl command = new SwitchControl(this.owner.unit);
        command.buttonType = this.type;

        switch (this.action.action)
        {
            case ButtonActionControlScene:
                command.setActionType(ControlActionType.ControlActionTypeControlScene);
                actionParameter = ActionParameter.ActionParameterScene;
                break;

            case ButtonActionControlUnit:
                command.setActionType(ControlActionType.ControlActionTypeControlUnit);
                break;

            case ButtonActionControlAllUnits:
                command.setActionType(ControlActionType.ControlActionTypeControlNetwork);
                return command;

            case ButtonActionControlGroup:
            case ButtonActionControlResumeAutomationGroup:
                command.setActionType(ControlActionType.ControlActionTypeControlGroup);
                actionParameter = ActionParameter.ActionParameterGroup;
                break;

            case ButtonActionControlUnitElementFirmware:
                {
                    // The control is looked up on the targeted Unit if there is one, otherwise on
                    // the owner's unit, using the action value as control id.
                    Unit unit = (this.targetObject instanceof Unit) ? (Unit)this.targetObject : this.owner.unit;
                    int controlId = this.action.getValue();
                    FixtureControl2 control = null;

                    SensorState sensor = unit.fixture;
                    if (sensor != null)
                    {
                        control = sensor.findControl(controlId);
                    }

                    // Without a fixture or a matching control, the command carries only its button
                    // type.
                    if (control != null)
                    {
                        command.setActionType(ControlActionType.ControlActionTypeControlUnitElement);

                        command.setParameter(actionParameter, this.targetObject);

                        command.bitOffset = control.bitOffset;
                    }
                }

                return command;

            case ButtonActionControlResumeAutomation:
                command.setActionType(ControlActionType.ControlActionTypeResumeAutomationNetwork);
                return command;

            default:
                return command;
        }

        command.setParameter(actionParameter, this.targetObject);

        return command;
    }

    /**
     * Scene, unit and group actions give the Describable name, all units a string resource,
     * element-firmware on a Unit the fixture control item text; anything unresolved gives "".
     */
    @Override
    public String toString()
    {
        switch (this.action.action)
        {
            case ButtonActionControlScene:
            case ButtonActionControlUnit:
            case ButtonActionControlGroup:
            case ButtonActionControlResumeAutomationGroup:
                if (this.targetObject instanceof Describable)
                {
                    Describable describable = (Describable)this.targetObject;
                    return describable.name();
                }

                return "";

            case ButtonActionControlAllUnits:
                return Utils.getString(this.context, R.string.lamps_allLamps);

            case ButtonActionControlUnitElementFirmware:
            {
                Object object = this.targetObject;
                if (object instanceof Unit)
                {
                    Unit unit = (Unit)object;
                    int controlId = this.action.getValue();

                    SensorState controller = unit.fixture;

                    FixtureControl2 fixtureControl = null;
                    if (controller != null)
                    {
                        fixtureControl = controller.findControl(controlId);
                    }

                    if (fixtureControl != null)
                    {
                        FixtureControlItem item = new FixtureControlItem(unit, fixtureControl);
                        return item.toString();
                    }
                }

                return "";
            }

            default:
                return "";
        }
    }
}
