package design.swirl.agogpreview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import mediastore.FolderMediaProvider;

/**
 * Test helper: the host's part. Seeds the media store stand-in with photos and starts the app.
 */
final class Gallery {
    static final long DAY = 24L * 60 * 60 * 1000;

    static FolderMediaProvider mediaStore() {
        return Robolectric.setupContentProvider(FolderMediaProvider.class, "media");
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

    static void grantRead() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FinderActivity.IMAGE_READ_PERMISSION);
    }

    static ActivityController<FinderActivity> start(String action) {
        Intent intent = new Intent(action).setClass(RuntimeEnvironment.getApplication(), FinderActivity.class);
        if (Intent.ACTION_MAIN.equals(action)) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        ActivityController<FinderActivity> controller = Robolectric.buildActivity(FinderActivity.class, intent).setup();
        controller.visible();
        return controller;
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
