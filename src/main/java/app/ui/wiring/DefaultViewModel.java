package app.ui.wiring;

import androidx.lifecycle.ViewModel;

/**
 * DefaultViewModel is a view model without own state.
 */
public class DefaultViewModel extends ViewModel {
}
