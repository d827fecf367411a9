/*
 * Builds fragments for the fragment manager by looking up a Provider keyed by the fragment class
 * and asking it for an instance. The class is first resolved from its name. When the map has no
 * entry for that class, the fragment is built through its public no-argument constructor instead.
 * Reflective failures become Fragment.InstantiationException, while failures inside a provider
 * become RuntimeException.
 */
package app.factory;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.inject.Provider;

public class ProvidingFragmentFactory extends FragmentFactory {
    /**
     * Keys are matched by exact class, so a subclass of a mapped fragment is not found here and
     * goes down the reflective path.
     */
    public final Map<Class<? extends Fragment>, Provider<Fragment>> providerMap;

    public ProvidingFragmentFactory(Map<Class<? extends Fragment>, Provider<Fragment>> providerMap) {
        this.providerMap = providerMap;
    }

    @Override
    public Fragment instantiate(ClassLoader classLoader, String className) {
        // loadFragmentClass throws Fragment.InstantiationException when the name cannot be loaded
        // or is not a Fragment, so the map lookup only ever sees a Fragment class.
        Class<? extends Fragment> clazz = loadFragmentClass(classLoader, className);
        Provider<Fragment> provider = providerMap.get(clazz);
        if (provider == null) {
            Log.w("DaggerFragmentFactory", "No provider found for class: " + className + ". Using default constructor");
            try {
                // Only a public no-argument constructor qualifies, and each reflective failure is
                // rethrown with its cause attached.
                Fragment fragment = (Fragment) loadFragmentClass(classLoader, className)
                        .getConstructor()
                        .newInstance();
                return fragment;
            } catch (InstantiationException e) {
                throw new Fragment.InstantiationException("Unable to instantiate fragment " + className + ": make sure class name exists, is public, and has an empty constructor that is public", e);
            } catch (IllegalAccessException e) {
                throw new Fragment.InstantiationException("Unable to instantiate fragment " + className + ": make sure class name exists, is public, and has an empty constructor that is public", e);
            } catch (NoSuchMethodException e) {
                throw new Fragment.InstantiationException("Unable to instantiate fragment " + className + ": could not find Fragment constructor", e);
            } catch (InvocationTargetException e) {
                throw new Fragment.InstantiationException("Unable to instantiate fragment " + className + ": calling Fragment constructor caused an exception", e);
            }
        }
        // Any exception from the provider, checked or not, reaches the caller wrapped in a
        // RuntimeException.
        try {
            return provider.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
