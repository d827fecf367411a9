/*
 * Takes the graph returned from graph editing into a filter page. A different graph instance
 * replaces the page graph and becomes the scene schedule; returning the same instance skips that
 * step. The page refreshes either way.
 */
package app.ui.handlers;

import app.model.PointGraph;
import app.util.CasaLog;

public final class GraphEditDoneCallback implements ResultListener {
    public final FilterPage page;

    public GraphEditDoneCallback(FilterPage page) {
        this.page = page;
    }

    @Override
    public final void onResult(PointGraph pointGraph) {
        FilterPage page = this.page;
        CasaLog.info("done graphediting " + pointGraph);
        if (pointGraph != page.graph) {
            page.graph = pointGraph;
            page.scene.setSchedule(pointGraph);
        }
        page.updateView();
    }
}
