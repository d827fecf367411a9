/*
 * Sets up the process when the app starts. It switches logging on for debuggable builds and parses
 * the bundled HOCON settings into appService. It then builds the dependency component, which
 * injects the dispatching injector that androidInjector hands to activities, receivers and other
 * injectable classes.
 */
package veldenia.ambi;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import app.inject.AppComponent;
import app.util.CasaLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Loads the app's settings (assets/application.conf) and builds the dependency graph.
 */
public class CasaApplication extends Application implements HasAndroidInjector {
    public DispatchingAndroidInjector<Object> dispatchingAndroidInjector;
    public Config appService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Logging is on only when the installed package carries the debuggable flag.
        CasaLog.enabled = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        try (Reader reader = new InputStreamReader(getAssets().open("application.conf"), StandardCharsets.UTF_8)) {
            // resolve() expands substitutions inside the file, so appService holds final values.
            appService = ConfigFactory.parseReader(reader).resolve();
        } catch (IOException e) {
            CasaLog.error("application.conf not readable", e);
            // If the asset can't be read, startup still goes on with an empty config instead of
            // failing.
            appService = ConfigFactory.empty();
        }
        // This runs after appService is set, so it is already filled when the component is built
        // and injected. It also fills dispatchingAndroidInjector.
        AppComponent.factory().create(this, this).inject(this);
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        // This stays null until onCreate has injected the field.
        return dispatchingAndroidInjector;
    }
}
