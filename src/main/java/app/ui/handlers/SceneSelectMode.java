/*
 * Modes for picking scenes, the last of which allows a scene or a unit.
 */
package app.ui.handlers;

public enum SceneSelectMode
{
	SceneSelectModeSingle,
	SceneSelectModeMultiple,
	SceneSelectModeMultipleOrdered,
	SceneSelectModeOneOrTwo,
	SceneOrUnitSelectModeSingle;

	SceneSelectMode() {
	}
}
