package app.factory;

import android.util.Log;

import f.l.b.l_2;
import f.l.b.x;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * Builds fragments from the injected provider map and falls back to reflection for classes with no
 * entry. That fallback needs a public no-argument constructor.
 */
public class ProvidingFragmentFactory extends x {
    public final Map<Class<? extends l_2>, k.a.a<l_2>> providerMap;

    public ProvidingFragmentFactory(Map<Class<? extends l_2>, k.a.a<l_2>> providerMap) {
        this.providerMap = providerMap;
    }

    @Override
    public l_2 a(ClassLoader classLoader, String className) {
        Class<? extends l_2> clazz = c(classLoader, className);
        // The lookup is by exact class, so a subclass of a mapped class gets no provider and is
        // built reflectively.
        k.a.a<l_2> provider = providerMap.get(clazz);
        if (provider == null) {
            Log.w("DaggerFragmentFactory", "No provider found for class: " + className + ". Using default constructor");
            try {
                l_2 fragment = (l_2) c(classLoader, className)
                        .getConstructor()
                        .newInstance();
                return fragment;
            } catch (InstantiationException e) {
                throw new l_2.c("Unable to instantiate fragment " + className + ": make sure class name exists, is public, and has an empty constructor that is public", e);
            } catch (IllegalAccessException e) {
                throw new l_2.c("Unable to instantiate fragment " + className + ": make sure class name exists, is public, and has an empty constructor that is public", e);
            } catch (NoSuchMethodException e) {
                throw new l_2.c("Unable to instantiate fragment " + className + ": could not find Fragment constructor", e);
            } catch (InvocationTargetException e) {
                throw new l_2.c("Unable to instantiate fragment " + className + ": calling Fragment constructor caused an exception", e);
            }
        }
        // Any exception from the provider is rethrown wrapped in an unchecked RuntimeException.
        try {
            return provider.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
