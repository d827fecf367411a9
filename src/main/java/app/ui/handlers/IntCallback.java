/*
 * Passes each int value change straight to the setting page's applyValue, with null as the first
 * argument.
 */
package app.ui.handlers;

public final class IntCallback implements ValueListener {
    public final SettingPage page;

    @Override
    public final void onValueChanged(int value) {
        page.applyValue(null, value);
    }

    public IntCallback(SettingPage settingPage) {
        page = settingPage;
    }
}
