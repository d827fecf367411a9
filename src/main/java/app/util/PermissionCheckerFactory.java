package app.util;

import android.content.Context;

public final class PermissionCheckerFactory implements k.a.a {
    public final k.a.a<Context> contextProvider;

    public PermissionCheckerFactory(k.a.a<Context> contextProvider)
    {
        this.contextProvider = contextProvider;
    }

    /**
     * Each call builds a new PermissionChecker, so instances are never shared.
     */
    public Object get()
    {
        return new PermissionChecker(contextProvider.get());
    }
}
