/*
 * Callback with one method that is handed the Network concerned.
 */
package app.model;

public interface SceneChangeListener {
    void onChange(Network network);
}
