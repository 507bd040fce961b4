/*
 * Robolectric tests of the two screens reached from the drawer. The first goes through the real
 * navigation to SettingsMenu twice, choosing Russian and then English, and checks both the saved
 * preference and the drawer titles after the main menu restarts. The second opens the about screen
 * from the drawer and checks that both of its texts carry clickable web links.
 */
package com.evsatix.mapeditorbrawlstars;

import static com.evsatix.mapeditorbrawlstars.UiHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndInfoTest {

    @Test
    public void languageChosenInSettingsRetitlesTheDrawer() {
        ActivityController<MainMenu> main = startMainMenu();
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        // Two rounds of three values each: the language code and the expected titles of drawer
        // items 8 and 9; Russian comes first, so the second round changes the language back to
        // English.
        String[] expected = {"ru", "Настройки", "О программе", "en", "Settings", "About"};
        for (int i = 0; i < expected.length; i += 3) {
            nav.getMenu().performIdentifierAction(R.id.settings, 0);
            idle();
            // The main menu is paused and stopped while SettingsMenu runs, and restarted and
            // resumed after it is destroyed; the titles are read only after that restart.
            main.pause().stop();
            // SettingsMenu is built from the intent that the drawer's Settings item started, not
            // from a new one.
            ActivityController<SettingsMenu> settings = Robolectric.buildActivity(SettingsMenu.class,
                    shadowOf(main.get()).getNextStartedActivity()).setup();
            ((RadioButton) settings.get().findViewById(i == 0 ? R.id.russian : R.id.english)).performClick();
            settings.pause().stop().destroy();
            main.restart().resume();
            idle();
            assertEquals(expected[i], main.get().getSharedPreferences("Lang", 0).getString("Language", null));
            assertEquals(expected[i + 1], nav.getMenu().getItem(8).getTitle().toString());
            assertEquals(expected[i + 2], nav.getMenu().getItem(9).getTitle().toString());
        }
    }

    @Test
    public void aboutShowsBothTextsWithClickableLinks() {
        MainMenu main = startMainMenu().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.about, 0);
        idle();
        info about = Robolectric.buildActivity(info.class, shadowOf(main).getNextStartedActivity()).setup().get();
        for (int id : new int[]{R.id.textView9, R.id.textView5}) {
            TextView text = about.findViewById(id);
            Spanned shown = (Spanned) text.getText();
            // Only the first URLSpan of each text is checked, and its URL must begin with https.
            assertTrue(shown.getSpans(0, shown.length(), URLSpan.class)[0].getURL().startsWith("https://"));
            // LinkMovementMethod is what lets taps on the spans open their links.
            assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        }
    }
}
