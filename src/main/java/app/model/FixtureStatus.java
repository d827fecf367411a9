package app.model;

/**
 * Fixture information starts loading, then ends as loaded or not found.
 */
public enum FixtureStatus
{
    /** The fixture information is loading. */
    FixtureStatusLoading,

    /** The fixture information is loaded. */
    FixtureStatusLoaded,

    /** The fixture is not found. */
    FixtureStatusNotFound,
}
