package veldenia.ambi.model;

/**
 * One point of a curve: x along the day (hours), y the value there.
 */
public class ControlPoint {
    public float x;
    public float y;

    public ControlPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ControlPoint)) {
            return false;
        }
        ControlPoint other = (ControlPoint) obj;
        return x == other.x && y == other.y;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
