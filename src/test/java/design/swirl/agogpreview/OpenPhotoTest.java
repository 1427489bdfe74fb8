/*
 * Tests the photo viewer the gallery opens when a photo is selected. open() starts a five-photo
 * gallery, selects photo 2, waits out the overlay, and returns the SwiperFragment found by its
 * class-name tag. Page tests check the page index for each handedness, the decoded image colour
 * and the focus index saved on pause. Action tests press a button on the current page, confirm the
 * dialog, and check the outcome: the permission request and its result for setting the wallpaper,
 * the share chooser, deletion, and ConsentingStore's first-time refusal, which needs the user's
 * consent through an intent sender before the file is removed.
 */
package design.swirl.agogpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import gallery.viewer.ImagePagerAdapter;
import gallery.viewer.SwiperFragment;
import mediastore.FolderMediaProvider;
import media.WallpaperExecutors;
import wallpaper.WallpaperManagerStandIn;

@RunWith(RobolectricTestRunner.class)
public class OpenPhotoTest {

    /** Opens photo 2 of five from the gallery, as a tap on its frame does. */
    private static SwiperFragment open() throws Exception {
        FinderFragment fragment = Gallery.browse(Intent.ACTION_MAIN, 5);
        // Position 2 is photo 2, since position 0 is the settings tile.
        fragment.indexTracker.selectIndex(Gallery.slotOf(fragment, 2));
        // Selecting a photo first shows DetailView's overlay.
        assertTrue(fragment.detailView.showOverlay);
        // The main looper runs for 500 ms so the delayed switch to the swiper fragment can happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (SwiperFragment) Gallery.controller.get().getSupportFragmentManager()
                .findFragmentByTag(SwiperFragment.class.getName());
    }

    private static View currentPage(SwiperFragment swiper) {
        ViewPager pager = swiper.viewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager keeps neighbouring pages as children too; the page on screen is the one
            // whose left edge matches the current scroll.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page shown");
    }

    private static void assertOpensPhotoTwo(boolean rightHanded, int page) throws Exception {
        Gallery.preference("pref_right_handed", rightHanded);
        SwiperFragment swiper = open();
        // The adapter holds only the 5 photos. Photo 2 is page 1 left-handed and page 5 - 1 - 1 =
        // 3 right-handed, where the order is reversed.
        assertEquals(page, swiper.viewPager.getCurrentItem());
        ImagePagerAdapter adapter = (ImagePagerAdapter) swiper.viewPager.getAdapter();
        assertEquals(2, adapter.images.get(page).id);
        ImageView image = currentPage(swiper).findViewById(R.id.image);
        // Photo 2 was written in a single colour, so any pixel proves the right image was decoded.
        assertEquals(Gallery.color(2), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
        Gallery.controller.pause();
        // Pausing stores the gallery position 2 under FOCUS_INDEX in FinderActivity's own
        // preferences.
        assertEquals(2, Gallery.controller.get().getPreferences(0).getInt("FOCUS_INDEX", -1));
    }

    @Test
    public void selectingAPhotoOpensItInTheSwiper() throws Exception {
        assertOpensPhotoTwo(false, 1);
    }

    @Test
    public void rightHandedPagesAreReversed() throws Exception {
        assertOpensPhotoTwo(true, 3);
    }

    /**
     * Runs pending main-looper work after the click so the confirmation dialog exists before it is
     * fetched.
     */
    private static AlertDialog clickAndConfirm(View page, int button) {
        page.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void setAsWallpaperAfterThePermissionIsGranted() throws Exception {
        SwiperFragment swiper = open();
        FinderActivity activity = Gallery.controller.get();
        clickAndConfirm(currentPage(swiper), R.id.set_as_wallpaper).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 440 is the request code the activity's result callback answers; the same code is passed
        // back below.
        assertEquals(440, request.requestCode);
        Gallery.grant("android.permission.SET_WALLPAPER");
        // The permission is granted before the callback is delivered, so the wallpaper can
        // actually be set.
        activity.onRequestPermissionsResult(440, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Waits for the background wallpaper write before reading the pixel and the toast.
        Gallery.drain(WallpaperExecutors.background);
        assertEquals(Gallery.color(2), WallpaperManagerStandIn.wallpaper.getPixel(0, 0));
        assertEquals(activity.getString(R.string.set_result), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wallpaperRefusedOrLostSaysSo() throws Exception {
        SwiperFragment swiper = open();
        FinderActivity activity = Gallery.controller.get();
        clickAndConfirm(currentPage(swiper), R.id.set_as_wallpaper).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A denied result must only show the explanation toast and set nothing.
        activity.onRequestPermissionsResult(440, new String[]{"android.permission.SET_WALLPAPER"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.need_for_wallpaper_permission), ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = clickAndConfirm(currentPage(swiper), R.id.set_as_wallpaper);
        ((ImagePagerAdapter) swiper.viewPager.getAdapter()).setWallpaperDialog.image = null;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.rotation_interfered), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsThePhotosUri() throws Exception {
        SwiperFragment swiper = open();
        currentPage(swiper).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(Gallery.controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The SEND intent travels inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://media/external/images/media/2"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteRemovesThePhotoAndReturnsToTheGallery() throws Exception {
        SwiperFragment swiper = open();
        FinderActivity activity = Gallery.controller.get();
        clickAndConfirm(currentPage(swiper), R.id.delete).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Photos are named p001 to p005, so p002.png is photo 2's file.
        assertFalse(new File(Gallery.store.folder, "p002.png").exists());
        assertEquals(activity.getString(R.string.delete_result), ShadowToast.getTextOfLatestToast());
        // The gallery reloads with 5 + 2 = 7 items minus the deleted photo, 6 in all.
        Gallery.await(() -> Gallery.fragment() != null && Gallery.fragment().indexTracker.count == 6);
    }

    /** Refuses the first delete, as the media store does for photos the app does not own. */
    public static class ConsentingStore extends FolderMediaProvider {
        /**
         * Kept per provider instance, so only the first delete on each store is refused.
         */
        boolean asked;

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            if (!asked) {
                asked = true;
                // FLAG_IMMUTABLE is required for a PendingIntent on newer platform levels; the
                // RemoteAction needs one as the target for the user's consent.
                PendingIntent consent = PendingIntent.getActivity(getContext(), 0, new Intent("consent"), PendingIntent.FLAG_IMMUTABLE);
                RemoteAction action = new RemoteAction(Icon.createWithBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)), "Allow", "Allow", consent);
                throw new RecoverableSecurityException(new SecurityException("not owned"), "Allow?", action);
            }
            // After the refusal, deletes go to the folder-backed store as usual.
            return super.delete(uri, selection, selectionArgs);
        }
    }

    @Test
    public void aRecoverableRefusalAsksTheUserThenDeletes() throws Exception {
        // Installs the refusing store before browse, which reuses it because its folder is in the
        // app's files directory.
        Gallery.mediaStore(ConsentingStore.class);
        SwiperFragment swiper = open();
        FinderActivity activity = Gallery.controller.get();
        clickAndConfirm(currentPage(swiper), R.id.delete).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File photo = new File(Gallery.store.folder, "p002.png");
        // The first delete was refused, so the file is still there while the app asks for consent.
        assertTrue(photo.exists());
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // Delivering RESULT_OK for the intent sender the activity launched retries the delete,
        // which the store now allows.
        activity.getActivityResultRegistry().dispatchResult(request.requestCode, Activity.RESULT_OK, new Intent());
        assertFalse(photo.exists());
    }
}
