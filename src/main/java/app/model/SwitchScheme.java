/*
 * Switch behaviour schemes a unit can report, including Unknown. ALL keeps one copy of values(),
 * because values() makes a new array on every call.
 */
package app.model;

public enum SwitchScheme {
    SwitchSchemeXpress,
    SwitchSchemePushButton,
    SwitchSchemePlusMinus,
    SwitchSchemeXpressWithOff,
    SwitchSchemeUnknown;

    public static final SwitchScheme[] ALL = SwitchScheme.values();
}
