package app.ui.handlers;

import androidx.fragment.app.Fragment;

/**
 * A page that shows another page as its content.
 */
public interface ContentHost {
    Fragment getContent();
}
