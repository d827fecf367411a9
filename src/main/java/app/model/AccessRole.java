/*
 * Ranks access levels in declaration order from denied to admin, so comparing ordinals gives the
 * permission order. Ordinals are the form stored in JSON, and each role maps to a localized label.
 */
package app.model;

import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import app.util.Utils;

public enum AccessRole
{
    RoleDenied,
    RoleUser,
    RoleManager,
    RoleAdmin;

    public static final AccessRole[] VALUES = values();

    public static AccessRole fromOrdinal(int ord)
    {
        // Any ordinal outside 0..3, such as 7 or -1, becomes RoleDenied.
        return (ord < 0 || ord >= VALUES.length) ? RoleDenied : VALUES[ord];
    }

    public boolean atLeast(AccessRole role)
    {
        // RoleAdmin.atLeast(RoleUser) is true because 3 >= 1.
        return ordinal() >= role.ordinal();
    }

    public static String describe(Casa c, AccessRole role)
    {
        int access;
        switch (role) {
            case RoleUser:
                access = R.string.access_level_read;
                break;
            case RoleManager:
                access = R.string.access_level_write;
                break;
            case RoleAdmin:
                access = R.string.access_level_manage;
                break;
            default:
                access = R.string.access_level_denied;
        }

        return Utils.getString(c, access);
    }
}
