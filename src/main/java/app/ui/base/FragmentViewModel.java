package app.ui.base;

import androidx.lifecycle.ViewModel;

/**
 * Generic view model.
 */
public class FragmentViewModel extends ViewModel {
}
