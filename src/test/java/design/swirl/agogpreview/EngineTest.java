/*
 * Checks how the layout engine's output lands in DetailView, using a gallery started on 30 photos.
 * Positions count a settings tile first and a camera tile last, so items run from 0 to 31 and the
 * starting item 30 is the last photo. Each test starts the app with Gallery.browse, drives
 * RGInteractionManager through the fragment's FrameChoreographer, and reads the per-slot arrays
 * DetailView exposes. Together the tests cover slot geometry and draw order, minimum focus width
 * under plain and staged layouts, scrolling at both ends of the list, and the item a pick-mode
 * selection returns.
 */
package design.swirl.agogpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import design.swirl.agogpreview.interaction.collective.DetailView;
import design.swirl.agogpreview.interaction.collective.IndexTracker;
import design.swirl.androidlibrary.interaction.RGInteractionManager;
import gallery.ViewRefresher;

/**
 * The RGCore stand-in's rules as RGInteractionManager and FrameChoreographer use them.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    @Test
    public void layoutRowsReachTheDetailView() throws Exception {
        // Thirty photos plus the two tiles give 32 items, so the starting item 30 leaves one item
        // after it.
        FinderFragment fragment = Gallery.browse(Intent.ACTION_MAIN, 30);
        DetailView view = fragment.detailView;
        // With 21 slots the middle one is (21 - 1) / 2 = 10, which the next assertion expects as
        // the focus slot.
        assertEquals(21, view.visibleCount);
        // the middle slot holds the current item, is the largest and is drawn last
        assertEquals(10, view.focusIndex);
        assertEquals(fragment.indexTracker.current.get(), view.slotIndices[10]);
        // Cloned so that sorting does not reorder the view's own draw order; a sorted result of
        // 0..20 proves drawOrder is a permutation of all slots with no repeats.
        int[] order = view.drawOrder.clone();
        Arrays.sort(order);
        for (int slot = 0; slot < 21; slot++) {
            assertEquals(slot, order[slot]);
            // Every frame must be square, have a positive width, and be strictly narrower than the
            // focus frame in slot 10.
            int width = view.rights[slot] - view.lefts[slot];
            assertEquals(width, view.bottoms[slot] - view.tops[slot]);
            assertTrue(width > 0 && (slot == 10 || width < view.rights[10] - view.lefts[10]));
        }
        // the focus frame stands at the centre of the display curve
        assertEquals(view.viewWidth / 2, (view.lefts[10] + view.rights[10]) / 2, 2);
        // A tolerance of 2 pixels allows for integer rounding of the frame edges and of the halved
        // view size.
        assertEquals(view.viewHeight / 2, (view.tops[10] + view.bottoms[10]) / 2, 2);
    }

    @Test
    public void minFocusWidthFollowsTheFramesLargerThanIt() throws Exception {
        FinderFragment fragment = Gallery.browse(Intent.ACTION_MAIN, 30);
        DetailView view = fragment.detailView;
        RGInteractionManager manager = fragment.frameChoreographer.manager;
        float before = view.minFocusWidth;
        // A plain layout pass scales the minimum focus width by 0.99; for example, 100 becomes 99.
        manager.updateLayout(0, 0);
        assertEquals(before * 0.99f, view.minFocusWidth, 1e-3f);
        // staging that magnifies every frame past it makes it grow
        manager.updateLayoutWithStaging(0, 0, 4f, 1000f);
        // The factors compound on the earlier value: 100 * 0.99 * 1.05 = 103.95.
        assertEquals(before * 0.99f * 1.05f, view.minFocusWidth, 1e-3f);
        // Slot 0's width under the magnifying staging is the reference for the smaller staging
        // that follows.
        int large = view.rights[0] - view.lefts[0];
        manager.updateLayoutWithStaging(0, 0, 1f, 4f);
        assertTrue(view.rights[0] - view.lefts[0] < large);
    }

    @Test
    public void scrollingStepsTheCurrentItemAndRefillsTheReportedSlots() throws Exception {
        FinderFragment fragment = Gallery.browse(Intent.ACTION_MAIN, 30);
        IndexTracker tracker = fragment.indexTracker;
        DetailView view = fragment.detailView;
        RGInteractionManager manager = fragment.frameChoreographer.manager;
        // The tracker reports the starting item before any scroll.
        assertEquals(30, tracker.current.get());
        // one frame back: the slot that wraps to the start gets the item radius before current
        manager.scrollLayout(0, 0, -0.05f, 30);
        assertEquals(29, tracker.current.get());
        int slot = Gallery.slotOf(fragment, 19);
        // assertSame checks the slot holds the very ImageItem object from the refresher's list,
        // not an equal copy.
        assertSame(ViewRefresher.Holder.instance.items.get(19), view.slotItems[slot]);
        // twenty frames forward stop at the two frames left; slots past the end are cleared
        manager.scrollLayout(0, 0, 1f, 2);
        // The scroll stops at 31, the last index. The 10 slots after focus would hold positions 32
        // to 41, which do not exist, so exactly 10 slots read -1.
        assertEquals(31, tracker.current.get());
        long cleared = Arrays.stream(view.slotIndices).filter(index -> index == -1).count();
        assertEquals(10, cleared);
        assertEquals(1f, fragment.overView.progress, 0f);
    }

    @Test
    public void scrollingBackStopsAtTheFirstItem() throws Exception {
        FinderFragment fragment = Gallery.browse(Intent.ACTION_MAIN, 30);
        // scrubTo(0) puts the settings tile at focus, so a backward scroll has nothing to move to.
        fragment.activeController.scrubTo(0);
        IndexTracker tracker = fragment.indexTracker;
        assertEquals(0, tracker.current.get());
        fragment.frameChoreographer.manager.scrollLayout(0, 0, -1f, 1);
        assertEquals(0, tracker.current.get());
        int[] slots = fragment.detailView.slotIndices;
        assertEquals(0, slots[Gallery.slotOf(fragment, 0)]);
        // slotOf with -1 finds a cleared slot before the first item; such a slot also has no item
        // object.
        assertNull(fragment.detailView.slotItems[Gallery.slotOf(fragment, -1)]);
    }

    @Test
    public void finalSelectionPicksTheFocusSlot() throws Exception {
        FinderFragment fragment = Gallery.browse(Intent.ACTION_PICK, 30);
        // ACTION_PICK makes the final selection return a result to the caller instead of opening
        // the photo.
        fragment.frameChoreographer.manager.finishSelection(0, 0);
        // in pick mode the selected photo comes back to the caller
        assertEquals(ViewRefresher.Holder.instance.items.get(30).id,
                Integer.parseInt(org.robolectric.Shadows.shadowOf(Gallery.controller.get()).getResultIntent().getData().getLastPathSegment()));
    }
}
