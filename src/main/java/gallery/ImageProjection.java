package gallery;

import android.provider.MediaStore;

public final class ImageProjection {
    /**
     * The columns read for each photo.
     */
    public static final String[] PROJECTION = {MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.ORIENTATION};
}
