package app.ui.handlers;

/**
 * Whether the help button may run a pending tutorial step (UI.helpCallback) instead of the page's
 * help.
 */
public class TutorialState {
    public static boolean helpEnabled = true;
}
