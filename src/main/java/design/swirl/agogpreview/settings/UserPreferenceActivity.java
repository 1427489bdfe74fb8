/*
 * Hosts the settings screen: applies the large settings theme and, on first creation only, places
 * a SettingsFragment in the window's content root.
 */
package design.swirl.agogpreview.settings;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.settings.SettingsFragment;

import design.swirl.agogpreview.R;

public class UserPreferenceActivity extends FragmentActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Settings_Large);
        // After a recreation the restored fragment is kept.
        if (savedInstanceState != null) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Targeting android.R.id.content lets the fragment fill the activity without a layout of
        // its own.
        transaction.replace(android.R.id.content, new SettingsFragment(), null);
        transaction.commit();
    }
}
