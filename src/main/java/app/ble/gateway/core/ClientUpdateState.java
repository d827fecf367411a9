package app.ble.gateway.core;

/**
 * Whether a client update is needed, and whether the user was told.
 */
public enum ClientUpdateState
{
    ClientUpdateNotNeeded,   // Current version is good enough
    ClientUpdateRequired,    // Client update is obligatory
    ClientUpdateNotified    // User has been informed of new version
}
