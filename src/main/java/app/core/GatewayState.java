/*
 * Lists the gateway states, from inactive or access denied through connecting and synchronizing to
 * conflict and idle.
 */
package app.core;

public enum GatewayState {
    GatewayStateInactive,
    GatewayStateAccessDenied,
    GatewayStateDisconnected,
    GatewayStateConnecting,
    GatewayStateConnected,
    GatewayStateAuthenticated,
    GatewayStateSynchronizing,
    GatewayStateConflict,
    GatewayStateIdle
}
