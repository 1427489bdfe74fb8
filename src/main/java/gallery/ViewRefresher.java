/*
 * Keeps the strip's shared state in one process-wide instance reached through Holder. load builds
 * the item list, the page count and the marks from a cursor of photos. The content resolver and
 * icons set here are read by ImageItem. When ImageItem.getBitmap finds a thumbnail missing it
 * calls requestRefresh. That queues a pass on a single background thread which loads the bitmaps
 * of the detail view's current slots and overlay. The pass then posts the view's refresh to the
 * main thread. load replaces items and state whole rather than editing them.
 */
package gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import design.swirl.agogpreview.interaction.collective.DetailView;
import design.swirl.agogpreview.interaction.collective.IndexTracker;
import design.swirl.agogpreview.interaction.collective.ZonedController;
import marks.Mark;
import marks.MarkSet;

/**
 * Holds the strip's items (the settings tile, the photos oldest first, the camera tile) and their
 * marks, and loads the bitmaps of the slots shown off the main thread.
 */
public final class ViewRefresher implements ZonedController.QueueTriggerListener {
    /**
     * Handler on the main looper; the view's refresh is posted through it so it runs on the UI
     * thread, not the loader thread.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holder idiom: the JVM creates the instance on the first use of Holder, once, without extra
     * locking.
     */
    public static final class Holder {
        public static final ViewRefresher instance = new ViewRefresher();
    }

    /**
     * Passed to ImageItem.load, which returns without loading while it is null, so photos keep
     * showing their icon.
     */
    public ContentResolver contentResolver;
    public Bitmap photoIcon, settingsIcon, cameraIcon;
    public volatile DetailView detailView;
    public IndexTracker indexTracker;
    public volatile List<ImageItem> items;
    /**
     * Tiles before and after the photos.
     */
    public final int startOffset = 1, endOffset = 1;
    public int pageCount;
    public volatile MarkSet state = new MarkSet();
    /**
     * True from the moment a pass is queued until that pass starts, so a burst of requests
     * collapses into one pass.
     */
    private final AtomicBoolean pending = new AtomicBoolean();
    private final Executor loader = Executors.newSingleThreadExecutor();

    /**
     * Loads the bitmaps of the slots now shown off the main thread, then refreshes the view.
     */
    public void requestRefresh() {
        // Only the caller that flips pending from false to true queues a pass; the others return,
        // relying on the queued pass to see their requests.
        if (!pending.compareAndSet(false, true)) {
            return;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                // Cleared before the slots are read, so a request made while this pass runs queues
                // a further pass instead of being dropped.
                pending.set(false);
                // The volatile field is read once, so the whole pass and its refresh use the same
                // view even if detailView changes meanwhile.
                final DetailView view = detailView;
                ImageItem[] slots = view == null ? null : view.slotItems;
                if (slots == null) {
                    return;
                }
                // Iterates a copy of the array, so the main thread can rewrite slotItems during
                // the pass. Each load only decodes kinds not yet tried.
                for (ImageItem item : slots.clone()) {
                    if (item != null) {
                        item.load(contentResolver);
                    }
                }
                ImageItem overlay = view.overlayItem;
                if (overlay != null) {
                    overlay.load(contentResolver);
                }
                final Listener listener = view;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.refresh();
                    }
                });
            }
        });
    }

    /**
     * Builds the items and the marks (years, months, tiles) from the cursor of photos, oldest
     * first.
     */
    public void load(Cursor cursor) {
        List<ImageItem> list = new ArrayList<>();
        List<Integer> years = new ArrayList<>(), months = new ArrayList<>();
        List<String> yearLabels = new ArrayList<>();
        // Index 0 is the settings tile (id -1, status 1, type 1), matching startOffset.
        list.add(new ImageItem(-1, 0, 1, 1, null));
        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
        int takenColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN);
        int orientationColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        Calendar calendar = Calendar.getInstance();
        // Sentinels that no calendar year matches, so the first photo always opens a year mark.
        int lastYear = Integer.MIN_VALUE, lastMonth = -1;
        // Rewinds so the whole cursor is read from its first row, whatever position the caller
        // left it at.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            long taken = cursor.getLong(takenColumn);
            calendar.setTimeInMillis(taken);
            int year = calendar.get(Calendar.YEAR), month = calendar.get(Calendar.MONTH);
            // A new year gives only a year mark, and a month mark is added only when the month
            // changes within the same year. So January of a new year gets no month mark.
            if (year != lastYear) {
                // list.size() before the add is the new photo's own index, which counts the
                // settings tile; the first photo is at 1.
                years.add(list.size());
                yearLabels.add(Integer.toString(year));
            } else if (month != lastMonth) {
                months.add(list.size());
            }
            lastYear = year;
            lastMonth = month;
            list.add(new ImageItem(cursor.getInt(idColumn), cursor.getInt(orientationColumn), 0, 0, format.format(new Date(taken))));
        }
        // The camera tile closes the list, matching endOffset.
        list.add(new ImageItem(-1, 0, 1, 2, null));

        MarkSet marks = new MarkSet();
        // Positions are divided by the last index, so the settings tile is at 0 and the camera
        // tile at 1. For example, 32 items give last = 31, and a year starting at index 20 lies at
        // 20/31.
        float last = list.size() - 1;
        for (int i = 0; i < years.size(); i++) {
            marks.typeOneMarks.add(new Mark(years.get(i) / last, true, 1, true, yearLabels.get(i)));
        }
        for (int position : months) {
            marks.typeTwoMarks.add(new Mark(position / last, true, 2, false, null));
        }
        // Type-5 accent marks at both ends, on the two tiles.
        marks.typeFiveMarks.add(new Mark(0f, true, 3, false, null));
        marks.typeFiveMarks.add(new Mark(1f, true, 3, false, null));
        marks.enabled = true;
        // Published only after the new marks are built, with state written last.
        items = list;
        pageCount = list.size();
        state = marks;
    }

    public interface Listener {
        void refresh();
    }
}
