/*
 * Enumerates five authorization levels, from NotUsed up to AuthTypeMaster.
 */
package app.ble.gateway.core;

public enum AuthType {
    NotUsed,
    AuthTypeNone,
    AuthTypeVisitor,
    AuthTypeManager,
    AuthTypeMaster
}
