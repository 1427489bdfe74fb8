package design.swirl.agogpreview;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import mediastore.FolderMediaProvider;

/**
 * Test helper: the host's part. Seeds the media store stand-in with photos and starts the app.
 */
final class Gallery {
    static final long DAY = 24L * 60 * 60 * 1000;
    static FolderMediaProvider store;
    static ActivityController<FinderActivity> controller;

    static FolderMediaProvider mediaStore() {
        return mediaStore(FolderMediaProvider.class);
    }

    static FolderMediaProvider mediaStore(Class<? extends FolderMediaProvider> type) {
        // the previous test's gallery no longer loads bitmaps
        gallery.ViewRefresher.Holder.instance.detailView = null;
        return store = Robolectric.setupContentProvider(type, "media");
    }

    /** Writes a width x height photo of one colour, taken at the given time. */
    static File photo(FolderMediaProvider store, String name, int color, int width, int height, long taken) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(store.folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(taken);
        return file;
    }

    /** Photo i (1 = oldest) has colour color(i) and is taken 20 days after the one before. */
    static int color(int i) {
        return 0xff000000 | (i * 40 % 256) << 16 | (255 - i * 30 % 256) << 8 | (i * 70 % 256);
    }

    static void photos(int count) throws IOException {
        for (int i = 1; i <= count; i++) {
            photo(store, String.format("p%03d.png", i), color(i), 40, 30, (17500 + 20L * i) * DAY);
        }
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static void preference(String key, Object value) {
        android.content.SharedPreferences.Editor editor = android.preference.PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, (String) value);
        editor.commit();
    }

    static ActivityController<FinderActivity> start(String action) {
        Intent intent = new Intent(action).setClass(RuntimeEnvironment.getApplication(), FinderActivity.class);
        if (Intent.ACTION_MAIN.equals(action)) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        controller = Robolectric.buildActivity(FinderActivity.class, intent).setup();
        controller.visible();
        return controller;
    }

    /** Seeds the store with photos, grants reading and starts the gallery until its loader is done. */
    static FinderFragment browse(String action, int photos) throws IOException {
        if (store == null || !store.folder.getParentFile().equals(RuntimeEnvironment.getApplication().getFilesDir())) mediaStore();
        photos(photos);
        grant(FinderActivity.IMAGE_READ_PERMISSION);
        start(action);
        return loaded();
    }

    static FinderFragment loaded() {
        await(() -> fragment() != null && fragment().indexTracker.count > 0 && fragment().detailView.visibleCount > 0);
        return fragment();
    }

    static FinderFragment fragment() {
        Object fragment = controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment instanceof FinderFragment ? (FinderFragment) fragment : null;
    }

    /** The slot that shows the item at position, or -1. */
    static int slotOf(FinderFragment fragment, int position) {
        int[] slots = fragment.detailView.slotIndices;
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] == position) return slot;
        }
        return -1;
    }

    /** Waits until the executor has run what was queued before. */
    static void drain(Executor executor) throws Exception {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        executor.execute(marker);
        marker.get();
    }

    /** Runs the main looper until the condition holds, for background work posting back to it. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
