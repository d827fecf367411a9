package app.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;

/**
 * Generic activity class that creates its view model on first creation.
 */
public abstract class ViewModelActivity<T extends ViewModel> extends AppCompatActivity {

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
