package ru.ixviria.mnemotouristfree;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Sets the colour set ("colour_set": 1 day, 2 night) and the list's font size ("font_size"), read
 * by MnemoActivity and the list adapter.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
