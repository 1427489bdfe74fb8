package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Handler;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;

import preferences.PreferenceXmlInflater;

public class SettingsFragment extends androidx.preference.b_2 implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public final void A() {
        // Stops listening for preference changes. C() registers the same listener again.
        E = true;
        SharedPreferences sharedPreferences = V.c();
        if (sharedPreferences != null) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public final void C() {
        E = true;
        SharedPreferences sharedPreferences = V.c();
        if (sharedPreferences != null) {
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }
    }

    // Inflates the preference screen from XML and installs it.
    @Override
    public final void Y() {
        androidx.preference.e_2 preferenceManager = V;
        if (preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        Context context = R();
        PreferenceScreen preferenceScreen = V.g;
        // This flag stays set only while the XML is inflated and the pending editor is applied.
        preferenceManager.e = true;
        PreferenceXmlInflater inflater = new PreferenceXmlInflater(context, preferenceManager);
        XmlResourceParser xml = context.getResources().getXml(design.swirl.agogpreview.R.xml.user_preferences);
        PreferenceGroup inflated;
        try {
            inflated = inflater.inflate(xml, preferenceScreen);
        } finally {
            // Closed in finally so the parser is released even if inflation throws.
            xml.close();
        }
        PreferenceScreen inflatedScreen = (PreferenceScreen) inflated;
        inflatedScreen.j(preferenceManager);
        SharedPreferences.Editor editor = preferenceManager.d;
        if (editor != null) {
            // Asynchronously commits any edits made during inflation.
            editor.apply();
        }
        boolean changed = false;
        preferenceManager.e = false;
        androidx.preference.e_2 currentManager = V;
        PreferenceGroup currentScreen = currentManager.g;
        // Only a different screen replaces the current one, and the old screen's m() runs first.
        if (inflatedScreen != currentScreen) {
            if (currentScreen != null) {
                currentScreen.m();
            }
            currentManager.g = inflatedScreen;
            changed = true;
        }
        if (changed) {
            X = true;
            if (Y) {
                Handler handler = a0;
                // Avoids queuing a second message 1 while one is already pending.
                if (!handler.hasMessages(1)) {
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("pref_right_handed")) {
            // The cast requires that this key maps to a CheckBoxPreference.
            TwoStatePreference preference = (CheckBoxPreference) V.g.w(key);
            if (preference != null) {
                boolean rightHanded = preference.N;
                float[][] orientation = HandednessSettings.orientationMatrix;
                float abs = Math.abs(orientation[0][0]);
                // This matches the HandednessSettings constructor. The sign of [0][0] follows the
                // checkbox, and its magnitude is kept.
                orientation[0][0] = !rightHanded ? abs * -1.0F : abs;
            }
        }
    }
}
