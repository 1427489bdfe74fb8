/*
 * Page button handler that shares the image through a system chooser for action 0. For any other
 * action, it deletes the image at once through the host's DeleteCallback without confirmation. The
 * view's context must implement DeleteCallback for that branch.
 */
package gallery.viewer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import design.swirl.agogpreview.R;
import gallery.ImageItem;

public final class ShareOrDeleteListener implements View.OnClickListener {
    public final int action;
    public final ImageItem image;

    public ShareOrDeleteListener(ImageItem image, int action) {
        this.action = action;
        this.image = image;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                Context context = v.getContext();
                Toast.makeText(context, R.string.share, Toast.LENGTH_SHORT).show();

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");

                // The media store's external images URI with the id appended, e.g. id 42 gives a
                // URI ending in /42.
                Uri path = Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(image.id));
                shareIntent.putExtra(Intent.EXTRA_STREAM, path);

                String chooserTitle = context.getString(R.string.share_using);
                context.startActivity(Intent.createChooser(shareIntent, chooserTitle));
                break;
            default:
                ((DeleteImageDialog.DeleteCallback) v.getContext()).onDelete(image);
        }
    }
}
