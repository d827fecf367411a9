package app.ui.handlers;

/**
 * Receives a whole-number value picked on a page (a level, a count, seconds).
 */
public interface ValueListener {
    void onValueChanged(int value);
}
