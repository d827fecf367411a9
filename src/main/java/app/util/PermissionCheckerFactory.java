/*
 * Provider that creates a new PermissionChecker from the injected context on each request.
 */
package app.util;

import android.content.Context;

import javax.inject.Provider;

public final class PermissionCheckerFactory implements Provider {
    public final Provider<Context> contextProvider;

    public PermissionCheckerFactory(Provider<Context> contextProvider)
    {
        this.contextProvider = contextProvider;
    }

    /**
     * No caching: each get() builds a separate checker.
     */
    public Object get()
    {
        return new PermissionChecker(contextProvider.get());
    }
}
