package app.ui.wiring;

import f.o.w;

/**
 * DefaultViewModel is a view model without own state.
 */
public class DefaultViewModel extends w {
}
