package app.ui.base;

import android.os.Bundle;

import f.b.c.j_2;
import f.o.w;

/**
 * Generic activity class that creates its view model on first creation.
 */
public abstract class ViewModelActivity<T extends w> extends j_2 {

    public T viewModel;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An existing view model is kept, so createViewModel runs only while the field is null.
        viewModel = viewModel != null ? viewModel : createViewModel();
    }

    /**
     * Creates activity view model.
     */
    public abstract T createViewModel();
}
