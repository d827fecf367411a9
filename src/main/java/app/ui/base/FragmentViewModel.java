package app.ui.base;

import f.o.w;

/**
 * Generic view model.
 */
public class FragmentViewModel extends w {
}
