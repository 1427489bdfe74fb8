/*
 * Confirmation dialog fragment for deleting the image stored in its public field before it is
 * shown. The delete button goes through DialogActionListener action 0, which removes the fragment
 * and calls the host activity's DeleteCallback. Cancel uses action 1, which only removes the
 * fragment.
 */
package gallery.viewer;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import design.swirl.agogpreview.R;
import gallery.ImageItem;

public class DeleteImageDialog extends DialogFragment {
    // Implemented by the host activity, which performs the deletion
    public interface DeleteCallback {
        void onDelete(ImageItem image);
    }

    public static final int DELETE_ACTION = 0;
    /**
     * Not saved in the bundle, so a recreated fragment starts with null here and action 0 shows a
     * toast instead.
     */
    public ImageItem image;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        // Title, positive button and negative button
        builder.setTitle(R.string.delete_image);
        DialogActionListener deleteListener = new DialogActionListener(this, DELETE_ACTION);
        builder.setPositiveButton(R.string.delete, deleteListener);
        DialogActionListener cancelListener = new DialogActionListener(this, 1);
        builder.setNegativeButton(R.string.cancel, cancelListener);

        return builder.create();
    }
}
