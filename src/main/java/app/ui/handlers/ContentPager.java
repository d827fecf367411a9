package app.ui.handlers;

/**
 * Shows the main tabs' pages side by side.
 */
public interface ContentPager {
    void showPage(Class<?> pageClass, BasePage page);

    /**
     * Closes the page the tab page opened beside it.
     */
    void closeChild(BasePage page, String tag, boolean animate);

    boolean handleBack(boolean usingHardwareKey);
}
