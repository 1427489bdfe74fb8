/*
 * Tests what the app does in each mode other than browsing photos. Selecting the settings tile or
 * the camera tile starts the matching activity, and in the pick and set-wallpaper modes a selected
 * photo is returned as a content URI. On the settings screen, the right-handed preference rewrites
 * HandednessSettings' orientation matrix as soon as it changes, while other keys leave it alone,
 * and the fragment's identity survives a recreation. The display configuration and expert-mode
 * preferences take effect only after a pause and resume, which swap the active controller and the
 * fling decay rate.
 */
package design.swirl.agogpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.settings.HandednessSettings;
import app.settings.SettingsFragment;
import design.swirl.agogpreview.interaction.collective.StrokeController;
import design.swirl.agogpreview.settings.UserPreferenceActivity;
import media.WallpaperExecutors;
import wallpaper.WallpaperManagerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ModesTest {

    @Test
    public void theSettingsTileOpensTheSettings() throws Exception {
        Gallery.mediaStore();
        // Seeds FOCUS_INDEX, the key FinderActivity keeps in its own preferences file, so the
        // gallery opens focused on item 0, the settings tile.
        RuntimeEnvironment.getApplication().getSharedPreferences("FinderActivity", 0).edit().putInt("FOCUS_INDEX", 0).commit();
        FinderFragment fragment = Gallery.browse(Intent.ACTION_MAIN, 3);
        // selectIndex takes a slot number, so the item position is first mapped to the slot that
        // shows it.
        fragment.indexTracker.selectIndex(Gallery.slotOf(fragment, 0));
        Intent started = shadowOf(Gallery.controller.get()).getNextStartedActivity();
        assertEquals(UserPreferenceActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void rightHandedFlipsTheOrientationAtOnceAndOtherKeysDoNot() {
        UserPreferenceActivity activity = Robolectric.setupActivity(UserPreferenceActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The settings screen is expected to use the large settings theme.
        assertEquals(R.style.Settings_Large, (int) shadowOf(activity).callGetThemeResId());
        float[][] orientation = HandednessSettings.orientationMatrix;
        // Sets a marker value so the test can see whether the next preference change rewrites this
        // entry.
        orientation[0][0] = -1f;
        ((CheckBoxPreference) settings.findPreference("pref_right_handed")).setChecked(true);
        assertEquals(1f, orientation[0][0], 0f);
        orientation[0][0] = -1f;
        ((CheckBoxPreference) settings.findPreference("pref_expert_mode")).setChecked(true);
        // Checking expert mode must leave the marker in place.
        assertEquals(-1f, orientation[0][0], 0f);
        ((CheckBoxPreference) settings.findPreference("pref_right_handed")).setChecked(false);
        // Unchecking right-handed leaves -1 here, which matches the left-handed value.
        assertEquals(-1f, orientation[0][0], 0f);
    }

    @Test
    public void theSettingsScreenIsRestoredAfterARecreation() {
        ActivityController<UserPreferenceActivity> controller = Robolectric.buildActivity(UserPreferenceActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // "SettingsFragment{hash} (who id=...)": who stays with a restored fragment
        String before = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content).toString();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        String after = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content).toString();
        // The hash before " (" differs between fragment instances, so only the bracketed part,
        // which keeps the who id, is compared.
        assertEquals(before.substring(before.indexOf(" (")), after.substring(after.indexOf(" (")));
    }

    @Test
    public void configurationAndExpertModeApplyOnTheNextResume() throws Exception {
        FinderFragment fragment = Gallery.browse(Intent.ACTION_MAIN, 3);
        // 2.5 is the fling decay rate with expert mode off.
        assertEquals(2.5f, fragment.flingAnimator.decayRate, 0f);
        Gallery.preference("pref_display_configuration", "Stroke");
        Gallery.preference("pref_expert_mode", true);
        // Preferences are read on resume, so the pause/resume pair applies both values.
        Gallery.controller.pause().resume();
        // The loaded fragment is fetched again instead of reusing the old reference.
        fragment = Gallery.loaded();
        assertTrue(fragment.activeController instanceof StrokeController);
        assertSame(fragment.strokeController, fragment.activeController);
        // Expert mode doubles the decay rate from 2.5 to 5.
        assertEquals(5f, fragment.flingAnimator.decayRate, 0f);
        Gallery.preference("pref_expert_mode", false);
        Gallery.controller.pause().resume();
        assertEquals(2.5f, Gallery.loaded().flingAnimator.decayRate, 0f);
    }

    @Test
    public void theCameraTileStartsTheCamera() throws Exception {
        FinderFragment fragment = Gallery.browse(Intent.ACTION_MAIN, 3);
        // With 3 photos the items are the settings tile at 0, photos at 1 to 3 and the camera tile
        // at 4.
        fragment.indexTracker.selectIndex(Gallery.slotOf(fragment, 4));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(Gallery.controller.get()).getNextStartedActivity().getAction());
    }

    /**
     * Shared by the pick-style modes: starting with the given action and selecting a photo must
     * finish the activity with RESULT_OK and the photo's media URI.
     */
    private static Intent pick(String action, int photo) throws Exception {
        FinderFragment fragment = Gallery.browse(action, 3);
        fragment.indexTracker.selectIndex(Gallery.slotOf(fragment, photo));
        Activity activity = Gallery.controller.get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("design.swirl.SELECTED_URI", result.getAction());
        // The URI ends in the photo's number, which here equals its position in the list.
        assertEquals(Uri.parse("content://media/external/images/media/" + photo), result.getData());
        return result;
    }

    @Test
    public void pickingReturnsThePhotosUri() throws Exception {
        pick(Intent.ACTION_GET_CONTENT, 2);
    }

    @Test
    public void setWallpaperModeAlsoSetsThePhoto() throws Exception {
        // The set-wallpaper path needs this permission granted before the pick, or no wallpaper is
        // set.
        Gallery.grant("android.permission.SET_WALLPAPER");
        pick(Intent.ACTION_SET_WALLPAPER, 3);
        // The wallpaper is written on a background executor; draining it ensures the write is done
        // before the pixel is read.
        Gallery.drain(WallpaperExecutors.background);
        assertEquals(Gallery.color(3), WallpaperManagerStandIn.wallpaper.getPixel(0, 0));
    }
}
