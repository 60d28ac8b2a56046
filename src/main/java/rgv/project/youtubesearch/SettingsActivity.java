/*
 * Preference screen built from R.xml.pref. Each list preference shows its chosen entry in its
 * summary, and every change is written straight into DownloadHelper's static search fields, so the
 * next search uses it without MainActivity having to reread the settings. The change listener is
 * registered in onCreate and removed in onDestroy.
 */
package rgv.project.youtubesearch;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Registers this activity so that every later change reaches onSharedPreferenceChanged.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        ListPreference listPreference = (ListPreference) findPreference("pref_key_search_max_items_page");
        // All five summaries use the same prefix string followed by the selected entry's label.
        listPreference.setSummary(getResources().getString(R.string.pref_search_items_per_page_summary) + " " + listPreference.getEntry());

        listPreference = (ListPreference) findPreference("pref_key_search_definition");
        listPreference.setSummary(getResources().getString(R.string.pref_search_items_per_page_summary) + " " + listPreference.getEntry());

        listPreference = (ListPreference) findPreference("pref_key_search_duration");
        listPreference.setSummary(getResources().getString(R.string.pref_search_items_per_page_summary) + " " + listPreference.getEntry());

        listPreference = (ListPreference) findPreference("pref_key_search_order");
        listPreference.setSummary(getResources().getString(R.string.pref_search_items_per_page_summary) + " " + listPreference.getEntry());

        listPreference = (ListPreference) findPreference("pref_key_search_video_type");
        listPreference.setSummary(getResources().getString(R.string.pref_search_items_per_page_summary) + " " + listPreference.getEntry());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A key that has no preference on this screen gives null. value then stays empty and the
        // method returns at the empty check.
        Preference p = findPreference(key);
        String value="";
        if (p instanceof ListPreference) {
            ListPreference lp = (ListPreference) p;
            value=lp.getValue();
            p.setSummary( getResources().getString(R.string.pref_search_items_per_page_summary) + " " + lp.getEntry());
        } else if (p instanceof EditTextPreference){
            EditTextPreference etp=(EditTextPreference) p;
            value=etp.getText();
        }

        // An empty value clears only the API key. Every other field keeps its previous value in
        // DownloadHelper.
        if (value.equals("")) {
            if (key.equals("pref_key_search_user_api_key")) DownloadHelper.userapikey="";
            return;
        }

        if (key.equals("pref_key_search_max_items_page")) {
            // The list value is parsed directly, so it must be numeric.
            DownloadHelper.itemsPerPage= Integer.parseInt(value);
        } else if (key.equals("pref_key_search_definition")){
            DownloadHelper.videoDefinition = value;
        } else if (key.equals("pref_key_search_duration")){
            DownloadHelper.videoDuration = value;
        } else if (key.equals("pref_key_search_order")){
            DownloadHelper.videoOrder = value;
        } else if (key.equals("pref_key_search_video_type")){
            DownloadHelper.videoType = value;
        } else if (key.equals("pref_key_search_user_api_key")) {
            DownloadHelper.userapikey= value;
        }
    }
}
