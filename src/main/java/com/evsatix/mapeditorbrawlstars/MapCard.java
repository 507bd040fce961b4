/*
 * Builds a card that represents one saved map in one of eight game modes, and can render that map
 * to a PNG picture. The constructor stacks a mode-specific background image under a horizontal row
 * holding the map name and a settings button. The button's popup menu has three actions: it opens
 * Redactor through static fields, deletes the map's .map2 file after confirmation and refreshes
 * the owning fragment, or calls GetImage. GetImage reads the map file into a character grid and
 * draws, in order, a title banner, the mode's background texture, one sprite per cell taken from
 * Textures, and a profile band; SaveImage then writes the result. The mode value picks the folder,
 * sizes, sprites and fragment class, and the constructor needs it in the range 0 to 7, since other
 * values leave imgfon unset before it is used.
 */
package com.evsatix.mapeditorbrawlstars;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class MapCard extends CardView
{
    /**
     * Owning fragment. On delete it is cast to the menu class that matches mode before update is
     * called, and GetImage reads the "Profile" preferences and icon assets through it.
     */
    public Fragment fragment;
    /**
     * Host activity, used for the popup menu, the dialog, starting Redactor, reading the "Maps"
     * preferences, the toasts and the media scan.
     */
    public FragmentActivity activity;
    /**
     * Root child of the card. It holds imgfon (id 1) under layout (id 0), and both are placed by a
     * ConstraintSet at the end of the constructor.
     */
    public ConstraintLayout container;
    public LinearLayout layout;
    public ImageButton settings;
    public ImageView imgfon;
    public ImageView img;
    public TextView mapname;
    /**
     * Game mode code, decoded by the list below. It is also appended to the map name to form the
     * preference key for the map's texture style.
     */
    public int mode;

    /*
    * 0 = GG
    * 1 = SD
    * 2 = HI
    * 3 = HU
    * 4 = BB
    * 5 = BG
    * 6 = BF
    * 7 = RR
    * */

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public MapCard(final Context context, final String name, int mode, ViewGroup.LayoutParams par, final FragmentActivity activity, final Fragment fragment)
    {
        // The superclass must be initialised before any setter such as setCardBackgroundColor or
        // getResources is used on this view.
        super(context);

        this.fragment = fragment;
        this.activity = activity;
        this.mode = mode;

        // All eight cases differ only in the drawable. Each one sets a white card, and the image
        // is top-aligned with adjustViewBounds, so it keeps its aspect ratio while filling the
        // card's width.
        switch (mode)
        {
            case 0:
                setCardBackgroundColor(getResources().getColor(R.color.white));
                imgfon = new ImageView(context);
                imgfon.setImageDrawable(getResources().getDrawable(R.drawable.gemgrabfon));
                imgfon.setScaleType(ImageView.ScaleType.FIT_START);
                imgfon.setAdjustViewBounds(true);
                imgfon.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            case 1:
                setCardBackgroundColor(getResources().getColor(R.color.white));
                imgfon = new ImageView(context);
                imgfon.setImageDrawable(getResources().getDrawable(R.drawable.showdownfon));
                imgfon.setScaleType(ImageView.ScaleType.FIT_START);
                imgfon.setAdjustViewBounds(true);
                imgfon.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            case 2:
                setCardBackgroundColor(getResources().getColor(R.color.white));
                imgfon = new ImageView(context);
                imgfon.setImageDrawable(getResources().getDrawable(R.drawable.heistfon));
                imgfon.setScaleType(ImageView.ScaleType.FIT_START);
                imgfon.setAdjustViewBounds(true);
                imgfon.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            case 3:
                setCardBackgroundColor(getResources().getColor(R.color.white));
                imgfon = new ImageView(context);
                imgfon.setImageDrawable(getResources().getDrawable(R.drawable.bountyfon));
                imgfon.setScaleType(ImageView.ScaleType.FIT_START);
                imgfon.setAdjustViewBounds(true);
                imgfon.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            case 4:
                setCardBackgroundColor(getResources().getColor(R.color.white));
                imgfon = new ImageView(context);
                imgfon.setImageDrawable(getResources().getDrawable(R.drawable.brawlballfon));
                imgfon.setScaleType(ImageView.ScaleType.FIT_START);
                imgfon.setAdjustViewBounds(true);
                imgfon.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            case 5:
                setCardBackgroundColor(getResources().getColor(R.color.white));
                imgfon = new ImageView(context);
                imgfon.setImageDrawable(getResources().getDrawable(R.drawable.biggamefon));
                imgfon.setScaleType(ImageView.ScaleType.FIT_START);
                imgfon.setAdjustViewBounds(true);
                imgfon.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            case 6:
                setCardBackgroundColor(getResources().getColor(R.color.white));
                imgfon = new ImageView(context);
                imgfon.setImageDrawable(getResources().getDrawable(R.drawable.bossfightfon));
                imgfon.setScaleType(ImageView.ScaleType.FIT_START);
                imgfon.setAdjustViewBounds(true);
                imgfon.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            case 7:
                setCardBackgroundColor(getResources().getColor(R.color.white));
                imgfon = new ImageView(context);
                imgfon.setImageDrawable(getResources().getDrawable(R.drawable.roborumblefon));
                imgfon.setScaleType(ImageView.ScaleType.FIT_START);
                imgfon.setAdjustViewBounds(true);
                imgfon.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
        }

        // Caps the background image at 700 pixels wide. With adjustViewBounds, its height follows
        // from that width.
        imgfon.setMaxWidth(700);

        // Uses the caller's layout params, so the card's size and margins are set by the list that
        // holds it.
        setLayoutParams(par);

        // Small corners, no shadow, and zero content padding, so the background image runs to the
        // card's edges.
        setRadius(5);
        setCardElevation(0);

        setContentPadding(0,0,0,0);

        // Child views built from this wrapper take their styling from AppTheme instead of the raw
        // context's theme.
        ContextThemeWrapper thm = new ContextThemeWrapper(getContext(), R.style.AppTheme);

        // Button params: weight 0, so the button keeps its own width while the name takes the
        // rest. The margins are in pixels (16 on the left, top and bottom, 8 on the right), and
        // full height lets it centre vertically.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT,0f);
        buttonParams.setMargins(16,16,8,16);
        buttonParams.gravity = Gravity.CENTER;

        // Weight 1 makes the name fill whatever width the button leaves. The 160-pixel left margin
        // keeps the text away from the card's left part, and the 32-pixel right margin separates
        // it from the button.
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1f);
        nameParams.setMargins(160,0,32,0);
        nameParams.gravity = Gravity.CENTER;



        // ConstraintLayout is used so the text row can be pinned over the background image by
        // constraints, instead of being placed after it.
        container = new ConstraintLayout(thm);

        // The ids are set by hand because ConstraintSet addresses children only by id. The view is
        // added first, so it is drawn beneath the row added after it.
        imgfon.setId(1);
        container.addView(imgfon);

        layout = new LinearLayout(thm);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER);
        layout.setId(0);
        container.addView(layout);

        // The map name as shown. Its text is read back later both for opening the editor and for
        // naming the saved picture.
        mapname = new TextView(thm);
        mapname.setText(name);
        mapname.setTextSize(20);
        mapname.setTextColor(Color.WHITE);
        mapname.setTypeface(mapname.getTypeface(), Typeface.BOLD);
        mapname.setGravity(Gravity.CENTER);
        mapname.setLayoutParams(nameParams);
        layout.addView(mapname);

        // The settings button is created from MainMenu.context, not from the theme wrapper used
        // for the other children.
        settings = new ImageButton(MainMenu.context);
        settings.setImageDrawable(getResources().getDrawable(R.drawable.settings));
        settings.setLayoutParams(buttonParams);
        // Fully transparent background, so only the icon shows and no button frame is drawn over
        // the card image.
        settings.setBackgroundColor(Color.argb(0,0,0,0));
        layout.addView(settings);

        settings.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The popup is anchored to the settings button, so it opens next to the card that
                // was tapped.
                PopupMenu popup = new PopupMenu(MapCard.this.activity, settings);
                popup.inflate(R.menu.settings_menu);

                // Setting the item listener after show still works, because an item can only be
                // chosen in a later UI event on the same thread.
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Returns true for the three handled items. Any other id falls through to
                        // false, so the menu framework treats it as unhandled.
                        switch (item.getItemId())
                        {
                            case R.id.menu1:
                            {
                                // Redactor receives the map through static fields, not intent
                                // extras. Both fields are assigned before startActivity, and the
                                // name comes from the TextView, which holds the constructor's
                                // name.
                                Redactor.mode = MapCard.this.mode;
                                Redactor.name = mapname.getText().toString();
                                Intent intent = new Intent(MapCard.this.activity.getBaseContext(), Redactor.class);
                                MapCard.this.activity.startActivity(intent);
                                return true;
                            }
                            case R.id.menu3:
                            {
                                // Confirmation dialog. The message repeats the title string
                                // followed by the map name and a question mark.
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MapCard.this.activity);
                                alertDialog.setTitle(R.string.delete_map).setMessage(getResources().getString(R.string.delete_map) + " " + name + "?")
                                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                // "No" only closes the dialog; nothing on disk is
                                                // touched.
                                                dialog.cancel();
                                            }
                                        }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        // "Yes" first rebuilds the same mode-to-folder mapping
                                        // that GetImage uses, under "BS Map Editor" in external
                                        // storage, so it deletes exactly the file GetImage would
                                        // read.
                                        File root = Environment.getExternalStorageDirectory();
                                        switch (MapCard.this.mode)
                                        {
                                            case 0:
                                                root = new File(root.getAbsolutePath() + "/BS Map Editor/Gem Grab");
                                                break;
                                            case 1:
                                                root = new File(root.getAbsolutePath() + "/BS Map Editor/ShowDown");
                                                break;
                                            case 2:
                                                root = new File(root.getAbsolutePath() + "/BS Map Editor/Heist");
                                                break;
                                            case 3:
                                                root = new File(root.getAbsolutePath() + "/BS Map Editor/Bounty");
                                                break;
                                            case 4:
                                                root = new File(root.getAbsolutePath() + "/BS Map Editor/Brawl Ball");
                                                break;
                                            case 5:
                                                root = new File(root.getAbsolutePath() + "/BS Map Editor/Big Game");
                                                break;
                                            case 6:
                                                root = new File(root.getAbsolutePath() + "/BS Map Editor/Boss Fight");
                                                break;
                                            case 7:
                                                root = new File(root.getAbsolutePath() + "/BS Map Editor/Robo Rumble");
                                                break;
                                        }
                                        // mkdirs creates the folder if it is missing. delete
                                        // returns false when the file is absent, and the refresh
                                        // below runs either way.
                                        root.mkdirs();
                                        File map = new File(root, name + ".map2");
                                        map.delete();

                                        // Each mode expects its own fragment class. A fragment of
                                        // another class makes the cast throw ClassCastException,
                                        // so cards must be created with the fragment that matches
                                        // their mode.
                                        switch (MapCard.this.mode)
                                        {
                                            case 0:
                                                ((GemGrabMenu) MapCard.this.fragment).update();
                                                break;
                                            case 1:
                                                ((ShowDownMenu) MapCard.this.fragment).update();
                                                break;
                                            case 2:
                                                ((HeistMenu) MapCard.this.fragment).update();
                                                break;
                                            case 3:
                                                ((BountyMenu) MapCard.this.fragment).update();
                                                break;
                                            case 4:
                                                ((BrawlBallMenu) MapCard.this.fragment).update();
                                                break;
                                            case 5:
                                                ((BigGameMenu) MapCard.this.fragment).update();
                                                break;
                                            case 6:
                                                ((BossFightMenu) MapCard.this.fragment).update();
                                                break;
                                            case 7:
                                                ((RoboRumbleMenu) MapCard.this.fragment).update();
                                                break;
                                        }

                                        // Closes the dialog after the list has been refreshed.
                                        dialog.cancel();
                                    }
                                });
                                // The builder's chained calls only configure the dialog; nothing
                                // appears until create and show run.
                                AlertDialog alert = alertDialog.create();
                                alert.show();
                                return true;
                            }
                            case R.id.menu4:
                            {
                                // Passes the constructor's name and this card's mode, so the
                                // picture shows the same map the card shows.
                                GetImage(name, MapCard.this.mode);
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
        });

        // Layout rules for the container. They are built after all children exist, because clone
        // only copies the constraints of views already added.
        ConstraintSet Cset = new ConstraintSet();

        // Clone reads the current children by id. imgfon and layout must therefore be added, with
        // their ids set, before this call.
        Cset.clone(container);

        // All four margins are zero, so the row touches the container's edges.
        Cset.setMargin(layout.getId(), ConstraintSet.START, 0);
        Cset.setMargin(layout.getId(), ConstraintSet.END, 0);
        Cset.setMargin(layout.getId(), ConstraintSet.TOP, 0);
        Cset.setMargin(layout.getId(), ConstraintSet.BOTTOM, 0);

        // Pinning all four sides to the parent, combined with MATCH_CONSTRAINT below, stretches
        // the row over the whole container. The name and button therefore lie on top of the
        // background image, not beside it.
        Cset.connect(layout.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        Cset.connect(layout.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        Cset.connect(layout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        Cset.connect(layout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        Cset.constrainWidth(layout.getId(), ConstraintSet.MATCH_CONSTRAINT);
        Cset.constrainHeight(layout.getId(), ConstraintSet.MATCH_CONSTRAINT);

        // Writes the constraints back onto the container's children; until this call the
        // ConstraintSet has no effect.
        Cset.applyTo(container);

        // The container is the card's only child view.
        addView(container);
    }

    /**
     * Renders the map called name, in the given mode, to one bitmap and saves it through
     * SaveImage, then shows a toast with the result. The picture is stacked top to bottom: a
     * bgy-high title banner, the grid area with its background texture and sprites, and a bgy-high
     * profile band at the bottom.
     */
    public void GetImage(String name, int mode)
    {
        // The style for this map is stored in "Maps" under the name followed by the mode code; for
        // example, map "Arena" in mode 3 uses key "Arena3", with 0 when unset. Textures.style is
        // set before remaketheme is called, and the sprites used below are read from
        // Textures.textures after that call.
        SharedPreferences srf = activity.getSharedPreferences("Maps", Context.MODE_PRIVATE);
        Textures.style = srf.getInt(name + mode, 0);
        Textures.remaketheme(activity);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Every sprite position below scales with size, but the banner sizes bgx and bgy and the
        // Brawl Ball rectangles use fixed pixel values.
        int size = Textures.size;
        int rows = 33;
        int columns = 21;
        int bgx = 0;
        int bgy = 0;

        // Modes 1, 6 and 7 use a square 60 by 60 grid; every other mode keeps the 33 by 21
        // default.
        if(mode == 1 || mode == 6 || mode == 7)
        {
            rows = 60;
            columns = 60;
        }

        // Rows by columns: 33 x 21 for most modes, 60 x 60 for modes 1, 6 and 7. Cells
        // the file does not fill stay '\0', which no case below draws.
        char map[][] = new char[rows][columns];

        // Banner size per mode: 630 by 90 for modes 0 and 2 to 5, and 1800 by 260 for modes 1, 6
        // and 7. Banners are scaled to bgx no matter what the picture width x works out to.
        switch (mode)
        {
            case 0:
                bgx = 630;
                bgy = 90;
                break;
            case 1:
                bgx = 1800;
                bgy = 260;
                break;
            case 2:
                bgx = 630;
                bgy = 90;
                break;
            case 3:
                bgx = 630;
                bgy = 90;
                break;
            case 4:
                bgx = 630;
                bgy = 90;
                break;
            case 5:
                bgx = 630;
                bgy = 90;
                break;
            case 6:
                bgx = 1800;
                bgy = 260;
                break;
            case 7:
                bgx = 1800;
                bgy = 260;
                break;
        }

        // vertical offset of wall pieces relative to their cell
        int shift = (int) (size * 0.85);

        // Width is columns of size pixels. With size 30 that is 21 * 30 = 630 or 60 * 30 =
        // 1800, matching the mode's banner width bgx.
        int x = size * columns;
        // Partial height so far: the grid rows, the wall shift, and the top banner band.
        int y = size * rows + shift + bgy;

        // Total height is size * rows + shift + 2 * bgy - size: the grid, the wall shift, a title
        // band on top and a profile band below. For mode 0 with size 30 that is 990 + 25 + 180 -
        // 30 = 1165.
        y += bgy - size;

        // ARGB_8888 uses 4 bytes per pixel. With size 30, mode 0 gives 630 by 1165, which is
        // 2,935,800 bytes. Mode 1 gives 1800 by (1800 + 25 + 260 + 260 - 30) = 1800 by 2315, which
        // is 16,668,000 bytes.
        Bitmap img = Bitmap.createBitmap(x,y, Bitmap.Config.ARGB_8888);
        Canvas cnv = new Canvas(img);

        // The same mode-to-folder mapping as the delete action, so both act on the same file.
        File root = Environment.getExternalStorageDirectory();
        switch (mode)
        {
            case 0:
                root = new File(root.getAbsolutePath() + "/BS Map Editor/Gem Grab");
                break;
            case 1:
                root = new File(root.getAbsolutePath() + "/BS Map Editor/ShowDown");
                break;
            case 2:
                root = new File(root.getAbsolutePath() + "/BS Map Editor/Heist");
                break;
            case 3:
                root = new File(root.getAbsolutePath() + "/BS Map Editor/Bounty");
                break;
            case 4:
                root = new File(root.getAbsolutePath() + "/BS Map Editor/Brawl Ball");
                break;
            case 5:
                root = new File(root.getAbsolutePath() + "/BS Map Editor/Big Game");
                break;
            case 6:
                root = new File(root.getAbsolutePath() + "/BS Map Editor/Boss Fight");
                break;
            case 7:
                root = new File(root.getAbsolutePath() + "/BS Map Editor/Robo Rumble");
                break;
        }
        // mkdirs only ensures that the folder exists. If the map file itself is missing, opening
        // it below fails, and the exception is caught.
        root.mkdirs();
        File map_name = new File(root, name + ".map2");

        // Try-with-resources closes the reader even when reading fails partway through.
        try (BufferedReader reader = new BufferedReader(new FileReader(map_name)))
        {
            String line;
            int i = 0;

            // Each file line replaces one whole row array. The file must therefore have at most
            // rows lines, each at least columns characters long. If the file cannot be opened, the
            // exception is caught and the grid stays blank, so only banners and background are
            // drawn.
            while((line = reader.readLine()) != null)
            {
                map[i] = line.toCharArray();
                i++;
            }
        } catch (IOException e) {e.printStackTrace();}

        Bitmap pr;

        // Each case decodes the mode's banner drawable and scales it to exactly bgx by bgy,
        // ignoring its aspect ratio and with filtering off. It is drawn at the top-left corner.
        switch (mode)
        {
            case 0:
                pr = BitmapFactory.decodeResource(this.getResources(), R.drawable.gemgrabname);
                pr = Bitmap.createScaledBitmap(pr, bgx, bgy, false);
                cnv.drawBitmap(pr, 0, 0, paint);
                break;
            case 1:
                pr = BitmapFactory.decodeResource(this.getResources(), R.drawable.showdownname);
                pr = Bitmap.createScaledBitmap(pr, bgx, bgy, false);
                cnv.drawBitmap(pr, 0, 0, paint);
                break;
            case 2:
                pr = BitmapFactory.decodeResource(this.getResources(), R.drawable.cheistname);
                pr = Bitmap.createScaledBitmap(pr, bgx, bgy, false);
                cnv.drawBitmap(pr, 0, 0, paint);
                break;
            case 3:
                pr = BitmapFactory.decodeResource(this.getResources(), R.drawable.bountyname);
                pr = Bitmap.createScaledBitmap(pr, bgx, bgy, false);
                cnv.drawBitmap(pr, 0, 0, paint);
                break;
            case 4:
                pr = BitmapFactory.decodeResource(this.getResources(), R.drawable.brawlballname);
                pr = Bitmap.createScaledBitmap(pr, bgx, bgy, false);
                cnv.drawBitmap(pr, 0, 0, paint);
                break;
            case 5:
                pr = BitmapFactory.decodeResource(this.getResources(), R.drawable.biggamename);
                pr = Bitmap.createScaledBitmap(pr, bgx, bgy, false);
                cnv.drawBitmap(pr, 0, 0, paint);
                break;
            case 6:
                pr = BitmapFactory.decodeResource(this.getResources(), R.drawable.bossfightname);
                pr = Bitmap.createScaledBitmap(pr, bgx, bgy, false);
                cnv.drawBitmap(pr, 0, 0, paint);
                break;
            case 7:
                pr = BitmapFactory.decodeResource(this.getResources(), R.drawable.roborumblename);
                pr = Bitmap.createScaledBitmap(pr, bgx, bgy, false);
                cnv.drawBitmap(pr, 0, 0, paint);
                break;
        }

        // The title text starts at 128 pixels and is shrunk until it fits inside the banner.
        Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);
        tp.setColor(Color.WHITE);
        tp.setTextSize(128);
        Rect tbounds = new Rect();
        tp.getTextBounds(name, 0, name.length(), tbounds);

        // The size drops one pixel per step until the text is at most 70% of bgx wide and 50% of
        // bgy tall. For mode 0 that means at most 441 by 45 pixels. The fit is measured with the
        // default typeface; bold is applied only afterwards.
        while (tbounds.width() > bgx * 0.7 || tbounds.height() > bgy * 0.5)
        {
            tp.setTextSize(tp.getTextSize()-1);
            tp.getTextBounds(name, 0, name.length(), tbounds);
        }
        tp.setStyle(Paint.Style.FILL);
        tp.setTypeface(Typeface.DEFAULT_BOLD);
        // Measures again at the final size with the bold typeface, so the centring below uses the
        // bounds of the text actually drawn.
        tp.getTextBounds(name, 0, name.length(), tbounds);
        // The x value centres the text across the banner. The y value is the baseline, placed (bgy
        // - h) / 2 above the banner's bottom edge. For example, bgy 90 and a text height of 40
        // give a baseline at 90 - 25 = 65, which centres the text vertically. Both use integer
        // division.
        cnv.drawText(name, (bgx - tbounds.width()) / 2, (bgy - (bgy - tbounds.height()) / 2), tp);

        // The background goes directly under the banner at y = bgy. FON is used for the 33 by 21
        // modes; BIG_FON is used for modes 1, 6 and 7 and for any other value.
        switch (mode)
        {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
                cnv.drawBitmap(Textures.textures[Textures.t_ids.FON.ordinal()], 0, bgy, paint);
                break;
            default:
                cnv.drawBitmap(Textures.textures[Textures.t_ids.BIG_FON.ordinal()], 0, bgy, paint);
                break;
        }

        // Brawl Ball only: four dark grey 210 by 120 blocks, at x 0 to 210 and 420 to 630, at the
        // top of the grid and 870 pixels lower. These are fixed pixels, so they match grid cells
        // only when size is 30: 210 pixels is 7 columns, 120 is 4 rows, and 870 + 120 = 990 is the
        // full 33 rows.
        if(mode == 4)
        {
            paint.setColor(Color.rgb(68, 68, 68));
            cnv.drawRect(0, bgy, 210, bgy + 120, paint);
            cnv.drawRect(0, bgy + 870, 210, bgy + 870 + 120, paint);
            cnv.drawRect(420, bgy, 630, bgy + 120, paint);
            cnv.drawRect(420, bgy + 870, 630, bgy + 870 + 120, paint);
        }

        // Neighbour code, reused by the fence and wall cases. Each one resets it to 0 before
        // adding the weights of its matching neighbours.
        int cl = 0;

        // map[j][i]: j is the row (a line of the file, below rows) and i is the column (a
        // character, below columns). Columns are the outer loop, so within a column lower rows are
        // drawn later. Their sprites cover the lifted part of the one above.
        for(int i = 0; i < columns; i++)
        {
            for(int j = 0; j < rows; j++)
            {
                // Most sprites are drawn at x = i * size and y = (int)(bgy - 0.85 * size) + j *
                // size. That lifts them 0.85 of a cell above the cell's top edge, so tall sprites
                // overhang the row above. With size 30 and bgy 90 the lifted origin is 64, so row
                // 2 is drawn at y 124.
                switch (map[j][i])
                {
                    // The cases map one character each to a Textures sprite. Any other character,
                    // including the blank '\0' cells, draws nothing.
                    case '0' :
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.BALL.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size, paint);
                        break;
                    case '1' :
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.BONE.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size, paint);
                        break;
                    case '2' :
                        // Large sprites ('2', '8' and 'A') are moved half a cell left and up by
                        // (int)(2.85 * size / 2). With size 30 that is 15 pixels left and 42
                        // pixels higher than a normal sprite.
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.BOSS.ordinal()], i * size - size / 2, (int) (bgy - size * 0.85) + j * size - (int) (2.85 * size / 2),paint);
                        break;
                    case '3':
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.BRAWLER_1.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size,paint);
                        break;
                    case '4':
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.BRAWLER_2.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size,paint);
                        break;
                    case '5':
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.BRICK.ordinal()], i * size, (int) (bgy - size*0.85) + j * size,paint);
                        break;
                    case '6':
                        // Fence neighbours are weighted left 1, up 3, right 5 and down 10. Every
                        // subset has a distinct sum, so the total identifies exactly which
                        // neighbours are fences. Sums 1, 5 and 6 mean horizontal neighbours only,
                        // and 3, 10 and 13 mean vertical only. A sum of 0 means an isolated fence,
                        // and any mix such as left plus up (4) uses FENCE_1.
                        cl = 0;
                        if((i - 1 >= 0) && (map[j][i - 1] == '6'))
                            cl += 1;
                        if((j - 1 >= 0) && (map[j - 1][i] == '6'))
                            cl += 3;
                        if((i + 1 < columns) && (map[j][i + 1] == '6'))
                            cl += 5;
                        if((j + 1 < rows) && (map[j + 1][i] == '6'))
                            cl += 10;
                        switch (cl)
                        {
                            case 1:
                            case 5:
                            case 6:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.FENCE_2.ordinal()], i * size, (int) (bgy - size*0.85) + j * size,paint);
                                break;
                            case 3:
                            case 10:
                            case 13:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.FENCE_4.ordinal()], i * size, (int) (bgy - size*0.85) + j * size,paint);
                                break;
                            case 0:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.FENCE_3.ordinal()], i * size, (int) (bgy - size*0.85) + j * size,paint);
                                break;
                            default:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.FENCE_1.ordinal()], i * size, (int) (bgy - size*0.85) + j * size,paint);
                                break;
                        }
                        break;
                    case '7':
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.HEIST.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size,paint);
                        break;
                    case '8' :
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.MINE.ordinal()], i * size - size / 2, (int) (bgy - size * 0.85) + j * size - (int) (2.85 * size / 2),paint);
                        break;
                    case '9' :
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.POWERBOX.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size, paint);
                        break;
                    case 'A' :
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.ROBOBOSS.ordinal()], i * size - size / 2, (int) (bgy - size * 0.85) + j * size - (int) (2.85 * size / 2), paint);
                        break;
                    case 'B':
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.STAR.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size, paint);
                        break;
                    case 'C':
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.BLOCK_4.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size, paint);
                        break;
                    case 'D':
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.TNT.ordinal()], i*size, (int)(bgy-size*0.85) + j*size,paint);
                        break;
                    case 'E':
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.UNBREACK.ordinal()], i*size, (int)(bgy-size*0.85) + j*size,paint);
                        break;
                    case 'F' :
                        // 'F' and 'R' both draw BUSHES, so the two characters look the same in the
                        // picture.
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.BUSHES.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size, paint);
                        break;
                    case 'G' :
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.VASE.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size,paint);
                        break;
                    case 'H' :
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.BONE2.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size, paint);
                        break;
                    case 'R' :
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.BUSHES.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size, paint);
                        break;
                    case 'T' :
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.RESPAWN_BLOCK.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size, paint);
                        break;
                    case 'M' :
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.BLOCK_1.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size, paint);
                        break;
                    case 'X':
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.BLOCK_2.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size, paint);
                        break;
                    case 'Y':
                        cnv.drawBitmap(Textures.textures[Textures.t_ids.BLOCK_3.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size, paint);
                        break;
                    case 'W' :
                        // A wall cell is drawn as four quarter sprites: top-left, top-right,
                        // bottom-right and bottom-left. Each is offset by 0 or half a cell. Adding
                        // shift cancels most of the 0.85-cell lift, so with size 30 and bgy 90 the
                        // top quarters of row 0 land at y 89. Each quarter weighs the side
                        // neighbour 1, the diagonal 3 and the other side 5, so all eight
                        // combinations have distinct sums and each one reaches a case.
                        cl = 0;
                        if((i - 1 >= 0) && (map[j][i - 1] == 'W'))
                            cl += 1;
                        if((j - 1 >= 0) && (i - 1 >= 0) && (map[j - 1][i - 1] == 'W'))
                            cl += 3;
                        if((j - 1 >= 0) && (map[j - 1][i] == 'W'))
                            cl += 5;
                        // Top-left quarter. 0 or 3 means no side walls, so the diagonal does not
                        // matter. 6 means left and up without the diagonal, making an inner
                        // corner, and 9 means all three. 1 or 4 means left only and 5 or 8 means
                        // up only; in both, the diagonal is ignored.
                        switch (cl)
                        {
                            case 0:
                            case 3:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.W_1.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size + shift, paint);
                                break;
                            case 6:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.W_5.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size + shift, paint);
                                break;
                            case 9:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.W_13.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size + shift, paint);
                                break;
                            case 1:
                            case 4:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.W_9.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size + shift, paint);
                                break;
                            case 5:
                            case 8:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.W_12.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size + shift, paint);
                                break;
                        }
                        // Top-right quarter, drawn half a cell to the right. It weighs up 1,
                        // up-right 3 and right 5; 1 or 4 means up only, and 5 or 8 means right
                        // only.
                        cl = 0;
                        if((j - 1 >= 0) && (map[j - 1][i] == 'W'))
                            cl += 1;
                        if((j - 1 >= 0) && (i + 1 < columns) && (map[j - 1][i + 1] == 'W'))
                            cl += 3;
                        if((i + 1 < columns) && (map[j][i + 1] == 'W'))
                            cl += 5;
                        switch (cl)
                        {
                            case 0:
                            case 3:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.W_2.ordinal()], i * size + (int) (size * 0.5), (int) (bgy - size * 0.85) + j * size + shift, paint);
                                break;
                            case 6:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.W_6.ordinal()], i * size + (int) (size * 0.5), (int) (bgy - size * 0.85) + j * size + shift, paint);
                                break;
                            case 9:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.W_13.ordinal()], i * size + (int) (size * 0.5), (int) (bgy - size * 0.85) + j * size + shift, paint);
                                break;
                            case 1:
                            case 4:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.W_10.ordinal()], i * size + (int) (size * 0.5), (int) (bgy - size * 0.85) + j * size + shift, paint);
                                break;
                            case 5:
                            case 8:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.W_9.ordinal()], i * size + (int) (size * 0.5), (int) (bgy - size * 0.85) + j * size + shift, paint);
                                break;
                        }
                        // Bottom-right quarter, drawn half a cell right and half a cell down. It
                        // weighs right 1, down-right 3 and down 5; 1 or 4 means right only, and 5
                        // or 8 means down only.
                        cl = 0;
                        if((i + 1 < columns) && (map[j][i + 1] == 'W'))
                            cl += 1;
                        if((j + 1 < rows) && (i + 1 < columns) && (map[j + 1][i + 1] == 'W'))
                            cl += 3;
                        if((j + 1 < rows) && (map[j + 1][i] == 'W'))
                            cl += 5;
                        switch (cl)
                        {
                            case 0:
                            case 3:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.W_4.ordinal()], i * size + (int) (size * 0.5), (int) (bgy - size * 0.85) + j * size + (int) (size * 0.5) + shift, paint);
                                break;
                            case 6:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.W_7.ordinal()], i * size + (int) (size * 0.5), (int) (bgy - size * 0.85) + j * size + (int) (size * 0.5) + shift, paint);
                                break;
                            case 9:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.W_13.ordinal()], i * size + (int) (size * 0.5), (int) (bgy - size * 0.85) + j * size + (int) (size * 0.5) + shift, paint);
                                break;
                            case 1:
                            case 4:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.W_11.ordinal()], i * size + (int) (size * 0.5), (int) (bgy - size * 0.85) + j * size + (int) (size * 0.5) + shift, paint);
                                break;
                            case 5:
                            case 8:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.W_10.ordinal()], i * size + (int) (size * 0.5), (int) (bgy - size * 0.85) + j * size + (int) (size * 0.5) + shift, paint);
                                break;
                        }
                        // Bottom-left quarter, drawn half a cell down. It weighs down 1, down-left
                        // 3 and left 5; 1 or 4 means down only, and 5 or 8 means left only.
                        cl = 0;
                        if((j + 1 < rows) && (map[j + 1][i] == 'W'))
                            cl += 1;
                        if((j + 1 < rows) && (i - 1 >= 0) && (map[j + 1][i - 1] == 'W'))
                            cl += 3;
                        if((i - 1 >= 0) && (map[j][i - 1] == 'W'))
                            cl += 5;
                        switch (cl)
                        {
                            case 0:
                            case 3:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.W_3.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size + (int) (size * 0.5) + shift, paint);
                                break;
                            case 6:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.W_8.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size + (int) (size * 0.5) + shift, paint);
                                break;
                            case 9:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.W_13.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size + (int) (size * 0.5) + shift, paint);
                                break;
                            case 1:
                            case 4:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.W_12.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size + (int) (size * 0.5) + shift, paint);
                                break;
                            case 5:
                            case 8:
                                cnv.drawBitmap(Textures.textures[Textures.t_ids.W_11.ordinal()], i * size, (int) (bgy - size * 0.85) + j * size + (int) (size * 0.5) + shift, paint);
                                break;
                        }
                        break;
                }
            }
        }

        // The profile band is drawn last, so it covers anything in the bottom bgy pixels. The
        // userinfo image is scaled to bgx by bgy and placed at height minus bgy.
        SharedPreferences sf = fragment.getActivity().getSharedPreferences("Profile", Context.MODE_PRIVATE);
        cnv.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.userinfo), bgx, bgy, false), 0, img.getHeight() - bgy, paint);
        // The icon asset is "icons/icon_" followed by the stored "Icon" number, or 1 when unset.
        // It is scaled to a square of 0.8 bgy and inset 0.1 bgy from the band's left and top; for
        // bgy 90 that is 72 pixels at (9, height - 81).
        Bitmap ic = BitmapFactory.decodeStream(Textures.loadimages("icons/icon_" + sf.getInt("Icon", 1), fragment.getContext()));
        ic = Bitmap.createScaledBitmap(ic, (int)(bgy * 0.8), (int)(bgy * 0.8), false);
        cnv.drawBitmap(ic, (int)(bgy * 0.1), (int)(img.getHeight() - 0.9 * bgy), paint);

        // The user name is fitted the same way as the title, but capped at a quarter of bgy in
        // height. For bgy 90 that keeps the text at most 22 pixels tall, and "User" is used when
        // no name is stored.
        tp = new Paint(Paint.ANTI_ALIAS_FLAG);
        tp.setColor(Color.WHITE);
        tp.setTextSize(128);
        tbounds = new Rect();
        tp.getTextBounds(sf.getString("Name", "User"), 0, sf.getString("Name", "User").length(), tbounds);

        while (tbounds.width() > bgx * 0.7 || tbounds.height() > bgy * 0.25)
        {
            tp.setTextSize(tp.getTextSize()-1);
            tp.getTextBounds(sf.getString("Name", "User"), 0, sf.getString("Name", "User").length(), tbounds);
        }
        tp.setStyle(Paint.Style.FILL);
        tp.setTypeface(Typeface.DEFAULT_BOLD);
        tp.getTextBounds(sf.getString("Name", "User"), 0, sf.getString("Name", "User").length(), tbounds);
        // The text starts at x = bgy, just past the icon, which ends at 0.9 bgy. The baseline sits
        // (bgy - h) / 2 above the bottom edge, which centres the text vertically in the band.
        cnv.drawText(sf.getString("Name", "User"), bgy, (img.getHeight() - (bgy - tbounds.height()) / 2), tp);

        // The toast reports the result of SaveImage. The success text is built in code with the
        // map name, while the failure text comes from a string resource.
        if (SaveImage(img))
            Toast.makeText(activity.getBaseContext(), "The picture is saved as an " + name + ".png in Pictures/Brawl Stars Map Editor", Toast.LENGTH_LONG).show();
        else
            Toast.makeText(activity.getBaseContext(), R.string.saving_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Names the file from mapname's text, not from the name passed to GetImage. Returns false
     * when the picture can't be written.
     */
    private boolean SaveImage(Bitmap finalBitmap) {

        // Saves into a "Brawl Stars Map Editor" folder under the shared Pictures directory,
        // creating it if needed.
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File myDir = new File(root + "/Brawl Stars Map Editor");
        myDir.mkdirs();
        String nm = mapname.getText().toString();
        // The mode's title is appended, so the same map name in two modes gives two files. For
        // example, "Arena" in mode 4 becomes "Arena - Brawl Ball.png".
        switch (mode)
        {
            case 0:
                nm = nm + " - Gem Grab";
                break;
            case 1:
                nm = nm + " - ShowDown";
                break;
            case 2:
                nm = nm + " - Heist";
                break;
            case 3:
                nm = nm + " - Bounty";
                break;
            case 4:
                nm = nm + " - Brawl Ball";
                break;
            case 5:
                nm = nm + " - Big Game";
                break;
            case 6:
                nm = nm + " - Boss Fight";
                break;
            case 7:
                nm = nm + " - Robo Rumble";
                break;
        }
        String fname = nm + ".png";
        File file = new File(myDir, fname);
        // Any earlier picture with the same name is removed, so the new one replaces it.
        if (file.exists()) file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored. A false result from compress
            // makes the method return false, and try-with-resources closes the stream in either
            // case.
            if (!finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) return false;
            out.flush();

        } catch (Exception e) {
            // Any exception while opening or writing, such as missing storage permission, makes
            // the method report failure instead of throwing.
            e.printStackTrace();
            return false;
        }
        // Scanning adds the file to the media store so gallery apps list it. The callback does
        // nothing.
        MediaScannerConnection.scanFile(activity.getBaseContext(), new String[] { file.toString() }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
        // Returns true once the file is written and the scan has been requested. The scan runs in
        // the background and may finish after this method returns.
        return true;
    }

}
