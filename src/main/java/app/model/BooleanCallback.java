/*
 * Callback interface through which a single boolean outcome is delivered to its implementer.
 */
package app.model;

public interface BooleanCallback {
    void onResult(boolean value);
}
