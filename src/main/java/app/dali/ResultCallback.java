/*
 * Callback that receives whether an operation succeeded together with a result object.
 */
package app.dali;

public interface ResultCallback {
    void onResult(boolean success, Object data);
}
