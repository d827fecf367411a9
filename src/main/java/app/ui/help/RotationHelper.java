/*
 * Computes a rotation offset from half the height, and lists directions with their angles in
 * degrees.
 */
package app.ui.help;

import com.google.common.math.IntMath;

import java.math.RoundingMode;

public final class RotationHelper {

    /**
     * Example with width 100 and height 11, so the half is 6. Min 7 and max 5 gives 100 - 11 + 5 =
     * 94. Min 2 and max 8 gives 100 - 2 = 98. Min 2 and max 4 matches neither branch and falls
     * through to 100 - 6 = 94.
     */
    public static int computeRotation(int width, int height, int minPossible, int maxPossible) {
        // Half of the height, rounded up.
        int mp = IntMath.divide(height, 2, RoundingMode.CEILING);
        if (minPossible >= mp && maxPossible < mp) {
            return width - height + maxPossible;
        }
        if (minPossible < mp && maxPossible >= mp) {
            return width - minPossible;
        }
        return width - mp;
    }

    public enum Direction {
        UP(180),
        DOWN(0),
        LEFT(270),
        RIGHT (90),
        /**
         * NO_DIRECTION shares 0 degrees with DOWN, so the angle alone cannot tell the two apart.
         */
        NO_DIRECTION(0);

        public final int degrees;

        Direction(int degrees) {
            this.degrees = degrees;
        }
    }
}
