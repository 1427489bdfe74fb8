package input;

/**
 * Exponential smoothing of a stream of values; last is the smoothed value so far.
 */
public final class Smoother {
    public float last;

    public Smoother() {
        this(0f);
    }

    public Smoother(float start) {
        last = start;
    }

    public float smooth(float value) {
        last += (value - last) * 0.5f;
        return last;
    }
}
