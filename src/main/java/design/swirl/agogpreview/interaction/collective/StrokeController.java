/*
 * Handles touches as a small state machine kept in the inherited gestureState. Every event is
 * first recorded in the gesture tracker and fed to a GestureDetector. The first pointer is then
 * classified: the top 6% of the view starts scrubbing (6); a touch on a detail tile below it
 * starts nudging (5); a touch inside touchBounds starts a drag (1). A drag feeds the fling
 * animator and compares smoothed x with dragThreshold to show the focus frame and select on
 * release. Release and cancel end in state 7. Flings and single taps are handled in the detector
 * callbacks.
 */
package design.swirl.agogpreview.interaction.collective;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.GestureDetector;
import android.view.MotionEvent;

import input.GestureTracker;
import input.Smoother;

public class StrokeController extends ZonedController implements GestureDetector.OnGestureListener {
    /**
     * Fractions of the view size: entry 0 near the bottom-right corner for the right hand, entry 1
     * its mirror for the left hand.
     */
    public static final PointF[] anchorPoints = new PointF[]{
            new PointF(0.91f, 0.81f), new PointF(0.09f, 0.81f)};

    public boolean inSwipeZone = false;
    public float scrubCursorPosition;
    public float unitSize;
    public final RectF touchBounds = new RectF();
    public final PointF anchorOffset = new PointF();

    /**
     * Smooths the scroll position while nudging (state 5).
     */
    public final Smoother positionAnimator = new Smoother(0);

    public final float density;
    public final GestureDetector gestureDetector;

    /**
     * Compared with the smoothed x offset from anchorOffset, in unitSize units. Whether it must be
     * exceeded or undercut depends on mirrored.
     */
    public float dragThreshold;

    public StrokeController(Context context, AttributeSet attr) {
        super(context, attr);

        density = context.getResources().getDisplayMetrics().density;

        this.gestureDetector = new GestureDetector(this.getContext(), this);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        width = w;
        height = h;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts from empty history, so deltas from the previous stroke do
                // not leak into it.
                GestureTracker.events.clear();
                tracker.xDeltas.clear();
                tracker.yDeltas.clear();
                tracker.record(event);
                break;
            case MotionEvent.ACTION_MOVE:
                tracker.record(event);
                break;
            default:
                break;
        }

        // The detector runs before inSwipeZone is recomputed below. On release, onFling and
        // onSingleTapUp therefore see the zone computed from the previous event.
        gestureDetector.onTouchEvent(event);

        float x = event.getX(0);
        float y = event.getY(0);
        // Example: with unitSize 10, y = 360 gives 2.0.
        float scrubPosition = y / unitSize / 18.0f;

        float moveY = (y - anchorOffset.y) / unitSize;
        float moveX = (x - anchorOffset.x) / unitSize;
        // With a height of 2000, the strip covers y below 120.
        int inStrip = y < height * 0.06f ? 1 : 0;

        boolean inBand = touchBounds.contains(x, y);
        // The swipe zone is everything below the strip and outside touchBounds, so the else branch
        // below means a press inside touchBounds.
        inSwipeZone = inStrip == 0 && !inBand;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inStrip != 0) {
                    gestureState = 6;
                    flingAnimator.stop();

                    startStaging();

                    scrubTo(x);
                    break;
                }
                if (inSwipeZone) {
                    flingAnimator.stop();

                    // Swipe-zone presses that miss every tile leave gestureState unchanged.
                    if (detailView.hitTest(x, y) >= 0) { // inside detail view
                        gestureState = 5;
                        scrubCursorPosition = scrubPosition;
                        // Seeding the smoother with the press position makes the first move's
                        // delta start from where the finger went down.
                        positionAnimator.last = scrubPosition;

                        choreographer.manager.updateLayoutWithStaging(touchPoint.x, touchPoint.y, magnification, reframing);
                    }

                } else {
                    gestureState = 1;
                    ySmoother.last = moveY;
                    xSmoother.last = moveX;

                    choreographer.manager.updateLayoutWithStaging(touchPoint.x, touchPoint.y, magnification, reframing);
                    // Restarts the fling from the current y, keeping the animator's existing
                    // velocity.
                    flingAnimator.fling(moveY, flingAnimator.velocity);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (gestureState == 6) {
                    scrubTo(x);
                } else if (gestureState == 5) {
                    // Example: a cursor at 2.0 and a smoothed 2.1 nudge by 0.1, and the cursor
                    // becomes 2.1.
                    float position = positionAnimator.smooth(scrubPosition);
                    float delta = position - scrubCursorPosition;
                    // Skips nudge calls for changes too small to matter.
                    if (Math.abs(delta) > 0.000000000001f) {
                        nudge(delta);
                    }
                    scrubCursorPosition = position;
                } else if (gestureState == 1) {
                    float xSmooth = xSmoother.smooth(moveX);
                    flingAnimator.drag(ySmoother.smooth(moveY), false);

                    // mirrored flips the comparison. Equality never counts as passing.
                    detailView.setMarkFocusFrameAsSelectable(mirrored ? xSmooth < dragThreshold : dragThreshold < xSmooth);
                }

                break;
            case MotionEvent.ACTION_UP:
                // The frame is cleared first, so any release that does not pass the threshold
                // removes it.
                detailView.setMarkFocusFrameAsSelectable(false);

                if (gestureState == 1) {
                    float xSmooth = xSmoother.smooth(moveX);
                    // Example: not mirrored, dragThreshold 3 and xSmooth 3.5 pass. Mirrored, the
                    // same values fail.
                    boolean passThreshold = mirrored ? xSmooth < dragThreshold : dragThreshold < xSmooth;

                    detailView.setMarkFocusFrameAsSelectable(passThreshold);
                    if (passThreshold) {
                        // The frame flag stays true only while finishSelection runs, then it is
                        // cleared again.
                        choreographer.manager.finishSelection(touchPoint.x, touchPoint.y);
                        detailView.setMarkFocusFrameAsSelectable(false);
                    }
                }
                // Every release ends in state 7, whatever state it started in.
                gestureState = 7;
                inSwipeZone = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture: it ends as on release, but selects nothing.
                detailView.setMarkFocusFrameAsSelectable(false);
                gestureState = 7;
                inSwipeZone = false;
                break;
        }
        return true;
    }


    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        return false;
    }
    @Override
    public final void onShowPress(MotionEvent motionEvent) {
    }
    @Override
    public final boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
        if (inSwipeZone) {
            float x = motionEvent1.getX(0);
            float y = motionEvent1.getY(0);
            if (detailView.hitTest(x, y) >= 0) {
                float velocity = 0.0001f * velocityY / height;
                if (Math.abs(velocity) > 0.000020f) {
                    flingAnimator.velocity = velocity;
                    flingAnimator.direction = 1;
                    Choreographer.getInstance().postFrameCallback(flingAnimator);
                }
                // A fling that starts on a tile is consumed even when it is too slow to post.
                return true;
            }
        }

        return false;
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        if (inSwipeZone) {
            float x = event.getX(0);
            float y = event.getY(0);
            // The choreographer's renderListener must be a DetailView and its indexListener an
            // IndexTracker, or these casts throw.
            int hitIndex = ((DetailView) choreographer.renderListener).hitTest(x, y);

            if (hitIndex >= 0) { // inside detail view
                ((IndexTracker) choreographer.indexListener).selectIndex(hitIndex);
            }
            return true;
        }
        return false;
    }

}
