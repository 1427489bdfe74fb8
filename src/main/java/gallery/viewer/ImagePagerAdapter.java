package gallery.viewer;

import androidx.fragment.app.z_2;

import java.util.ArrayList;
import java.util.List;

import gallery.ImageItem;
import pager.PageAdapter;

/**
 * One wallpaper dialog and one delete dialog serve every page. Listeners set the image before
 * showing them.
 */
public final class ImagePagerAdapter extends PageAdapter {
    public final List<ImageItem> images;
    public final SetWallpaperDialog setWallpaperDialog;
    public final DeleteImageDialog deleteImageDialog;
    public final z_2 fragmentManager;
    public final int screenHeight;
    public final int screenWidth;

    public ImagePagerAdapter(
            z_2 fragmentManager, ArrayList<ImageItem> images,
            int w, int h
    ) {
        super();
        this.setWallpaperDialog = new SetWallpaperDialog();
        this.deleteImageDialog = new DeleteImageDialog();
        this.images = images;
        this.fragmentManager = fragmentManager;
        // The wallpaper anchor is the full screen size, e.g. 1080 by 1920.
        this.setWallpaperDialog.anchorX = w;
        this.setWallpaperDialog.anchorY = h;
        this.screenWidth = w;
        this.screenHeight = h;
    }

    @Override
    public final int a() {
        // One page per image.
        return this.images.size();
    }

}
