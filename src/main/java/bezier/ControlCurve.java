package bezier;

import android.graphics.PointF;

/**
 * The four points of a cubic Bezier control curve.
 */
public final class ControlCurve {
    public final PointF[] points;

    // The second argument is not used by the curves of this app.
    public ControlCurve(PointF[] points, int unused) {
        this.points = points;
    }
}
