package design.swirl.agogpreview.interaction.collective;

import design.swirl.androidlibrary.interaction.RGInteractionManager;

/**
 * Every instance shares one RGInteractionManager; the first constructor creates it and later ones
 * reuse it.
 */
public final class FrameChoreographer implements RGInteractionManager.LayoutListener,
        RGInteractionManager.SelectionListener, RGInteractionManager.ScrollTarget {

    public final RGInteractionManager manager;
    public RenderListener renderListener;
    public IndexListener indexListener;
    public ZoomListener zoomListener;
    public PointerListener pointerListener;

    public FrameChoreographer() {
        if (RGInteractionManager.instance == null) {
            RGInteractionManager.instance = new RGInteractionManager();
        }
        manager = RGInteractionManager.instance;
    }

    // Rows of indexData: centre x, centre y, half size and display order of each frame.
    public final void setIndexData(final int[][] indexData) {
        DetailView view = (DetailView) renderListener;
        int[] order = indexData[3];
        int[] centerX = indexData[0];
        int[] centerY = indexData[1];
        int[] halfSizes = indexData[2];
        int largeFrames = 0;
        int i = 0;
        int frameCount;
        while (true) {
            // The loop is bounded by view.visibleCount, so each row needs at least that many
            // entries. order maps each display slot back to its frame index.
            frameCount = view.visibleCount;
            if (i >= frameCount) {
                break;
            }
            view.drawOrder[order[i]] = i;
            view.lefts[i] = centerX[i] - halfSizes[i];
            view.rights[i] = centerX[i] + halfSizes[i];
            view.tops[i] = centerY[i] - halfSizes[i];
            view.bottoms[i] = centerY[i] + halfSizes[i];
            if (halfSizes[i] * 2 > view.minFocusWidth) {
                largeFrames++;
            }
            i++;
        }
        // Needs frameCount of at least 1; with 0 the index is -1.
        view.focusIndex = view.drawOrder[frameCount - 1];
        // keep the frame size near the point where eight frames exceed it
        if (largeFrames < 8 && view.minFocusWidth > 96.0f) {
            view.minFocusWidth = view.minFocusWidth * 0.99f;
        } else if (largeFrames > 8) {
            if (view.minFocusWidth < 384.0f) {
                view.minFocusWidth = view.minFocusWidth * 1.05f;
            }
        }
        view.refresh();
    }

    public interface ZoomListener {
    }

    public interface RenderListener {
    }

    public interface IndexListener {
    }

    public interface PointerListener {
    }
}
