/*
 * Robolectric tests of the map editor: painting by tap after fit and after zoom, dragging, mirror
 * painting and the Brawl Ball corner rule, saving on pause, Back and the back button, the editor
 * and map settings dialogs, and clearing. open() writes a map file, sets the static Redactor.mode
 * and Redactor.name, and only then builds the activity. The touch helpers turn a cell into view
 * coordinates through the current image matrix, so taps land on the right cell at any zoom or pan.
 */
package com.evsatix.mapeditorbrawlstars;

import static com.evsatix.mapeditorbrawlstars.UiHelper.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RedactorTest {

    /**
     * A 33-row Gem Grab map that is blank except for row 1, which holds 4s at columns 7, 10 and
     * 13.
     */
    private static final String GEM_GRAB = rows(1, 21) + ".......4..4..4.......\n" + rows(31, 21);

    /** Opens the editor the way a card's Edit does: static mode and name, then the activity. */
    private static ActivityController<Redactor> open(int mode, String folder, String name, String content) throws Exception {
        write(new File(modeDir(folder), name + ".map2"), content);
        Redactor.mode = mode;
        Redactor.name = name;
        ActivityController<Redactor> controller = Robolectric.buildActivity(Redactor.class).setup();
        // idle runs the work posted during setup before any test uses the editor.
        idle();
        return controller;
    }

    private static float[] onScreen(Redactor editor, int row, int column) {
        // Centre of a cell in bitmap pixels, with 30 px cells under a 25 px top band: row 5,
        // column 4 gives (135, 190). The image matrix then maps it into view coordinates,
        // following any zoom or pan.
        float[] point = {column * 30 + 15, row * 30 + 25 + 15};
        editor.img.getImageMatrix().mapPoints(point);
        return point;
    }

    private static void touch(Redactor editor, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        editor.img.dispatchTouchEvent(event);
        // MotionEvent.obtain takes the event from a pool, so it is recycled once dispatched.
        event.recycle();
    }

    private static void tap(Redactor editor, int row, int column) {
        float[] p = onScreen(editor, row, column);
        // A down and an up at the same point, with no move in between, make a tap.
        touch(editor, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(editor, MotionEvent.ACTION_UP, p[0], p[1]);
    }

    private static void pinch(Redactor editor, float x, float y, float from, float to) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            // The span is interpolated over 10 steps: 200 to 600 goes 200, 240 and so on up to
            // 600, so the finger distance triples.
            float span = from + (to - from) * step / 10;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // The first finger stays on the chosen point and the second sits span pixels to its
            // right on the same line.
            coords[0].x = x; coords[0].y = y; coords[1].x = x + span; coords[1].y = y;
            if (step == 0) {
                editor.img.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
                // Pointer index 1 goes down at the same instant; the moves that follow are 20 ms
                // apart.
                editor.img.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            } else {
                editor.img.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            }
        }
        MotionEvent.PointerCoords[] end = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        end[0].x = x; end[0].y = y; end[1].x = x + to; end[1].y = y;
        // Pointer 1 is lifted first, then pointer 0, which ends the gesture.
        editor.img.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, end, 0, 0, 1, 1, 0, 0, 0, 0));
        editor.img.dispatchTouchEvent(MotionEvent.obtain(down, down + 260, MotionEvent.ACTION_UP, 1, props, end, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static float scale(Redactor editor) {
        float[] values = new float[9];
        editor.img.getImageMatrix().getValues(values);
        // Index 0 of the matrix values is MSCALE_X; with no rotation or skew it is the image's
        // scale.
        return values[0];
    }

    @Test
    public void tapPaintsTheCellUnderTheFingerAlsoAfterZoom() throws Exception {
        Redactor editor = open(0, "Gem Grab", "Arena", GEM_GRAB).get();
        assertTrue(editor.img.getWidth() > 0);
        // buttons.get(1) selects the tool that paints 'M', as the asserts that follow show.
        editor.buttons.get(1).performClick();
        tap(editor, 5, 4);
        assertEquals('M', editor.map[5][4]);
        assertEquals('.', editor.map[5][5]);

        float fitted = scale(editor);
        float[] p = onScreen(editor, 20, 10);
        pinch(editor, p[0], p[1], 200, 600);
        float zoomed = scale(editor);
        // A pinch from 200 to 600 asks for three times the scale; the test needs only more than
        // twice the fitted scale.
        assertTrue(zoomed > fitted * 2);
        tap(editor, 20, 10);
        // Only the tapped cell changes, which shows that the tap is mapped back through the zoomed
        // matrix.
        assertEquals('M', editor.map[20][10]);
        assertEquals('.', editor.map[20][11]);
        assertEquals('.', editor.map[21][10]);
        // the picture is redrawn with the same bitmap size: zoom stays
        assertEquals(zoomed, scale(editor), 0.0001);
        // Redactor allows five times the fitted size at most
        pinch(editor, p[0], p[1], 200, 800);
        // From roughly three times the fit, a fourfold pinch is cut off at five times the fit.
        assertEquals(fitted * 5, scale(editor), 0.0001);
    }

    @Test
    public void aDragPaintsNothing() throws Exception {
        Redactor editor = open(0, "Gem Grab", "Arena", GEM_GRAB).get();
        editor.buttons.get(1).performClick();
        float[] p = onScreen(editor, 10, 10);
        touch(editor, MotionEvent.ACTION_DOWN, p[0], p[1]);
        // A 60 px move between down and up is a drag, so it pans instead of painting.
        touch(editor, MotionEvent.ACTION_MOVE, p[0] + 60, p[1]);
        touch(editor, MotionEvent.ACTION_UP, p[0] + 60, p[1]);
        for (char[] row : editor.map) assertEquals(-1, new String(row).indexOf('M'));
        // the drag panned the picture: the same cell is now 60 px further right
        assertEquals(p[0] + 60, onScreen(editor, 10, 10)[0], 0.01);
    }

    @Test
    public void mirrorsPaintMirroredCellsAndBrawlBallCornersRefusePaint() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // With all three mirror flags set, tapping (2, 3) also paints column 20 - 3 = 17 and row
        // 32 - 2 = 30, which makes four cells in all.
        context.getSharedPreferences("RedactorSettings", 0).edit()
                .putBoolean("HMir", true).putBoolean("VMir", true).putBoolean("DMir", true).commit();
        Redactor editor = open(0, "Gem Grab", "Arena", GEM_GRAB).get();
        editor.buttons.get(1).performClick();
        tap(editor, 2, 3);
        assertEquals('M', editor.map[2][3]);
        assertEquals('M', editor.map[2][17]);
        assertEquals('M', editor.map[30][3]);
        assertEquals('M', editor.map[30][17]);

        // Clearing the preferences leaves the next editor with no mirrors, so each tap there
        // touches only its own cell.
        context.getSharedPreferences("RedactorSettings", 0).edit().clear().commit();
        Redactor ball = open(4, "Brawl Ball", "Pitch", "M".repeat(21) + "\n" + rows(32, 21)).get();
        // Mode 4 is Brawl Ball. The loaded row 0 is all 'M', yet cell (0, 0) reads '.', so a
        // corner cell loses its content on load, while column 10 keeps it.
        assertEquals('.', ball.map[0][0]);
        assertEquals('M', ball.map[0][10]);
        ball.buttons.get(1).performClick();
        // Cells inside the four corner areas; taps there leave dots, while (1, 10) and (10, 1),
        // outside those areas, take paint.
        int[][] corners = {{1, 1}, {30, 2}, {2, 15}, {31, 19}};
        for (int[] cell : corners) {
            tap(ball, cell[0], cell[1]);
            assertEquals('.', ball.map[cell[0]][cell[1]]);
        }
        tap(ball, 1, 10);
        tap(ball, 10, 1);
        assertNotEquals('.', ball.map[1][10]);
        assertNotEquals('.', ball.map[10][1]);
    }

    @Test
    public void backBackButtonAndPauseSaveTheMapAndTheCsv() throws Exception {
        File map = new File(modeDir("Gem Grab"), "Arena.map2");
        File csv = new File(Environment.getExternalStorageDirectory(), "BS Map Editor/MapFIles/Arena - Gem Grab.csv");
        ActivityController<Redactor> controller = open(0, "Gem Grab", "Arena", GEM_GRAB);
        Redactor editor = controller.get();
        // Tool 7 paints '3' and tool 5 paints 'R' in the map file.
        editor.buttons.get(7).performClick();
        tap(editor, 3, 3);
        editor.buttons.get(5).performClick();
        tap(editor, 3, 5);
        controller.pause();
        // Pausing alone saves: row 3 of the map file already holds both taps.
        assertEquals("...3.R...............", lines(map).get(3));
        List<String> rows = lines(csv);
        // The CSV starts with the quoted name, then one quoted, comma-ended line per row, so map
        // row r is CSV line r + 1 and 33 rows give 34 lines; the map's 4s and 3s appear there as
        // 2s and 1s.
        assertEquals("\"Arena\"", rows.get(0));
        assertEquals("\".......2..2..2.......\",", rows.get(2));
        assertEquals("\"...1.R...............\",", rows.get(4));
        assertEquals(34, rows.size());
        controller.resume();

        editor.buttons.get(7).performClick();
        tap(editor, 4, 4);
        // The Back key saves the new tap in row 4 and finishes the editor.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());
        assertEquals("....3................", lines(map).get(4));

        // The editor is reopened from the saved file, so the back_button save is checked on top of
        // the earlier one.
        editor = open(0, "Gem Grab", "Arena", String.join("\n", lines(map)) + "\n").get();
        editor.buttons.get(7).performClick();
        tap(editor, 5, 5);
        editor.findViewById(R.id.back_button).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(".....3...............", lines(map).get(5));
        assertEquals("....3................", lines(map).get(4));

        // a map that can't be written keeps the editor open with an error
        editor = open(0, "Gem Grab", "Locked", GEM_GRAB).get();
        File locked = new File(modeDir("Gem Grab"), "Locked.map2");
        // Replacing the map file with a directory makes its save fail.
        assertTrue(locked.delete() && locked.mkdir());
        editor.findViewById(R.id.back_button).performClick();
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.saving_failed), message(latestDialog()));
    }

    /**
     * Clicks the editor's settings menu button, picks an item from its popup and returns the
     * dialog that item opened.
     */
    private static AlertDialog openMenu(Redactor editor, int item) {
        editor.findViewById(R.id.settingsmenu).performClick();
        idle();
        pickPopupItem(item);
        return latestDialog();
    }

    @Test
    public void editorSettingsAreKeptAndGridShowsAtOnce() throws Exception {
        Redactor editor = open(0, "Gem Grab", "Arena", GEM_GRAB).get();
        // A pixel inside the top-left cell, sampled before the grid is switched on.
        int before = editor.bitmap.getPixel(30, 25 + 10);
        AlertDialog dialog = openMenu(editor, R.id.redactorsettings);
        for (int id : new int[]{R.id.switch1, R.id.switch2, R.id.switch3, R.id.switch4})
            ((Switch) dialog.findViewById(id)).setChecked(true);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isgrid && editor.vermir && editor.hormir && editor.diamir);
        // The bitmap changes as soon as the dialog is confirmed, without any tap.
        assertNotEquals(before, editor.bitmap.getPixel(30, 25 + 10));

        // A second editor on another map reads the same four settings back, and its dialog shows
        // all four switches on.
        Redactor again = open(0, "Gem Grab", "Other", GEM_GRAB).get();
        assertTrue(again.isgrid && again.vermir && again.hormir && again.diamir);
        AlertDialog shown = openMenu(again, R.id.redactorsettings);
        for (int id : new int[]{R.id.switch1, R.id.switch2, R.id.switch3, R.id.switch4})
            assertTrue(((Switch) shown.findViewById(id)).isChecked());
    }

    @Test
    public void mapSettingsRenameRefuseAClashAndChangeTheTheme() throws Exception {
        write(new File(modeDir("Heist"), "Taken.map2"), rows(33, 21));
        Redactor editor = open(2, "Heist", "Vault", rows(33, 21)).get();
        int background = editor.bitmap.getPixel(5, 100);

        AlertDialog dialog = openMenu(editor, R.id.maptheme);
        ((EditText) dialog.findViewById(R.id.map_name_edit)).setText("Taken");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // On a clashing name the dialog stays open, an error dialog appears, and Vault.map2 is not
        // renamed.
        assertTrue(dialog.isShowing());
        assertEquals(editor.getString(R.string.a_map_whis_this_name_already_exists), message(latestDialog()));
        assertTrue(new File(modeDir("Heist"), "Vault.map2").exists());

        ((EditText) dialog.findViewById(R.id.map_name_edit)).setText("Bank");
        ((Spinner) dialog.findViewById(R.id.spinner4)).setSelection(5);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertFalse(new File(modeDir("Heist"), "Vault.map2").exists());
        assertTrue(new File(modeDir("Heist"), "Bank.map2").exists());
        assertEquals("Bank", Redactor.name);
        assertEquals("Bank", ((TextView) editor.findViewById(R.id.title)).getText().toString());
        assertEquals(5, editor.getSharedPreferences("Maps", 0).getInt("Bank2", -1));
        assertNotEquals(background, editor.bitmap.getPixel(5, 100));
    }

    @Test
    public void clearEmptiesEveryCellAfterYes() throws Exception {
        Redactor editor = open(0, "Gem Grab", "Arena", GEM_GRAB).get();
        // The template's '4' at row 1, column 7 confirms that the map loaded before it is cleared.
        assertEquals('4', editor.map[1][7]);
        press(openMenu(editor, R.id.clear), DialogInterface.BUTTON_POSITIVE);
        for (char[] row : editor.map) assertEquals(".".repeat(21), new String(row));
    }
}
