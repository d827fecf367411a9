/*
 * Who owns a fixture: unknown, shared or self. all keeps one shared values() array.
 */
package app.model;

public enum FixtureOwner2 {
    FixtureOwnerUnknown,
    FixtureOwnerShared,
    FixtureOwnerSelf;
    
    public static final FixtureOwner2[] all = values();

    FixtureOwner2() {
    }
}
