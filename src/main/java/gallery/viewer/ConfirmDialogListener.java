/*
 * Page button handler that opens one of the adapter's two shared confirmation dialogs for a given
 * image. Action 0 opens the wallpaper dialog, and any other action opens the delete dialog. The
 * image is written into the shared dialog instance just before it is shown, so each dialog acts on
 * the page whose button was pressed last.
 */
package gallery.viewer;

import android.view.View;

import gallery.ImageItem;

public final class ConfirmDialogListener implements View.OnClickListener {
    public final int action;
    public final ImagePagerAdapter owner;
    public final ImageItem image;

    public ConfirmDialogListener(ImagePagerAdapter owner, ImageItem image, int action) {
        this.action = action;
        this.owner = owner;
        this.image = image;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                SetWallpaperDialog dialog = this.owner.setWallpaperDialog;
                dialog.image = this.image;
                dialog.show(this.owner.fragmentManager, "Confirm");
                break;
            default:
                DeleteImageDialog deleteDialog = this.owner.deleteImageDialog;
                deleteDialog.image = this.image;
                deleteDialog.show(this.owner.fragmentManager, "Delete");
        }
    }

}
