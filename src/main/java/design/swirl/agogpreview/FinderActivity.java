/*
 * Hosts a browsing fragment and a swipe viewer, and carries out the viewer's delete and
 * set-wallpaper requests. Each action that needs a permission first checks it. If the permission
 * is missing, the action's arguments go into pending fields and a request is sent under its own
 * code: 320 for reading images, 321 for deleting, 440 for setting a wallpaper.
 * onRequestPermissionsResult routes on that code and reads the pending fields back to finish the
 * action. On API 29 and above, a recoverable delete failure goes through intentSenderLauncher
 * instead, with the URI kept in pendingUri. onCreate also publishes the screen size and
 * preferences into static settings classes.
 */
package design.swirl.agogpreview;

import android.app.RecoverableSecurityException;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import gallery.ImageItem;
import media.WallpaperExecutors;
import media.WallpaperSetTask;

import results.ActivityResultHandler;

import app.settings.CurveProfile;
import app.settings.HandednessSettings;
import app.settings.InterpolationCurveSet;

import gallery.viewer.DeleteImageDialog;
import gallery.viewer.SetWallpaperDialog;
import gallery.viewer.SwiperFragment;

public class FinderActivity extends AppCompatActivity implements FinderFragment.Replacer, DeleteImageDialog.DeleteCallback, SetWallpaperDialog.WallpaperCallback {
    public static final String IMAGE_READ_PERMISSION;
    public boolean isSetWallpaperAction;
    public boolean isViewAction;
    public int pendingHeight;
    public ImageItem pendingWallpaper;
    public int pendingWidth;
    public Uri pendingUri;

    public final ActivityResultLauncher<IntentSenderRequest> intentSenderLauncher;

    static {
        // Android 13 (API 33) split media access into separate permissions, so newer devices ask
        // for READ_MEDIA_IMAGES and older ones for READ_EXTERNAL_STORAGE.
        IMAGE_READ_PERMISSION = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE";
        System.loadLibrary("RGCore");
    }

    /**
     * AndroidX requires registerForActivityResult to be called before the activity reaches the
     * started state, so the launcher is created in the constructor rather than when a delete needs
     * it.
     */
    public FinderActivity() {
        ActivityResultContracts.StartIntentSenderForResult intentSenderContract = new ActivityResultContracts.StartIntentSenderForResult();
        ActivityResultHandler resultHandler = new ActivityResultHandler(this);
        // Registered while the activity is being constructed.
        this.intentSenderLauncher = registerForActivityResult(intentSenderContract, resultHandler);
    }

    @Override // design.swirl.agogpreview.FinderFragment.Replacer
    public final void replaceFragment(Bundle bundle) throws IllegalAccessException, InstantiationException {
        // Sets the window background to black behind the full-screen viewer.
        getWindow().setBackgroundDrawableResource(R.color.black);
        FragmentManager fragmentManager = getSupportFragmentManager();
        String name = SwiperFragment.class.getName();
        Fragment swiperFragment = fragmentManager.findFragmentByTag(name);
        // A swiper that exists but is no longer added: pop the back stack to its entry first.
        boolean isDetached = swiperFragment != null && !swiperFragment.isAdded();
        if (isDetached) {
            // Flag 0 pops every entry above the named one and leaves that entry itself on the
            // stack.
            fragmentManager.popBackStack(name, 0);
        }
        Fragment fragmentNew = SwiperFragment.class.newInstance();
        fragmentNew.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragmentNew, name);
        // The back stack entry uses the same name as the fragment tag. That lets the lookup and
        // popBackStack above find this viewer, and lets Back return to the browsing fragment.
        transaction.addToBackStack(name);
        transaction.commit();
    }

    @Override // gallery.viewer.SetWallpaperDialog.WallpaperCallback
    public final void onSetWallpaper(ImageItem imageItem, int width, int height) {
        // When the permission is not granted, the arguments are kept so the result for
        // request 440 can apply them.
        boolean canSetWallpaper = ContextCompat.checkSelfPermission(this, "android.permission.SET_WALLPAPER") == PackageManager.PERMISSION_GRANTED;
        if (canSetWallpaper) {
            applyWallpaper(imageItem, width, height);
            return;
        }
        this.pendingWallpaper = imageItem;
        this.pendingWidth = width;
        this.pendingHeight = height;
        // Request code 440 routes the result to the wallpaper branch of
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.SET_WALLPAPER"}, 440);
    }

    @Override // gallery.viewer.DeleteImageDialog.DeleteCallback
    public final void onDelete(ImageItem imageItem) {
        // Builds the item's MediaStore URI by appending the numeric id; for example, id 42 gives
        // EXTERNAL_CONTENT_URI followed by /42.
        Uri contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(imageItem.id));
        // From API 29, deleting media the app does not own throws RecoverableSecurityException.
        // Its action intent asks the user to consent, and pendingUri keeps the target for when the
        // result returns. Any other SecurityException is rethrown unchecked.
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                deleteImage(contentUri);
                return;
            } catch (SecurityException e) {
                boolean isRecoverable = e instanceof RecoverableSecurityException;
                if (isRecoverable) {
                    RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) e;
                    pendingUri = contentUri;
                    IntentSender intentSender = recoverableSecurityException.getUserAction().getActionIntent().getIntentSender();
                    IntentSenderRequest request = new IntentSenderRequest.Builder(intentSender).build();
                    this.intentSenderLauncher.launch(request);
                    return;
                }
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        // Before API 29, deletion depends on the WRITE_EXTERNAL_STORAGE runtime permission. Code
        // 321 sends the result to the delete branch, which reads pendingUri.
        boolean canWrite = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        if (canWrite) {
            deleteImage(contentUri);
        } else {
            pendingUri = contentUri;
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 321);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.main_container);
        // Passing false applies the XML defaults only if they have not been applied before, so the
        // user's saved values are kept.
        PreferenceManager.setDefaultValues(this, R.xml.user_preferences, false);
        // These static fields are set before any fragment is added, so that fragments which read
        // them see the current screen size.
        HandednessSettings.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        HandednessSettings.displayConfigurations = getResources().getStringArray(R.array.pref_display_configuration_style);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        HandednessSettings.maxViewWidth = width;
        int height = displayMetrics.heightPixels;
        HandednessSettings.maxViewHeight = height;
        InterpolationCurveSet.setViewWidth(width);
        InterpolationCurveSet.setViewHeight(displayMetrics.heightPixels);
        CurveProfile.setViewWidth(displayMetrics.widthPixels);
        CurveProfile.setViewHeight(displayMetrics.heightPixels);
        String action = getIntent().getAction();
        // Any action other than MAIN counts as a view action, including SET_WALLPAPER and an
        // intent with no action at all.
        this.isViewAction = !"android.intent.action.MAIN".equals(action);
        this.isSetWallpaperAction = "android.intent.action.SET_WALLPAPER".equals(action);
        // On recreation, the fragment manager restores the existing fragments, so the finder
        // fragment is added only on the first create to avoid a duplicate.
        boolean isFirstCreate = bundle == null;
        boolean canRead = ContextCompat.checkSelfPermission(this, IMAGE_READ_PERMISSION) == PackageManager.PERMISSION_GRANTED;
        if (canRead) {
            if (isFirstCreate) {
                showFinderFragment();
            }
        } else {
            // If the request is granted, the finder fragment is shown from the permission result
            // instead.
            ActivityCompat.requestPermissions(this, new String[]{IMAGE_READ_PERMISSION}, 320);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = false;
        if (requestCode != 320) {
            if (requestCode != 321) {
                if (requestCode == 440) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        granted = true;
                    }
                    if (granted) {
                        applyWallpaper(this.pendingWallpaper, this.pendingWidth, this.pendingHeight);
                        return;
                    }
                    showToast(R.string.need_for_wallpaper_permission);
                    return;
                }
                return;
            }
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
            if (granted) {
                deleteImage(this.pendingUri);
                return;
            } else {
                showToast(R.string.need_for_photo_write_permission);
                return;
            }
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            granted = true;
        }
        if (granted) {
            showFinderFragment();
        } else {
            showToast(R.string.need_for_photo_read_permission);
            finish();
        }
    }

    /**
     * The wallpaper task runs on the WallpaperExecutors.background executor and only for items
     * whose status is 0. The set_result toast is shown for every status.
     */
    public final void applyWallpaper(ImageItem image, int width, int height) {
        Context context = getApplicationContext();
        if (image.status == 0) {
            WallpaperSetTask wallpaperSetter = new WallpaperSetTask(context, image.id, image.orientation, width, height);
            WallpaperExecutors.background.execute(wallpaperSetter);
        }
        Toast.makeText(this, R.string.set_result, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses add without a back stack entry, so this fragment is the base that the viewer's back
     * stack entries return to.
     */
    public final void showFinderFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = new FinderFragment();
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * After a successful delete, popping the back stack closes the viewer that showed the removed
     * image. pendingUri supplies the target when the delete runs from a permission result.
     */
    public final void deleteImage(Uri imageUri) {
        getContentResolver().delete(imageUri, null, null);
        Toast.makeText(this, R.string.delete_result, Toast.LENGTH_SHORT).show();
        getSupportFragmentManager().popBackStack();
    }

    public final void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
