package gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * One entry of the strip: a photo of the media store (type 0), the settings tile (type 1) or the
 * camera tile (type 2).
 */
public final class ImageItem {
    /**
     * MediaStore _ID of the photo.
     */
    public final int id;
    /**
     * The photo's orientation in degrees.
     */
    public final int orientation;
    /**
     * 0 when the item is a readable photo.
     */
    public final int status;
    public final int type;
    /**
     * The date taken, shown with the focus frame.
     */
    public final String label;
    private volatile Bitmap mini;
    private volatile Bitmap micro;
    // Bits (1 << kind) of the kinds asked for and of those already tried.
    volatile int requested;
    volatile int tried;

    public ImageItem(int id, int orientation, int status, int type, String label) {
        this.id = id;
        this.orientation = orientation;
        this.status = status;
        this.type = type;
        this.label = label;
    }

    /**
     * Kind 1 (MINI_KIND, about 512 px) or 3 (MICRO_KIND, 96 x 96). Until that kind is loaded this
     * returns the 96-px one if loaded, else the icon of the type, and asks ViewRefresher to load it.
     */
    public Bitmap getBitmap(int kind) {
        ViewRefresher refresher = ViewRefresher.Holder.instance;
        if (type == 0) {
            Bitmap bitmap = kind == MediaStore.Images.Thumbnails.MINI_KIND ? mini : micro;
            if (bitmap != null) {
                return bitmap;
            }
            if ((tried & (1 << kind)) == 0) {
                requested |= 1 << kind;
                refresher.requestRefresh();
            }
            if (micro != null) {
                return micro;
            }
        }
        return type == 1 ? refresher.settingsIcon : type == 2 ? refresher.cameraIcon : refresher.photoIcon;
    }

    // Loads the kinds asked for (the 96-px one always) that were not tried yet.
    void load(ContentResolver resolver) {
        if (type != 0 || resolver == null) {
            return;
        }
        int micro = 1 << MediaStore.Images.Thumbnails.MICRO_KIND;
        if ((tried & micro) == 0) {
            tried |= micro;
            Bitmap bitmap = decode(resolver, id, orientation, 96, 96);
            this.micro = bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, 96, 96);
        }
        int mini = 1 << MediaStore.Images.Thumbnails.MINI_KIND;
        if ((requested & mini) != 0 && (tried & mini) == 0) {
            tried |= mini;
            this.mini = decode(resolver, id, orientation, 512, 512);
        }
    }

    /**
     * Width / height of the photo with its orientation applied; 1 when it can't be read.
     */
    public float getAspectRatio(Context context) {
        BitmapFactory.Options options = bounds(context.getContentResolver(), uri(id));
        if (options == null) {
            return 1f;
        }
        boolean turned = orientation % 180 != 0;
        return turned ? (float) options.outHeight / options.outWidth : (float) options.outWidth / options.outHeight;
    }

    private static Uri uri(int id) {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
    }

    private static BitmapFactory.Options bounds(ContentResolver resolver, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return options.outWidth > 0 && options.outHeight > 0 ? options : null;
    }

    /**
     * Decodes the photo at least width x height where it is that large, turned upright by its
     * orientation in degrees; null when it can't be read.
     */
    public static Bitmap decode(ContentResolver resolver, int id, int orientation, int width, int height) {
        Uri uri = uri(id);
        BitmapFactory.Options options = bounds(resolver, uri);
        if (options == null) {
            return null;
        }
        boolean turned = orientation % 180 != 0;
        int imageWidth = turned ? options.outHeight : options.outWidth;
        int imageHeight = turned ? options.outWidth : options.outHeight;
        options.inSampleSize = 1;
        while (imageWidth / (options.inSampleSize * 2) >= width && imageHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = resolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (bitmap == null || orientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
