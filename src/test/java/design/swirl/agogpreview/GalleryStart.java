/*
 * Starts the app the way a user would and saves a screenshot of it. Seven photos of distinct
 * colours and widths are seeded, and the app is launched through the same Gallery helpers the
 * tests use. The test then waits in two stages: first for the refresher's item list to count 7
 * photos plus the settings and camera tiles, then for the focus slot to show a decoded bitmap
 * rather than the placeholder icon. After that it prints the loaded items and draws the window's
 * decor view into target/screens/gallery.png.
 */
package design.swirl.agogpreview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import gallery.ImageItem;
import gallery.ViewRefresher;
import mediastore.FolderMediaProvider;

/**
 * Starts the app as its host would: seeds the media store stand-in with a few photos, grants the
 * read permission as the user would, launches FinderActivity, lets the loader finish and saves a
 * screenshot of the gallery to target/screens/gallery.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryStart {

    @Test
    public void start() throws Exception {
        FolderMediaProvider store = Gallery.mediaStore();
        int[] colors = {0xffe53935, 0xff43a047, 0xff1e88e5, 0xfffdd835, 0xff8e24aa, 0xff00acc1, 0xfffb8c00};
        for (int i = 0; i < colors.length; i++) {
            // Widths run from 400 to 640 in steps of 40, and each photo is taken 45 days after the
            // one before.
            Gallery.photo(store, "photo" + i + ".png", colors[i], 400 + 40 * i, 300, (18000 + 45L * i) * Gallery.DAY);
        }
        Gallery.grant(FinderActivity.IMAGE_READ_PERMISSION);
        FinderActivity activity = Gallery.start(Intent.ACTION_MAIN).get();
        ViewRefresher refresher = ViewRefresher.Holder.instance;
        // Waits for 7 + 2 = 9 pages, the photos plus the settings and camera tiles.
        Gallery.await(() -> refresher.pageCount == colors.length + 2);
        // The focus slot first shows photoIcon; a different bitmap at size 1 means the real photo
        // has been decoded, so the screenshot shows it.
        Gallery.await(() -> refresher.detailView != null && refresher.detailView.slotItems != null
                && refresher.detailView.slotItems[refresher.detailView.focusIndex].getBitmap(1) != refresher.photoIcon);
        List<ImageItem> items = refresher.items;
        System.out.println("Loaded " + items.size() + " items: settings tile, " + (items.size() - 2) + " photos, camera tile");
        // The sublist drops the first and last items, the settings and camera tiles, leaving only
        // photos.
        for (ImageItem item : items.subList(1, items.size() - 1)) {
            System.out.println("  photo " + item.id + " taken " + item.label);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, so the whole window is captured.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File file = new File("target/screens/gallery.png");
        // Creates target/screens if it is missing, so the stream can open the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
