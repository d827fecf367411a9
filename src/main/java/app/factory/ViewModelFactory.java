package app.factory;

import f.o.w;
import f.o.y;

import java.util.Map;

public class ViewModelFactory implements y {

    public final Map<Class<? extends w>, k.a.a<w>> modelProviders;

    public ViewModelFactory(Map<Class<? extends w>, k.a.a<w>> modelProviders) {
        this.modelProviders = modelProviders;
    }

    @Override
    public <T extends w> T a(Class<T> modelClass) {
        @SuppressWarnings("unchecked") k.a.a<T> creator = (k.a.a<T>) modelProviders.get(modelClass);
        // With no exact key, the first entry whose key is a subtype of the requested class wins.
        // Map iteration order decides between several matches.
        if (creator == null) {
            for (Map.Entry<Class<? extends w>, k.a.a<w>> entry : modelProviders.entrySet()) {
                if (modelClass.isAssignableFrom(entry.getKey())) {
                    //noinspection unchecked
                    creator = (k.a.a<T>) entry.getValue();
                    break;
                }
            }
        }
        if (creator == null) {
            throw new IllegalArgumentException("unknown model class " + modelClass);
        }
        try {
            return creator.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
