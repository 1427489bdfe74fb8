/*
 * Paints the backdrop behind the interaction views. A full-size radial gradient is always drawn,
 * and a top band, a bottom-corner glow and a closed swipe-hint curve are each drawn only when the
 * current CurveProfile enables them. onSizeChanged stores the size and calls rebuild. rebuild
 * creates every rect and path, sets gradient shaders on the static paints, copies the show flags
 * from the profile, and invalidates. onDraw only reads what rebuild produced. Handedness chooses
 * the swipe anchor, the glow side and whether the focus gradient is mirrored.
 */
package design.swirl.agogpreview.interaction.collective;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import app.settings.CurveProfile;
import app.settings.HandednessSettings;

/**
 * Displays fixed UI affordances (background, top band, glow and swipe hint).
 */
public class FixedAffordances extends View {

    /**
     * Display density, used to turn the swipe hint's dp sizes into pixels.
     */
    public final float density;

    public boolean showGlow, showArc, showBand;
    public int viewWidth, viewHeight, glowX;
    public RectF boundsRect;
    public RectF bandRect;
    public Path arcPath;

    /**
     * These paints are static, so every instance shares their shaders. The last rebuild to run
     * decides the look for all of them.
     */
    public static final Paint bandPaint = new Paint();

    public static final Paint glowPaint = new Paint();

    public static final Paint focusPaint = new Paint();

    public static final Paint arcPaint = new Paint();

    public static final int[] bandGradientColors = {0xff475861, 0xff2f3a40};
    public static final float[] bandGradientStops = {0, 1};

    public static final int[] arcGradientColors = {0xff6a838f, 0xff344147};
    public static final float[] arcGradientStops = {0, 1};

    /**
     * The same array StrokeController uses. Entry 0 serves the right hand and the editor, entry 1
     * the left hand.
     */
    public static final PointF[] anchorPoints = StrokeController.anchorPoints;

    public static final int[] glowColors = {0xff0a161c, 0xff0a161c, 0xff35454d, 0xff475359};
    /**
     * The glow keeps its darkest colour out to 45% of the radius, then brightens towards the rim.
     */
    public static final float[] glowStops = {0, .45f, .9f, 1};

    public static final int[] focusColors = {0xff82898c, 0xff0a161c};
    public static final float[] focusStops = {0, 1};

    public FixedAffordances(Context context, AttributeSet attr) {
        super(context, attr);

        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // rebuild must have run with a non-zero size first, because it creates boundsRect,
        // bandRect and arcPath.
        canvas.drawRect(boundsRect, focusPaint);
        if (showBand) {
            canvas.drawRect(bandRect, bandPaint);
        }
        if (showGlow) {
            // The centre sits on the bottom edge at glowX, with the same 0.62-width radius as the
            // shader built in rebuild.
            canvas.drawCircle(glowX, viewHeight, viewWidth * 0.62f, glowPaint);
        }
        if (showArc) {
            canvas.drawPath(arcPath, arcPaint);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
        viewWidth = w;
        viewHeight = h;

        rebuild();
    }

    public final void rebuild() {
        // With a zero dimension, the previous objects and shaders are kept. Before the first real
        // size they stay null.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        boundsRect = new RectF(0, 0, viewWidth, viewHeight);

        // For a 1000 x 2000 view the band spans x 5 to 995 and y 10 to 60.
        float bandLeft = viewWidth * 0.005f;
        float bandTop = viewHeight * 0.005f;
        float bandRight = viewWidth - bandLeft;
        float bandBottom = bandTop + viewHeight * 0.025f;
        bandRect = new RectF(bandLeft, bandTop, bandRight, bandBottom);

        PointF swipeAnchor = anchorPoints[this.isInEditMode() || HandednessSettings.isRightHanded() ? 0 : 1];
        // The hint box is 54 dp wide and 110 dp tall, centred on the anchor. At density 2 that is
        // 108 x 220 px.
        float swipeRadius = 54.0f * density / 2.0f;
        float anchorX = swipeAnchor.x * viewWidth;
        float anchorY = swipeAnchor.y * viewHeight;
        float leftArc = anchorX - swipeRadius;
        float topArc = anchorY - 110.0f * density / 2.0f;
        float rightArc = anchorX + swipeRadius;
        float bottomArc = anchorY + 110.0f * density / 2.0f;
        RectF swipeIcon = new RectF(leftArc, topArc, rightArc, bottomArc);
        Path path = new Path();
        // Takes 65 samples with phase running from 0 to 2π in steps of 2π/64. The first and last
        // points coincide, so the curve closes. The denominator equals 10 - 6cos(2·phase), which
        // stays between 4 and 16 and is never zero. At index 0, arcX is 0 and arcY is 2, so the
        // point lies at centerX and 0.65 of the box height below centerY.
        for (int index = 0; index < 65; ++index) {
            double phase = 2.0d * index * Math.PI / 64.0d;
            double arcX = 3.0d * Math.sin(phase) - Math.sin(3.0d * phase);
            double arcY = 3.0d * Math.cos(phase) - Math.cos(3.0d * phase);
            double arcDenominator = arcX * arcX + arcY * arcY;
            // Horizontal offsets are scaled by twice the box width, vertical ones by 1.3 times its
            // height.
            float swipeX = (float) (2.0d * (arcX / arcDenominator) * swipeIcon.width() + swipeIcon.centerX());
            float swipeY = (float) (swipeIcon.height() * (arcY * 1.3f / arcDenominator) + swipeIcon.centerY());
            if (index == 0) {
                path.moveTo(swipeX, swipeY);
            } else {
                path.lineTo(swipeX, swipeY);
            }
        }
        arcPath = path;

        // The editor always uses configuration 0, so previews never read settings.
        int config = this.isInEditMode() ? 0 : HandednessSettings.getDisplayConfiguration();
        CurveProfile profile = CurveProfile.getInstance(config);
        boolean editing = this.isInEditMode();
        PointF point = profile.anchorPoint;
        float focusX, focusY, glowX;
        // The editor and right-handed layouts match. Left-handed mirrors the focus centre
        // horizontally and moves the glow to the left edge.
        if (editing) {
            focusX = point.x;
            glowX = viewWidth;
        } else if (HandednessSettings.isRightHanded()) {
            focusX = point.x;
            glowX = viewWidth;
        } else {
            focusX = (1.0f - point.x);
            glowX = 0;
        }
        focusY = point.y;
        this.glowX = (int) glowX;
        // With anchorWeight 0.5 on a 1000-px view the gradient radius is 500 px.
        float focusRadius = viewWidth * profile.anchorWeight;
        // focusX and focusY are fractions of the view size, turned into pixels here.
        focusPaint.setShader(new RadialGradient(viewWidth * focusX, viewHeight * focusY, focusRadius, focusColors, focusStops, Shader.TileMode.CLAMP));
        glowPaint.setShader(new RadialGradient(glowX, viewHeight, viewWidth * 0.62f, glowColors, glowStops, Shader.TileMode.CLAMP));
        // The band gradient runs horizontally along the band's bottom edge.
        bandPaint.setShader(new LinearGradient(bandLeft, bandBottom, bandRight, bandBottom, bandGradientColors, bandGradientStops, Shader.TileMode.CLAMP));
        arcPaint.setShader(new LinearGradient(swipeIcon.left, swipeIcon.top, swipeIcon.right, swipeIcon.bottom, arcGradientColors, arcGradientStops, Shader.TileMode.CLAMP));
        
        // The flags take effect through the invalidate below.
        showBand = profile.showBand;
        showGlow = profile.showGlow;
        showArc = profile.showArc;

        invalidate();
    }
}
