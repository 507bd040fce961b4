/*
 * Shows a two-button language choice, starts it on the stored language and, on each change, saves
 * the new code and switches the app's resources to that locale.
 */
package com.evsatix.mapeditorbrawlstars;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.widget.RadioGroup;

import java.util.Locale;

/**
 * Language choice. It is stored as "Language" in the "Lang" preferences, which MainMenu reads on
 * start, and applied at once the same way MainMenu applies it.
 */
public class SettingsMenu extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_menu);
        final SharedPreferences sPref = getSharedPreferences("Lang", Context.MODE_PRIVATE);
        RadioGroup language = findViewById(R.id.language);
        // Any stored value other than "ru" selects English, and so does a missing key, through the
        // "en" default.
        language.check(sPref.getString("Language", "en").equals("ru") ? R.id.russian : R.id.english);
        // The listener is attached only after check(), so selecting the initial button neither
        // writes the preference nor touches the locale.
        language.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String lang = checkedId == R.id.russian ? "ru" : "en";
                sPref.edit().putString("Language", lang).apply();
                Resources res = getBaseContext().getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.locale = new Locale(lang);
                // Only resources read after this update use the new locale; views of this screen
                // that are already inflated keep their current text.
                res.updateConfiguration(conf, dm);
            }
        });
    }
}
