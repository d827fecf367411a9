/*
 * Lists the three kinds of scene; VALUES holds values() once so it can be reused.
 */
package app.model;

public enum SceneType
{
	SceneTypeRegular,
	SceneTypeAnimation,
	SceneTypeConditional,

	;

	public final static SceneType[] VALUES = values();
}
