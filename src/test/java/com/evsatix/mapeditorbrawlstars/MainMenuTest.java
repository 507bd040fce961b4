/*
 * Robolectric tests of the main menu: start-up with and without permissions, conversion of old
 * .map files, drawer navigation, creating maps, the profile dialog and the card menu's edit,
 * delete and export actions. Each test writes map files into mode folders through modeDir and
 * write before it starts the activity, then reads back files, preferences, dialogs and the cards
 * that are shown. The cards helpers find the list inside whichever fragment currently fills
 * R.id.container, so they follow drawer switches.
 */
package com.evsatix.mapeditorbrawlstars;

import static com.evsatix.mapeditorbrawlstars.UiHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Mode folder names, in the same index order as the drawer items, titles and list classes of
     * drawerSwitchesModeListsAndBackClosesItFirst.
     */
    private static final String[] FOLDERS = {"Gem Grab", "ShowDown", "Heist", "Bounty", "Brawl Ball",
            "Big Game", "Boss Fight", "Robo Rumble"};

    private static List<MapCard> cards(MainMenu activity) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Walks from the root view of the fragment in R.id.container down two first-child levels
        // to the list; only MapCard children are kept, so any other views in the list are skipped.
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) shown.getView()).getChildAt(0)).getChildAt(0);
        List<MapCard> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i) instanceof MapCard) cards.add((MapCard) list.getChildAt(i));
        return cards;
    }

    private static List<String> cardNames(MainMenu activity) {
        List<String> names = new ArrayList<>();
        for (MapCard card : cards(activity)) names.add(card.mapname.getText().toString());
        return names;
    }

    private static MapCard card(MainMenu activity, String name) {
        // indexOf gives -1 when no card has that name, and get(-1) then throws, so a missing card
        // fails the test at once.
        return cards(activity).get(cardNames(activity).indexOf(name));
    }

    private static String title(MainMenu activity) {
        return ((TextView) activity.findViewById(R.id.textView14)).getText().toString();
    }

    @Test
    public void startWithPermissionsShowsToolbarDrawerAndGemGrabList() throws Exception {
        // A 33-row, 21-wide map in the Gem Grab folder; its card is listed as Arena, without the
        // .map2 extension.
        write(new File(modeDir("Gem Grab"), "Arena.map2"), rows(33, 21));
        MainMenu activity = startMainMenu().get();
        assertEquals("BS Map Editor", ((Toolbar) activity.findViewById(R.id.toolbar2)).getTitle().toString());
        assertEquals("Gem Grab", title(activity));
        assertEquals(Arrays.asList("Arena"), cardNames(activity));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Drawer item 8 is Settings; SettingsAndInfoTest reads the same index after a language
        // change.
        assertEquals("Settings", nav.getMenu().getItem(8).getTitle().toString());
        // With no profile saved, the header name is User.
        assertEquals("User", ((TextView) nav.getHeaderView(0).findViewById(R.id.profile_name)).getText().toString());
    }

    @Test
    public void startWithoutPermissionsWarnsThenCloseShowsErrorThatFinishes() {
        // Built with plain buildActivity instead of startMainMenu, the activity opens with the
        // permission warning as its latest dialog.
        MainMenu activity = Robolectric.buildActivity(MainMenu.class).setup().get();
        idle();
        AlertDialog warning = latestDialog();
        assertEquals(activity.getString(R.string.for_the_application_to_work_correctly_it_needs_permission_to_write_and_read_files), message(warning));
        press(warning, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog error = latestDialog();
        // Declining opens a second, separate dialog, and the activity finishes only when that
        // error dialog's positive button is pressed.
        assertNotSame(warning, error);
        assertEquals(activity.getString(R.string.sorry_but_the_application_can_not_work_without_these_permissions), message(error));
        assertFalse(activity.isFinishing());
        press(error, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptRequestsThePermissionsAndADenialShowsTheError() {
        MainMenu activity = Robolectric.buildActivity(MainMenu.class).setup().get();
        idle();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Request code 1 with results -1, -1 and 0, that is two denials and one grant
        // (PERMISSION_DENIED is -1, PERMISSION_GRANTED is 0), still leads to the error dialog.
        activity.onRequestPermissionsResult(1, asked, new int[]{-1, -1, 0});
        idle();
        assertEquals(activity.getString(R.string.sorry_but_the_application_can_not_work_without_these_permissions), message(latestDialog()));
    }

    @Test
    public void startConvertsOldMapsOfEveryModeFolder() throws Exception {
        // An old-format map made of a 25-wide row of '1', a one-character row '2' and a row of
        // '3', with no further rows.
        File gem = write(new File(modeDir("Gem Grab"), "old.map"),
                "1111111111111111111111111\n2\n333333333333333333333\n");
        write(new File(modeDir("ShowDown"), "desert.map"), "w".repeat(60) + "\n");
        write(new File(modeDir("Heist"), "tall.map"), ("1".repeat(21) + "\n").repeat(40));
        MainMenu activity = startMainMenu().get();

        // After conversion the .map file is gone. Its .map2 has 33 rows of 21: '1' became 'M' cut
        // to 21 columns, the lone '2' became an 'X' in column 10, '3' became 'R', and the missing
        // rows are filled with dots.
        assertFalse(gem.exists());
        List<String> grid = lines(new File(modeDir("Gem Grab"), "old.map2"));
        assertEquals(33, grid.size());
        assertEquals("M".repeat(21), grid.get(0));
        assertEquals("..........X..........", grid.get(1));
        assertEquals("R".repeat(21), grid.get(2));
        assertEquals(".".repeat(21), grid.get(32));
        // The ShowDown map is 60 by 60, so a 60-wide row keeps its width while lower-case 'w'
        // becomes 'W'.
        List<String> big = lines(new File(modeDir("ShowDown"), "desert.map2"));
        assertEquals(60, big.size());
        assertEquals("W".repeat(60), big.get(0));
        // lines past the last row are dropped
        assertEquals(33, lines(new File(modeDir("Heist"), "tall.map2")).size());
        // Only the Gem Grab list is shown at start, so only the converted old map appears among
        // the cards.
        assertEquals(Arrays.asList("old"), cardNames(activity));
    }

    @Test
    public void drawerSwitchesModeListsAndBackClosesItFirst() throws Exception {
        int[] items = {R.id.gemgrab, R.id.showdown, R.id.heist, R.id.bounty, R.id.brawlball, R.id.biggame,
                R.id.bossfight, R.id.roborumble};
        // These titles match FOLDERS except BrawlBall, which is written without a space.
        String[] titles = {"Gem Grab", "ShowDown", "Heist", "Bounty", "BrawlBall", "Big Game", "Boss Fight", "Robo Rumble"};
        Class<?>[] lists = {GemGrabMenu.class, ShowDownMenu.class, HeistMenu.class, BountyMenu.class,
                BrawlBallMenu.class, BigGameMenu.class, BossFightMenu.class, RoboRumbleMenu.class};
        // One single-row map per folder, named after its index, so each list can be told apart by
        // its one card.
        for (int i = 0; i < FOLDERS.length; i++) write(new File(modeDir(FOLDERS[i]), "map" + i + ".map2"), rows(1, 21));
        MainMenu activity = startMainMenu().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The loop goes from the last item to the first, so every step, including the final Gem
        // Grab one, switches away from the list already shown.
        for (int i = items.length - 1; i >= 0; i--) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            idle();
            assertEquals(titles[i], title(activity));
            assertEquals(lists[i], activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
            assertEquals(Arrays.asList("map" + i), cardNames(activity));
        }

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, Back must not finish the activity; after the drawer is closed, the
        // same key finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        drawer.closeDrawer(GravityCompat.START, false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the create dialog from the floating button, fills in the name and the spinner
     * position, which is the mode index, and presses OK. The dialog is returned so that callers
     * can check whether it stayed open.
     */
    private static AlertDialog openCreate(MainMenu activity, String name, int mode) {
        activity.findViewById(R.id.floatingActionButton2).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(mode);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    @Test
    public void createWritesTheModeTemplateStoresItsThemeAndListsIt() throws Exception {
        MainMenu activity = startMainMenu().get();
        AlertDialog dialog = openCreate(activity, "Arena", 0);
        assertFalse(dialog.isShowing());
        List<String> grid = lines(new File(modeDir("Gem Grab"), "Arena.map2"));
        assertEquals(33, grid.size());
        // The Gem Grab template puts 4s in row 1 and 3s in row 31 at columns 7, 10 and 13, and an
        // 8 in column 10 of row 16.
        assertEquals(".......4..4..4.......", grid.get(1));
        assertEquals("..........8..........", grid.get(16));
        assertEquals(".......3..3..3.......", grid.get(31));
        // The theme is stored under the map name followed by the mode index: Arena0 holds 0 here,
        // and the Robo Rumble map below stores 1 under Factory7.
        assertEquals(0, activity.getSharedPreferences("Maps", Context.MODE_PRIVATE).getInt("Arena0", -1));
        assertEquals(Arrays.asList("Arena"), cardNames(activity));

        openCreate(activity, "Factory", 7);
        List<String> big = lines(new File(modeDir("Robo Rumble"), "Factory.map2"));
        // Spinner position 7 is Robo Rumble, whose template is 60 by 60.
        assertEquals(60, big.size());
        assertEquals(60, big.get(59).length());
        assertEquals(1, activity.getSharedPreferences("Maps", Context.MODE_PRIVATE).getInt("Factory7", -1));
    }

    @Test
    public void blankOrTakenNamesAreRefused() throws Exception {
        File taken = write(new File(modeDir("Heist"), "Vault.map2"), "kept\n");
        MainMenu activity = startMainMenu().get();

        // A name of only spaces counts as blank: an error dialog replaces the create one, and the
        // Heist folder still holds only Vault.map2.
        AlertDialog create = openCreate(activity, "   ", 2);
        assertNotSame(create, latestDialog());
        assertEquals(activity.getString(R.string.wrong_map_name), message(latestDialog()));
        assertEquals(Arrays.asList("Vault.map2"), Arrays.asList(modeDir("Heist").list()));

        // An existing name is refused, and the file keeps its one line, kept.
        openCreate(activity, "Vault", 2);
        assertEquals(activity.getString(R.string.a_map_whis_this_name_already_exists), message(latestDialog()));
        assertEquals(Arrays.asList("kept"), lines(taken));

        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.imageButton).performClick();
        idle();
        AlertDialog profile = latestDialog();
        ((EditText) profile.findViewById(R.id.profname)).setText("  ");
        press(profile, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.your_name_does_not_fit), message(latestDialog()));
        assertEquals("User", ((TextView) nav.getHeaderView(0).findViewById(R.id.profile_name)).getText().toString());
    }

    @Test
    public void profileSavesNameAndIconIntoTheHeader() throws Exception {
        MainMenu activity = startMainMenu().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.imageButton).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        LinearLayout icons = (LinearLayout) dialog.findViewById(R.id.grid);
        // The dialog lists 21 icons. Picking child 4 stores Icon 5, one more than the child index,
        // and the header then shows icons/icon_5.png, compared by a pixel near its centre.
        assertEquals(21, icons.getChildCount());
        icons.getChildAt(4).performClick();
        ((EditText) dialog.findViewById(R.id.profname)).setText("Alex");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals("Alex", ((TextView) nav.getHeaderView(0).findViewById(R.id.profile_name)).getText().toString());
        assertEquals("Alex", activity.getSharedPreferences("Profile", 0).getString("Name", null));
        assertEquals(5, activity.getSharedPreferences("Profile", 0).getInt("Icon", 0));
        Bitmap shown = ((BitmapDrawable) ((ImageView) nav.getHeaderView(0).findViewById(R.id.profile_icon)).getDrawable()).getBitmap();
        Bitmap icon5 = BitmapFactory.decodeStream(activity.getAssets().open("icons/icon_5.png"));
        assertEquals(icon5.getPixel(32, 32), shown.getPixel(32, 32));
    }

    @Test
    public void cardMenuEditOpensTheEditorOnThatMap() throws Exception {
        write(new File(modeDir("Gem Grab"), "Arena.map2"), rows(33, 21));
        MainMenu activity = startMainMenu().get();
        MapCard card = card(activity, "Arena");
        card.settings.performClick();
        idle();
        // menu1 is Edit: the editor is started with the static Redactor.name set to the card's map
        // and Redactor.mode set to 0 for Gem Grab.
        pickPopupItem(R.id.menu1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Redactor.class.getName(), started.getComponent().getClassName());
        assertEquals("Arena", Redactor.name);
        assertEquals(0, Redactor.mode);
    }

    @Test
    public void cardMenuDeleteRemovesFileAndCardAfterYes() throws Exception {
        File map = write(new File(modeDir("Gem Grab"), "Arena.map2"), rows(33, 21));
        MainMenu activity = startMainMenu().get();
        card(activity, "Arena").settings.performClick();
        idle();
        // menu3 is Delete; the file and the card go only after the positive button of its confirm
        // dialog is pressed.
        pickPopupItem(R.id.menu3);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(map.exists());
        assertTrue(cardNames(activity).isEmpty());
    }

    @Test
    public void cardMenuExportWritesThePicture() throws Exception {
        // A blank 33-row map except row 1, which holds the 4s at columns 7, 10 and 13.
        String template = rows(1, 21) + ".......4..4..4.......\n" + rows(31, 21);
        write(new File(modeDir("Gem Grab"), "Arena.map2"), template);
        MainMenu activity = startMainMenu().get();
        card(activity, "Arena").settings.performClick();
        idle();
        pickPopupItem(R.id.menu4);

        // The export is saved in a folder under the public Pictures directory, with a name built
        // from the map and mode names.
        File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Brawl Stars Map Editor/Arena - Gem Grab.png");
        Bitmap picture = BitmapFactory.decodeFile(png.getPath());
        // 630 px is 21 columns of 30 px each.
        assertEquals(630, picture.getWidth());
        assertEquals(1165, picture.getHeight());
        // the red brawler of row 1, column 7 sits in its cell below the banner
        assertEquals(0xFFE53935, picture.getPixel(7 * 30 + 15, 64 + 30 + 40));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Arena.png"));

        // a picture that can't be written is not reported as saved
        assertTrue(png.delete() && png.mkdir() && new File(png, "taken").createNewFile());
        // Because the target path is now a non-empty directory, the second export cannot write and
        // must show saving_failed.
        card(activity, "Arena").settings.performClick();
        idle();
        pickPopupItem(R.id.menu4);
        assertEquals(activity.getString(R.string.saving_failed), ShadowToast.getTextOfLatestToast());
    }
}
