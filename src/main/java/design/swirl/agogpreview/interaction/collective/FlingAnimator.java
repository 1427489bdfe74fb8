/*
 * Turns fling and drag input into per-frame motion driven by the Choreographer. fling and drag map
 * a speed or a pull distance through the decay curve to settleOffset and velocity. doFrame feeds
 * velocity times direction times the frame gap to the target, which must be a ZonedController.
 * drag measures from the position and settleOffset that the last fling stored.
 */
package design.swirl.agogpreview.interaction.collective;

import android.view.Choreographer;

/**
 * Each frame moves the target by velocity times elapsed ms, and the callback re-posts itself until
 * nudge returns true.
 */
public final class FlingAnimator implements Choreographer.FrameCallback {
    public FlingTarget target;
    /**
     * Rate in the exponent of decay; e.g. decay(0.3) is exp(0.75) times 0.00135, about 0.00286.
     */
    public float decayRate = 2.5f;
    public float position = 0, settleOffset = 0, velocity = 0.0f;
    public int direction = 1;
    public long lastFrameNanos = 0;

    public final void fling(float startPosition, float startVelocity) {
        position = startPosition;
        float direction = Math.signum(startVelocity);
        float v0 = Math.abs(startVelocity);
        // Inverts the curve on the absolute speed and restores its sign; speeds near zero give no
        // offset.
        settleOffset = v0 < 1e-8f ? 0 : direction * (float) gradientDescent(v0);
        Choreographer.getInstance().postFrameCallback(this);
    }

    public final void drag(float currentPosition, boolean reversed) {
        float distance = currentPosition - position;
        float pullDistance = distance + settleOffset;
        final float clampDistance = 0.4f;
        // Pull is clamped to ±0.4, so the fastest possible speed is decay(0.37), about 0.0052 per
        // ms.
        if (pullDistance > clampDistance) pullDistance = clampDistance;
        else if (pullDistance < -clampDistance) pullDistance = -clampDistance;
        float sign = Math.signum(pullDistance);
        // A 0.03 dead zone: pulls inside it give zero velocity and stop the animation.
        float remapDistance = Math.abs(pullDistance) - 0.03f;
        velocity = remapDistance < 0 ? 0 : sign * (float) decay(remapDistance);
        if (Math.abs(velocity) < 1e-8f) stop();
        direction = reversed ? -1 : 1;
        Choreographer.getInstance().postFrameCallback(this);
    }

    public final double decay(double time) {
        return Math.exp(decayRate * time) * (0.015f * time * time);
    }

    // Narrows the step size until the offset whose curve value is closest to targetY is found;
    // returns 0.3 when the curve at 0.3 is still below targetY.
    private double gradientDescent(final double targetY) {
        final double epsilon = 0.0001;
        double alpha = 0.4f;
        double y = decay(0.3f);
        if (y < targetY) return 0.3f;
        else {
            y = 100000;
            double currY = Math.abs(targetY);
            double xMin = 0;
            // Each pass tries one step right and one step left (floored at 0) and moves to
            // whichever lowers the error. If neither does, alpha halves. The loop ends once a move
            // lowers the error by at most epsilon.
            while (Math.abs(currY - y) > epsilon) {
                double nextX = xMin + alpha;
                double nextY = decay(nextX);
                double nextE = Math.abs(nextY - targetY);
                boolean converge = false;
                if (nextE < currY) {
                    y = currY;
                    converge = true;
                    currY = nextE;
                    xMin = nextX;
                }
                double previousX = Math.max(0, xMin - alpha);
                double previousY = decay(previousX);
                double previousE = Math.abs(previousY - targetY);
                if (previousE < currY) {
                    y = currY;
                    currY = previousE;
                    converge = true;
                    xMin = previousX;
                }
                if (!converge) alpha /= 2;
            }
            return xMin;
        }
    }

    public final void stop() {
        velocity = 0;
        Choreographer.getInstance().removeFrameCallback(this);
    }

    @Override
    public final void doFrame(long currentFrameNanos) {
        if (target == null) return;
        float timeBetweenFramesMs = (currentFrameNanos - lastFrameNanos) / 1_000_000f;
        lastFrameNanos = currentFrameNanos;
        boolean shouldStop = false;
        // Gaps of 83.5 ms or more, such as the first frame while lastFrameNanos is still 0, move
        // nothing but still refresh the timestamp.
        if (timeBetweenFramesMs < 83.5) {
            float delta = velocity * direction * timeBetweenFramesMs;
            // Tiny steps are skipped; a true result from nudge ends the animation.
            if (Math.abs(delta) > 1e-5f) shouldStop = ((ZonedController) target).nudge(delta);
        }
        if (shouldStop) stop();
        else Choreographer.getInstance().postFrameCallback(this);
    }

    public interface FlingTarget {}
}
