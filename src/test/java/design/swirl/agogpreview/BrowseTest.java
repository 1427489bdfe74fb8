/*
 * Robolectric tests of the browsing screen. Each starts through Gallery.browse, which takes an
 * intent action and a photo count and returns the FinderFragment. They check the items and marks
 * that ViewRefresher builds, and that the focus frame draws its photo once loaded. They check how
 * the zoned and stroke controllers turn touches, nudges and scrubs into index changes, and how a
 * fling settles and stops. They also test DetailView's slot filling and hit testing, and the range
 * check of OverView.setProgress.
 */
package design.swirl.agogpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import design.swirl.agogpreview.interaction.collective.DetailView;
import design.swirl.agogpreview.interaction.collective.FlingAnimator;
import design.swirl.agogpreview.interaction.collective.OverView;
import design.swirl.agogpreview.interaction.collective.StrokeController;
import design.swirl.agogpreview.interaction.collective.ZonedController;
import gallery.ImageItem;
import gallery.ViewRefresher;
import marks.Mark;
import marks.MarkSet;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Sends one single-pointer event, with equal down and event times, through dispatchTouchEvent,
     * so the view's normal touch handling runs.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void itemsAndMarksComeFromTheCursor() throws Exception {
        Gallery.browse(Intent.ACTION_MAIN, 30);
        List<ImageItem> items = ViewRefresher.Holder.instance.items;
        // 30 photos plus the settings tile at 0 and the camera tile at 31.
        assertEquals(32, items.size());
        assertEquals(1, items.get(0).type);
        assertEquals(2, items.get(31).type);
        for (int i = 1; i <= 30; i++) {
            assertEquals(0, items.get(i).type);
            // Each photo's id equals its list position here, ids 1 to 30.
            assertEquals(i, items.get(i).id);
        }
        MarkSet marks = ViewRefresher.Holder.instance.state;
        assertTrue(marks.enabled);
        List<String> years = new ArrayList<>();
        for (Mark mark : marks.typeOneMarks) years.add(mark.label);
        // The photos span three years, and each gives one labelled type-1 mark.
        assertEquals(Arrays.asList("2017", "2018", "2019"), years);
        // The third year starts at item 20; positions are divided by the last index, 31.
        assertEquals(20 / 31f, marks.typeOneMarks.get(2).position, 1e-6f);
        // A month start that is also a year start adds no type-2 mark, so these 17 are month
        // starts within a year.
        assertEquals(17, marks.typeTwoMarks.size());
        assertEquals(2, marks.typeTwoMarks.get(0).tickType);
        // The second type-5 mark sits on the camera tile at 1.
        assertEquals(1f, marks.typeFiveMarks.get(1).position, 0f);
    }

    @Test
    public void theFocusFrameIsDrawnWithItsPhoto() throws Exception {
        FinderFragment fragment = Gallery.browse(Intent.ACTION_MAIN, 5);
        DetailView view = fragment.detailView;
        // With 5 photos the focus slot holds the last photo, id 5.
        ImageItem focus = view.slotItems[view.focusIndex];
        assertEquals(5, focus.id);
        // getBitmap returns the photo icon only until a thumbnail loads on the loader thread. This
        // waits for that load, which the call itself requests.
        Gallery.await(() -> focus.getBitmap(1) != ViewRefresher.Holder.instance.photoIcon);
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // The centre of the focus frame is expected to show the colour Gallery.color gives photo
        // 5.
        int x = (view.lefts[view.focusIndex] + view.rights[view.focusIndex]) / 2;
        int y = (view.tops[view.focusIndex] + view.bottoms[view.focusIndex]) / 2;
        assertEquals(Gallery.color(5), screen.getPixel(x, y));
    }

    @Test
    public void aDragAlongTheCurveScrollsForward() throws Exception {
        Gallery.mediaStore();
        // A stored focus index of 10 is expected to be restored when the screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("FinderActivity", 0).edit().putInt("FOCUS_INDEX", 10).commit();
        FinderFragment fragment = Gallery.browse(Intent.ACTION_MAIN, 30);
        assertEquals(10, fragment.indexTracker.current.get());
        ZonedController controller = fragment.activeController;
        Point point = new Point();
        // curvePointAt maps a fraction along the curve to a screen point. The drag goes down at
        // 0.3, then moves in steps of 0.1 from 0.4.
        controller.curvePointAt(0.3f, point);
        touch(controller, MotionEvent.ACTION_DOWN, point.x, point.y);
        for (float t = 0.4f; t < 1f; t += 0.1f) {
            controller.curvePointAt(t, point);
            touch(controller, MotionEvent.ACTION_MOVE, point.x, point.y);
        }
        assertTrue(fragment.indexTracker.current.get() > 10);
    }

    @Test
    public void nudgeRefreshesInPlaceAtEitherEnd() throws Exception {
        FinderFragment fragment = Gallery.browse(Intent.ACTION_MAIN, 10);
        ZonedController controller = fragment.activeController;
        // With 10 photos, index 11 is the camera tile, the last index.
        fragment.indexTracker.current.set(11);
        // At the last index a forward nudge returns true and keeps the index; a backward one
        // returns false and moves back.
        assertTrue(controller.nudge(0.1f));
        assertEquals(11, fragment.indexTracker.current.get());
        assertFalse(controller.nudge(-0.1f));
        assertTrue(fragment.indexTracker.current.get() < 11);
        fragment.indexTracker.current.set(0);
        // At index 0 a backward nudge likewise returns true and stays; a nudge of 0 returns false.
        assertTrue(controller.nudge(-0.1f));
        assertEquals(0, fragment.indexTracker.current.get());
        assertFalse(controller.nudge(0f));
    }

    @Test
    public void scrubToIsClampedToTheStrip() throws Exception {
        FinderFragment fragment = Gallery.browse(Intent.ACTION_MAIN, 10);
        ZonedController controller = fragment.activeController;
        // Scrubbing to x = 0 gives index 0 and progress 0.
        controller.scrubTo(0);
        assertEquals(0, fragment.indexTracker.current.get());
        assertEquals(0f, fragment.overView.progress, 0f);
        // The first slot lies before the list, so its index is -1.
        assertEquals(-1, fragment.detailView.slotIndices[0]);
        // The full width reaches the last index, 11, with progress 1.
        controller.scrubTo(controller.width);
        assertEquals(11, fragment.indexTracker.current.get());
        assertEquals(1f, fragment.overView.progress, 0f);
        // Half the width lands on index 5 of 0 to 11.
        controller.scrubTo(controller.width * 0.5f);
        assertEquals(5, fragment.indexTracker.current.get());
    }

    @Test
    public void flingSettlesAndStopsAtTheEnd() throws Exception {
        FinderFragment fragment = Gallery.browse(Intent.ACTION_MAIN, 30);
        FlingAnimator fling = fragment.flingAnimator;
        // A velocity of 0 settles nowhere, while a velocity of 1 settles 0.3 ahead.
        fling.fling(0, 0);
        assertEquals(0f, fling.settleOffset, 0f);
        fling.fling(0, 1f);
        assertEquals(0.3f, fling.settleOffset, 1e-6f);
        fling.fling(0, -0.001f);
        assertTrue(fling.settleOffset < 0);
        // decay of the settle offset gives back the size of the starting velocity, 0.001, within
        // 2e-4.
        assertEquals(0.001, fling.decay(-fling.settleOffset), 2e-4);
        fragment.activeController.scrubTo(0);
        // Velocity, direction and last frame time are set by hand, so one 16 ms frame must move
        // the index forward from 0.
        fling.velocity = 0.01f;
        fling.direction = 1;
        fling.lastFrameNanos = 1_000_000_000L;
        fling.doFrame(1_016_000_000L);
        assertTrue(fragment.indexTracker.current.get() > 0);
        // At the last index, 31, the next frame stops the fling and zeroes the velocity.
        fragment.indexTracker.current.set(31);
        fling.doFrame(1_032_000_000L);
        assertEquals(0f, fling.velocity, 0f);
    }

    @Test
    public void strokeControllerSortsTouchesIntoZones() throws Exception {
        // The stored display configuration Stroke selects StrokeController.
        Gallery.preference("pref_display_configuration", "Stroke");
        FinderFragment fragment = Gallery.browse(Intent.ACTION_MAIN, 30);
        assertTrue(fragment.activeController instanceof StrokeController);
        StrokeController controller = (StrokeController) fragment.activeController;
        // A touch 8% across and 1% down gives gesture state 6 and leaves the index at 0.
        touch(controller, MotionEvent.ACTION_DOWN, controller.width * 0.08f, controller.height * 0.01f);
        assertEquals(6, controller.gestureState);
        assertEquals(0, fragment.indexTracker.current.get());
        // Lifting gives state 7, which a cancel also gives below.
        touch(controller, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(7, controller.gestureState);
        // A touch at the centre of touchBounds gives state 1.
        touch(controller, MotionEvent.ACTION_DOWN, controller.touchBounds.centerX(), controller.touchBounds.centerY());
        assertEquals(1, controller.gestureState);
        touch(controller, MotionEvent.ACTION_UP, controller.touchBounds.centerX(), controller.touchBounds.centerY());
        DetailView view = fragment.detailView;
        int slot = view.focusIndex;
        // A touch just inside the focus frame's top-left corner gives state 5.
        touch(controller, MotionEvent.ACTION_DOWN, view.lefts[slot] + 1, view.tops[slot] + 1);
        assertEquals(5, controller.gestureState);
        touch(controller, MotionEvent.ACTION_UP, view.lefts[slot] + 1, view.tops[slot] + 1);
        touch(controller, MotionEvent.ACTION_DOWN, controller.touchBounds.centerX(), controller.touchBounds.centerY());
        touch(controller, MotionEvent.ACTION_CANCEL, controller.touchBounds.centerX(), controller.touchBounds.centerY());
        assertEquals(7, controller.gestureState);
    }

    @Test
    public void fillSlotsAndHitTest() throws Exception {
        FinderFragment fragment = Gallery.browse(Intent.ACTION_MAIN, 3);
        // A fresh DetailView with hand-set arrays tests fillSlots and hitTest apart from layout.
        DetailView view = new DetailView(fragment.requireContext(), null);
        view.slotIndices = new int[5];
        view.slotItems = new ImageItem[5];
        // Slots start at index -2. Indices below 0 become -1 with a null item, and the rest point
        // at items 0 to 2.
        view.fillSlots(-2, 3);
        assertEquals(Arrays.toString(new int[]{-1, -1, 0, 1, 2}), Arrays.toString(view.slotIndices));
        assertNull(view.slotItems[1]);
        assertEquals(ViewRefresher.Holder.instance.items.get(2), view.slotItems[4]);
        view.visibleCount = 2;
        view.lefts = new int[]{0, 50};
        view.tops = new int[]{0, 50};
        view.rights = new int[]{100, 150};
        view.bottoms = new int[]{100, 150};
        view.drawOrder = new int[]{0, 1};
        // The frames overlap from 50 to 100, and the point 75, 75 is expected to hit frame 1, the
        // later one in drawOrder.
        assertEquals(1, view.hitTest(75, 75));
        assertEquals(0, view.hitTest(0, 0));
        // x = 151 lies right of both frames, so nothing is hit.
        assertEquals(-1, view.hitTest(151, 20));
        // drawOrder names frame 5 while the edge arrays hold only 2, so the lookup throws.
        view.drawOrder = new int[]{0, 5};
        assertThrows(IndexOutOfBoundsException.class, () -> view.hitTest(75, 75));
    }

    @Test
    public void overViewProgressMustLieWithinZeroAndOne() {
        OverView view = new OverView(RuntimeEnvironment.getApplication(), null);
        // Progress below 0 or above 1 is rejected with IllegalArgumentException; the end value 1
        // itself is accepted.
        assertThrows(IllegalArgumentException.class, () -> view.setProgress(-0.01f));
        assertThrows(IllegalArgumentException.class, () -> view.setProgress(1.01f));
        view.setProgress(1f);
        assertEquals(1f, view.progress, 0f);
    }
}
