/*
 * Defines each parameter an action can take, pairing an icon resource, an optional info-text
 * resource, a label resource and an ActionParameterType that names the kind of value the parameter
 * holds. Several constants share one type: three use Scene, three use OneOrTwoScenes, two use
 * Duration and two use YesNo. Code that needs the exact parameter must therefore compare the
 * constant itself, not its type.
 */
package app.model;

import veldenia.tridonic.R;

public enum ActionParameter {
    ActionParameterUnit(R.drawable.icon_lamp, 0, R.string.control_param_target_unit_text, ActionParameterType.ActionParameterTypeUnit),
    ActionParameterGroup(R.drawable.icon_group, 0, R.string.control_param_target_group_text, ActionParameterType.ActionParameterTypeGroup),
    ActionParameterScene(R.drawable.icon_scene, 0, R.string.control_param_scene_text, ActionParameterType.ActionParameterTypeScene),
    ActionParameterSceneList(R.drawable.icon_scene, R.string.control_param_scenes_list_info, R.string.control_param_scenes_text, ActionParameterType.ActionParameterTypeSceneList),
    /**
     * Shares its label resource with ActionParameterSceneList, but has no info text and a
     * different value type.
     */
    ActionParameterSceneSet(R.drawable.icon_scene, 0, R.string.control_param_scenes_text, ActionParameterType.ActionParameterTypeSceneSet),
    ActionParameterIncludeOffUnits(R.drawable.icon_delete_round, R.string.control_param_includeoff_info, R.string.control_param_includeoff_text, ActionParameterType.ActionParameterTypeYesNo),
    ActionParameterActiveScene(R.drawable.icon_scene, 0, R.string.control_param_active_scene_text, ActionParameterType.ActionParameterTypeScene),
    ActionParameterStandbyScene(R.drawable.icon_scene, 0, R.string.control_param_standby_scene_text, ActionParameterType.ActionParameterTypeScene),
    ActionParameterPresenceScenes(R.drawable.icon_scene, R.string.control_param_presence_scene_info, R.string.control_param_presence_scene_text, ActionParameterType.ActionParameterTypeOneOrTwoScenes),
    ActionParameterPresenceAbsenceScenes(R.drawable.icon_scene, R.string.control_param_presence_absence_scene_info, R.string.control_param_presence_absence_scene_text, ActionParameterType.ActionParameterTypeOneOrTwoScenes),
    ActionParameterAbsenceScenes(R.drawable.icon_scene, R.string.control_param_absence_scene_info, R.string.control_param_absence_scene_text, ActionParameterType.ActionParameterTypeOneOrTwoScenes),
    ActionParameterLingerTime(R.drawable.icon_timer, R.string.control_param_timeout_info, R.string.control_param_timeout_text, ActionParameterType.ActionParameterTypeDuration),
    ActionParameterFadeTime(R.drawable.icon_timer, R.string.control_param_fadetime_info, R.string.control_param_fadetime_text, ActionParameterType.ActionParameterTypeDuration),
    ActionParameterUnitAttribute(R.drawable.icon_lamp, 0, R.string.control_param_target_unit_attribute_text, ActionParameterType.ActionParameterTypeUnitAttribute),
    ActionParameterRemoveManual(R.drawable.icon_automation, R.string.control_param_removeManual_info, R.string.control_param_removeManual_text, ActionParameterType.ActionParameterTypeYesNo),
    ;

    public final int iconRes;
    /**
     * Set to 0 for the constants that are given no info string resource, such as the unit, group
     * and single-scene parameters.
     */
    public final int infoRes;
    public final int textRes;
    /**
     * This alone does not identify the parameter: LingerTime and FadeTime, for example, are both
     * Duration.
     */
    public final ActionParameterType type;

    ActionParameter(int iconRes, int infoRes, int textRes, ActionParameterType type) {
        this.iconRes = iconRes;
        this.infoRes = infoRes;
        this.textRes = textRes;
        this.type = type;
    }
}
