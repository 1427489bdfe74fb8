/*
 * Shows the preference screen and, while resumed, listens for preference changes. A change to
 * pref_right_handed sets the sign of HandednessSettings.orientationMatrix[0][0] from the
 * preference's checked state, the same rule the HandednessSettings constructor applies. Because
 * the listener is only registered between onResume and onPause, changes made while the fragment is
 * paused are not mirrored into the matrix.
 */
package app.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public final void onPause() {
        // Stops listening for preference changes. onResume() registers the same listener again.
        super.onPause();
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        // The null check leaves nothing to unregister when the manager returns no
        // SharedPreferences.
        if (sharedPreferences != null) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        if (sharedPreferences != null) {
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }
    }

    // Inflates the preference screen from XML and installs it.
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(design.swirl.agogpreview.R.xml.user_preferences);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("pref_right_handed")) {
            // Reads the checked state from the preference on this screen rather than from
            // sharedPreferences; if the key is not on the screen, nothing changes.
            TwoStatePreference preference = findPreference(key);
            if (preference != null) {
                boolean rightHanded = preference.isChecked();
                float[][] orientation = HandednessSettings.orientationMatrix;
                float abs = Math.abs(orientation[0][0]);
                // Unchecked gives -1 and checked gives 1, whatever the previous sign.
                orientation[0][0] = !rightHanded ? abs * -1.0F : abs;
            }
        }
    }
}
