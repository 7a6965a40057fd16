/*
 * Shows a preference screen built from the resource id in PREFERENCES_XML, which must be set
 * before onCreate. On resume every preference is refreshed through Util. The fragment listens to
 * its shared preferences between onCreate and onDestroy, and on each change it refreshes only the
 * changed preference, passing MASK_PASSWORD.
 */
package eclipse.v4;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;

import eclipse.Util;

public class SettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    /* Override Variables */
    public int          PREFERENCES_XML;
    /**
     * Passed to Util.updatePreference on each change.
     */
    public boolean      MASK_PASSWORD = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(PREFERENCES_XML);
        // Registration is skipped when no preference screen exists, and any exception is only
        // printed.
        try { if(getPreferenceScreen() != null) getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this); } catch(Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onResume() {
        super.onResume();
        try { Util.updatePreference(this); } catch(Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onDestroy() {
        try { if(getPreferenceScreen() != null) getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this); } catch(Exception e) { e.printStackTrace(); }
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for a key that is not on this screen, and that null is
        // passed on unchanged.
        updatePreference(findPreference(key));
    }

    private void updatePreference(Preference preference) {
        Util.updatePreference(preference, MASK_PASSWORD);
    }
}
