/*
 * Keeps one four-point curve and produces a copy scaled to the view's height/width ratio, the same
 * way CurveProfile does but without presets. View size lives in static fields set through clamping
 * setters, and getInstance caches a single object under key 0. The constructor does not scale, so
 * scaledControlPoints holds nulls until scalePoints is called, and it must be called again after a
 * size change.
 */
package app.settings;

import android.graphics.PointF;
import android.util.Log;
import android.util.SparseArray;

public final class InterpolationCurveSet {

    public static final PointF[][] defaultControlPoints = {{new PointF(-0.1F, -0.87F), new PointF(-0.06F, -0.62F),
            new PointF(0.2F, -0.41F), new PointF(0.74F, -0.39F)}};

    public static int viewWidth = 1080;

    public static int viewHeight = 1920;
    public static final String[] parameterizationNames = {"uniform", "uniformExcludingEnds", "uniformWithWings"};
    public static final SparseArray<InterpolationCurveSet> instances = new SparseArray<>(1);
    public final PointF[][] scaledControlPoints = new PointF[1][4];
    /**
     * Refers to the static default array; scalePoints only reads it.
     */
    public final PointF[][] controlPoints = defaultControlPoints;

    public static void setViewHeight(int height) {
        if (height < 1) {
            viewHeight = 1;
            Log.w("InterpolationCurveSet", "Trying to set view height to " + height);
            return;
        }
        // Clamped to maxViewHeight without a warning, unlike the width setter.
        viewHeight = Math.min(height, HandednessSettings.maxViewHeight);
    }

    public static void setViewWidth(int width) {
        if (width < 1) {
            viewWidth = 1;
            Log.w("InterpolationCurveSet", "Trying to set view width to " + width);
            return;
        }
        int maxWidth = HandednessSettings.maxViewWidth;
        if (width <= maxWidth) {
            viewWidth = width;
        } else {
            viewWidth = maxWidth;
            Log.w("InterpolationCurveSet", "Trying to set view width to " + width);
        }
    }

    public static InterpolationCurveSet getInstance() {
        InterpolationCurveSet curveSet = instances.get(0);
        if (curveSet != null) {
            return curveSet;
        }
        InterpolationCurveSet newCurveSet = new InterpolationCurveSet();
        instances.put(0, newCurveSet);
        return newCurveSet;
    }

    /**
     * At the default 1920/1080 ratio, (-0.1, -0.87) becomes (-0.1, about -1.5466667); x is never
     * scaled.
     */
    public final void scalePoints() {
        float aspectRatio = (float) viewHeight / viewWidth;
        for (int i = 0; i < this.controlPoints.length; i++) {
            for (int j = 0; j < this.controlPoints[i].length; j++) {
                // New PointF objects each call, so points read earlier keep their old values.
                this.scaledControlPoints[i][j] = new PointF();
                this.scaledControlPoints[i][j].x = this.controlPoints[i][j].x;
                this.scaledControlPoints[i][j].y = this.controlPoints[i][j].y * aspectRatio;
            }
        }
    }
}
