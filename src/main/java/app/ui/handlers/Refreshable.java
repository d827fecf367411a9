/*
 * Interface for objects that can be asked to refresh themselves.
 */
package app.ui.handlers;

public interface Refreshable {
    void refresh();
}
