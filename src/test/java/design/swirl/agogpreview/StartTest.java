package design.swirl.agogpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import gallery.ViewRefresher;
import mediastore.FolderMediaProvider;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void grantedShowsTheGallery() throws Exception {
        FolderMediaProvider store = Gallery.mediaStore();
        Gallery.photo(store, "a.png", 0xffff0000, 64, 48, 1000 * Gallery.DAY);
        Gallery.grantRead();
        FinderActivity activity = Gallery.start(Intent.ACTION_MAIN).get();
        Gallery.await(() -> ViewRefresher.Holder.instance.pageCount == 3);
        FinderFragment fragment = (FinderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(3, fragment.indexTracker.count);
    }

    @Test
    public void refusedAsksThenFinishes() {
        FinderActivity activity = Gallery.start(Intent.ACTION_MAIN).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(320, request.requestCode);
        activity.onRequestPermissionsResult(320, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.need_for_photo_read_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
