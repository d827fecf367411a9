/*
 * Holds a GraphType and an ordered list of ControlPoint objects, with JSON import and export and
 * deep copying. Every list access synchronizes on the list itself, and getPoints hands out a
 * snapshot copy so callers iterate outside the lock; copyInto, toJson, scale and equals work from
 * such snapshots. The snapshot copies the list, not the points, so changing a point changes the
 * graph.
 */
package app.model;

import veldenia.ambi.model.ControlPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.log.format.LogMessages;
import app.util.CasaLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointGraph
{
    /**
     * Guarded by its own monitor; the field is final, so the lock object never changes.
     */
    public final List<ControlPoint> points;

    public GraphType type = GraphType.GraphTypePolyline;

    public PointGraph()
    {
        this.points = new ArrayList<ControlPoint>();
    }

    /**
     * Returns null for null input. A missing type reads as 0 through optInt and an out-of-range
     * one falls back to polyline; entries that are not objects, or lack x or y, give 0.
     */
    public static PointGraph fromJson(JSONObject json)
    {
        if (json != null)
        {
            PointGraph graph = new PointGraph();

            int graphTypeValue = json.optInt("type");

            if (graphTypeValue < 0 || graphTypeValue >= GraphType.ALL_TYPES.length)
            {
                graph.type = GraphType.GraphTypePolyline;
            }
            else
            {
                graph.type = GraphType.ALL_TYPES[graphTypeValue];
            }

            JSONArray pointsJson = json.optJSONArray("points");

            if (pointsJson != null)
            {
                int pointsSize = pointsJson.length();

                if (pointsSize > 0)
                {
                    for (int index = 0; index < pointsSize; ++index)
                    {
                        JSONObject pointJson = pointsJson.optJSONObject(index);

                        float x = (pointJson != null) ? (float) pointJson.optDouble("x", 0.0) : 0f;
                        float y = (pointJson != null) ? (float) pointJson.optDouble("y", 0.0) : 0f;

                        graph.addPoint(new ControlPoint(x, y));
                    }
                }
            }

            return graph;
        }

        return null;
    }

    /**
     * Replaces target's type and points with new ControlPoint copies of this graph's; a null
     * target is ignored.
     */
    public void copyInto(PointGraph target)
    {
        if (target != null)
        {
            target.type = this.type;

            synchronized(target.points)
            {
                target.points.clear();
            }

            List<ControlPoint> points = this.getPoints();
            ControlPoint controlPoint;

            for (Object item : points)
            {
                controlPoint = (ControlPoint) item;
                target.addPoint(new ControlPoint((float) controlPoint.x, (float) controlPoint.y));
            }
        }
    }

    /**
     * Writes points as an array of x and y objects; a point whose fields fail to write is still
     * appended, possibly partly filled.
     */
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        JSONArray pointsJson = new JSONArray();

        List<ControlPoint> points = this.getPoints();
        ControlPoint controlPoint;

        for (Object item : points)
        {
            controlPoint = (ControlPoint) item;

            JSONObject pointJson = new JSONObject();
            try
            {
                pointJson.put("x", controlPoint.x);
                pointJson.put("y", controlPoint.y);
            }
            catch (JSONException e)
            {
                CasaLog.error(controlPoint+" export:"+e, e);
            }

            pointsJson.put(pointJson);
        }

        try
        {
            // The type is stored as its ordinal, and fromJson reads it back as an index into
            // GraphType.ALL_TYPES.
            json.put("type", this.type.ordinal());
            json.put("points", pointsJson);
        }
        catch (JSONException e)
        {
            CasaLog.error(this+" export: "+e, e);
        }

        return json;
    }

    public void addPoint(ControlPoint point)
    {
        synchronized (this.points)
        {
            this.points.add(point);
        }
    }

    public PointGraph copy()
    {
        PointGraph temp = new PointGraph();
        this.copyInto(temp);
        return temp;
    }

    public int size()
    {
        synchronized (this.points)
        {
            return this.points.size();
        }
    }

    /**
     * Equal only to an exact PointGraph with the same type and element-wise equal points, relying
     * on ControlPoint.equals; the other graph's points are copied first, so only one lock is held
     * at a time.
     */
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        else if (o != null && PointGraph.class == o.getClass())
        {
            PointGraph graph = (PointGraph) o;

            if (this.type != graph.type)
            {
                return false;
            }
            else if (this.points == graph.points)
            {
                return true;
            }
            else
            {
                List<ControlPoint> list = graph.getPoints();

                synchronized (this.points)
                {
                    return this.points.equals(list);
                }
            }
        }

        return false;
    }

    /**
     * Returns -1 if no point matches by ControlPoint.equals.
     */
    public int indexOf(ControlPoint point)
    {
        synchronized (this.points)
        {
            return this.points.indexOf(point);
        }
    }

    /**
     * Returns null when the graph has no points.
     */
    public ControlPoint last()
    {
        synchronized (this.points)
        {
            return this.points.isEmpty() ? null : this.points.get(this.points.size() - 1);
        }
    }

    /**
     * Negative or too-large indexes return null rather than throwing.
     */
    public ControlPoint get(int index)
    {
        synchronized(this.points)
        {
            if (index >= 0)
            {
                if (index < this.points.size())
                {
                    return this.points.get(index);
                }
            }

            return null;
        }
    }

    public List<ControlPoint> getPoints()
    {
        // Make a copy of the points.
        synchronized(this.points)
        {
            return new ArrayList(this.points);
        }
    }

    /**
     * Multiplies only x of every point, in place through the snapshot's shared points, e.g.
     * scale(2) turns (3, 5) into (6, 5).
     */
    public void scale(float value)
    {
        Iterator iterator = this.getPoints().iterator();

        while (iterator.hasNext())
        {
            ((ControlPoint) iterator.next()).x *= value;
        }
    }

    public String toString()
    {
        StringBuilder builder = LogMessages.newBuilder("Graph(type=");
        return builder.append(this.type).append(", count=").append(this.size()).append("): ").toString();
    }
}
