/*
 * Clamps value to [min, max]. For example, clamp(5, 0, 3) gives 3 and clamp(-2, 0, 3) gives 0.
 */
package unnamed;

public final class MathUtil {
    private MathUtil() {
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }
}
