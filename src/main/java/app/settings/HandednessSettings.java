/*
 * Holds shared app-wide state: view size limits, the SharedPreferences, display configuration
 * names, and a 2x2 orientation matrix whose [0][0] sign carries handedness. Constructing the
 * singleton reads pref_right_handed from the preferences, so sharedPreferences must be assigned
 * first.
 */
package app.settings;

import android.content.SharedPreferences;
import android.graphics.PointF;

public final class HandednessSettings {

    public static int maxViewWidth;
    public static int maxViewHeight;
    public static SharedPreferences sharedPreferences;
    public static String[] displayConfigurations;
    /**
     * Starts as the identity; only [0][0] is rewritten, to -1 when not right-handed, here and by
     * SettingsFragment.
     */
    public static final float[][] orientationMatrix;
    public static final PointF origin;

    static {
        orientationMatrix = new float[][]{{1.0F, 0.0F}, {0.0F, 1.0F}};
        origin = new PointF(0.0F, 0.0F);
    }

    public design.swirl.agogpreview.interaction.collective.IndexTracker interactionModel;

    /**
     * The instance is created on first access of this holder, when the JVM initializes the class.
     */
    public static final class InstanceHolder {
        public static final HandednessSettings instance = new HandednessSettings();
    }

    public HandednessSettings() {
        boolean isRightHanded = isRightHanded();
        // Mirror the x axis for left-handed use.
        float abs = Math.abs(orientationMatrix[0][0]);
        orientationMatrix[0][0] = !isRightHanded ? abs * -1.0F : abs;
    }

    /**
     * Returns the index of the stored name in displayConfigurations, or 0 when no entry matches;
     * needs sharedPreferences and displayConfigurations set.
     */
    public static int getDisplayConfiguration() {
        String selected = sharedPreferences.getString("pref_display_configuration", "");
        for (int i = 0; i < displayConfigurations.length; i++) {
            if (selected.equals(displayConfigurations[i])) {
                return i;
            }
        }
        return 0;
    }

    public static boolean getPreferenceBoolean(String key) {
        // Missing keys read as false, so an unset pref_right_handed counts as left-handed.
        return sharedPreferences.getBoolean(key, false);
    }

    public static boolean isRightHanded() {
        return getPreferenceBoolean("pref_right_handed");
    }
}
