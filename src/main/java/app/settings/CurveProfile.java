/*
 * Builds curve settings for one of two profiles and fits that profile's control points to the
 * current view shape. The constructor copies one entry from each per-profile table, points
 * controlPoints at that profile's static array, then calls updatePoints. updatePoints reads the
 * shared static viewWidth and viewHeight, which the clamping setters update, then picks or blends
 * the short, standard and tall presets into four y values and the focus fractions, and writes
 * scaled copies with y multiplied by height/width. getInstance caches one object per requested
 * key. A later view size change reaches existing objects only when updatePoints runs again.
 */
package app.settings;

import android.graphics.PointF;
import android.util.Log;
import android.util.SparseArray;

import util.FloatInterpolation;

public final class CurveProfile {

    /**
     * Shared by all instances; the default 1920/1080 ratio is about 1.7777778, the standard preset
     * ratio of both profiles.
     */
    public static int viewWidth = 1080;
    public static int viewHeight = 1920;
    public static final String[] scalingMethods = {"relativeDistance", "curveIndexParameter"};
    /**
     * Two rows of four points; row 0 ends and row 1 starts at (0, 0), so the rows meet there, and
     * updatePoints never moves those join points. The starting y values equal
     * profile0StandardScreen's.
     */
    public static final PointF[][] profile0ControlPoints = {{new PointF(-1.0F, 0.93F), new PointF(0.57F, 0.69F),
            new PointF(0.62F, 0.44F), new PointF(0.0F, 0.0F)},
            {new PointF(0.0F, 0.0F), new PointF(-0.62F, -0.44F), new PointF(-0.57F, -0.75F), new PointF(1.0F, -0.98F)}};
    /**
     * Same shape as profile 0, with starting y values equal to profile1StandardScreen's.
     */
    public static final PointF[][] profile1ControlPoints = {{new PointF(-1.0F, 0.98F), new PointF(0.57F, 0.75F),
            new PointF(0.62F, 0.44F), new PointF(0.0F, 0.0F)},
            {new PointF(0.0F, 0.0F), new PointF(-0.62F, -0.44F), new PointF(-0.57F, -0.75F), new PointF(1.0F, -0.98F)}};
    /**
     * Each per-profile table has four entries, but the constructor clamps its index to 0 or 1, so
     * entries 2 and 3 are never read there.
     */
    public static final PointF[] anchorPoints = {new PointF(0.5F, 0.5F), new PointF(0.5F, 0.5F),
            new PointF(0.46F, 0.46F), new PointF(0.5F, 0.13F)};
    public static final int[] curveModes = {1, 1, 0, 0};
    public static final float[] anchorWeights = {0.7F, 0.7F, 0.7F, 0.7F};
    public static final boolean[] showOverViewFlags = {true, false, true, true};
    public static final boolean[] showBandFlags = {false, false, true, true};
    public static final boolean[] showGlowFlags = {true, true, false, false};
    public static final float[] textSizes = {16.4F, 16.4F, 20.0F, 12.0F};
    /**
     * Starting focus fractions; for profiles 0 and 1 they match the standard presets, and
     * updatePoints overwrites them.
     */
    public static final float[] focusXFractions = {0.13F, 0.87F, 0.18F, 0.55F};
    public static final float[] focusYFractions = {0.22F, 0.03F, 0.2F, 0.55F};
    public static final int[] focalDipRadiusNumerators = {18, 18, 20, 20};
    public static final float[] controlAlphas = {1.0F, 1.0F, 0.6F, 0.6F};
    public static final float[] strokeWidthFactors = {0.01F, 0.01F, 0.01F, 0.01F};
    public static final boolean[] visualRescalingFlags = {true, true, true, false};
    public static final boolean[] visualReframingFlags = {true, true, true, true};
    public static final boolean[] invertedFlags = {false, false, false, true};
    public static final float[] initialObjectSizeFactors = {0.5F, 0.5F, 0.5F, 0.5F};
    public static final float[] interactionObjectSizeFactors = {0.3F, 0.3F, 0.3F, 0.3F};
    public static final boolean[] showArcFlags = {true, true, true, true};
    public static final boolean[] focalDipFlags = {true, true, true, true};
    public static final float[] sarkarBrownParameters = {8.7F, 8.7F, 7.31F, 5.1F};
    public static final float[] magnificationFactors = {1.6F, 1.6F, 1.6F, 1.6F};
    public static final float[] minimumScales = {0.58F, 0.58F, 0.58F, 0.58F};
    public static final float[] focalDipFactors = {0.05F, 0.05F, 0.05F, 0.05F};
    public static final float[] magnificationPowers = {2.1F, 2.1F, 2.1F, 2.1F};
    public static final float[] maximumScales = {1.61F, 1.6F, 1.6F, 1.6F};
    public static final int[] scalingMethodIndices = {1, 1, 1, 1};
    public static final float[] magnificationRatios = {0.3F, 0.7F};
    public static final float[] reframingRatios = {0.09F, 0.4F};
    /**
     * Cache for getInstance, keyed by the requested number rather than the clamped index.
     */
    public static final SparseArray<CurveProfile> instances = new SparseArray<>(2);
    /**
     * Preset layout: [0] is the height/width ratio, [1] points[0][0].y, [2] points[0][1].y, [3]
     * points[1][2].y, [4] points[1][3].y, [5] focusXFraction, [6] focusYFraction. The ratios must rise from
     * short to standard to tall for the bands in updatePoints to work.
     */
    public static final float[] profile0ShortScreen = {1.3333334F, 0.93F, 0.6F, -0.68F, -1.0F, 0.1F, 0.18F};
    public static final float[] profile0StandardScreen = {1.7777778F, 0.93F, 0.69F, -0.75F, -0.98F, 0.13F, 0.22F};
    public static final float[] profile0TallScreen = {1.9222223F, 0.94F, 0.69F, -0.75F, -1.0F, 0.13F, 0.22F};
    /**
     * Profile 1 uses the same seven-slot layout and the same three ratios as profile 0, so both
     * profiles switch bands at identical aspect ratios.
     */
    public static final float[] profile1ShortScreen = {1.3333334F, 1.0F, 0.68F, -0.68F, -1.0F, 0.93F, 0.02F};
    public static final float[] profile1StandardScreen = {1.7777778F, 0.98F, 0.75F, -0.75F, -0.98F, 0.87F, 0.03F};
    public static final float[] profile1TallScreen = {1.9222223F, 1.0F, 0.75F, -0.75F, -1.0F, 0.86F, 0.03F};
    /**
     * Not final because the constructor swaps in the profile's static array; updatePoints then
     * writes y values into those shared PointF objects, so every instance of one profile sees the
     * same points.
     */
    public PointF[][] controlPoints = new PointF[2][4];
    /**
     * Refilled with new PointF objects by each updatePoints, so a point taken from here before a
     * later update keeps its old values.
     */
    public final PointF[][] scaledControlPoints = new PointF[2][4];
    public final int curveMode;
    public final PointF anchorPoint;
    public final float anchorWeight;
    public final boolean showOverView;
    public final boolean showBand;
    public final boolean showGlow;
    public final boolean showArc;
    public final boolean shouldPerformFocalDip;
    public final float sarkarBrownParameterD;
    public final float magnificationFactor;
    public final float minimumScale;
    public final float focalDipFactor;
    public final float magnificationPower;
    public final float maximumScale;
    public final String scalingMethod;
    public final boolean visualReframingEnabled;
    public final float textSize;
    public final boolean inverted;
    public final float initialObjectSizeFactor;
    public final float interactionObjectSizeFactor;
    /**
     * Both focus fractions start from the tables and are overwritten by updatePoints, which the
     * constructor runs at once.
     */
    public float focusXFraction;
    public float focusYFraction;
    public final int focalDipRadiusNumerator;
    public final float controlAlpha;
    public final float strokeWidthFactor;
    public final boolean visualRescalingEnabled;
    /**
     * The clamped profile, 0 or 1, which selects the preset branch in updatePoints.
     */
    public final int index;

    /**
     * Clamps into [1, HandednessSettings.maxViewHeight] and logs a warning when clamping; with a
     * maximum of 2400, 3000 becomes 2400 and 0 becomes 1. Existing instances keep their scaled
     * points until updatePoints runs.
     */
    public static void setViewHeight(int height) {
        if (height < 1) {
            viewHeight = 1;
            Log.w("CurveProfile", "Given view height too small: " + height);
            return;
        }
        // The upper bound comes from HandednessSettings, so it must be set first; while it is
        // still 0, any positive height is stored as 0.
        int maxHeight = HandednessSettings.maxViewHeight;
        if (height <= maxHeight) {
            viewHeight = height;
        } else {
            viewHeight = maxHeight;
            Log.w("CurveProfile", "Given view height too large: " + height);
        }
    }

    /**
     * Same clamping and warnings as setViewHeight, with maxViewWidth as the upper bound.
     */
    public static void setViewWidth(int width) {
        if (width < 1) {
            viewWidth = 1;
            Log.w("CurveProfile", "Given view width too small: " + width);
            return;
        }
        int maxWidth = HandednessSettings.maxViewWidth;
        if (width <= maxWidth) {
            viewWidth = width;
        } else {
            viewWidth = maxWidth;
            Log.w("CurveProfile", "Given view width too large: " + width);
        }
    }

    // Picks or interpolates the curve presets for the current aspect ratio, then scales the points.
    public final void updatePoints() {
        // Float division of the shared sizes; the defaults give about 1.7777778.
        float aspectRatio = (float) viewHeight / viewWidth;
        // points aliases the static preset array, so the writes below change it for every instance
        // of this profile.
        PointF[][] points = this.controlPoints;
        // index is 0 or 1 after the constructor's clamp, so one of the two preset branches always
        // runs; this one handles profile 1.
        if (index != 0) {
            if (index == 1) {
                float[] shortPreset = profile1ShortScreen;
                float shortRatio = shortPreset[0];
                float end;
                // At or below the short ratio the short preset is copied as is, with no
                // extrapolation; only these four y values and the two focus fractions change,
                // while x values and the join points stay put.
                if (aspectRatio <= shortRatio) {
                    PointF[] first = points[0];
                    first[0].y = shortPreset[1];
                    first[1].y = shortPreset[2];
                    PointF[] second = points[1];
                    second[2].y = shortPreset[3];
                    second[3].y = shortPreset[4];
                    focusXFraction = shortPreset[5];
                    end = shortPreset[6];
                } else {
                    float[] standardPreset = profile1StandardScreen;
                    float standardRatio = standardPreset[0];
                    if (aspectRatio <= standardRatio) {
                        // Position inside the short-to-standard band, 0 at its lower ratio and 1
                        // at its upper; a view 1080 wide and 1680 tall gives (1.5555556 -
                        // 1.3333334) / (1.7777778 - 1.3333334) = 0.5.
                        float fraction = (aspectRatio - shortRatio) / (standardRatio - shortRatio);
                        PointF[] first = points[0];
                        first[0].y = FloatInterpolation.interpolate(standardPreset[1], shortPreset[1], fraction, shortPreset[1]);
                        first[1].y = FloatInterpolation.interpolate(standardPreset[2], shortPreset[2], fraction, shortPreset[2]);
                        PointF[] second = points[1];
                        second[2].y = FloatInterpolation.interpolate(standardPreset[3], shortPreset[3], fraction, shortPreset[3]);
                        second[3].y = FloatInterpolation.interpolate(standardPreset[4], shortPreset[4], fraction, shortPreset[4]);
                        focusXFraction = FloatInterpolation.interpolate(standardPreset[5], shortPreset[5], fraction, shortPreset[5]);
                        end = FloatInterpolation.interpolate(standardPreset[6], shortPreset[6], fraction, shortPreset[6]);
                    } else {
                        float[] tallPreset = profile1TallScreen;
                        float tallRatio = tallPreset[0];
                        // Above the tall ratio the tall preset is copied unchanged; because the
                        // test is negated, a NaN ratio also lands here.
                        if (!(aspectRatio <= tallRatio)) {
                            PointF[] first = points[0];
                            first[0].y = tallPreset[1];
                            first[1].y = tallPreset[2];
                            PointF[] second = points[1];
                            second[2].y = tallPreset[3];
                            second[3].y = tallPreset[4];
                            focusXFraction = tallPreset[5];
                            end = tallPreset[6];
                        } else {
                            // Position in the standard-to-tall band; a view 1080 wide and 1998
                            // tall gives (1.85 - 1.7777778) / (1.9222223 - 1.7777778), about 0.5.
                            float fraction = (aspectRatio - standardRatio) / (tallRatio - standardRatio);
                            PointF[] first = points[0];
                            first[0].y = FloatInterpolation.interpolate(tallPreset[1], standardPreset[1], fraction, standardPreset[1]);
                            first[1].y = FloatInterpolation.interpolate(tallPreset[2], standardPreset[2], fraction, standardPreset[2]);
                            PointF[] second = points[1];
                            second[2].y = FloatInterpolation.interpolate(tallPreset[3], standardPreset[3], fraction, standardPreset[3]);
                            second[3].y = FloatInterpolation.interpolate(tallPreset[4], standardPreset[4], fraction, standardPreset[4]);
                            focusXFraction = FloatInterpolation.interpolate(tallPreset[5], standardPreset[5], fraction, standardPreset[5]);
                            end = FloatInterpolation.interpolate(tallPreset[6], standardPreset[6], fraction, standardPreset[6]);
                        }
                    }
                }
                // Every branch above assigns end, so focusYFraction always receives a preset-based
                // value.
                focusYFraction = end;
            }
        } else {
            // Profile 0 runs the same three-band selection against the profile 0 presets.
            float[] shortPreset = profile0ShortScreen;
            float shortRatio = shortPreset[0];
            float end;
            if (aspectRatio <= shortRatio) {
                PointF[] first = points[0];
                first[0].y = shortPreset[1];
                first[1].y = shortPreset[2];
                PointF[] second = points[1];
                second[2].y = shortPreset[3];
                second[3].y = shortPreset[4];
                focusXFraction = shortPreset[5];
                end = shortPreset[6];
            } else {
                float[] standardPreset = profile0StandardScreen;
                float standardRatio = standardPreset[0];
                if (aspectRatio <= standardRatio) {
                    // Same band fraction as for profile 1, because both profiles share the three
                    // ratios.
                    float fraction = (aspectRatio - shortRatio) / (standardRatio - shortRatio);
                    PointF[] first = points[0];
                    first[0].y = FloatInterpolation.interpolate(standardPreset[1], shortPreset[1], fraction, shortPreset[1]);
                    first[1].y = FloatInterpolation.interpolate(standardPreset[2], shortPreset[2], fraction, shortPreset[2]);
                    PointF[] second = points[1];
                    second[2].y = FloatInterpolation.interpolate(standardPreset[3], shortPreset[3], fraction, shortPreset[3]);
                    second[3].y = FloatInterpolation.interpolate(standardPreset[4], shortPreset[4], fraction, shortPreset[4]);
                    focusXFraction = FloatInterpolation.interpolate(standardPreset[5], shortPreset[5], fraction, shortPreset[5]);
                    end = FloatInterpolation.interpolate(standardPreset[6], shortPreset[6], fraction, shortPreset[6]);
                } else {
                    float[] tallPreset = profile0TallScreen;
                    float tallRatio = tallPreset[0];
                    if (!(aspectRatio <= tallRatio)) {
                        PointF[] first = points[0];
                        first[0].y = tallPreset[1];
                        first[1].y = tallPreset[2];
                        PointF[] second = points[1];
                        second[2].y = tallPreset[3];
                        second[3].y = tallPreset[4];
                        focusXFraction = tallPreset[5];
                        end = tallPreset[6];
                    } else {
                        float fraction = (aspectRatio - standardRatio) / (tallRatio - standardRatio);
                        PointF[] first = points[0];
                        first[0].y = FloatInterpolation.interpolate(tallPreset[1], standardPreset[1], fraction, standardPreset[1]);
                        first[1].y = FloatInterpolation.interpolate(tallPreset[2], standardPreset[2], fraction, standardPreset[2]);
                        PointF[] second = points[1];
                        second[2].y = FloatInterpolation.interpolate(tallPreset[3], standardPreset[3], fraction, standardPreset[3]);
                        second[3].y = FloatInterpolation.interpolate(tallPreset[4], standardPreset[4], fraction, standardPreset[4]);
                        focusXFraction = FloatInterpolation.interpolate(tallPreset[5], standardPreset[5], fraction, standardPreset[5]);
                        end = FloatInterpolation.interpolate(tallPreset[6], standardPreset[6], fraction, standardPreset[6]);
                    }
                }
            }
            focusYFraction = end;
        }
        // Scaled copies keep x and stretch y by the aspect ratio; at the default ratio, (0.57,
        // 0.69) becomes (0.57, about 1.2266667), and the unscaled controlPoints are left as they
        // are.
        for (int row = 0; row < points.length; row++) {
            for (int col = 0; col < points[row].length; col++) {
                // A fresh PointF per slot keeps the scaled copy separate from the shared source
                // points.
                PointF scaled = new PointF();
                PointF source = points[row][col];
                scaled.x = source.x;
                scaled.y = source.y * aspectRatio;
                this.scaledControlPoints[row][col] = scaled;
            }
        }
    }

    /**
     * Values outside 0..1 fall back to profile 0, so new CurveProfile(3) gets profile 0 settings
     * even though the tables hold an entry at index 3.
     */
    public CurveProfile(int profile) {
        if (profile < 0 || profile >= 2) {
            profile = 0;
        }
        this.curveMode = curveModes[profile];
        this.anchorPoint = anchorPoints[profile];
        this.anchorWeight = anchorWeights[profile];
        this.showOverView = showOverViewFlags[profile];
        this.showBand = showBandFlags[profile];
        this.showGlow = showGlowFlags[profile];
        this.showArc = showArcFlags[profile];
        this.shouldPerformFocalDip = focalDipFlags[profile];
        this.sarkarBrownParameterD = sarkarBrownParameters[profile];
        this.magnificationFactor = magnificationFactors[profile];
        this.minimumScale = minimumScales[profile];
        this.focalDipFactor = focalDipFactors[profile];
        this.magnificationPower = magnificationPowers[profile];
        this.maximumScale = maximumScales[profile];
        // scalingMethodIndices is 1 in every entry, so this is always "curveIndexParameter".
        this.scalingMethod = scalingMethods[scalingMethodIndices[profile]];
        this.visualReframingEnabled = visualReframingFlags[profile];
        this.textSize = textSizes[profile];
        this.inverted = invertedFlags[profile];
        this.initialObjectSizeFactor = initialObjectSizeFactors[profile];
        this.interactionObjectSizeFactor = interactionObjectSizeFactors[profile];
        this.focusXFraction = focusXFractions[profile];
        this.focusYFraction = focusYFractions[profile];
        this.focalDipRadiusNumerator = focalDipRadiusNumerators[profile];
        this.controlAlpha = controlAlphas[profile];
        this.strokeWidthFactor = strokeWidthFactors[profile];
        this.visualRescalingEnabled = visualRescalingFlags[profile];
        // profile is 0 or 1 here, so one of the two static arrays always replaces the empty array
        // created with the field.
        if (profile == 0) {
            this.controlPoints = profile0ControlPoints;
        } else if (profile == 1) {
            this.controlPoints = profile1ControlPoints;
        }
        this.index = profile;
        // Runs last because updatePoints reads index and controlPoints; it uses whatever view size
        // the static setters hold at this moment.
        updatePoints();
    }

    /**
     * Lazily creates and caches one object per key; a key outside 0..1, such as 5, caches its own
     * profile 0 object, which shares profile 0's static control points.
     */
    public static CurveProfile getInstance(int profile) {
        CurveProfile curveProfile = instances.get(profile);
        if (curveProfile != null) {
            return curveProfile;
        }
        CurveProfile newProfile = new CurveProfile(profile);
        instances.put(profile, newProfile);
        return newProfile;
    }
}
