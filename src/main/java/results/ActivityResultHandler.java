package results;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import design.swirl.agogpreview.FinderActivity;

/**
 * The user's answer to a delete that needed consent: on RESULT_OK the pending image is deleted.
 */
public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {
    private final FinderActivity activity;

    public ActivityResultHandler(FinderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            activity.deleteImage(activity.pendingUri);
        }
    }
}
