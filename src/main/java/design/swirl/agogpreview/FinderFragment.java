/*
 * Hosts a photo browser: it queries the device image store through a loader, hands the cursor to
 * the shared ViewRefresher singleton, and drives a detail strip and an overview through one of two
 * controllers chosen by the current curve profile. onCreate reads mode flags from the host
 * activity, gives the refresher a content resolver and icon bitmaps, and requires the host to
 * implement Replacer. onResume swaps in the active controller, links the controller, fling
 * animator, index tracker and frame choreographer to each other and to the views, then starts the
 * loader. onLoadFinished sets the item count and focal index and runs layoutTask, which places the
 * stroke anchor and calls updateDisplay to build a JSON layout description and configure the
 * views. onPause undoes part of that wiring and saves the focal index, and the end of a selection
 * animation asks the host to replace the fragment.
 */
package design.swirl.agogpreview;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bezier.ControlCurve;

import app.settings.CurveProfile;
import app.settings.HandednessSettings;
import app.settings.InterpolationCurveSet;

import design.swirl.agogpreview.interaction.collective.DetailView;
import design.swirl.agogpreview.interaction.collective.FixedAffordances;
import design.swirl.agogpreview.interaction.collective.FlingAnimator;
import design.swirl.agogpreview.interaction.collective.FrameChoreographer;
import design.swirl.agogpreview.interaction.collective.IndexTracker;
import design.swirl.agogpreview.interaction.collective.OverView;
import design.swirl.agogpreview.interaction.collective.StrokeController;
import design.swirl.agogpreview.interaction.collective.ZonedController;
import design.swirl.agogpreview.settings.UserPreferenceActivity;
import design.swirl.agogpreview.utils.BezierCurveView;

import gallery.BitmapUtils;
import gallery.ImageItem;
import gallery.ImageProjection;
import gallery.ViewRefresher;

import ui.LayoutReadyListener;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as the index tracker's listener (registered in onResume) and as the callback target for the
 * gallery cursor loader.
 */
public class FinderFragment extends Fragment implements IndexTracker.IndexListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Passed to initLoader, so a resumed fragment reattaches to the loader it already has under
     * this id.
     */
    private static final int GALLERY_LOADER_ID = 29;
    /**
     * Both mode flags are copied once from the host activity in onCreate.
     */
    public boolean isPickMode;
    public boolean isSetWallpaperMode;
    /**
     * The view fields are assigned in onCreateView, so they are null before it runs.
     */
    public FixedAffordances fixedAffordances;
    public DetailView detailView;
    public OverView overView;
    public ZonedController zonedController;
    public StrokeController strokeController;
    /**
     * Starts as zonedController and is swapped in each onResume; because strokeController can be
     * assigned here, StrokeController is a ZonedController.
     */
    public ZonedController activeController;
    public LinearLayout loadingView;
    /**
     * Completion hook for the selection animation; only the end callback does work.
     */
    public final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The refresher is a process-wide singleton shared with the rest of the gallery code.
            ViewRefresher viewRefresher = ViewRefresher.Holder.instance;
            // The index handed to the replacement is relative to the refresher's start offset. For
            // example, position 40 with startOffset 12 passes 28.
            int selectedIndex = position - viewRefresher.startOffset;

            // The host receives the relative index under the key "selectedIndex".
            Bundle data = new Bundle();
            data.putInt("selectedIndex", selectedIndex);

            // Replace fragment
            try {
                // Either reflection exception is printed and swallowed, and the selection is still
                // cleared below.
                replacer.replaceFragment(data);
            } catch (java.lang.InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }

            // A final local is captured by the Runnable; a null handler means the view is
            // detached, and then the selection is left as it is.
            final DetailView detailView = FinderFragment.this.detailView;
            if (detailView.getHandler() != null) {
                // Clearing waits 20 ms instead of happening inside the end callback.
                detailView.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        detailView.clearSelection();
                    }
                }, 20);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    /**
     * These three helpers live as long as the fragment and are re-linked on every resume.
     */
    public final FrameChoreographer frameChoreographer = new FrameChoreographer();
    public final IndexTracker indexTracker = new IndexTracker();

    /**
     * Absolute item index that the animation listener converts before handing it to the host.
     */
    public int position;
    public final FlingAnimator flingAnimator = new FlingAnimator();
    /**
     * Runs after a global layout pass (through LayoutReadyListener) and at the end of
     * onLoadFinished; it always sizes the stroke controller, even while the zoned one is active.
     */
    public final Runnable layoutTask = new Runnable() {
        @Override
        public void run() {
            // Update layout.
            StrokeController strokeController = FinderFragment.this.strokeController;
            // Right-handed use sets mirrored and picks anchorPoints[0], otherwise anchorPoints[1];
            // the anchor fractions are scaled to pixels by the controller's size.
            strokeController.mirrored = HandednessSettings.isRightHanded();
            int anchorIndex = strokeController.mirrored ? 0 : 1;
            strokeController.anchorOffset.set(strokeController.width * StrokeController.anchorPoints[anchorIndex].x, strokeController.height * StrokeController.anchorPoints[anchorIndex].y);
            // The touch box is 54 by 110 dp around the anchor, halved to get half-extents; at
            // density 3 that is 81 by 165 px, so an anchor at (800, 1500) gives bounds (719, 1335,
            // 881, 1665).
            float width = strokeController.density * 54;
            float height = strokeController.density * 110;
            width /= 2;
            height /= 2;
            strokeController.touchBounds.set(strokeController.anchorOffset.x - width, strokeController.anchorOffset.y - height, strokeController.anchorOffset.x + width, strokeController.anchorOffset.y + height);
            // One unit is half the width, so the threshold is the half-width of the touch box in
            // units; width 1080 gives 81 / 540 = 0.15, negated to -0.15 when mirrored.
            strokeController.unitSize = strokeController.width / 2;
            strokeController.dragThreshold = (strokeController.mirrored ? -width : width) / strokeController.unitSize;
            // Sizes are set above first because updateDisplay reads controller dimensions.
            updateDisplay();
        }
    };
    public Replacer replacer;

    // Lifecycle
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so only the activity and the singleton are touched here, never
        // views.
        super.onCreate(savedInstanceState);

        // Enable the options menu, refreshing it when the fragment is added and shown
        setHasOptionsMenu(true);

        // requireActivity throws if the fragment is detached, and the cast fails unless the host
        // is a FinderActivity.
        Context context = requireActivity();
        FinderActivity activity = (FinderActivity) context;
        // Pick mode follows the activity's isViewAction flag, and wallpaper mode follows its
        // isSetWallpaperAction flag.
        isPickMode = activity.isViewAction;
        isSetWallpaperMode = activity.isSetWallpaperAction;

        /* Setup ViewRefresher */
        ViewRefresher viewRefresher = ViewRefresher.Holder.instance;
        // The application context keeps the long-lived singleton from holding on to the activity.
        Context applicationContext = context.getApplicationContext();
        viewRefresher.contentResolver = applicationContext.getContentResolver();

        // Load vector drawables
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable;
            drawable = AppCompatResources.getDrawable(applicationContext, R.drawable.ic_photo_24dp);
            if (drawable != null) {
                viewRefresher.photoIcon = BitmapUtils.toBitmap(drawable);
            }
            drawable = AppCompatResources.getDrawable(applicationContext, R.drawable.ic_settings_24dp);
            if (drawable != null) {
                viewRefresher.settingsIcon = BitmapUtils.toBitmap(drawable);
            }
            drawable = AppCompatResources.getDrawable(applicationContext, R.drawable.ic_photo_camera_24dp);
            if (drawable != null) {
                viewRefresher.cameraIcon = BitmapUtils.toBitmap(drawable);
            }
        } else {
            // Older platforms decode the same resource ids directly with BitmapFactory.
            final Resources resources = applicationContext.getResources();
            viewRefresher.photoIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_photo_24dp);
            viewRefresher.settingsIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_settings_24dp);
            viewRefresher.cameraIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_photo_camera_24dp);
        }
        // Missing icons are only logged; setup continues.
        if (viewRefresher.photoIcon == null || viewRefresher.settingsIcon == null || viewRefresher.cameraIcon == null) {
            Log.e("FinderFragment", "Icon bitmap(s) null!");
        }

        // Stored for the animation listener, and a host without Replacer fails here with a message
        // naming it.
        try {
            replacer = (Replacer) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement interface Replacer");
        }
    }

    @Override
    public final void openSettings() {
        // Opens the preference screen as a separate activity.
        startActivity(new Intent(this.getActivity(), UserPreferenceActivity.class));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        View finder = inflater.inflate(R.layout.finder, container, false);
        /* Setup views */
        fixedAffordances = finder.findViewById(R.id.FixedAffordances);
        loadingView = finder.findViewById(R.id.Loading);
        detailView = finder.findViewById(R.id.DetailView);
        overView = finder.findViewById(R.id.OverView);
        BezierCurveView bezierView = finder.findViewById(R.id.BezierCurveView);
        zonedController = finder.findViewById(R.id.ZonedController);
        // Inflated with the finder as layout-params parent but not added to it; it only enters the
        // tree when onResume picks it.
        strokeController = (StrokeController) inflater.inflate(R.layout.stroke_controller, (ViewGroup) finder, false);
        // The zoned controller is the one in the inflated layout, and onResume needs a controller
        // with a parent to swap.
        activeController = zonedController;

        return finder;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Portrait is locked again on every resume.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Update
        fixedAffordances.rebuild();

        // The display configuration selects which curve profile drives this resume.
        HandednessSettings handednessSettings = HandednessSettings.InstanceHolder.instance;
        int configuration = HandednessSettings.getDisplayConfiguration();
        final CurveProfile curveProfile = CurveProfile.getInstance(configuration);

        // GONE also removes the overview from layout, not just from drawing.
        if (curveProfile.showOverView) {
            overView.setVisibility(View.VISIBLE);
        } else {
            overView.setVisibility(View.GONE);
        }

        // Profile index 0 selects the zoned controller; any other index selects the stroke
        // controller.
        int type = curveProfile.index;
        boolean useZoned = type == 0;

        // The current controller must be attached, since its parent and slot index are used for
        // the swap.
        ViewGroup parent = (ViewGroup) activeController.getParent();

        // Remove the prior activeView
        int index = parent.indexOfChild(activeController);
        // The new controller is inserted at the old index, so its position among the siblings
        // stays the same, even when the same controller is removed and re-added.
        parent.removeView(activeController);

        // Set the new activeView to either stroke or zoned controller
        activeController = useZoned ? zonedController : strokeController;
        parent.addView(activeController, index);
        // Both views stay disabled until onLoadFinished enables them after the cursor arrives.
        detailView.setEnabled(false);
        activeController.setEnabled(false);

        ViewRefresher viewRefresher = ViewRefresher.Holder.instance;
        // These links are restored on every resume, partly because onPause clears the fling target
        // and the refresher's detail view.
        activeController.setQueueTriggerListener(viewRefresher);
        activeController.setDetailView(detailView);
        activeController.setOverView(overView);
        activeController.setFlingAnimator(flingAnimator);
        activeController.setIndexTracker(indexTracker);
        activeController.setFrameChoreographer(frameChoreographer);
        indexTracker.listener = this;
        indexTracker.detailView = detailView;
        indexTracker.overView = overView;
        // The choreographer's manager reports layout, scroll and selection back to the
        // choreographer, which passes zoom and index changes on to the tracker.
        frameChoreographer.renderListener = detailView;
        frameChoreographer.pointerListener = detailView;
        frameChoreographer.manager.layoutListener = frameChoreographer;
        frameChoreographer.zoomListener = indexTracker;
        frameChoreographer.manager.scrollTarget = frameChoreographer;
        frameChoreographer.indexListener = indexTracker;
        frameChoreographer.manager.selectionListener = frameChoreographer;
        // Set to the controller just chosen; onPause clears it.
        flingAnimator.target = activeController;

        // Set Expert mode speed
        if (HandednessSettings.getPreferenceBoolean("pref_expert_mode")) {
            flingAnimator.decayRate = 5f;
        } else {
            flingAnimator.decayRate = 2.5f;
        }

        // Restores the detail view that onPause removed from the refresher.
        viewRefresher.detailView = detailView;
        viewRefresher.indexTracker = indexTracker;

        // updateDisplay reads the item count and step through this reference.
        handednessSettings.interactionModel = indexTracker;

        // Shown until onLoadFinished hides it.
        loadingView.setVisibility(View.VISIBLE);

        // Start or reattach the gallery loader, observed with this fragment's lifecycle
        // An entry already registered under GALLERY_LOADER_ID is reused, so the query is not
        // rebuilt. Only a new observer is attached to it.
        LoaderManager.getInstance(this).initLoader(GALLERY_LOADER_ID, null, this);

        // The listener is registered on the root view's tree observer together with layoutTask.
        final View root = detailView.getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(root, layoutTask));

        // Removes the window background drawable so it is not drawn beneath the fragment's views.
        requireActivity().getWindow().setBackgroundDrawable(null);
    }

    /**
     * Returns without doing anything while any of the four view sizes is zero or there are no
     * items, so an early call from either layoutTask path does nothing and a later one does the
     * work.
     */
    public final void updateDisplay() {
        if (activeController.getWidth() != 0 && activeController.getHeight() != 0 && detailView.getWidth() != 0 && detailView.getHeight() != 0) {
            if (indexTracker.count == 0) {
                return;
            }

            // Configure the detail view for the current frame count
            int frameCount = indexTracker.step;
            HandednessSettings handednessSettings = HandednessSettings.InstanceHolder.instance;
            CurveProfile curveProfile = CurveProfile.getInstance(HandednessSettings.getDisplayConfiguration());
            int focusX;
            // Left-handed use mirrors the focus: fraction 0.3 on a 1080 px view gives x 324 when
            // right-handed and 756 when left-handed.
            if (HandednessSettings.isRightHanded()) {
                focusX = (int) (detailView.viewWidth * curveProfile.focusXFraction);
            } else {
                focusX = (int) ((1.0F - curveProfile.focusXFraction) * detailView.viewWidth);
            }
            detailView.labelX = focusX;
            detailView.labelY = (int) (detailView.viewHeight * curveProfile.focusYFraction);
            detailView.textSizeDp = curveProfile.textSize;
            // focusPaint and labelPaint are static, so every DetailView shares these settings.
            Paint strokePaint = DetailView.focusPaint;
            strokePaint.setStrokeWidth(curveProfile.strokeWidthFactor * detailView.viewWidth);
            // Converts dp to pixels and truncates; 18 dp at density 3 gives 54 px.
            int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, detailView.textSizeDp, detailView.getResources().getDisplayMetrics());
            DetailView.labelPaint.setTextSize(textSize);
            detailView.visibleCount = frameCount;
            detailView.lefts = new int[frameCount];
            detailView.tops = new int[frameCount];
            detailView.rights = new int[frameCount];
            detailView.bottoms = new int[frameCount];
            detailView.slotIndices = new int[frameCount];
            detailView.slotItems = new ImageItem[frameCount];
            detailView.drawOrder = new int[frameCount];

            // Configure the active controller and its interaction manager
            ZonedController controller = activeController;
            // This is the active controller, which may be the stroke controller.
            controller.mirrored = HandednessSettings.isRightHanded();
            controller.useFocusTint = true;
            // Control bounds come from InterpolationCurveSet and display bounds from CurveProfile;
            // all four are static fields.
            int viewWidth = InterpolationCurveSet.viewWidth;
            int viewHeight = InterpolationCurveSet.viewHeight;
            int displayWidth = CurveProfile.viewWidth;
            int displayHeight = CurveProfile.viewHeight;
            IndexTracker interactionModel = handednessSettings.interactionModel;
            int itemCount = interactionModel.count;
            int frames = interactionModel.step;
            // Zero counts are only logged and the layout is built anyway.
            if (itemCount == 0 || frames == 0) {
                Log.e("FinderFragment", "May not be 0: Items: " + itemCount + " Frames: " + frames);
            }
            // Scaled control points are used unless their first point is null, in which case the
            // unscaled set is used.
            InterpolationCurveSet curveSet = InterpolationCurveSet.getInstance();
            PointF[][] controlCurves = curveSet.scaledControlPoints;
            if (controlCurves[0][0] == null) {
                controlCurves = curveSet.controlPoints;
            }
            CurveProfile profile = CurveProfile.getInstance(HandednessSettings.getDisplayConfiguration());
            PointF[][] displayCurves = profile.scaledControlPoints;
            if (displayCurves[0][0] == null) {
                displayCurves = profile.controlPoints;
            }
            float[][] matrix = HandednessSettings.orientationMatrix;
            PointF displacement = HandednessSettings.origin;
            // Wing frames: fewer than 23 items gives 0; 23 to 42 gives (n − 21) / 2, e.g. 30 gives
            // 4 and 42 gives 10; 43 or more gives 11.
            int wingFrames;
            if (itemCount < 23) {
                wingFrames = 0;
            } else if (itemCount < 43) {
                wingFrames = (itemCount - 21) / 2;
            } else {
                wingFrames = 11;
            }
            // Builds the layout as JSON text: control bounds, one display configuration tagged 0
            // holding `frames` objects, the orientation matrix and origin, one control segment and
            // two display segments, size factors, wing frames, the reframing and rescaling
            // techniques, and animation settings.
            controller.layoutJson = new StringBuilder("{    \"controlBounds\": {        \"origin\": {            \"x\": 0,            \"y\": 0        },        \"size\": {            \"width\": ")
                    .append(viewWidth).append(",            \"height\": ").append(viewHeight)
                    .append("        }    },    \"globalSettings\": {        \"minimumSelectionLingerTime\":250,        \"selectionExpiryTime\":125,        \"shouldReturnLayoutSortedByDrawOrder\": true    },    \"displayConfigurations\": [        {            \"tag\": 0,            \"displayBounds\": {                \"origin\": {                    \"x\": 0,                    \"y\": 0                },                \"size\": {                    \"width\": ")
                    .append(displayWidth).append(",                    \"height\": ").append(displayHeight)
                    .append("                }            },            \"numberOfObjects\": ").append(frames)
                    .append(",            \"geometry\": \"curved\",            \"configurationSettings\": {                \"linearTransformation\": {                    \"transformationMatrix\": {                        \"a11\": ")
                    .append(matrix[0][0]).append(",                        \"a12\": ")
                    .append(matrix[0][1]).append(",                        \"a21\": ").append(matrix[1][0])
                    .append(",                        \"a22\": ").append(matrix[1][1])
                    .append("                    },                    \"displacementVector\": {                        \"x\": ")
                    .append(displacement.x).append(",                        \"y\": ").append(displacement.y)
                    .append("                    }                },                \"outOfRangePointerPosition\": {                    \"x\": 0.1,                    \"y\": -0.88                },                \"primaryControlCurve\": {                    \"cubicBezierCurves\": [                        {                            \"startPoint\": {                                \"x\":")
                    .append(controlCurves[0][0].x).append(",                                \"y\":").append(controlCurves[0][0].y)
                    .append("                            },                            \"controlPoint1\": {                                \"x\":")
                    .append(controlCurves[0][1].x).append(",                                \"y\":").append(controlCurves[0][1].y)
                    .append("                            },                            \"controlPoint2\": {                                \"x\":")
                    .append(controlCurves[0][2].x).append(",                                \"y\":").append(controlCurves[0][2].y)
                    .append("                            },                            \"endPoint\": {                                \"x\":")
                    .append(controlCurves[0][3].x).append(",                                \"y\":").append(controlCurves[0][3].y)
                    .append("                            }                        }                    ]                },                \"primaryDisplayCurve\": {                    \"cubicBezierCurves\": [                        {                            \"startPoint\": {                                \"x\":")
                    .append(displayCurves[0][0].x).append(",                                \"y\":").append(displayCurves[0][0].y)
                    .append("                            },                            \"controlPoint1\": {                                \"x\":")
                    .append(displayCurves[0][1].x).append(",                                \"y\":").append(displayCurves[0][1].y)
                    .append("                            },                            \"controlPoint2\": {                                \"x\":")
                    .append(displayCurves[0][2].x).append(",                                \"y\":").append(displayCurves[0][2].y)
                    .append("                            },                            \"endPoint\": {                                \"x\":")
                    .append(displayCurves[0][3].x).append(",                                \"y\":").append(displayCurves[0][3].y)
                    .append("                            }                        }")
                    .append("                        ,                        {                            \"startPoint\": {                                \"x\":"
                            + displayCurves[1][0].x + ",                                \"y\":" + displayCurves[1][0].y
                            + "                            },                            \"controlPoint1\": {                                \"x\":"
                            + displayCurves[1][1].x + ",                                \"y\":" + displayCurves[1][1].y
                            + "                            },                            \"controlPoint2\": {                                \"x\":"
                            + displayCurves[1][2].x + ",                                \"y\":" + displayCurves[1][2].y
                            + "                            },                            \"endPoint\": {                                \"x\":"
                            + displayCurves[1][3].x + ",                                \"y\":" + displayCurves[1][3].y
                            + "                            }                        }")
                    .append("                    ]                },                \"shouldStartAtOutOfRangePointerPosition\":false,                \"liveZoneOffset\":0.3,                \"cancelRadius\":0.8,                \"cancelCenter\": {                   \"x\":0.9,                   \"y\":-1.78               }            },            \"preProcessingSettings\": {                \"initialObjectSizeFactor\":")
                    .append(profile.initialObjectSizeFactor).append(",                \"interactionObjectSizeFactor\":").append(profile.interactionObjectSizeFactor)
                    .append(",                \"controlFraction\":0.99,                \"primaryControlCurveParameterisationType\": \"")
                    .append(InterpolationCurveSet.parameterizationNames[2]).append("\",                \"numberOfWingFrames\":")
                    .append(wingFrames)
                    .append("            },            \"postProcessingSettings\": {},            \"techniques\": [                {                    \"techniqueName\": \"visualReframing\",                    \"techniqueSettings\": {                        \"isEnabled\":")
                    .append(profile.visualReframingEnabled ? "true" : "false")
                    .append(",                        \"sarkarBrownFunctionParameterD\":").append(profile.sarkarBrownParameterD)
                    .append(",                        \"shouldPerformFocalDip\":").append(profile.shouldPerformFocalDip)
                    .append(",                        \"focalDipRadiusNumerator\":").append(profile.focalDipRadiusNumerator)
                    .append(",                        \"focalDipFactor\":").append(profile.focalDipFactor)
                    .append("                    }                },                {                    \"techniqueName\": \"visualRescaling\",                    \"techniqueSettings\": {                        \"isEnabled\":")
                    .append(!profile.visualRescalingEnabled ? "false" : "true").append(",                        \"magnificationFactor\":")
                    .append(profile.magnificationFactor).append(",                        \"magnificationPower\":").append(profile.magnificationPower)
                    .append(",                        \"upperLimit\":").append(profile.maximumScale)
                    .append(",                        \"lowerLimit\":").append(profile.minimumScale)
                    .append(",                        \"scalingMethod\":\"").append(profile.scalingMethod)
                    .append("\"                    }                }            ],            \"animationSettings\": {                \"animationTriggerDistance\":0.2,                \"selectionAnimationDuration\":100            }        }    ]}")
                    .toString();
            // Each call multiplies the scale by 0.99, so the effect compounds; two calls leave
            // 0.9801 of the starting value.
            controller.viewport.scale *= 0.99F;
            // Same point-set choice as above, with only the first segment passed to ControlCurve.
            InterpolationCurveSet curve = InterpolationCurveSet.getInstance();
            PointF[][] curves = curve.scaledControlPoints;
            if (curves[0][0] == null) {
                curves = curve.controlPoints;
            }
            controller.curve = new ControlCurve(curves[0], 5);
            CurveProfile currentProfile = CurveProfile.getInstance(HandednessSettings.getDisplayConfiguration());
            // An inverted profile flips the sign of drag movement.
            controller.dragScale = currentProfile.inverted ? -1.0F : 1.0F;
            // Start and end are the static ratios times the profile value; ratios 0.5 and 1.5 with
            // factor 2 give 1 and 3.
            float[] magnificationRatios = CurveProfile.magnificationRatios;
            float magnificationFactor = currentProfile.magnificationFactor;
            controller.magnification = magnificationFactor;
            controller.magnificationStart = magnificationRatios[0] * magnificationFactor;
            controller.magnificationEnd = magnificationRatios[1] * magnificationFactor;
            float[] reframingRatios = CurveProfile.reframingRatios;
            // Reframing limits follow the same ratio scheme as magnification.
            float reframingParameter = currentProfile.sarkarBrownParameterD;
            controller.reframing = reframingParameter;
            controller.reframingStart = reframingRatios[0] * reframingParameter;
            controller.reframingEnd = reframingRatios[1] * reframingParameter;
            controller.alphaRange = 204;
            controller.edgeAlpha = 144;
            // The alpha is controlAlpha times 204, shifted into the top byte with zero RGB, so it
            // is black; 0.5 gives 102, that is 0x66000000.
            controller.focusTint = (int) (currentProfile.controlAlpha * 204.0F) << 24;
            // The manager is cleared, loaded from the JSON, then updated, in that order, so old
            // layout state does not carry over.
            controller.choreographer.manager.clean();
            String configJson = controller.layoutJson;
            controller.choreographer.manager.initLayoutFromJson(configJson);
            Point point = new Point();
            // The curve midpoint becomes the anchor, and the manager's first layout is placed
            // there.
            controller.curvePointAt(0.5F, point);
            PointF pointerPosition = controller.anchor;
            pointerPosition.x = point.x;
            pointerPosition.y = point.y;
            controller.choreographer.manager.updateLayout(pointerPosition.x, pointerPosition.y);
            // The handle size is 3% of the width. For example, 1080 px gives 32.
            controller.handleSize = (int) (controller.width * 0.03F);
            // Start and end lie 8% of the parameter range beyond the curve's ends.
            controller.curvePointAt(-0.08F, controller.startPoint);
            controller.curvePointAt(1.08F, controller.endPoint);
            // The same tint goes to the label and the overview.
            controller.detailView.setLabelColor(controller.focusTint);
            controller.overView.setTint(controller.focusTint);
            controller.focusTintApplied = true;

            // Refresh the visible range around the focal index
            DetailView trackedDetailView = indexTracker.detailView;
            if (trackedDetailView != null) {
                AtomicInteger focalIndex = indexTracker.current;
                trackedDetailView.fillSlots(focalIndex.get() - indexTracker.radius, focalIndex.get() + indexTracker.radius + 1);
            }
        }
    }

    /**
     * Undoes the resume wiring that must not outlive the visible fragment.
     */
    @Override
    public final void onPause() {
        super.onPause();

        // Detach the detail view from ViewRefresher
        ViewRefresher viewRefresher = ViewRefresher.Holder.instance;
        viewRefresher.detailView = null;

        // Stop the animation on halt
        flingAnimator.stop();
        // Forget abandoned target
        flingAnimator.target = null;
        // Cleared here, and updateDisplay rebuilds it from JSON.
        frameChoreographer.manager.clean();

        int focalIndex = indexTracker.current.get();
        // A focal index of 0 is not written, so an earlier saved value stays in place.
        if (focalIndex > 0) {
            // Save scroll index on pause
            SharedPreferences preferences = requireActivity().getPreferences(Context.MODE_PRIVATE);
            preferences.edit().putInt("FOCUS_INDEX", focalIndex).apply();
        }
    }

    // Loader callbacks
    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Oldest first, so the newest photos sit at the end of the strip.
        return new CursorLoader(requireContext(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ImageProjection.PROJECTION,
                null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " ASC");
    }

    /**
     * Also runs again whenever the CursorLoader delivers fresh data.
     */
    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ViewRefresher viewRefresher = ViewRefresher.Holder.instance;
        viewRefresher.load(cursor);
        int count = viewRefresher.pageCount;
        indexTracker.count = count;
        // Radius is at most 10 and step is 2r + 1; 100 items give 10 and 21, 6 items give 2 and 5,
        // and 0 items give 0 and 1 because (−1) / 2 truncates to 0.
        indexTracker.radius = Math.min(10, (count - 1) / 2);
        indexTracker.step = 2 * indexTracker.radius + 1;
        // Without a saved index the strip opens at the newest photo.
        int focus = requireActivity().getPreferences(Context.MODE_PRIVATE).getInt("FOCUS_INDEX", count - 1 - viewRefresher.endOffset);
        // Clamped to [0, count − 1]; with count 0 the bounds give 0.
        indexTracker.current.set(Math.max(0, Math.min(focus, count - 1)));
        // Progress is the focus over the last index, e.g. 40 / 99 ≈ 0.404; one item or none gives
        // 0 and avoids dividing by zero.
        overView.setProgress(count <= 1 ? 0 : indexTracker.current.get() / (count - 1f));
        loadingView.setVisibility(View.GONE);
        detailView.setEnabled(true);
        activeController.setEnabled(true);
        // Runs directly because the global layout may already have happened.
        layoutTask.run();
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        // The cursor is about to become unusable, so the refresher drops its items.
        ViewRefresher.Holder.instance.items = null;
    }

    // Interactions

    /**
     * A container Activity must implement this interface to replace this fragment.
     */
    public interface Replacer {
        /**
         * The animation listener catches both declared exceptions.
         */
        void replaceFragment(Bundle data) throws IllegalAccessException, java.lang.InstantiationException;
    }
}
