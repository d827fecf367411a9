/*
 * Edits a regular scene's daylight control. The switch and the mode list change the scene's
 * daylight mode and send the scene at once. The graph is edited on a copy: GraphView draws the
 * copy's points scaled to the view's size and adds one point per tap. Done hands the copy to
 * GraphEditDoneCallback and then leaves the page. setScene must be called first, since setupViews
 * draws nothing without a scene.
 */
package app.ui.handlers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.model.DaylightMode;
import app.model.PointGraph;
import app.model.RegularScene;
import app.util.Utils;
import veldenia.ambi.model.ControlPoint;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.List;

/**
 * The daylight filter of a regular scene: on or off, its mode, and the graph from daylight (across)
 * to level (up). A tap on the graph adds a point; done takes the edited graph into the scene.
 */
public class FilterPage extends RowListPage {
    public RegularScene scene;
    public PointGraph graph;
    public DaylightFilter filter;
    public TextView valueLabel;
    public Switch toggle;
    public GraphView graphView;

    /**
     * The scene's daylight mode as the page shows it: off is DaylightModeNone.
     */
    public static class DaylightFilter {
        public final RegularScene scene;

        public DaylightFilter(RegularScene scene) {
            this.scene = scene;
        }

        public boolean isActive() {
            return scene.daylightMode != null && scene.daylightMode != DaylightMode.DaylightModeNone;
        }

        public void setSelectedIndex(int index) {
            // index selects from DaylightMode.all, so it must lie within that array.
            scene.setTrigger(DaylightMode.all[index]);
        }

        public String getDisplayText() {
            // The shared prefix is cut off, so DaylightModeOpenLoop shows as "OpenLoop". No mode
            // at all gives null.
            return scene.daylightMode != null ? scene.daylightMode.name().substring("DaylightMode".length()) : null;
        }
    }

    /**
     * Draws the graph's points, 0..1 both ways, and adds a point where it is tapped.
     */
    public static class GraphView extends View {
        public final PointGraph graph;
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public GraphView(Casa casa, PointGraph graph) {
            super(casa);
            this.graph = graph;
            paint.setColor(Color.DKGRAY);
            paint.setStrokeWidth(Utils.dp(casa, 2));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            List<ControlPoint> points = graph.getPoints();
            float w = getWidth();
            float h = getHeight();
            for (int i = 0; i < points.size(); i++) {
                ControlPoint p = points.get(i);
                // y is flipped so that 0 sits at the bottom. With a height of 200, y 0.25 is drawn
                // at 150.
                canvas.drawCircle(p.x * w, (1 - p.y) * h, Utils.dp(getContext(), 4), paint);
                // Each point after the first is joined to the one before it, in list order.
                if (i > 0) {
                    ControlPoint q = points.get(i - 1);
                    canvas.drawLine(q.x * w, (1 - q.y) * h, p.x * w, (1 - p.y) * h, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A point is added only when the finger lifts and the view has a size, which keeps the
            // divisions away from zero. A lift at x 50 and y 50 on a 200 by 200 view adds (0.25,
            // 0.75).
            if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
                graph.addPoint(new ControlPoint(Utils.clamp01(event.getX() / getWidth()), Utils.clamp01(1 - event.getY() / getHeight())));
                invalidate();
            }
            // Returning true for every event keeps the gesture, so the view gets the lift of a
            // press that began on it.
            return true;
        }
    }

    public void setScene(RegularScene scene) {
        this.scene = scene;
        // The page's graph is the scene's own graph. Edits go to a copy made in setupViews.
        this.graph = scene.graph;
        this.filter = new DaylightFilter(scene);
    }

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.scenes_daylight);
    }

    @Override
    public void addButtons(ActionBarHost bar) {
        super.addButtons(bar);
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_done_android), "done", null, this, true);
    }

    @Override
    public void setupViews() {
        if (rows == null || scene == null) {
            return;
        }
        rows.removeAllViews();
        View onOff = getLayoutInflater().inflate(R.layout.device_control, rows, false);
        ((TextView) onOff.findViewById(R.id.device_control_label)).setText(R.string.scenes_daylight);
        toggle = (Switch) onOff.findViewById(R.id.device_control_switch);
        toggle.setChecked(filter.isActive());
        // Switch changes go to FilterToggleListener, which also gets the row view.
        toggle.setOnCheckedChangeListener(new FilterToggleListener(this, onOff));
        onOff.setTag("toggle");
        rows.addView(onOff);
        valueLabel = new TextView(Casa.instance);
        valueLabel.setText(Utils.emptyIfNull(filter.getDisplayText()));
        valueLabel.setTag("mode");
        valueLabel.setMinHeight(Utils.dp(Casa.instance, 48));
        valueLabel.setOnClickListener(this);
        rows.addView(valueLabel);
        // Each setupViews copies the scene's graph again, so the drawn copy is replaced on every
        // redraw. Without a graph, an empty one is used.
        graphView = new GraphView(Casa.instance, graph != null ? graph.copy() : new PointGraph());
        // The graph fills the width and is 200 dp high.
        rows.addView(graphView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp(Casa.instance, 200)));
    }

    public void updateView() {
        // The scene is sent with true before the page redraws from it.
        scene.network.sendScene(scene, true);
        Utils.refreshPage(this);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if ("back".equals(tag)) {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if ("toggle".equals(tag)) {
            // An active filter goes to none, and an inactive one goes to open loop. The ordinal is
            // passed as the index.
            filter.setSelectedIndex(filter.isActive() ? DaylightMode.DaylightModeNone.ordinal() : DaylightMode.DaylightModeOpenLoop.ordinal());
            updateView();
        } else if ("mode".equals(tag)) {
            String[] names = new String[DaylightMode.all.length];
            for (int i = 0; i < names.length; i++) {
                // Each list entry is the mode's name without the DaylightMode prefix.
                names[i] = DaylightMode.all[i].name().substring("DaylightMode".length());
            }
            AlertDialog.Builder builder = Utils.createDialog(Casa.instance, R.string.scenes_daylight, null, -1, null, -1, null, R.string.btn_cancel, null);
            builder.setItems(names, (dialog, which) -> {
                Utils.dialogShowing = false;
                // The list position of the pick goes to ValueChangeListener, and then the scene is
                // sent.
                new ValueChangeListener(this).onValueChanged(which);
                scene.network.sendScene(scene, true);
            });
            Utils.showDialog(Casa.instance, "daylightMode", builder, true);
        } else if ("done".equals(tag)) {
            // The graph of the edited copy is handed on before the page closes.
            new GraphEditDoneCallback(this).onResult(graphView.graph);
            Utils.navigate(Casa.instance, parentPage, this);
        }
    }
}
