/*
 * Preference screen built from the XML resource id in PREFERENCES_XML, which must be set before
 * onCreate. It registers for shared-preference changes and refreshes only the changed preference
 * through Util.updatePreference. On each resume it refreshes the whole fragment.
 */
package eclipse.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import eclipse.Util;

/**
 * Preference screen (platform fragment) that keeps each preference's summary showing its value.
 */
public class SettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /* Override Variables */
    public int          PREFERENCES_XML;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(PREFERENCES_XML);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.updatePreference(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key from the change event is turned back into its Preference, so only that one entry
        // is refreshed.
        Util.updatePreference(findPreference(key), true);
    }
}
