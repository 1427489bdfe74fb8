package wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the wallpaper service behind WallpaperManager (part of the host, not rebuilt).
 * Robolectric 4.18.1's own shadow of WallpaperManager names a class that the SDK 35 jar lacks,
 * so WallpaperManager can't even load; robolectric.properties puts this one in its place. It
 * keeps the bitmap last set as the home and lock screen wallpaper.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerStandIn {
    public static volatile Bitmap wallpaper;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        wallpaper = fullImage.copy(fullImage.getConfig(), false);
        return 1;
    }
}
