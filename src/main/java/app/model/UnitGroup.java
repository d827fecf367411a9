/*
 * Treats a set of units as one ValueControl. Read methods average or combine the values of active
 * units, boolean queries are true if any active unit qualifies, and setters pass the value to
 * every unit. All of them work on the list from getFixtures, which in this class is a new empty
 * list on each call. Here, then, every aggregate returns its fallback and every setter does
 * nothing unless getFixtures is overridden. The unit filter differs per method: ready for
 * getLevel, visible for getMaxValue, locked for getMinValue, enabled for getScale.
 */
package app.model;

import android.graphics.Color;
import android.graphics.PointF;

import app.util.Utils;

import veldenia.ambi.ui.Casa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class UnitGroup implements ValueControl {
    @Override
    public void apply() {
        // If the locked active units average a minimum above zero, every unit gets value 0.
        // Otherwise every unit is selected.
        if (getMinValue() > 0.0f) {
            setValue(0.0f);
        } else {
            select();
        }
    }

    @Override
    public boolean containsAll(int[] range) {
        // The bounds start at Integer.MAX_VALUE and 0, so if no active unit reports a range the
        // caller's array receives those two values and false is returned. For example, unit ranges
        // [2,5] and [1,3] merge to [1,5].
        int min = Integer.MAX_VALUE;
        int max = 0;
        boolean found = false;
        for (Unit unit : getFixtures()) {
            int[] unitRange = {0, 0};
            if (unit.isActive() && unit.containsAll(unitRange)) {
                if (unitRange[0] < min) {
                    min = unitRange[0];
                }
                if (unitRange[1] > max) {
                    max = unitRange[1];
                }
                found = true;
            }
        }
        // The array is only written when it has exactly two slots; the found flag is returned
        // either way.
        if (range != null && range.length == 2) {
            range[0] = min;
            range[1] = max;
        }
        return found;
    }

    @Override
    public ColorSupport getController() {
        ColorSupport colorSupport = ColorSupport.ColorSupportNone;
        for (Unit unit : getFixtures()) {
            if (unit.isActive()) {
                // Support levels are merged by ORing ordinals and mapping the result back through
                // values(). Ordinals 1 and 2 give values()[3].
                colorSupport = ColorSupport.values()[colorSupport.ordinal() | unit.getController().ordinal()];
            }
        }
        return colorSupport;
    }

    @Override
    public List<Unit> getFixtures() {
        // A new list on each call, so callers may modify it without affecting later calls.
        return new ArrayList();
    }

    @Override
    public float getLevel() {
        int count = 0;
        float sum = 0.0f;
        for (Unit unit : getFixtures()) {
            // Only active, ready units count toward the average; with none, the level is 0.
            if (unit.isActive() && unit.isReady()) {
                sum += unit.getLevel();
                count++;
            }
        }
        if (count > 0) {
            return sum / count;
        }
        return 0.0f;
    }

    @Override
    public float getMaxValue() {
        int count = 0;
        float sum = 0.0f;
        for (Unit unit : getFixtures()) {
            // Averages over active visible units, returning 0 when none match. getMinValue below
            // does the same over active locked units.
            if (unit.isActive() && unit.isVisible()) {
                sum += unit.getMaxValue();
                count++;
            }
        }
        if (count > 0) {
            return sum / count;
        }
        return 0.0f;
    }

    @Override
    public float getMinValue() {
        int count = 0;
        float sum = 0.0f;
        for (Unit unit : getFixtures()) {
            if (unit.isActive() && unit.isLocked()) {
                sum += unit.getMinValue();
                count++;
            }
        }
        if (count > 0) {
            return sum / count;
        }
        return 0.0f;
    }

    @Override
    public PointF getPosition() {
        float sumX = 0.0f;
        float sumY = 0.0f;
        int count = 0;
        for (Unit unit : getFixtures()) {
            // Averages x and y over active units with ColorSupportXY. With none, a fixed fallback
            // point is returned.
            if (unit.isActive() && unit.getController() == ColorSupport.ColorSupportXY) {
                PointF point = unit.getPosition();
                sumX += point.x;
                sumY += point.y;
                count++;
            }
        }
        if (count > 0) {
            float divisor = count;
            return new PointF(sumX / divisor, sumY / divisor);
        }
        return new PointF(0.375f, 0.375f);
    }

    @Override
    public float getScale() {
        float sum = 0.0f;
        int count = 0;
        for (Unit unit : getFixtures()) {
            // Averages over active enabled units, returning 0.5 when none match.
            if (unit.isActive() && unit.isEnabled()) {
                sum += unit.getScale();
                count++;
            }
        }
        if (count > 0) {
            return sum / count;
        }
        return 0.5f;
    }

    @Override
    public int getValue() {
        float red = 0.0f;
        float green = 0.0f;
        float blue = 0.0f;
        int count = 0;
        for (Unit unit : getFixtures()) {
            // Each channel is averaged and rounded separately, with full alpha. Pure red and pure
            // blue give (128, 0, 128), since 127.5 rounds up. With no active colour unit, a fixed
            // HSV colour (hue 180, saturation 0.5, value 1) is returned.
            if (unit.isActive() && unit.getController() != ColorSupport.ColorSupportNone) {
                int color = unit.getValue();
                red += Color.red(color);
                green += Color.green(color);
                blue += Color.blue(color);
                count++;
            }
        }
        if (count > 0) {
            float divisor = count;
            return Color.argb(255, Math.round(red / divisor), Math.round(green / divisor), Math.round(blue / divisor));
        }
        return Color.HSVToColor(255, new float[]{180.0f, 0.5f, 1.0f});
    }

    @Override
    public boolean isChanged() {
        // isChanged, isEnabled, isLocked, isReady and isVisible return true as soon as one active
        // unit reports true. isOn below checks every unit, active or not.
        Iterator<Unit> it = getFixtures().iterator();
        while (it.hasNext()) {
            Unit unit = it.next();
            if (unit.isActive() && unit.isChanged()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEnabled() {
        Iterator<Unit> it = getFixtures().iterator();
        while (it.hasNext()) {
            Unit unit = it.next();
            if (unit.isActive() && unit.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isLocked() {
        Iterator<Unit> it = getFixtures().iterator();
        while (it.hasNext()) {
            Unit unit = it.next();
            if (unit.isActive() && unit.isLocked()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isOn() {
        Iterator<Unit> it = getFixtures().iterator();
        while (it.hasNext()) {
            if (it.next().isOn()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isReady() {
        Iterator<Unit> it = getFixtures().iterator();
        while (it.hasNext()) {
            Unit unit = it.next();
            if (unit.isActive() && unit.isReady()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSelected() {
        // Always false, whatever the units report.
        return false;
    }

    @Override
    public boolean isVisible() {
        Iterator<Unit> it = getFixtures().iterator();
        while (it.hasNext()) {
            Unit unit = it.next();
            if (unit.isActive() && unit.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void reset() {
        // Only checks each entry for null; no unit state is changed.
        Iterator<Unit> it = getFixtures().iterator();
        while (it.hasNext()) {
            Objects.requireNonNull(it.next());
        }
    }

    @Override
    public void select() {
        // The setters from here on call every unit in the list, including inactive ones, unlike
        // the queries above.
        Iterator<Unit> it = getFixtures().iterator();
        while (it.hasNext()) {
            it.next().select();
        }
    }

    @Override
    public void setAlpha(float alpha) {
        Iterator<Unit> it = getFixtures().iterator();
        while (it.hasNext()) {
            it.next().setAlpha(alpha);
        }
    }

    @Override
    public void setBrightness(float brightness) {
        Iterator<Unit> it = getFixtures().iterator();
        while (it.hasNext()) {
            it.next().setBrightness(brightness);
        }
    }

    @Override
    public void setIndex(int index) {
        Iterator<Unit> it = getFixtures().iterator();
        while (it.hasNext()) {
            it.next().setIndex(index);
        }
    }

    @Override
    public void setMode(int mode) {
        Iterator<Unit> it = getFixtures().iterator();
        while (it.hasNext()) {
            it.next().setMode(mode);
        }
    }

    @Override
    public void setOffset(float x, float y) {
        Iterator<Unit> it = getFixtures().iterator();
        while (it.hasNext()) {
            it.next().setOffset(x, y);
        }
    }

    @Override
    public void setSpeed(float speed) {
        Iterator<Unit> it = getFixtures().iterator();
        while (it.hasNext()) {
            it.next().setSpeed(speed);
        }
    }

    @Override
    public void setValue(float value) {
        Iterator<Unit> it = getFixtures().iterator();
        while (it.hasNext()) {
            it.next().setValue(value);
        }
    }

    @Override
    public int getRevision() {
        float sum = 0.0f;
        int count = 0;
        for (Unit unit : getFixtures()) {
            // Averages the revisions of active units that report a range, then rounds the mean:
            // revisions 3 and 4 give 3.5, which rounds to 4. Returns 0 when none qualify.
            if (unit.isActive() && unit.containsAll(new int[2])) {
                sum += unit.getRevision();
                count++;
            }
        }
        return count > 0 ? Math.round(sum / count) : 0;
    }

    @Override
    public String resolveText(String text, int resourceId, Casa casa) {
        // A positive resource id takes precedence over the text; zero or a negative id falls back
        // to the text.
        return resourceId > 0 ? Utils.getString(casa, resourceId) : text;
    }
}
