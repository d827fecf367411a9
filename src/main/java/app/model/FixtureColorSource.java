/*
 * Names three ways a fixture's colour can be given; VALUES holds values() once so it can be
 * reused.
 */
package app.model;

public enum FixtureColorSource
{
	FixtureColorSourceTemperature,
	FixtureColorSourceRGB,
	FixtureColorSourceXYB;

	public final static FixtureColorSource[] VALUES = values();
}
