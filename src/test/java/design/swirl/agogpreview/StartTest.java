/*
 * Robolectric tests of how FinderActivity reacts to the image-read permission. Started through
 * Gallery.browse, it shows a fragment with an enabled ZonedController, and pausing saves the
 * focused index. Started without the grant, it requests the permission with code 320 and shows no
 * fragment; on denial it toasts the need_for_photo_read_permission text and finishes. A grant
 * arriving through onRequestPermissionsResult loads the gallery.
 */
package design.swirl.agogpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import design.swirl.agogpreview.interaction.collective.ZonedController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void grantedShowsTheGalleryAndPauseSavesTheFocus() throws Exception {
        FinderFragment fragment = Gallery.browse(Intent.ACTION_MAIN, 3);
        assertEquals(5, fragment.indexTracker.count);
        assertTrue(fragment.activeController instanceof ZonedController);
        assertTrue(fragment.activeController.isEnabled());
        fragment.indexTracker.current.set(2);
        Gallery.controller.pause();
        // getPreferences(0) is the activity's private preferences file. The -1 default means a
        // FOCUS_INDEX that was never saved fails against the 2 set above instead of passing by
        // chance.
        assertEquals(2, Gallery.controller.get().getPreferences(0).getInt("FOCUS_INDEX", -1));
    }

    @Test
    public void refusedAsksThenFinishes() {
        FinderActivity activity = Gallery.start(Intent.ACTION_MAIN).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(320, request.requestCode);
        assertEquals(FinderActivity.IMAGE_READ_PERMISSION, request.requestedPermissions[0]);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        activity.onRequestPermissionsResult(320, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.need_for_photo_read_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedOnRequestShowsTheGallery() throws Exception {
        Gallery.mediaStore();
        Gallery.photos(2);
        FinderActivity activity = Gallery.start(Intent.ACTION_MAIN).get();
        Gallery.grant(FinderActivity.IMAGE_READ_PERMISSION);
        // The result carries the same code 320 that the refused test finds on the request, and the
        // permission is already granted on the shadow before the callback runs.
        activity.onRequestPermissionsResult(320, new String[]{FinderActivity.IMAGE_READ_PERMISSION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(4, Gallery.loaded().indexTracker.count);
    }
}
