/*
 * Holds a network's named colour-temperature curve over the day, with an id and a revision
 * counter, and converts it to and from JSON. The constructor and fromJson both end in resetGraph,
 * so a profile always holds a graph of at least two points and falls back to the built-in curve
 * when none is given. setGraph raises the revision and marks the owning network changed. copy
 * keeps the same owner and fills the new graph through the graph's own copy method.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.model.ControlPoint;
import veldenia.tridonic.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CircadianProfile implements Describable {
    public int id;
    public int revision;
    public Network owner;
    public String name;
    public PointGraph graph;
    /**
     * Flat pairs of hour then temperature, 12 pairs in all: 2700 from hour 0 to 7, rising to 6000
     * between 10.5 and 13, then falling back to 2700 from 18 to 24.
     */
    public static final float[] GRAPH_POINTS = {0, 2700, 7, 2700, 8, 3350, 8.5f, 4000, 9, 5200, 10.5f, 6000, 13, 6000, 14, 5200, 15, 4200, 16, 3400, 18, 2700, 24, 2700};

    @Override
    public String name() {
        return name;
    }

    @Override
    public int getType() {
        // Every profile reports the fixed type code 0.
        return 0;
    }

    @Override
    public String getUnit() {
        return owner.temperatureUnit;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public Bitmap getIcon() {
        byte[] scratch = Utils.EMPTY_BYTES;
        return BitmapFactory.decodeResource(owner.domain.casa.getResources(), R.drawable.icon_circadian);
    }

    public CircadianProfile(Network installation) {
        this.owner = installation;
        this.revision = 1;
        // The graph is still null here, so resetGraph always installs the default curve on a new
        // profile.
        resetGraph();
    }

    public CircadianProfile copy() {
        CircadianProfile c = new CircadianProfile(this.owner);
        c.id = this.id;
        c.revision = this.revision;
        c.name = this.name;
        c.graph = this.graph.copy();
        return c;
    }

    @Override
    public String toString() {
        return "CircadianProfile(id=" + id + ", rev=" + revision + ", name=" + name + ", graph=" + graph;
    }

    public void setGraph(PointGraph g) {
        this.graph = g;
        // The increment happens before the comparison, so the network is notified on every call
        // once the new revision is 2000 or more. markChanged follows in every case.
        if (++this.revision >= 2000)
            this.owner.onRevisionOverflow();
        this.owner.markChanged();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("revision", revision);
            json.put("name", name);
            json.put("graph", graph.toJson());
        } catch (JSONException e) {
            // On a JSON failure the error is logged and the partly filled object is still
            // returned.
            CasaLog.error(this + " export: " + e, e);
        }
        return json;
    }

    /**
     * Null JSON gives null. A missing graph, or one of fewer than two points, gets the default
     * curve.
     */
    public static CircadianProfile fromJson(Network network, JSONObject json) {
        if (json == null) {
            return null;
        }
        CircadianProfile profile = new CircadianProfile(network);
        profile.id = json.optInt("id");
        // A missing revision defaults to 1, as in the constructor, and a missing id gives 0.
        profile.revision = json.optInt("revision", 1);
        profile.name = json.optString("name", null);
        PointGraph graph = PointGraph.fromJson(json.optJSONObject("graph"));
        // A graph that cannot be parsed leaves the default curve set by the constructor.
        if (graph != null) {
            profile.graph = graph;
        }
        // This replaces a parsed graph of fewer than two points with the default curve.
        profile.resetGraph();
        return profile;
    }

    public final void resetGraph() {
        // A graph with two or more points is kept unchanged. The loop steps by 2 and reads an hour
        // and then its temperature.
        if (this.graph == null || this.graph.size() < 2) {
            this.graph = new PointGraph();
            for (int i = 0; i < GRAPH_POINTS.length; i += 2) {
                this.graph.addPoint(new ControlPoint(GRAPH_POINTS[i], GRAPH_POINTS[i + 1]));
            }
        }
    }
}
