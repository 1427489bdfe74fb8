/*
 * Turns a tapped frame slot into an action on the item it shows. selectIndex maps the slot through
 * detailView.slotIndices to an item position and records it in current. It then looks the item up
 * in the shared ViewRefresher list and acts on the item's type. An image is handed back to a
 * picking caller, set as wallpaper, or zoomed open in the fragment's detail view; the two other
 * types launch the settings screen or the camera. The listener must be a FinderFragment, since it
 * is cast to that type.
 */
package design.swirl.agogpreview.interaction.collective;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.animation.AccelerateDecelerateInterpolator;

import design.swirl.agogpreview.FinderActivity;
import design.swirl.agogpreview.FinderFragment;
import design.swirl.agogpreview.R;
import design.swirl.agogpreview.settings.UserPreferenceActivity;

import gallery.ImageItem;
import gallery.ViewRefresher;

import zoom.ZoomUpdateListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class IndexTracker implements FrameChoreographer.IndexListener, FrameChoreographer.ZoomListener {

    /**
     * Item position last selected or scrubbed to, not a slot index; ZonedController also writes it
     * in scrubTo and reads it in nudge.
     */
    public final AtomicInteger current = new AtomicInteger();
    /**
     * Number of items; nudge and scrubTo treat count - 1 as the last position.
     */
    public int count;
    public int step;
    /**
     * Half-width of the slot window that scrubTo asks the detail view to fill, running from
     * current - radius to current + radius + 1.
     */
    public int radius;
    public IndexListener listener;
    public DetailView detailView;
    public OverView overView;

    public final void selectIndex(final int index) {
        // -1 means no frame was hit, and a slot mapped to -1 shows no item, so both end the call
        // without touching current.
        if (index == -1) return;
        final int position = detailView.slotIndices[index];
        if (position == -1) return;
        current.set(position);
        if (listener != null) {
            FinderFragment fragment = (FinderFragment) listener;
            ViewRefresher refresher = ViewRefresher.Holder.instance;
            List<ImageItem> items = refresher.items;
            // A missing item list leaves selectedItem null, so only current is updated.
            ImageItem selectedItem = items != null ? items.get(position) : null;
            if (selectedItem != null) {
                // Selecting the first item stores FOCUS_INDEX 0 in the activity's private
                // preferences before the type-specific action runs.
                if (position == 0) {
                    fragment.requireActivity().getPreferences(Context.MODE_PRIVATE).edit().putInt("FOCUS_INDEX", 0).apply();
                }
                switch (selectedItem.type) {
                    case 0:
                        refresher.state.itemSelected.set(true);
                        // Wallpaper mode passes the full display size in pixels; the flow does not
                        // stop here, so the pick-or-zoom step below still runs.
                        if (fragment.isSetWallpaperMode) {
                            DisplayMetrics metrics = new DisplayMetrics();
                            fragment.requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            int heightPixels = metrics.heightPixels;
                            int widthPixels = metrics.widthPixels;
                            ((FinderActivity) fragment.requireActivity()).onSetWallpaper(selectedItem, widthPixels, heightPixels);
                        }
                        if (fragment.isPickMode) {
                            // Returns the image's content URI with RESULT_OK and closes the
                            // activity.
                            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    Integer.toString(selectedItem.id));
                            Activity activity = fragment.requireActivity();
                            activity.setResult(Activity.RESULT_OK, new Intent("design.swirl.SELECTED_URI", uri));
                            activity.finish();
                        } else {
                            // Otherwise the item is zoomed open: the overlay starts at the tapped
                            // frame's bounds in the fragment's detail view and grows to endBounds
                            // while the animator drives ZoomUpdateListener from 0 to 1.
                            fragment.position = position;
                            long duration = fragment.requireContext().getResources()
                                    .getInteger(R.integer.maximise_time_full);
                            DetailView target = fragment.detailView;
                            target.overlayItem = selectedItem;
                            target.overlayBitmap = selectedItem.getBitmap(MediaStore.Images.Thumbnails.MINI_KIND);
                            target.startBounds.set(target.lefts[index], target.tops[index],
                                    target.rights[index], target.bottoms[index]);
                            float aspectRatio = selectedItem.getAspectRatio(target.getContext());
                            int centerY = target.viewHeight / 2;
                            Rect endBounds = target.endBounds;
                            // Both branches give a square centred vertically, with a side of the
                            // view width for ratios up to 1 and of width / aspectRatio otherwise;
                            // e.g. width 1080 and ratio 2 give halfHeight 270, inset 270, and
                            // bounds 270..810 across and 540 tall.
                            if (aspectRatio <= 1.0f) {
                                int fullWidth = target.viewWidth;
                                int halfHeight = fullWidth / 2;
                                endBounds.set(0, centerY - halfHeight, fullWidth, halfHeight + centerY);
                            } else {
                                int halfHeight = Math.round(target.viewWidth / aspectRatio / 2.0f);
                                int fullWidth = target.viewWidth;
                                int inset = (fullWidth - halfHeight * 2) / 2;
                                endBounds.set(inset, centerY - halfHeight, fullWidth - inset, centerY + halfHeight);
                            }
                            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(duration);
                            animator.setInterpolator(new AccelerateDecelerateInterpolator());
                            animator.addListener(fragment.animatorListener);
                            animator.addUpdateListener(new ZoomUpdateListener(target));
                            animator.start();
                            target.showOverlay = true;
                        }
                        break;
                    // Types 1 and 2 are action tiles rather than images; any other type does
                    // nothing.
                    case 1:
                        Intent settingsIntent = new Intent(fragment.getContext(), UserPreferenceActivity.class);
                        fragment.startActivity(settingsIntent);
                        break;
                    case 2:
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        fragment.startActivity(cameraIntent);
                        break;
                }
            }
        }
    }

    public interface IndexListener {
        void openSettings();
    }
}
