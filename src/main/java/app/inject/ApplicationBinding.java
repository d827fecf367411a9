/*
 * Dagger injector for CasaApplication, whose nested Factory builds it from the application and a
 * Context.
 */
package app.inject;

import android.content.Context;

import dagger.android.AndroidInjector;

import veldenia.ambi.CasaApplication;

public interface ApplicationBinding extends AndroidInjector<CasaApplication> {

    /**
     * Builds the application's graph.
     */
    interface Factory {
        ApplicationBinding create(CasaApplication application, Context context);
    }

}
