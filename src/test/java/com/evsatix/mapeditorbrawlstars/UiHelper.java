/*
 * Robolectric test helpers that drive the MainMenu activity as a user would and read what it shows
 * or writes. startMainMenu, press and pickPopupItem each flush the main looper before returning,
 * so posted UI work has run by the time the test checks results. latestDialog and pickPopupItem
 * read whatever Robolectric recorded last, so call them right after the action that opens the
 * dialog or popup. modeDir, write, rows and lines create and read map text files under external
 * storage.
 */
package com.evsatix.mapeditorbrawlstars;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Drives the app as a user does: permissions, dialogs, popup menus and map files. */
class UiHelper {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<MainMenu> startMainMenu() {
        // Permissions are granted before the activity is built so they are already in place when
        // setup() runs its start-up callbacks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
        idle();
        return controller;
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** Picks the item of the popup menu shown last. */
    static void pickPopupItem(int id) {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) window.getContentView();
        // Matches by menu item id rather than position; the first match is clicked, and no match
        // raises an AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                // The null view and zero id mean the click listener can rely only on the position.
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + id);
    }

    static File modeDir(String mode) {
        File dir = new File(Environment.getExternalStorageDirectory(), "BS Map Editor/" + mode);
        dir.mkdirs();
        return dir;
    }

    static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        // FileWriter truncates any existing file, so the map text is replaced rather than
        // appended.
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    static String rows(int height, int width) {
        StringBuilder sb = new StringBuilder();
        // For example, rows(2, 3) yields "...\n...\n", with a newline after every row including
        // the last.
        for (int i = 0; i < height; i++) sb.append(".".repeat(width)).append('\n');
        return sb.toString();
    }

    static List<String> lines(File file) throws IOException {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }
}
