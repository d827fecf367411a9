/*
 * Kinds of value an ActionParameter can hold; each ActionParameter constant carries one, and
 * several constants share a kind.
 */
package app.model;

public enum ActionParameterType {
    ActionParameterTypeScene,
    ActionParameterTypeUnit,
    ActionParameterTypeUnitAttribute,
    ActionParameterTypeGroup,
    ActionParameterTypeSceneList,
    ActionParameterTypeOneOrTwoScenes,
    ActionParameterTypeSceneSet,
    ActionParameterTypeDuration,
    ActionParameterTypeYesNo,
}
