/*
 * Bridges a native layout engine to the UI. Each layout call passes interaction values to a native
 * method and hands the returned int[][] index data to layoutListener through
 * FrameChoreographer.setIndexData. scrollLayout also reads pending slot numbers from the result.
 * For each slot it steps the IndexTracker reached through scrollTarget and refills the matching
 * DetailView slot from ViewRefresher's items. finishSelection reports the chosen index and may
 * request a follow-up layout. scrollTarget and selectionListener are cast the same way, so they
 * too must be FrameChoreographer instances.
 */
package design.swirl.androidlibrary.interaction;

import design.swirl.agogpreview.interaction.collective.DetailView;
import design.swirl.agogpreview.interaction.collective.IndexTracker;
import design.swirl.agogpreview.interaction.collective.FrameChoreographer;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import gallery.ImageItem;
import gallery.ViewRefresher;

/**
 * Every layout result goes to layoutListener, which must be set and be a FrameChoreographer
 * before any layout call.
 */
public class RGInteractionManager {
    /**
     * Buffer for the five slot numbers of the last scroll; -1 marks a slot with nothing pending.
     */
    public final int[] pendingSlots = new int[5];
    public LayoutListener layoutListener;
    public ScrollTarget scrollTarget;
    public SelectionListener selectionListener;

    /**
     * Each constructor call overwrites this with the newest manager.
     */
    public static RGInteractionManager instance;

    private native void cleanNative();

    private native int[] determineFinalSelectionNative(float x, float y);

    private native int[][] updateLayoutWithScrollingNative(float x, float y, float delta, int frameLimit);

    private native float[] calculatePointPathCoordinatesReCurveNative(float startX, float startY, float control1X, float control1Y, float control2X, float control2Y, float endX, float endY, float x, float y);

    private native int[][] determineInitialLayoutFromJsonNative(String json);

    private native int[][] updateLayoutNative(float interactionX, float interactionY);

    private native int[][] updateLayoutWithStagingNative(float x, float y, float magnification, float reframing);

    private native int[][] updateLayoutSubsequentNative();

    public RGInteractionManager() {
        instance = this;
    }

    /**
     * Forwards the start, two control and end points plus the query point to the native curve
     * routine and returns its array as is.
     */
    public final float[] computePointPath(float startX, float startY, float control1X, float control1Y, float control2X, float control2Y, float endX, float endY, float x, float y) {
        return calculatePointPathCoordinatesReCurveNative(startX, startY, control1X, control1Y, control2X, control2Y, endX, endY, x, y);
    }

    public final void clean() {
        cleanNative();
    }

    public final void initLayoutFromJson(String jsonString) {

        int[][] indices = determineInitialLayoutFromJsonNative(jsonString);
        ((FrameChoreographer) layoutListener).setIndexData(indices);
    }

    public final void updateLayout(float interactionX, float interactionY) {

        int[][] indices = updateLayoutNative(interactionX, interactionY);
        ((FrameChoreographer) layoutListener).setIndexData(indices);
    }

    public final void updateLayoutWithStaging(float x, float y, float magnification, float reframing) {

        int[][] indices = updateLayoutWithStagingNative(x, y, magnification, reframing);
        ((FrameChoreographer) layoutListener).setIndexData(indices);
    }

    /**
     * The sign of delta picks the direction: zero or positive steps forward.
     */
    public final void scrollLayout(float x, float y, float delta, int frameLimit) {
        int[][] layout = updateLayoutWithScrollingNative(x, y, delta, frameLimit);
        // Row 6 of the native result carries the slots; the result needs at least seven rows and
        // five entries there, or arraycopy throws.
        System.arraycopy(layout[6], 0, pendingSlots, 0, 5);
        // Stays true only when the first slot is non-negative; a negative first entry sets it
        // false before any later entry is seen.
        boolean needRefresh = true;
        for (int i : pendingSlots) {
            if (i >= 0) break;
            needRefresh = false;
        }
        if (needRefresh) {
            boolean forward = delta >= 0.0F;
            // Throws ClassCastException unless scrollTarget is a FrameChoreographer whose
            // zoomListener is an IndexTracker.
            IndexTracker tracker = (IndexTracker) ((FrameChoreographer) scrollTarget).zoomListener;
            // Each pending slot advances the tracker by one item and gets the item at the new position.
            for (int i = 0; i < pendingSlots.length && pendingSlots[i] >= 0; i++) {
                AtomicInteger current = tracker.current;
                int itemIndex;
                // current is kept within 0..count-1, and the loaded item sits radius ahead of it,
                // or behind when scrolling back. E.g. count 11, current 4, radius 2, forward gives
                // current 5 and item 7.
                if (forward) {
                    if (current.get() < tracker.count - 1) {
                        current.incrementAndGet();
                    }
                    itemIndex = current.get() + tracker.radius;
                } else {
                    if (current.get() > 0) {
                        current.decrementAndGet();
                    }
                    itemIndex = current.get() - tracker.radius;
                }
                DetailView detailView = tracker.detailView;
                if (detailView != null) {
                    int slot = pendingSlots[i];
                    // Slots outside visibleCount are skipped but still advance the tracker and are
                    // cleared below.
                    if (slot >= 0 && slot <= detailView.visibleCount - 1) {
                        ImageItem item = null;
                        if (itemIndex >= 0) {
                            ViewRefresher refresher = ViewRefresher.Holder.instance;
                            List<ImageItem> items = refresher.items;
                            // A null item list counts as empty, so the slot is cleared.
                            if (itemIndex < (items != null ? items.size() : 0)) {
                                detailView.slotIndices[slot] = itemIndex;
                                ImageItem[] slotItems = detailView.slotItems;
                                List<ImageItem> currentItems = refresher.items;
                                if (currentItems != null) {
                                    item = currentItems.get(itemIndex);
                                }
                                slotItems[slot] = item;
                            } else {
                                detailView.slotIndices[slot] = -1;
                                detailView.slotItems[slot] = null;
                            }
                        } else {
                            detailView.slotIndices[slot] = -1;
                            detailView.slotItems[slot] = null;
                        }
                    }
                }
                pendingSlots[i] = -1;
                if (tracker.overView != null) {
                    // Progress is current over count-1, so current 5 of 11 items gives 0.5; one
                    // item or fewer gives 0.
                    float progress = tracker.count <= 1 ? 0.0F : current.get() / (tracker.count - 1.0F);
                    tracker.overView.setProgress(progress);
                }
            }
        }
        ((FrameChoreographer) layoutListener).setIndexData(layout);
    }

    public final void finishSelection(float x, float y) {

        // selection[0] is the chosen index, and selection[1] equal to 1 asks for a follow-up
        // layout.
        int[] selection = determineFinalSelectionNative(x, y);

        // With no selectionListener the index is dropped; otherwise it must be a
        // FrameChoreographer whose indexListener is an IndexTracker.
        if (selectionListener != null) {
            ((IndexTracker) ((FrameChoreographer) selectionListener).indexListener)
                    .selectIndex(selection[0]);
        }

        if (selection[1] == 1) {
            int[][] indices = updateLayoutSubsequentNative();
            ((FrameChoreographer) layoutListener).setIndexData(indices);
        }
    }

    public interface SelectionListener {}

    public interface ScrollTarget {}

    public interface LayoutListener {}
}
