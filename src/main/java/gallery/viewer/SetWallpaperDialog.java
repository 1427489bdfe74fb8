package gallery.viewer;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import design.swirl.agogpreview.R;
import gallery.ImageItem;

/**
 * Confirmation dialog for setting one image as wallpaper. screenWidth and screenHeight hold the screen
 * width and height and are passed on to the host.
 */
public class SetWallpaperDialog extends DialogFragment {
    // Implemented by the host activity, which sets the wallpaper
    public interface WallpaperCallback {
        void onSetWallpaper(ImageItem image, int width, int height);
    }

    public static final int WALLPAPER_ACTION = 0;
    public ImageItem image;
    public int screenWidth, screenHeight;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        // Title, positive button and negative button
        builder.setTitle(R.string.set_as_wallpaper);
        // DialogActionListener handles any code other than 0 or 1 as the wallpaper action.
        DialogActionListener setListener = new DialogActionListener(this, 2);
        builder.setPositiveButton(R.string.set, setListener);
        CancelClickListener cancelListener = new CancelClickListener();
        builder.setNegativeButton(R.string.cancel, cancelListener);

        return builder.create();
    }
}
