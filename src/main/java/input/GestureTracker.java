/*
 * Records the first pointer's position of each touch event. It also keeps the x and y moves
 * between consecutive records, holding only the latest five of each.
 */
package input;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the touch positions of a gesture and the x and y deltas of its latest moves.
 */
public final class GestureTracker {
    private static final int MAX_DELTAS = 5;
    /**
     * Static, so every GestureTracker appends to the same list of positions.
     */
    public static final List<PointF> events = new ArrayList<>();
    public final List<Float> xDeltas = new ArrayList<>();
    public final List<Float> yDeltas = new ArrayList<>();
    public float sumX;
    public float sumY;

    /**
     * Records the first pointer's position and, when a previous one exists, the move from it.
     */
    public void record(MotionEvent event) {
        PointF point = new PointF(event.getX(0), event.getY(0));
        if (!events.isEmpty()) {
            PointF previous = events.get(events.size() - 1);
            xDeltas.add(point.x - previous.x);
            yDeltas.add(point.y - previous.y);
            // Both delta lists are trimmed together, so they stay the same length and index i
            // pairs an x move with its y move.
            if (xDeltas.size() > MAX_DELTAS) {
                xDeltas.remove(0);
                yDeltas.remove(0);
            }
        }
        events.add(point);
    }
}
