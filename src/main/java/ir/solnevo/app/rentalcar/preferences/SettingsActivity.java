package ir.solnevo.app.rentalcar.preferences;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.R;

/**
 * Developer settings over R.xml.preferences, stored in the default SharedPreferences under the
 * keys of {@link Settings}. Reached only from HomeFragment's hidden settings action.
 */
public class SettingsActivity extends AppCompatActivity {

    static final String TAG = "settings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.action_settings);
        // The fragment is restored by the framework after a configuration change.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is forced to "fa" like every other screen.
        super.attachBaseContext(ConfigApplication.setLocale(base, "fa"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            bindSummaryToValue(findPreference(Settings.KEY_SERVER_IP));
            bindSummaryToValue(findPreference(Settings.KEY_SERVICE_CAR_SERVER_IP));
        }

        /**
         * Shows a text preference's current value as its summary and keeps it current.
         */
        private void bindSummaryToValue(Preference preference) {
            if (!(preference instanceof EditTextPreference)) {
                return;
            }
            EditTextPreference textPreference = (EditTextPreference) preference;
            if (textPreference.getText() != null) {
                textPreference.setSummary(textPreference.getText());
            }
            textPreference.setOnPreferenceChangeListener((p, newValue) -> {
                p.setSummary(String.valueOf(newValue));
                return true;
            });
        }
    }
}
