/*
 * When run, calls refreshAll on the picker page it was built with, so that refresh can be
 * scheduled as a Runnable.
 */
package app.ui.handlers;

public final class PageRefreshRunnable implements Runnable {
    public final PickerPage page;

    @Override
    public final void run(){
        PickerPage pickerPage = this.page;
        int viewTag = PickerPage.initMarker;
        pickerPage.refreshAll();
    }

    public PageRefreshRunnable(PickerPage pickerPage){ page = pickerPage; }
}
