/*
 * Button handler shared by the confirmation dialogs, which picks its behavior from an action code.
 * Action 0 treats the fragment as a DeleteImageDialog: it removes the fragment, then passes the
 * image to the host activity's DeleteCallback. Action 1 only removes the fragment. Any other code
 * treats the fragment as a SetWallpaperDialog and passes the image and the stored screen size to
 * the host's WallpaperCallback. The fragment must be of the matching dialog type, and the host
 * activity must implement the matching interface, or a cast fails.
 */
package gallery.viewer;

import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import design.swirl.agogpreview.R;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int action;
    public final DialogFragment fragment;

    public DialogActionListener(DialogFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        switch (action) {

            case 0:
                DeleteImageDialog deleteDialog = (DeleteImageDialog) fragment;

                // Remove the dialog fragment before acting on the choice
                FragmentManager fragmentManager = deleteDialog.requireActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(deleteDialog);
                transaction.commit();

                // A null image means the recreated fragment lost its field, so the user is told
                // with a toast instead.
                if (deleteDialog.image != null)
                    ((DeleteImageDialog.DeleteCallback) deleteDialog.requireActivity()).onDelete(deleteDialog.image);
                else
                    Toast.makeText(
                        deleteDialog.getActivity(), R.string.rotation_interfered, Toast.LENGTH_LONG)
                    .show();
                break;

            case 1:
                Fragment target = fragment;

                fragmentManager = target.requireActivity().getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.remove(target);
                transaction.commit();
                break;

            default:
                // SetWallpaperDialog passes code 2, which lands here.
                SetWallpaperDialog wallpaperDialog = (SetWallpaperDialog) fragment;

                if (wallpaperDialog.image != null)
                    ((SetWallpaperDialog.WallpaperCallback) wallpaperDialog.requireActivity()).onSetWallpaper(
                        wallpaperDialog.image, wallpaperDialog.screenWidth, wallpaperDialog.screenHeight);
                else {
                    Toast toast = Toast.makeText(
                            wallpaperDialog.getActivity(), R.string.rotation_interfered, Toast.LENGTH_LONG);
                    // Lifts the toast an eighth of the screen above the bottom, e.g. 240 pixels
                    // for a height of 1920.
                    toast.setGravity(
                            Gravity.BOTTOM, 0, wallpaperDialog.screenHeight / 8);
                    toast.show();
                }
                break;
        }
    }
}
