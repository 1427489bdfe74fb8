/*
 * Checks how CurveProfile takes its control points and focus fractions from the view's
 * height/width ratio. A short screen uses the short preset as it is, and ratios between presets
 * are blended linearly. Past the tall preset the values are held, and profile 1 has its own
 * presets. Also checks that both CurveProfile and InterpolationCurveSet clamp view sizes to
 * between 1 and the HandednessSettings maxima set before each test. Finally checks that the stored
 * display configuration maps to its index.
 */
package app.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.PointF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurveProfileTest {
    private static final float EPS = 1e-4f;

    /**
     * Maxima used by the size setters; viewSizesAreClamped relies on 1000 by 3000.
     */
    @Before
    public void limits() {
        HandednessSettings.maxViewWidth = 1000;
        HandednessSettings.maxViewHeight = 3000;
    }

    /**
     * Sets the static view size before building the profile and calling updatePoints, so the
     * expected values follow from width and height.
     */
    private static CurveProfile profile(int index, int width, int height) {
        CurveProfile.setViewWidth(width);
        CurveProfile.setViewHeight(height);
        CurveProfile profile = new CurveProfile(index);
        profile.updatePoints();
        return profile;
    }

    @Test
    public void shortScreensTakeTheShortPresetAsItIs() {
        // 1000 by 1200 is a height/width ratio of 1.2.
        CurveProfile profile = profile(0, 1000, 1200);
        PointF[][] points = profile.controlPoints;
        assertEquals(0.93f, points[0][0].y, EPS);
        assertEquals(0.6f, points[0][1].y, EPS);
        assertEquals(-0.68f, points[1][2].y, EPS);
        assertEquals(-1.0f, points[1][3].y, EPS);
        assertEquals(0.1f, profile.focusXFraction, EPS);
        assertEquals(0.18f, profile.focusYFraction, EPS);
        // x is kept and y is stretched by the height/width ratio
        assertEquals(points[0][1].x, profile.scaledControlPoints[0][1].x, EPS);
        // The ratio 1.2 scales a y of 0.6 to 0.72.
        assertEquals(0.6f * 1.2f, profile.scaledControlPoints[0][1].y, EPS);
    }

    @Test
    public void betweenShortAndStandardTheValuesAreInterpolated() {
        // ratio 1.5 lies 0.375 of the way from the short to the standard ratio
        CurveProfile profile = profile(0, 1000, 1500);
        // Each value moves from its short preset toward its standard preset by 0.375 of their gap.
        // For example, this y becomes 0.6 + 0.09 × 0.375 = 0.63375.
        assertEquals(0.6f + 0.09f * 0.375f, profile.controlPoints[0][1].y, EPS);
        assertEquals(0.1f + 0.03f * 0.375f, profile.focusXFraction, EPS);
        assertEquals(0.18f + 0.04f * 0.375f, profile.focusYFraction, EPS);
    }

    @Test
    public void betweenStandardAndTallTheValuesAreInterpolated() {
        // ratio 1.85 lies halfway between the standard and the tall ratio
        CurveProfile profile = profile(0, 1000, 1850);
        // At 1.85 each value is the mean of its standard and tall presets; these two use a looser
        // tolerance of 1e-3.
        assertEquals(0.935f, profile.controlPoints[0][0].y, 1e-3f);
        assertEquals(-0.99f, profile.controlPoints[1][3].y, 1e-3f);
    }

    @Test
    public void tallScreensHoldTheTallPreset() {
        // A ratio of 2.2 gives the tall preset's values exactly, with no extrapolation beyond it.
        CurveProfile profile = profile(0, 1000, 2200);
        assertEquals(0.94f, profile.controlPoints[0][0].y, EPS);
        assertEquals(-1.0f, profile.controlPoints[1][3].y, EPS);
        assertEquals(0.13f, profile.focusXFraction, EPS);
    }

    @Test
    public void profileOneHasItsOwnPresets() {
        CurveProfile profile = profile(1, 1000, 1500);
        // Profile 1 is blended by the same 0.375 at a ratio of 1.5, but from its own presets.
        assertEquals(0.93f - 0.06f * 0.375f, profile.focusXFraction, EPS);
        assertEquals(1.0f - 0.02f * 0.375f, profile.controlPoints[0][0].y, EPS);
        // any other profile is built as profile 0
        assertEquals(0, new CurveProfile(7).index);
    }

    @Test
    public void viewSizesAreClamped() {
        // Sizes of 0 or less become 1, and larger ones become the maxima of 1000 wide and 3000
        // high.
        CurveProfile.setViewWidth(0);
        assertEquals(1, CurveProfile.viewWidth);
        CurveProfile.setViewWidth(5000);
        assertEquals(1000, CurveProfile.viewWidth);
        CurveProfile.setViewHeight(-3);
        assertEquals(1, CurveProfile.viewHeight);
        CurveProfile.setViewHeight(4000);
        assertEquals(3000, CurveProfile.viewHeight);
        InterpolationCurveSet.setViewWidth(-1);
        assertEquals(1, InterpolationCurveSet.viewWidth);
        InterpolationCurveSet.setViewWidth(1200);
        assertEquals(1000, InterpolationCurveSet.viewWidth);
        InterpolationCurveSet.setViewHeight(0);
        assertEquals(1, InterpolationCurveSet.viewHeight);
        InterpolationCurveSet.setViewHeight(9000);
        assertEquals(3000, InterpolationCurveSet.viewHeight);
        InterpolationCurveSet.setViewWidth(500);
        InterpolationCurveSet.setViewHeight(1000);
        // At 500 by 1000 the ratio is 2, so the first point's scaled y is twice -0.87.
        InterpolationCurveSet.getInstance().scalePoints();
        assertEquals(-0.87f * 2, InterpolationCurveSet.getInstance().scaledControlPoints[0][0].y, EPS);
    }

    @Test
    public void displayConfigurationIsTheIndexOfTheStoredValue() {
        // A real SharedPreferences from the Robolectric application, named p.
        HandednessSettings.sharedPreferences = RuntimeEnvironment.getApplication().getSharedPreferences("p", Context.MODE_PRIVATE);
        HandednessSettings.displayConfigurations = new String[]{"Zoned", "Stroke"};
        // With no stored value the index is 0, as it is below for a stored value that is not in
        // displayConfigurations.
        assertEquals(0, HandednessSettings.getDisplayConfiguration());
        HandednessSettings.sharedPreferences.edit().putString("pref_display_configuration", "Stroke").commit();
        assertEquals(1, HandednessSettings.getDisplayConfiguration());
        HandednessSettings.sharedPreferences.edit().putString("pref_display_configuration", "Other").commit();
        assertEquals(0, HandednessSettings.getDisplayConfiguration());
    }
}
