/*
 * Callback interface that receives a computed PointGraph as its result.
 */
package app.ui.handlers;

import app.model.PointGraph;

public interface ResultListener {
    void onResult(PointGraph result);
}
