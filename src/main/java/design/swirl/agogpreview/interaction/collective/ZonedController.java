/*
 * Custom view that turns one-finger touches into navigation of the frame layout. onTouchEvent
 * normalises each touch to coordinates centred on the view and scaled by half its width, then
 * projects the touch onto the control curve through the manager. It then picks a zone: a strip at
 * the top scrubs through items, the far side of the curve is a queue area where a tap selects a
 * frame, and everything else browses. Browsing runs through handleMove, which smooths the point,
 * stages layout magnification and reframing, scrolls frames and tints the linked views, while
 * enterMode and flingAnimator handle the queue edges. The collaborators given to the setters, and
 * curve, must be set before the first touch.
 */
package design.swirl.agogpreview.interaction.collective;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import bezier.ControlCurve;

import app.settings.HandednessSettings;
import app.settings.InterpolationCurveSet;

import design.swirl.agogpreview.R;

import util.FloatInterpolation;

import gallery.ViewRefresher;

import input.GestureTracker;
import input.Smoother;
import input.Viewport;

import theme.ThemeColors;

public class ZonedController extends View implements FlingAnimator.FlingTarget {

    /**
     * Progress above this counts as the final stage, one of the conditions for marking the focus
     * frame selectable.
     */
    private static final float FOCUS_TINT_END_THRESHOLD = 0.9999999f;
    /**
     * Shared by gestureState and visualState; INITIALIZING is also the idle value both return to
     * on ACTION_UP.
     */
    private static final int INITIALIZING = 7;
    private static final int BROWSING = 1;
    private static final int STAGING = 2;
    private static final int QUEUE_WAITING = 3;
    private static final int QUEUE_TRIGGERED = 4;
    private static final int QUEUE_SCRUB_WAITING = 5;
    private static final int SCRUBBING = 6;
    /**
     * Multiplier turning absolute fling velocity into extra handle length in onDraw.
     */
    private static final int FLING_VELOCITY_FACTOR = 75;
    /**
     * Ceiling for currentSpeed() divided by width below which the focus frame may be marked
     * selectable.
     */
    private static final float SELECTION_SPEED_LIMIT = 0.25f;
    public final Smoother xSmoother = new Smoother();
    public final Smoother ySmoother = new Smoother();
    public final Viewport viewport = new Viewport();
    public int gestureState = INITIALIZING;
    public int visualState = INITIALIZING;
    public final PointF anchor = new PointF();
    public final ShapeDrawable handle = new ShapeDrawable(new OvalShape());
    /**
     * Staging progress in 0..1; it starts at 1, where the tint alpha computed in handleMove is 0.
     */
    public float progress = 1f;
    public boolean mirrored;
    public float dragScale = 1f;
    public boolean useFocusTint;
    public int handleSize;
    public int width;
    public int height;
    public int alphaRange;
    /**
     * Set once the focus tint has reached both views, so handleMove with useFocusTint does not
     * resend it on every move.
     */
    public boolean focusTintApplied = false;
    public int edgeAlpha;
    public int focusTint;
    public float magnificationStart;
    public float magnificationEnd;
    public float reframingStart;
    public float reframingEnd;
    public ControlCurve curve;
    public IndexTracker indexTracker;
    public DetailView detailView;
    public OverView overView;
    public FlingAnimator flingAnimator;
    public FrameChoreographer choreographer;
    public String layoutJson;
    public final Point startPoint = new Point();
    public final Point endPoint = new Point();
    public float reframing;
    public float magnification;
    /**
     * Masked action of the current event, stored before handleMove and enterMode run so they can
     * branch on it.
     */
    public int pointerAction;
    public float lastX;
    public float lastY;
    public final PointF touchPoint = new PointF();
    public GestureTracker tracker;
    public final PointF curvePoint = new PointF();
    public QueueTriggerListener queueListener;

    public ZonedController(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Layout previews skip settings, theme lookups and the gesture tracker, so tracker stays
        // null there.
        if (!isInEditMode()) {
            width = HandednessSettings.maxViewWidth;
            height = HandednessSettings.maxViewHeight;
            InterpolationCurveSet.setViewWidth(width);
            InterpolationCurveSet.setViewHeight(height);
            // Before API 23 the colour comes from a resource; from API 23 on it comes from the
            // theme helper.
            handle.getPaint().setColor(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ?
                    getResources().getColor(R.color.transparent_grey) :
                    ThemeColors.resolveColor(getContext().getApplicationContext()));
            tracker = new GestureTracker();
        }
    }

    /**
     * Averages the absolute per-sample movement on each axis and combines the two as a vector
     * length; with no samples both sums stay 0 and the speed is 0. The sums are written into
     * tracker itself.
     */
    public final float currentSpeed() {
        tracker.sumX = 0f;
        tracker.sumY = 0f;
        int sampleCount = tracker.xDeltas.size();
        if (sampleCount > 0) {
            for (int i = 0; i < sampleCount; i++) {
                tracker.sumX += Math.abs(tracker.xDeltas.get(i));
                tracker.sumY += Math.abs(tracker.yDeltas.get(i));
            }
            tracker.sumX /= sampleCount;
            tracker.sumY /= sampleCount;
        }
        return (float) Math.hypot(tracker.sumX, tracker.sumY);
    }

    public final void scrubTo(float touchX) {
        // Maps 8%..92% of the width onto 0..1, leaving margins at both edges; e.g. width 1000 and
        // touchX 500 give (0.5 - 0.08) / 0.84 = 0.5, and with 101 items current becomes 50.
        final float fraction = (touchX / width - 0.08f) / 0.84000003f;
        if (indexTracker.detailView != null && indexTracker.overView != null) {
            final float clamped = Math.max(0f, Math.min(1f, fraction));
            indexTracker.current.set((int) ((indexTracker.count - 1) * clamped));
            indexTracker.detailView.fillSlots(indexTracker.current.get() - indexTracker.radius,
                    indexTracker.current.get() + indexTracker.radius + 1);
            indexTracker.overView.setProgress(clamped);
        }
        ((ViewRefresher) queueListener).requestRefresh();
    }

    /**
     * Routes a curve-space point: y below 0 or above 1 hands off to the queue modes, and anything
     * between drives staging, scrolling and selection; every path ends by tinting the views.
     */
    public final void handleMove(float x, float y) {
        final float smoothX = xSmoother.smooth(x);
        final float smoothY = ySmoother.smooth(y);
        int alpha;

        // Below the curve's start the queue-waiting handle is shown, with the tint at edge alpha.
        if (smoothY < 0) {
            enterMode(smoothX, QUEUE_WAITING);
            invalidate();
            alpha = edgeAlpha;
        } else {

            boolean onOverview = smoothY > 1f;
            float animX;
            float animY;
            if (onOverview) {
                enterMode(smoothX, QUEUE_TRIGGERED);
                invalidate();
                alpha = edgeAlpha;
            } else {
                if (visualState != STAGING) invalidate();
                // Moving toward lower x raises progress, with half a unit of travel spanning the
                // full range; e.g. progress 0.5, lastX 0.3 and smoothX 0.2 give 0.7.
                final float newProgress = Math.max(0f, Math.min(1f, (lastX - smoothX) / 0.5f + progress));
                // progress only falls back once the touch is at or beyond 0.05
                if (!(newProgress < progress) || !(smoothX < 0.05f))
                    progress = newProgress;
                float numerator = progress * 2 - 1;
                if (numerator < -1) numerator = -1;
                if (numerator > 1) numerator = 1;
                // Eases progress into 0..1 with a steep middle and flat ends: progress 0, 0.5,
                // 0.75 and 1 map to 0, 0.5, about 0.857 and 1.
                float accDecAnim = (2.5f * numerator / (Math.abs(numerator) * 1.5f + 1) + 1) / 2;
                animX = FloatInterpolation.interpolate(magnificationStart, magnificationEnd, accDecAnim, magnificationEnd);
                animY = FloatInterpolation.interpolate(reframingStart, reframingEnd, accDecAnim, reframingEnd);

                choreographer.manager.updateLayoutWithStaging(anchor.x, anchor.y, animX, animY);

                // Captured before visualState is overwritten, so a move that continues staging
                // does not stop the fling again.
                final boolean fromFinalStage = (visualState == STAGING);
                visualState = STAGING;

                // Marking the focus frame needs a swipe past -0.01 on x, progress at the final
                // stage and a slow finger, all at once.
                final boolean leftSwipe = smoothX < -0.01f;
                final boolean finalStage = progress > FOCUS_TINT_END_THRESHOLD;
                final boolean slowSpeed = currentSpeed() / width < SELECTION_SPEED_LIMIT;
                final boolean markFocus = leftSwipe && finalStage && slowSpeed;
                detailView.setMarkFocusFrameAsSelectable(markFocus);

                switch (pointerAction) {
                    case MotionEvent.ACTION_UP:
                        // Releasing while the focus frame is marked commits the selection at the
                        // anchor and clears the mark.
                        if (markFocus) {
                            choreographer.manager.finishSelection(anchor.x, anchor.y);
                            detailView.setMarkFocusFrameAsSelectable(false);
                        }
                        visualState = INITIALIZING;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        flingAnimator.stop();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!fromFinalStage) flingAnimator.stop();
                        // Vertical movement scrolls frames by a third of the curve-space delta.
                        nudge((smoothY - lastY) / 3f);
                        break;
                }

                int alphaFactor = alphaRange;
                // Alpha shrinks as progress grows; e.g. progress 0.25 and alphaRange 200 give 150,
                // and color becomes 0x96000000, black with that alpha.
                alpha = Math.max(0, ((int) ((1f - progress) * alphaFactor)));
            }
        }
        final int color = alpha << 24;
        lastX = smoothX;
        lastY = smoothY;
        // With focus tint on, the tint is sent only once; otherwise the alpha-only colour is sent
        // on every call.
        if (useFocusTint){
            if (!focusTintApplied) {
                overView.setTint(focusTint);
                detailView.setLabelColor(focusTint);
                focusTintApplied = true;
            }
        } else {
            overView.setTint(color);
            detailView.setLabelColor(color);
        }
    }

    /**
     * Handles only the two queue states. Entering one starts a fling, from idle with the
     * animator's current velocity and otherwise with the tracked speed times 6.6666666e-07.
     * ACTION_UP then resets to idle, and ACTION_MOVE drags the fling, flagged when waiting.
     */
    public final void enterMode(float touchX, int newState) {
        if (newState != QUEUE_TRIGGERED && newState != QUEUE_WAITING) return;
        if (visualState != newState) {
            if (visualState == INITIALIZING) {
                flingAnimator.fling(touchX, flingAnimator.velocity);
            } else {
                float velocity = currentSpeed() * 6.6666666e-07f;
                flingAnimator.fling(touchX, velocity);
            }
            detailView.setMarkFocusFrameAsSelectable(false);
            visualState = newState;
        }
        switch (pointerAction) {
            case MotionEvent.ACTION_UP:
                visualState = INITIALIZING;
                break;
            case MotionEvent.ACTION_MOVE:
                flingAnimator.drag(touchX, newState == QUEUE_WAITING);
                break;
        }
    }

    public final boolean nudge(float delta) {
        // Deltas this small count as no movement and leave the layout untouched.
        if (Math.abs(delta) < 1e-12f) return false;
        delta *= dragScale;
        final boolean forward = delta > 0;
        // frameCount becomes the frames left in the move direction: after current when moving
        // forward, before it when moving back. E.g. count 10, current 9 and forward give 0, so the
        // layout is only refreshed and true reports that the end was reached.
        int frameCount = indexTracker.count - 1 - indexTracker.current.get();
        frameCount = (forward && frameCount > 0) ? frameCount : 0;
        frameCount = (!forward && indexTracker.current.get() > 0) ? indexTracker.current.get() : frameCount;
        if (frameCount > 0) {
            choreographer.manager.scrollLayout(anchor.x, anchor.y, delta, frameCount);
        } else {
            choreographer.manager.updateLayout(anchor.x, anchor.y);
            return true;
        }
        return false;
    }

    // Point of the cubic Bezier control curve at t, mapped into view coordinates.
    public final void curvePointAt(final float t, final Point pt) {
        // Bernstein weights of a cubic Bezier: b0 = (1-t)^3, b1 = 3(1-t)^2 t, b2 = 3(1-t) t^2, ttt
        // = t^3.
        double tt = t;
        double it = 1.0 - tt;
        final double b0 = it * it * it;
        double it3 = 3.0 * it;
        final double b1 = it * it3 * tt;
        final double b2 = it3 * tt * tt;
        final double ttt = tt * tt * tt;
        PointF[] points = curve.points;
        curvePoint.x = (float) (points[3].x * ttt + (points[2].x * b2 + (points[1].x * b1 + points[0].x * b0)));
        curvePoint.y = (float) (ttt * points[3].y + (b2 * points[2].y + (b1 * points[1].y + b0 * points[0].y)));
        // Negating x matches the handedness flip in onTouchEvent.
        if (!mirrored) curvePoint.x = -curvePoint.x;
        // Inverse of the touch normalisation: scaled by half the width and offset from the centre,
        // with y flipped because screen y grows downward.
        pt.x = (int) (curvePoint.x * viewport.scale) + viewport.originX;
        pt.y = viewport.originY - (int) (curvePoint.y * viewport.scale);
    }

    public final void startStaging() {
        // Resets the manager and rebuilds the layout from layoutJson before staging, so scrubbing
        // starts from a fresh layout.
        choreographer.manager.clean();
        choreographer.manager.initLayoutFromJson(layoutJson);
        choreographer.manager.updateLayoutWithStaging(anchor.x, anchor.y, magnification, reframing);
        overView.setTint(focusTint);
        detailView.setLabelColor(focusTint);
        focusTintApplied = true;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The handle shows only in the queue states, and its long axis grows with fling speed;
        // e.g. width 1000 and velocity 0.01 give scale 1.75 and radius 350.
        if (visualState == QUEUE_WAITING || visualState == QUEUE_TRIGGERED) {
            float scale = 1f;
            if (flingAnimator != null) {
                float v = flingAnimator.velocity;
                scale += Math.abs(v) * FLING_VELOCITY_FACTOR;
            }
            int radius = (int) (width * 0.2f * scale);
            switch (visualState) {
                case QUEUE_TRIGGERED: {
                    int x = endPoint.x;
                    int y = endPoint.y;
                    // Triggered draws a vertical oval at endPoint and waiting draws a horizontal
                    // one at startPoint; both are 2 * handleSize thick.
                    handle.setBounds(x - handleSize, y - radius, x + handleSize, y + radius);
                    break;
                }
                case QUEUE_WAITING: {
                    int x = startPoint.x;
                    int y = startPoint.y;
                    handle.setBounds(x - radius, y - handleSize, x + radius, y + handleSize);
                    break;
                }
            }
        } else {
            handle.setBounds(0, 0, 0, 0);
        }
        handle.draw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        InterpolationCurveSet.setViewWidth(w);
        InterpolationCurveSet.setViewHeight(height);
        if (!isInEditMode()) {
            InterpolationCurveSet.getInstance().scalePoints();
        }

        // Viewport matches the normalisation in onTouchEvent, where both axes are divided by half
        // the width.
        viewport.originX = w / 2;
        viewport.originY = h / 2;
        viewport.scale = w / 2f;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        // Stored first so that handleMove and enterMode see this event's action.
        pointerAction = event.getActionMasked();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new press clears the recorded history, so the speed comes only from this
                // gesture.
                GestureTracker.events.clear();
                tracker.xDeltas.clear();
                tracker.yDeltas.clear();
                tracker.record(event);
                break;
            case MotionEvent.ACTION_MOVE:
                tracker.record(event);
                break;
        }
        final float touchX = event.getX(0);
        final float touchY = event.getY(0);
        final float halfWidth = width / 2f;
        final float halfHeight = height / 2f;
        // Puts the centre at 0, divides both axes by half the width and makes y positive upward;
        // e.g. a 1000x2000 view touched at (750, 500) gives (0.5, 1.0), and x then becomes -0.5
        // unless mirrored.
        touchPoint.x = (touchX - halfWidth) / halfWidth;
        touchPoint.y = (halfHeight - touchY) / halfWidth;

        if (!mirrored) touchPoint.x = -touchPoint.x;

        PointF[] points = curve.points;
        // Projects the touch onto the control curve; the returned pair is the curve-space point
        // used by the zones and by handleMove.
        float[] curveCoordinates = choreographer.manager.computePointPath(points[0].x, points[0].y,
                points[1].x, points[1].y, points[2].x, points[2].y,
                points[3].x, points[3].y, touchPoint.x, touchPoint.y);
        float curveX = curveCoordinates[0];
        float curveY = curveCoordinates[1];

        // The top 6% of the height is the scrub strip; a curve x below -0.2 is the queue zone,
        // used only when the press is not in the strip.
        boolean scrubZone = touchY < getHeight() * 0.06f;
        boolean queueZone = curveX < -0.2f;

        switch (pointerAction) {
            case MotionEvent.ACTION_DOWN:
                // Unbuffered dispatch delivers moves as they arrive rather than batched per frame.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) requestUnbufferedDispatch(event);
                if (scrubZone) {
                    gestureState = SCRUBBING;
                    flingAnimator.stop();
                    startStaging();
                    scrubTo(touchX);
                    return true;
                } else if (queueZone) {
                    gestureState = QUEUE_SCRUB_WAITING;
                    flingAnimator.stop();
                    return true;
                } else {
                    gestureState = BROWSING;
                    lastX = curveX;
                    lastY = curveY;
                    // Seeding the smoothers and the last point with the press avoids a jump in
                    // progress on the first move.
                    xSmoother.last = curveX;
                    ySmoother.last = curveY;
                }
                break;
            case MotionEvent.ACTION_UP:
                detailView.setMarkFocusFrameAsSelectable(false);
                // A tap counts only if the release is still in the queue zone; hitTest takes raw
                // pixel coordinates.
                if (gestureState == QUEUE_SCRUB_WAITING && queueZone) {
                    int index = ((DetailView) choreographer.pointerListener).hitTest(touchX, touchY);
                    if (index >= 0) ((IndexTracker) choreographer.indexListener).selectIndex(index);
                }
                else if (gestureState == BROWSING){
                    // A browsing release goes through handleMove with ACTION_UP, which may commit
                    // the selection.
                    handleMove(curveX, curveY);
                }
                gestureState = INITIALIZING;
                visualState = INITIALIZING;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (gestureState == SCRUBBING) {
                    visualState = SCRUBBING;
                    scrubTo(touchX);
                    return true;
                }
                // Moves during a queue wait, or with no press in progress, are consumed without
                // effect.
                if (gestureState != BROWSING) return true;
                break;
            // Other actions, such as extra pointers or cancel, are consumed without processing.
            default:
                return true;
        }
        handleMove(curveX, curveY);
        return true;
    }

    public void setDetailView(DetailView detailView) {
        this.detailView = detailView;
    }

    public void setOverView(OverView overView) {
        this.overView = overView;
    }

    public void setIndexTracker(IndexTracker indexTracker) {
        this.indexTracker = indexTracker;
    }

    public void setFlingAnimator(FlingAnimator flingAnimator) {
        this.flingAnimator = flingAnimator;
    }

    public void setFrameChoreographer(FrameChoreographer choreographer){
        this.choreographer = choreographer;
    }

    public void setQueueTriggerListener(QueueTriggerListener queueListener) {
        this.queueListener = queueListener;
    }

    public interface QueueTriggerListener {
    }
}
