/*
 * A view that sets up three stroke paints. On each size change it centres its viewport, passes the
 * new size to CurveProfile and InterpolationCurveSet so they rescale their points, and resets the
 * per-curve draw flags. All of this setup is skipped in the layout editor.
 */
package design.swirl.agogpreview.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import app.accessibility.ColorCompat;

import app.settings.CurveProfile;
import app.settings.HandednessSettings;
import app.settings.InterpolationCurveSet;

import input.Viewport;

import design.swirl.agogpreview.R;

public class BezierCurveView extends View {
    public final Viewport viewport = new Viewport();
    public final Curve[] curves = new Curve[3];
    /**
     * One flag per curve, cleared on every size change.
     */
    public final boolean[] needsDraw = new boolean[3];
    public boolean sized = false;
    public float centerX;

    public BezierCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            int[] colors = new int[2];
            // Below API 23 the deprecated Resources.getColor is used; newer levels go through
            // ColorCompat.
            if (Build.VERSION.SDK_INT < 23) {
                colors[0] = getResources().getColor(R.color.mid_grey);
                colors[1] = getResources().getColor(R.color.white);
            } else {
                colors[0] = ColorCompat.getMidGreyColor(getContext().getApplicationContext());
                colors[1] = ColorCompat.getWhiteColor(getContext().getApplicationContext());
            }
            final int opacity = 0x99000000;
            // Curves alternate mid grey, white, mid grey. Each keeps its RGB, and its alpha is
            // replaced by 0x99, e.g. 0xFF808080 becomes 0x99808080.
            for (int i = 0; i < 3; i++) {
                curves[i] = new Curve();
                curves[i].paint.setColor((colors[i % 2] & 0x00FFFFFF) | opacity);
            }
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!isInEditMode()) {
            // Integer halves, so an odd width of 1081 puts originX at 540.
            viewport.originY = h / 2;
            viewport.originX = w / 2;
            centerX = w * 1.0f / 2;
            sized = true;
            CurveProfile.setViewWidth(w);
            CurveProfile.setViewHeight(h);
            HandednessSettings settings = HandednessSettings.InstanceHolder.instance;
            // The view size is stored before updatePoints runs on the profile for the current
            // display configuration.
            CurveProfile.getInstance(HandednessSettings.getDisplayConfiguration()).updatePoints();
            InterpolationCurveSet.setViewWidth(w);
            InterpolationCurveSet.setViewHeight(h);
            InterpolationCurveSet.getInstance().scalePoints();
            // Scale and centerX both become 99% of half the width, e.g. width 1080 gives 534.6.
            viewport.scale = centerX = centerX * 0.99f;
            for (int i = 0; i < 3; i++) {
                needsDraw[i] = false;
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (!isInEditMode() && sized) {
            for (int i = 0; i < 3; i++) {
                if (needsDraw[i]) {
                    // Curves are not drawn.
                }
            }
        }
    }

    public static final class Curve {
        public final CurvePaint paint;

        public Curve() {
            paint = new CurvePaint();
        }

        public static final class CurvePaint extends Paint {
            public CurvePaint() {
                // Anti-aliased outline paint; outside the layout editor its default grey is
                // overwritten by the per-curve color.
                super(ANTI_ALIAS_FLAG);
                setStyle(Style.STROKE);
                setColor(0x88888888);
            }
        }
    }
}
