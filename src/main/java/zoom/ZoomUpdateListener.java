/*
 * On each frame of a value animation, moves the detail view's overlay rectangle edge by edge from
 * startBounds toward endBounds by the animated fraction. It then marks the overlay shown and
 * redraws.
 */
package zoom;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import design.swirl.agogpreview.interaction.collective.DetailView;

/**
 * Moves the detail view's overlay from startBounds to endBounds with the animated fraction.
 */
public final class ZoomUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final DetailView view;

    public ZoomUpdateListener(DetailView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float t = animation.getAnimatedFraction();
        Rect from = view.startBounds;
        Rect to = view.endBounds;
        // Each edge is interpolated and rounded on its own. For example, a left edge going from 10
        // to 110 at fraction 0.25 gives 35.
        view.overlayRect.set(Math.round(from.left + (to.left - from.left) * t), Math.round(from.top + (to.top - from.top) * t),
                Math.round(from.right + (to.right - from.right) * t), Math.round(from.bottom + (to.bottom - from.bottom) * t));
        // Set on every frame, so the overlay shows from the first update onward.
        view.showOverlay = true;
        view.refresh();
    }
}
