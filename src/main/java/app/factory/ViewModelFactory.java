/*
 * Creates view models from a map of providers. It tries the exact requested class first, then
 * falls back to the first mapped class that is a subtype of it.
 */
package app.factory;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

import javax.inject.Provider;

public class ViewModelFactory implements ViewModelProvider.Factory {

    public final Map<Class<? extends ViewModel>, Provider<ViewModel>> modelProviders;

    public ViewModelFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> modelProviders) {
        this.modelProviders = modelProviders;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        @SuppressWarnings("unchecked") Provider<T> creator = (Provider<T>) modelProviders.get(modelClass);
        if (creator == null) {
            // Fallback example: if BaseModel is requested and only DetailModel, a subclass of it,
            // is mapped, DetailModel's provider is used. When several subtypes match, the map's
            // iteration order decides which one wins.
            for (Map.Entry<Class<? extends ViewModel>, Provider<ViewModel>> entry : modelProviders.entrySet()) {
                if (modelClass.isAssignableFrom(entry.getKey())) {
                    //noinspection unchecked
                    creator = (Provider<T>) entry.getValue();
                    break;
                }
            }
        }
        // Reaching here with no creator means there was neither an exact match nor a subtype
        // match.
        if (creator == null) {
            throw new IllegalArgumentException("unknown model class " + modelClass);
        }
        // Provider failures are wrapped in a RuntimeException.
        try {
            return creator.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
