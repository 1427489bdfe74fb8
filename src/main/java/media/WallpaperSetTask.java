/*
 * Sets a media-store photo as the device wallpaper. run decodes it through ImageItem.decode,
 * sampled to stay at least width by height and rotated upright. The result is handed to
 * WallpaperManager. Failures are only logged and leave the wallpaper as it was.
 */
package media;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;

import gallery.ImageItem;

/**
 * Decodes the photo for the given size, turns it upright by its orientation and sets it as the
 * wallpaper.
 */
public final class WallpaperSetTask implements Runnable {
    private final Context context;
    private final int id;
    private final int orientation;
    private final int width;
    private final int height;

    public WallpaperSetTask(Context context, int id, int orientation, int width, int height) {
        this.context = context;
        this.id = id;
        this.orientation = orientation;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        // Opens and decodes the photo on the calling thread.
        Bitmap bitmap = ImageItem.decode(context.getContentResolver(), id, orientation, width, height);
        // null covers a photo that can't be opened or decoded; the wallpaper is then left
        // unchanged.
        if (bitmap == null) {
            Log.e("WallpaperSetTask", "Photo " + id + " can't be read");
            return;
        }
        try {
            // setBitmap can throw IOException, which is logged with its stack trace.
            WallpaperManager.getInstance(context).setBitmap(bitmap);
        } catch (IOException e) {
            Log.e("WallpaperSetTask", "Wallpaper not set", e);
        }
    }
}
