package util;

public final class FloatInterpolation {

    /**
     * Moves from b at t = 0 to a at t = 1, starting from base (b in every caller).
     */
    public static float interpolate(float a, float b, float t, float base) {
        return base + (a - b) * t;
    }
}
