/*
 * Checks circadian profiles and point graphs. A new profile has a 12-point default graph, copy()
 * gives a graph of its own, and setGraph bumps the revision. toJson and fromJson round-trip the
 * graph, a malformed point list does not load as the same graph, and JSON without a graph falls
 * back to the default.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veldenia.ambi.model.ControlPoint;
import veldenia.ambi.model.Domain;

@RunWith(RobolectricTestRunner.class)
public class CurveTest {
    @Test
    public void curvesAndCircadianProfilesRoundTrip() throws Exception {
        Domain domain = ModelFixture.start().domain;
        Network network = ModelFixture.network(domain, "n1");
        CircadianProfile profile = new CircadianProfile(network);
        assertEquals(12, profile.graph.size());
        assertEquals(new ControlPoint(13, 6000), profile.graph.get(6));
        CircadianProfile copy = profile.copy();
        // Scaling the copy leaves the original's point 6 at x = 13, which shows that the copy has
        // its own points.
        copy.graph.scale(0.5f);
        assertEquals(13f, profile.graph.get(6).x, 0f);

        PointGraph steps = new PointGraph();
        steps.type = GraphType.GraphTypeSteps;
        steps.addPoint(new ControlPoint(6, 100));
        steps.addPoint(new ControlPoint(20, 0));
        profile.setGraph(steps);
        // After one setGraph the revision is 2.
        assertEquals(2, profile.revision);
        network.circadianProfiles.add(profile);
        CircadianProfile loaded = CircadianProfile.fromJson(network, profile.toJson());
        assertEquals(steps, loaded.graph);
        // The points array has a bare number, 5, in it, and the parsed graph does not equal steps.
        assertNotEquals(steps, PointGraph.fromJson(new JSONObject("{\"type\":7,\"points\":[{\"x\":6,\"y\":100},5]}")));
        assertEquals(12, CircadianProfile.fromJson(network, new JSONObject("{\"name\":\"x\"}")).graph.size());
    }
}
