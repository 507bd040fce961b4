/*
 * Loads the map editor's tile and background images from the app's assets, scales them to a fixed
 * cell size and caches them in one static array indexed by enum ordinal. init reads the saved
 * theme index from SharedPreferences into style and then fills only the slots that are still
 * empty. remaketheme reloads every slot with whatever style holds at that moment. Both go through
 * loadImageFromAsset, which turns style into a theme folder and opens a PNG from it. Because
 * textures, style and size are static, every caller shares one set of images, and style must be
 * set before any load for the intended folder to be used.
 */
package com.evsatix.mapeditorbrawlstars;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static holder with no instance state; all access goes through the static array and the two
 * loader methods.
 */
public class Textures {

    /**
     * One slot per t_ids constant, addressed by ordinal(), so inserting or reordering constants
     * shifts every index that callers rely on. Slots stay null until init or remaketheme runs, and
     * the bitmaps then live for as long as this class stays loaded.
     */
    public static Bitmap[] textures = new Bitmap[t_ids.values().length];
    /**
     * Theme index used by loadImageFromAsset: 0 to 6 map to a named folder, and any other value
     * falls back to the GemGrab folder. The initial 1 applies only until init overwrites it with
     * the saved value.
     */
    public static int style = 1;
    /**
     * Base cell width in pixels; both loaders set it to 30 before scaling, and it is 0 until one
     * of them runs.
     */
    public static int size;

    /**
     * Only the ordinals are used, as indices into textures. Each of the 41 constants is loaded in
     * both init and remaketheme, so a new constant needs a load step added to both methods or its
     * slot stays null.
     */
    enum t_ids {
        BLOCK_1,
        BLOCK_2,
        BLOCK_3,
        BLOCK_4,
        BUSHES,
        FON,
        BIG_FON,
        RESPAWN_BLOCK,
        BALL,
        BOSS,
        BRAWLER_1,
        BRAWLER_2,
        BRICK,
        FENCE_1,
        FENCE_2,
        FENCE_3,
        FENCE_4,
        HEIST,
        MINE,
        POWERBOX,
        ROBOBOSS,
        STAR,
        TNT,
        UNBREACK,
        W_1,
        W_2,
        W_3,
        W_4,
        W_5,
        W_6,
        W_7,
        W_8,
        W_9,
        W_10,
        W_11,
        W_12,
        W_13,
        VASE,
        BONE,
        GRID,
        BONE2
    }

    // Loads only the textures that are not loaded yet, using the saved theme.
    public static void init(Context context, int mode) {
        // Theme is read from the private "Theme" preferences file under the key "Theme", and 0 is
        // returned when nothing has been saved yet.
        SharedPreferences theme = context.getSharedPreferences("Theme", Context.MODE_PRIVATE);

        // style must be assigned before the first load below, because loadImageFromAsset reads it
        // to choose the folder. A slot already filled under an earlier theme keeps that image,
        // since the null checks skip it; remaketheme is the path that replaces them.
        style = theme.getInt("Theme", 0);
        // Most tiles are scaled to size by (int)(size * 1.85), which for 30 gives 30 x 55 pixels
        // (55.5 truncated).
        size = 30;

        // Each step has the same shape: skip a filled slot, decode the PNG stream, and scale it
        // with filtering off (the last argument false) so pixel edges stay hard. A missing asset
        // produces a null stream from loadImageFromAsset rather than an exception there.
        if (textures[t_ids.BLOCK_1.ordinal()] == null)
            textures[t_ids.BLOCK_1.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("block_1", context)), size, (int) (size * 1.85), false));

        if (textures[t_ids.BLOCK_2.ordinal()] == null)
            textures[t_ids.BLOCK_2.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("block_2", context)), size, (int) (size * 1.85), false));

        if (textures[t_ids.BLOCK_3.ordinal()] == null)
            textures[t_ids.BLOCK_3.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("block_3", context)), size, (int) (size * 1.85), false));

        if (textures[t_ids.BLOCK_4.ordinal()] == null)
            textures[t_ids.BLOCK_4.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("block_4", context)), size, (int) (size * 1.85), false));

        if (textures[t_ids.BUSHES.ordinal()] == null)
            textures[t_ids.BUSHES.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("bushes", context)), size, (int) (size * 1.85), false));

        // Background is sized in cells, 21 by 33, giving 630 x 990 pixels at size 30.
        if (textures[t_ids.FON.ordinal()] == null)
            textures[t_ids.FON.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("fon", context)), size * 21, size * 33, false));

        if (textures[t_ids.RESPAWN_BLOCK.ordinal()] == null)
            textures[t_ids.RESPAWN_BLOCK.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("respawn_block", context)), size, (int) (size * 1.85), false));

        // Assets from here on sit in the "Other Blocks" subfolder of the theme folder, e.g. style
        // 0 gives "textures/GemGrab/Other Blocks/ball.png".
        if (textures[t_ids.BALL.ordinal()] == null)
            textures[t_ids.BALL.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/ball", context)), size, (int) (size * 1.85), false));

        if (textures[t_ids.BONE.ordinal()] == null)
            textures[t_ids.BONE.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/bone", context)), size, (int) (size * 1.85), false));

        // Double-size sprite: width 30 * 2 = 60, height (int)(55.5) * 2 = 110. The height is
        // truncated before doubling, so it is 110 and not 111.
        if (textures[t_ids.BOSS.ordinal()] == null)
            textures[t_ids.BOSS.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/boss", context)), size * 2, (int) (size * 1.85) * 2, false));

        if (textures[t_ids.BRAWLER_1.ordinal()] == null)
            textures[t_ids.BRAWLER_1.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/brawler_1", context)), size, (int) (size * 1.85), false));

        if (textures[t_ids.BRAWLER_2.ordinal()] == null)
            textures[t_ids.BRAWLER_2.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/brawler_2", context)), size, (int) (size * 1.85), false));

        if (textures[t_ids.BRICK.ordinal()] == null)
            textures[t_ids.BRICK.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/brick", context)), size, (int) (size * 1.85), false));

        if (textures[t_ids.FENCE_1.ordinal()] == null)
            textures[t_ids.FENCE_1.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/f_1", context)), size, (int) (size * 1.85), false));

        if (textures[t_ids.FENCE_2.ordinal()] == null)
            textures[t_ids.FENCE_2.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/f_2", context)), size, (int) (size * 1.85), false));

        if (textures[t_ids.FENCE_3.ordinal()] == null)
            textures[t_ids.FENCE_3.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/f_3", context)), size, (int) (size * 1.85), false));

        if (textures[t_ids.FENCE_4.ordinal()] == null)
            textures[t_ids.FENCE_4.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/f_4", context)), size, (int) (size * 1.85), false));

        if (textures[t_ids.HEIST.ordinal()] == null)
            textures[t_ids.HEIST.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/heist", context)), size, (int) (size * 1.85), false));

        // Same doubled 60 x 110 size as BOSS.
        if (textures[t_ids.MINE.ordinal()] == null)
            textures[t_ids.MINE.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/mine", context)), size * 2, (int) (size * 1.85) * 2, false));

        if (textures[t_ids.POWERBOX.ordinal()] == null)
            textures[t_ids.POWERBOX.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/powerbox", context)), size, (int) (size * 1.85), false));

        // Same doubled 60 x 110 size as BOSS and MINE.
        if (textures[t_ids.ROBOBOSS.ordinal()] == null)
            textures[t_ids.ROBOBOSS.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/roboboss", context)), size * 2, (int) (size * 1.85) * 2, false));

        if (textures[t_ids.STAR.ordinal()] == null)
            textures[t_ids.STAR.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/star", context)), size, (int) (size * 1.85), false));

        if (textures[t_ids.TNT.ordinal()] == null)
            textures[t_ids.TNT.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/tnt", context)), size, (int) (size * 1.85), false));

        if (textures[t_ids.UNBREACK.ordinal()] == null)
            textures[t_ids.UNBREACK.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/unbreack", context)), size, (int) (size * 1.85), false));

        if (textures[t_ids.VASE.ordinal()] == null)
            textures[t_ids.VASE.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/vase", context)), size, (int) (size * 1.85), false));

        // W_1 to W_13 are square and about half a cell: 30 / 2 + 2 = 17, so 17 x 17 pixels.
        if (textures[t_ids.W_1.ordinal()] == null)
            textures[t_ids.W_1.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_1", context)), size / 2 + 2, size / 2 + 2, false));

        if (textures[t_ids.W_2.ordinal()] == null)
            textures[t_ids.W_2.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_2", context)), size / 2 + 2, size / 2 + 2, false));

        if (textures[t_ids.W_3.ordinal()] == null)
            textures[t_ids.W_3.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_3", context)), size / 2 + 2, size / 2 + 2, false));

        if (textures[t_ids.W_4.ordinal()] == null)
            textures[t_ids.W_4.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_4", context)), size / 2 + 2, size / 2 + 2, false));

        if (textures[t_ids.W_5.ordinal()] == null)
            textures[t_ids.W_5.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_5", context)), size / 2 + 2, size / 2 + 2, false));

        if (textures[t_ids.W_6.ordinal()] == null)
            textures[t_ids.W_6.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_6", context)), size / 2 + 2, size / 2 + 2, false));

        if (textures[t_ids.W_7.ordinal()] == null)
            textures[t_ids.W_7.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_7", context)), size / 2 + 2, size / 2 + 2, false));

        if (textures[t_ids.W_8.ordinal()] == null)
            textures[t_ids.W_8.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_8", context)), size / 2 + 2, size / 2 + 2, false));

        if (textures[t_ids.W_9.ordinal()] == null)
            textures[t_ids.W_9.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_9", context)), size / 2 + 2, size / 2 + 2, false));

        if (textures[t_ids.W_10.ordinal()] == null)
            textures[t_ids.W_10.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_10", context)), size / 2 + 2, size / 2 + 2, false));

        if (textures[t_ids.W_11.ordinal()] == null)
            textures[t_ids.W_11.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_11", context)), size / 2 + 2, size / 2 + 2, false));

        if (textures[t_ids.W_12.ordinal()] == null)
            textures[t_ids.W_12.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_12", context)), size / 2 + 2, size / 2 + 2, false));

        if (textures[t_ids.W_13.ordinal()] == null)
            textures[t_ids.W_13.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_13", context)), size / 2 + 2, size / 2 + 2, false));

        // Grid is a plain square cell, 30 x 30, without the 1.85 height factor the tall tiles use.
        if (textures[t_ids.GRID.ordinal()] == null)
            textures[t_ids.GRID.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/grid", context)), size, size, false));

        // Large background is 60 by 60 cells, 1800 x 1800 pixels at size 30, the biggest bitmap
        // held here.
        if (textures[t_ids.BIG_FON.ordinal()] == null)
            textures[t_ids.BIG_FON.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("big_fon", context)), size * 60, size * 60, false));

        // BONE2 is loaded last, but its enum slot is still its own ordinal, so load order does not
        // affect where it lands.
        if (textures[t_ids.BONE2.ordinal()] == null)
            textures[t_ids.BONE2.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/bone2", context)), size, (int) (size * 1.85), false));
    }

    /**
     * Reloads all 41 slots unconditionally, using the style already in the field. It does not read
     * the preferences file, so a caller switching theme must assign style first. Calling init
     * instead would change nothing, since every slot is already filled.
     */
    public static void remaketheme(Context context) {

        // Reset to 30 so the sizes match those from init, even if size was changed elsewhere.
        size = 30;

        // Each slot is cleared before it is reloaded, so if decoding or scaling throws, that slot
        // is left null rather than holding the old theme's image. Slots handled earlier in the
        // method keep their new-theme images.
        textures[t_ids.BLOCK_1.ordinal()] = null;
        textures[t_ids.BLOCK_1.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("block_1", context)), size, (int) (size * 1.85), false));

        textures[t_ids.BLOCK_2.ordinal()] = null;
        textures[t_ids.BLOCK_2.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("block_2", context)), size, (int) (size * 1.85), false));

        textures[t_ids.BLOCK_3.ordinal()] = null;
        textures[t_ids.BLOCK_3.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("block_3", context)), size, (int) (size * 1.85), false));

        textures[t_ids.BLOCK_4.ordinal()] = null;
        textures[t_ids.BLOCK_4.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("block_4", context)), size, (int) (size * 1.85), false));

        textures[t_ids.BUSHES.ordinal()] = null;
        textures[t_ids.BUSHES.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("bushes", context)), size, (int) (size * 1.85), false));

        // Background is rescaled to the same 630 x 990 pixels as in init.
        textures[t_ids.FON.ordinal()] = null;
        textures[t_ids.FON.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("fon", context)), size * 21, size * 33, false));

        textures[t_ids.RESPAWN_BLOCK.ordinal()] = null;
        textures[t_ids.RESPAWN_BLOCK.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("respawn_block", context)), size, (int) (size * 1.85), false));

        textures[t_ids.BALL.ordinal()] = null;
        textures[t_ids.BALL.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/ball", context)), size, (int) (size * 1.85), false));

        textures[t_ids.BONE.ordinal()] = null;
        textures[t_ids.BONE.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/bone", context)), size, (int) (size * 1.85), false));

        textures[t_ids.BOSS.ordinal()] = null;
        // Doubled sprite, 60 x 110, matching the size used in init.
        textures[t_ids.BOSS.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/boss", context)), size * 2, (int) (size * 1.85) * 2, false));

        textures[t_ids.BRAWLER_1.ordinal()] = null;
        textures[t_ids.BRAWLER_1.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/brawler_1", context)), size, (int) (size * 1.85), false));

        textures[t_ids.BRAWLER_2.ordinal()] = null;
        textures[t_ids.BRAWLER_2.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/brawler_2", context)), size, (int) (size * 1.85), false));

        textures[t_ids.BRICK.ordinal()] = null;
        textures[t_ids.BRICK.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/brick", context)), size, (int) (size * 1.85), false));

        textures[t_ids.FENCE_1.ordinal()] = null;
        textures[t_ids.FENCE_1.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/f_1", context)), size, (int) (size * 1.85), false));

        textures[t_ids.FENCE_2.ordinal()] = null;
        textures[t_ids.FENCE_2.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/f_2", context)), size, (int) (size * 1.85), false));

        textures[t_ids.FENCE_3.ordinal()] = null;
        textures[t_ids.FENCE_3.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/f_3", context)), size, (int) (size * 1.85), false));

        textures[t_ids.FENCE_4.ordinal()] = null;
        textures[t_ids.FENCE_4.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/f_4", context)), size, (int) (size * 1.85), false));

        textures[t_ids.HEIST.ordinal()] = null;
        textures[t_ids.HEIST.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/heist", context)), size, (int) (size * 1.85), false));

        textures[t_ids.MINE.ordinal()] = null;
        textures[t_ids.MINE.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/mine", context)), size * 2, (int) (size * 1.85) * 2, false));

        textures[t_ids.POWERBOX.ordinal()] = null;
        textures[t_ids.POWERBOX.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/powerbox", context)), size, (int) (size * 1.85), false));

        textures[t_ids.ROBOBOSS.ordinal()] = null;
        textures[t_ids.ROBOBOSS.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/roboboss", context)), size * 2, (int) (size * 1.85) * 2, false));

        textures[t_ids.STAR.ordinal()] = null;
        textures[t_ids.STAR.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/star", context)), size, (int) (size * 1.85), false));

        textures[t_ids.TNT.ordinal()] = null;
        textures[t_ids.TNT.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/tnt", context)), size, (int) (size * 1.85), false));

        textures[t_ids.UNBREACK.ordinal()] = null;
        textures[t_ids.UNBREACK.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/unbreack", context)), size, (int) (size * 1.85), false));

        textures[t_ids.VASE.ordinal()] = null;
        textures[t_ids.VASE.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/vase", context)), size, (int) (size * 1.85), false));

        textures[t_ids.W_1.ordinal()] = null;
        // W tiles are again 17 x 17 (30 / 2 + 2).
        textures[t_ids.W_1.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_1", context)), size / 2 + 2, size / 2 + 2, false));

        textures[t_ids.W_2.ordinal()] = null;
        textures[t_ids.W_2.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_2", context)), size / 2 + 2, size / 2 + 2, false));

        textures[t_ids.W_3.ordinal()] = null;
        textures[t_ids.W_3.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_3", context)), size / 2 + 2, size / 2 + 2, false));

        textures[t_ids.W_4.ordinal()] = null;
        textures[t_ids.W_4.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_4", context)), size / 2 + 2, size / 2 + 2, false));

        textures[t_ids.W_5.ordinal()] = null;
        textures[t_ids.W_5.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_5", context)), size / 2 + 2, size / 2 + 2, false));

        textures[t_ids.W_6.ordinal()] = null;
        textures[t_ids.W_6.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_6", context)), size / 2 + 2, size / 2 + 2, false));

        textures[t_ids.W_7.ordinal()] = null;
        textures[t_ids.W_7.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_7", context)), size / 2 + 2, size / 2 + 2, false));

        textures[t_ids.W_8.ordinal()] = null;
        textures[t_ids.W_8.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_8", context)), size / 2 + 2, size / 2 + 2, false));

        textures[t_ids.W_9.ordinal()] = null;
        textures[t_ids.W_9.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_9", context)), size / 2 + 2, size / 2 + 2, false));

        textures[t_ids.W_10.ordinal()] = null;
        textures[t_ids.W_10.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_10", context)), size / 2 + 2, size / 2 + 2, false));

        textures[t_ids.W_11.ordinal()] = null;
        textures[t_ids.W_11.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_11", context)), size / 2 + 2, size / 2 + 2, false));

        textures[t_ids.W_12.ordinal()] = null;
        textures[t_ids.W_12.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_12", context)), size / 2 + 2, size / 2 + 2, false));

        textures[t_ids.W_13.ordinal()] = null;
        textures[t_ids.W_13.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/w_13", context)), size / 2 + 2, size / 2 + 2, false));

        textures[t_ids.GRID.ordinal()] = null;
        // Grid stays square at 30 x 30, as in init.
        textures[t_ids.GRID.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/grid", context)), size, size, false));

        textures[t_ids.BIG_FON.ordinal()] = null;
        // Large background is rebuilt at 1800 x 1800 pixels.
        textures[t_ids.BIG_FON.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("big_fon", context)), size * 60, size * 60, false));

        textures[t_ids.BONE2.ordinal()] = null;
        textures[t_ids.BONE2.ordinal()] = (Bitmap.createScaledBitmap(BitmapFactory.decodeStream(loadImageFromAsset("Other Blocks/bone2", context)), size, (int) (size * 1.85), false));
    }

    // Opens a texture from the asset folder of the current theme; null if it cannot be opened.
    public static InputStream loadImageFromAsset(String path, Context context) {
        // Folder prefix chosen from style; it ends in "/" so the relative path can be appended
        // directly.
        String q_path;
        switch (style) {
            case 0:
                q_path = "textures/GemGrab/";
                break;
            case 1:
                q_path = "textures/ShowDown/";
                break;
            case 2:
                q_path = "textures/Heist/";
                break;
            case 3:
                q_path = "textures/Bounty/";
                break;
            case 4:
                q_path = "textures/BrawlBall/";
                break;
            case 5:
                q_path = "textures/Snow/";
                break;
            case 6:
                // This folder name contains spaces, and they are kept as-is in the asset path.
                q_path = "textures/Lunar New Year/";
                break;
            default:
                // Out-of-range style values, including negative ones, fall back to the same folder
                // as 0.
                q_path = "textures/GemGrab/";
        }

        // Stays null when the open fails, which is the only result a caller sees for a missing
        // file.
        InputStream ims = null;
        try {
            // Builds folder + path + ".png"; e.g. style 2 with "Other Blocks/tnt" opens
            // "textures/Heist/Other Blocks/tnt.png". The path must be given without an extension.
            ims = context.getAssets().open(q_path + path + ".png");
        } catch (IOException ignored) {
        }

        // The stream is handed to the caller unread, and the caller is responsible for it from
        // here.
        return ims;
    }

    /**
     * Same open-and-return-null pattern as loadImageFromAsset, but without a theme folder: the
     * path is relative to the assets root with ".png" appended, so "icons/a" opens "icons/a.png".
     * It does not read style.
     */
    public static InputStream loadimages(String path, Context context) {
        InputStream ims = null;
        try {
            ims = context.getAssets().open(path + ".png");
        } catch (IOException ignored) {
        }

        // Null if the file could not be opened, otherwise an open stream owned by the caller.
        return ims;
    }
}
