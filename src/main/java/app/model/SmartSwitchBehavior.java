/*
 * Smart switch behavior for a unit. buildRules turns the action type into a TriggerList of
 * activate, flick and deactivate triggers, using the unit's startup mode and the scene refs.
 * toControlAction and toSmartSwitchType convert between switch types and control action types by
 * ordinal, with a few special cases. toJson stores the switch-type ordinal, and restoreScenes
 * reads scene refs from the last element of the raw scenes array and then discards it.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CasaLog;

public class SmartSwitchBehavior  extends ControlBase {
    /**
     * Raw scene JSON held until restoreScenes consumes it; it is null afterwards.
     */
    public JSONArray scenes;


    public SmartSwitchBehavior(Unit device) {
        super(device);
    }

    public SmartSwitchBehavior(Unit device, ControlActionType type) {

        super(device);
        if (type != null) {
            // A null type leaves whatever action type the base constructor set.
            this.actionType = type;
        }

    }
    public TriggerList buildRules() {

        TriggerList rules = new TriggerList();
        // Holds the final trigger, added after the switch; every handled case assigns it, and
        // default returns early without it.
        Trigger rule;
        int startupMode = (unit.startupMode == UnitStartupMode.UnitStartupModeDefault) ? 0 : 5;

        // Cases follow the ordinals of ControlActionType
        switch (this.actionType.ordinal()) {
            case 1:
                // [Activate]
                rules.addTrigger(Trigger.createSingle(new Condition(ConditionType.ConditionActivate), Action.forMode(startupMode)));

                // [Flick]
                rule = Trigger.createSingle(
                        new Condition(ConditionType.ConditionFlick),
                        new Action(ActionType.ActionCycleBetweenModesAndOff)
                );
                break;
            case 3:
                // [Activate]
                rules.addTrigger(Trigger.createSingle(
                        new Condition(ConditionType.ConditionActivate),
                        Action.forMode(startupMode)
                ));

                // [Flick]
                rule = Trigger.createSingle(
                        new Condition(ConditionType.ConditionFlick),
                        Action.forScenes(ActionType.ActionCycleBetweenScenes, sceneRefs));
                break;
            case 4: {
                // With at least two scenes, activate sets the mode, turns scene 1 off and scene 0
                // on, flick turns scene 0 on, and deactivate switches between the two. With fewer
                // than two scenes, only an activate trigger that sets the mode is built.
                if (sceneRefs.size() >= 2) {
                    Scene2 scene0 = sceneRefs.get(0);
                    Scene2 scene1 = sceneRefs.get(1);
                    // Only the first two scene refs are used; any further refs are ignored here.
                    ArrayList<Scene2> scenes = new ArrayList<>();
                    scenes.add(scene0);
                    scenes.add(scene1);
                    ArrayList<Action> actions = new ArrayList<Action>();

                    actions.add(Action.forMode(startupMode));
                    actions.add(Action.forScene(ActionType.ActionScenesOff, scene1));
                    actions.add(Action.forScene(ActionType.ActionScenesOn, scene0));

                    // [Activate]
                    rules.addTrigger(Trigger.create(new Condition(ConditionType.ConditionActivate), actions));
                    actions = new ArrayList<Action>();
                    actions.add(Action.forScene(ActionType.ActionScenesOn, scene0));

                    // [Flick]
                    rules.addTrigger(Trigger.create(new Condition(ConditionType.ConditionFlick), actions));

                    actions = new ArrayList<Action>();
                    actions.add(Action.forScenes(ActionType.ActionSwitchScene, scenes));
                    // [Deactivate]
                    rule = Trigger.create(new Condition(ConditionType.ConditionDeactivate), actions);
                } else {
                    ArrayList<Action> actions = new ArrayList<Action>();
                    actions.add(Action.forMode(startupMode));
                    rule = Trigger.create(new Condition(ConditionType.ConditionActivate), actions);
                }
                break;
            }
            case 5:
                rule = Trigger.createSingle(new Condition(ConditionType.ConditionActivate), Action.forMode(startupMode));
                break;
            case 9:
                // [Activate]
                rules.addTrigger(Trigger.createSingle(new Condition(ConditionType.ConditionActivate), Action.forMode(startupMode)));

                // [Flick]
                rule = Trigger.createSingle(
                        new Condition(ConditionType.ConditionFlick),
                        new Action(ActionType.ActionDimAndSave));
                break;
            case 10: {
                ArrayList<Action> actions = new ArrayList<Action>();

                actions.add(Action.forMode(startupMode));
                actions.add(Action.forScenes(ActionType.ActionScenesOn, sceneRefs));

                // [Activate]
                rules.addTrigger(Trigger.create(new Condition(ConditionType.ConditionActivate), actions));
                // [Flick]
                rules.addTrigger(Trigger.createSingle(new Condition(ConditionType.ConditionFlick),
                        Action.forScenes(ActionType.ActionScenesOn, sceneRefs)));

                // [Deactivate]
                rule = Trigger.createSingle(new Condition(ConditionType.ConditionDeactivate),
                        Action.forScenes(ActionType.ActionScenesOff, sceneRefs));
                break;
            }
            default:
                // Unhandled ordinals return the list as is, which is still empty at this point.
                return rules;
        }

        rules.addTrigger(rule);
        return rules;
    }
    @Override
    public ControlBase copy() {
        ControlBase copy = new SmartSwitchBehavior(unit);
        copy.copyFrom(this);
        return copy;
    }



    public static ControlActionType toControlAction(SmartSwitchType type) {

        if (type == null) {
            return ControlActionType.ControlActionTypeNone;
        }

        // Ordinal 0 maps to DimAndSave and ordinal 2 to ControlScenes. Any other ordinal is taken
        // as the same index into ControlActionType, for example ordinal 5 gives values()[5], and
        // an index outside that range gives None.
        switch (type.ordinal()) {
            case 0:
                return ControlActionType.ControlActionTypeDimAndSave;
            case 2:
                return ControlActionType.ControlActionTypeControlScenes;
        }
        // Other switch types share the ordinal of their control action
        int ordinal = type.ordinal();
        ControlActionType[] types = ControlActionType.values();
        if (ordinal >= 0 && ordinal < types.length) {
            return types[ordinal];
        }
        return ControlActionType.ControlActionTypeNone;
    }

    @Override
    public void attach(Unit device)
    {
        super.attach(device);

        this.unit = device;

        if (device != null) {
            // Unlike a binding, the behavior is handed to the unit on every attach without an
            // equality check.
            device.attachBehavior(this);
        }
    }

    @Override
    public void restoreScenes() {
        super.restoreScenes();

        if (scenes != null) {

            int count = scenes.length();
            if (count > 0) {
                // Only the last element of the array is consulted; earlier elements are ignored.
                JSONObject jSceneObject = scenes.optJSONObject(count-1);

                if (jSceneObject != null) {
                    JSONArray jSceneRefs = jSceneObject.optJSONArray("scenes");
                    restoreSceneRefs(jSceneRefs, sceneRefs);
                }
            }
            // Dropping the raw JSON keeps a later restore from reapplying stale refs.
            scenes = null;
        }
    }

    public static SmartSwitchType toSmartSwitchType(ControlActionType type) {

        // type must be non-null, since its ordinal is read directly. Action ordinals 9 and 10 map
        // to DimAndSave and ControlScenes; other ordinals go through fromOrdinal, and an unmatched
        // one falls back to DimAndSave.
        switch (type.ordinal()) {
            case 9:
                return SmartSwitchType.SmartSwitchDimAndSave;

            case 10:
                return   SmartSwitchType.SmartSwitchControlScenes;

        }
        SmartSwitchType smartSwitchType = SmartSwitchType.fromOrdinal(type.ordinal());
        return (smartSwitchType == null ? SmartSwitchType.SmartSwitchDimAndSave : smartSwitchType);
    }

    @Override
    public JSONObject toJson() {

        JSONObject model = super.toJson();
        try {

            SmartSwitchType type = toSmartSwitchType(actionType);
            // The stored value is the smart-switch-type ordinal, not the control-action ordinal.
            model.put("type", type.ordinal());

        } catch (JSONException ex) {
            CasaLog.error(this + " export: "+ex, ex);
        }

        return model;
    }
}
