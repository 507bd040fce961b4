/*
 * Runs the tile-map editor screen: one map is kept as a grid of character codes, painted into an
 * off-screen bitmap shown in a zoomable image view, and changed by taps that write the selected
 * palette code into cells. The static mode picks the grid size (60 by 60 for modes 1, 6 and 7,
 * otherwise 21 columns by 33 rows), the storage folder, the background, the palette and the export
 * file name, while the static name picks the map file. onCreate loads settings and the map, then
 * builds the bitmap, the palette and the first image in that order. Every edit changes map and
 * then calls draw(), which repaints the whole bitmap from scratch. Saving writes the raw grid to a
 * .map2 file plus a translated CSV export, on pause, on destroy and when the editor is left.
 */
package com.evsatix.mapeditorbrawlstars;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Editor activity whose methods share state through fields: map holds the cells, canvas draws into
 * bitmap, select holds the code a tap writes, and the mirror flags decide how many cells one tap
 * changes. onCreate reads both statics, mode and name, so they must hold the wanted values before
 * the activity is created.
 */
public class Redactor extends AppCompatActivity {
    /**
     * Game mode index. save, read, the rename dialog, savemap and AddButtons each have cases for 0
     * through 7; draw, read and the touch handler treat 4 specially, and onCreate gives 1, 6 and 7
     * the large grid.
     */
    public static int mode=0;
    /**
     * Map name without extension; it forms the file "<name>.map2", the preference key name+mode
     * and the export file name. The rename dialog replaces it.
     */
    public static String name;

    /**
     * Mirror and grid flags, loaded from the "RedactorSettings" preferences in onCreate and
     * written back by the settings dialog. hormir copies a tap to the mirrored column, vermir to
     * the mirrored row and diamir to both at once; isgrid makes draw() lay the grid texture under
     * the tiles.
     */
    public boolean vermir,diamir,hormir,isgrid;
    /**
     * Grid size in cells: width is the column count and height the row count, set in onCreate
     * before map is allocated, so map has height rows of width characters.
     */
    public int width,height;
    public Display display;
    public Point screenSize;
    /**
     * Half the screen width and height in pixels, filled in onCreate from screenSize.
     */
    public int w;
    public int h;
    /**
     * Off-screen image that draw() paints and hands to img; canvas draws into it. Both are
     * replaced by resizedrawables() and dropped in onDestroy.
     */
    public Bitmap bitmap;
    public Canvas canvas;
    /**
     * Zoomable view showing bitmap; its image matrix is inverted on each tap to turn view
     * coordinates back into bitmap pixels.
     */
    TouchImageView img;
    public Paint pnt;
    /**
     * Pixel size of one cell in bitmap; starts at 30 and is replaced by Textures.size in
     * resizedrawables(), and every draw position is a multiple of it.
     */
    int size=30;
    /**
     * Cell size the touch handler divides by to find the tapped cell; no method of this class
     * changes it from 30.
     */
    int imgsize=30;
    /**
     * Set when a finger travels more than 40 pixels during a gesture, so the lift of a pan or zoom
     * does not paint a cell; cleared after each lift.
     */
    public boolean ismove=false;
    public boolean can=true;
    /**
     * Offset between the view's position and the raw finger position at touch-down, compared
     * against later move events.
     */
    float dX, dY;
    /**
     * Palette buttons currently in the card layout; AddButtons rebuilds the list and each button's
     * click handler walks it to clear every highlight.
     */
    public ArrayList <ImageButton> buttons;
    public ConstraintLayout.LayoutParams params;

    /**
     * Cell codes indexed map[row][column]: '.' is empty and each other character picks a texture
     * in draw(), e.g. 'M' draws BLOCK_1 and 'W' water.
     */
    public char[][] map;

    /**
     * Code written by the next tap; AddButtons resets it to '.', the code of the first palette
     * button.
     */
    public char select;
    public FloatingActionButton settings;
    /**
     * Header showing name, updated after a rename.
     */
    TextView title;

    public Redactor() {
        // width and height are still 0 here, so these params describe a 0x0 area.
        params = new ConstraintLayout.LayoutParams(width * size, height * size);
        pnt = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttons=new ArrayList<>();
        screenSize=new Point();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves before closing; other keys, such as volume, go on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leave();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Rebuilds bitmap and canvas for the current grid at Textures.size pixels per cell. Must run
     * before draw(), which needs canvas; onCreate calls it once after the grid size is set.
     */
    public void resizedrawables(){
        size=Textures.size;

        bitmap=null;
        canvas=null;

        // The extra row of height leaves room for the 0.85-cell vertical shift of background, grid
        // and water. With size 30 on the 21 by 33 grid the bitmap is 630 by 1020 pixels.
        bitmap = Bitmap.createBitmap((width) * size, (height) * size + size, Bitmap.Config.ARGB_8888);
        canvas=new Canvas(bitmap);
    }

    /**
     * Repaints the whole bitmap from map in layers: white fill, background, mode-4 corner masks,
     * optional grid, then each cell's tile, so later layers cover earlier ones. The finished
     * bitmap is set on img, so callers only change map or flags and then call this.
     */
    public void draw(){

        // Clearing first is needed because tiles are drawn over the old image; without it, erased
        // cells would keep their previous texture.
        canvas.drawColor(getResources().getColor(R.color.white));

        // Modes with the 21 by 33 grid use FON and the 60 by 60 modes use BIG_FON. Both are drawn
        // 0.85 of a cell down, e.g. 25 pixels at size 30, since the cast truncates 25.5.
        if(mode==0 || mode==2 || mode==3 || mode==4 || mode==5) canvas.drawBitmap(Textures.textures[Textures.t_ids.FON.ordinal()],0,(int)(size*0.85),pnt);
        else canvas.drawBitmap(Textures.textures[Textures.t_ids.BIG_FON.ordinal()],0,(int)(size*0.85),pnt);

        // In mode 4 white rectangles hide the four corner zones, 7 columns by 4 rows each, at rows
        // 0 to 3 and 29 to 32 and columns 0 to 6 and 14 to 20. These are the same cells read()
        // clears and the touch handler refuses.
        if(mode==4){

            pnt.setColor(getResources().getColor(R.color.white));
            canvas.drawRect(0,(int)(size*0.85),(size)*7,(int)(size*0.85)+(size)*4,pnt);
            canvas.drawRect(0,(int)(size*0.85)+(size)*29,(size)*7,(int)(size*0.85)+(size)*29+(size)*4,pnt);
            canvas.drawRect((size)*14,(int)(size*0.85),(size)*14+(size)*7,(int)(size*0.85)+120,pnt);
            canvas.drawRect((size)*14,(int)(size*0.85)+(size)*29,(size)*14+(size)*7,(int)(size*0.85)+(size)*29+(size)*4,pnt);

        }

        // Grid tiles use the same 0.85-cell shift as the background, one tile per cell.
        if(isgrid) for(int i=0;i<width;i++){
            for(int j=0;j<height;j++){
                canvas.drawBitmap(Textures.textures[Textures.t_ids.GRID.ordinal()],i*size,j*size+(int)(size*0.85),pnt);

            }
        }

        // Tiles are drawn column by column, so a tile that spills past its cell can be covered by
        // a tile of a later column. Cells whose code matches no case, such as the '\0' left when
        // no file was read, draw nothing.
        for(int i=0;i<width;i++){
            for(int j=0;j<height;j++){
                // Unlike the background and grid, these tiles are placed at i*size, j*size with no
                // 0.85 shift; only water adds it.
                switch (map[j][i]){
                    case '.':break;
                    case '0':{
                        canvas.drawBitmap(Textures.textures[Textures.t_ids.BALL.ordinal()],i*size,j*size,pnt);
                        break;
                    }
                    case '1':{
                        canvas.drawBitmap(Textures.textures[Textures.t_ids.BONE.ordinal()],i*size,j*size,pnt);
                        break;
                    }
                    case '2':{
                        // Boss, mine and robo boss textures are anchored half a cell left and
                        // about 1.4 cells up. At size 30 a boss in column 2, row 5 is drawn at x
                        // 45 and y 150 - 42 = 108, because (int)(30*2.85/2) truncates 42.75.
                        canvas.drawBitmap(Textures.textures[Textures.t_ids.BOSS.ordinal()],i*size-size/2,j*size-(int)(size*2.85/2),pnt);
                        break;
                    }
                    case '3':{
                        canvas.drawBitmap(Textures.textures[Textures.t_ids.BRAWLER_1.ordinal()],i*size,j*size,pnt);
                        break;
                    }
                    case '4':{
                        canvas.drawBitmap(Textures.textures[Textures.t_ids.BRAWLER_2.ordinal()],i*size,j*size,pnt);
                        break;
                    }
                    case '5':{
                        canvas.drawBitmap(Textures.textures[Textures.t_ids.BRICK.ordinal()],i*size,j*size,pnt);
                        break;
                    }
                    case '6':{
                        // Fences and water choose their bitmap from neighbouring cells, so
                        // changing one cell can change how its neighbours look; repainting every
                        // cell on each draw() keeps them in step.
                        drawfence(i,j);
                        break;
                    }
                    case '7':{
                        canvas.drawBitmap(Textures.textures[Textures.t_ids.HEIST.ordinal()],i*size,j*size,pnt);
                        break;
                    }
                    case '8':{
                        canvas.drawBitmap(Textures.textures[Textures.t_ids.MINE.ordinal()],i*size-size/2,j*size-(int)(size*2.85/2),pnt);
                        break;
                    }
                    case '9':{
                        canvas.drawBitmap(Textures.textures[Textures.t_ids.POWERBOX.ordinal()],i*size,j*size,pnt);
                        break;
                    }
                    case 'A':{
                        canvas.drawBitmap(Textures.textures[Textures.t_ids.ROBOBOSS.ordinal()],i*size-size/2,j*size-(int)(size*2.85/2),pnt);
                        break;
                    }
                    case 'B':{
                        canvas.drawBitmap(Textures.textures[Textures.t_ids.STAR.ordinal()],i*size,j*size,pnt);
                        break;
                    }
                    case 'C':{
                        canvas.drawBitmap(Textures.textures[Textures.t_ids.BLOCK_4.ordinal()],i*size,j*size,pnt);
                        break;
                    }
                    case 'D':{
                        canvas.drawBitmap(Textures.textures[Textures.t_ids.TNT.ordinal()],i*size,j*size,pnt);
                        break;
                    }
                    case 'E':{
                        canvas.drawBitmap(Textures.textures[Textures.t_ids.UNBREACK.ordinal()],i*size,j*size,pnt);
                        break;
                    }
                    case 'G':{
                        canvas.drawBitmap(Textures.textures[Textures.t_ids.VASE.ordinal()],i*size,j*size,pnt);
                        break;
                    }
                    case 'H':{
                        canvas.drawBitmap(Textures.textures[Textures.t_ids.BONE2.ordinal()],i*size,j*size,pnt);
                        break;
                    }
                    case 'Y':{
                        canvas.drawBitmap(Textures.textures[Textures.t_ids.BLOCK_3.ordinal()],i*size,j*size,pnt);
                        break;
                    }
                    case 'W':{
                        drawWaterTexture(i,j);
                        break;
                    }
                    case 'T':{
                        canvas.drawBitmap(Textures.textures[Textures.t_ids.RESPAWN_BLOCK.ordinal()],i*size,j*size,pnt);
                        break;
                    }
                    case 'X':{
                        canvas.drawBitmap(Textures.textures[Textures.t_ids.BLOCK_2.ordinal()],i*size,j*size,pnt);
                        break;
                    }
                    case 'R':{
                        canvas.drawBitmap(Textures.textures[Textures.t_ids.BUSHES.ordinal()],i*size,j*size,pnt);
                        break;
                    }
                    case 'M':{
                        canvas.drawBitmap(Textures.textures[Textures.t_ids.BLOCK_1.ordinal()],i*size,j*size,pnt);
                        break;
                    }
                }
            }
        }

        // Runs after all layers are painted, giving the view the updated image.
        img.setImageBitmap(bitmap);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }
    /**
     * Reloads textures for the current mode each time the editor comes to the foreground,
     * including right after onCreate.
     */
    protected void onResume() {
        super.onResume();
        Textures.init(this,mode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps the file current when the user switches away; a failed save
        // is ignored here, unlike in leave().
        save();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // finish() does not stop this method, so the texture reload below still runs when name is
        // null.
        if(name==null){
            finish();
        }
        Textures.init(this,mode);
    }

    @Override
    protected void onDestroy() {
        // Saves once more and drops the bitmap and canvas references.
        super.onDestroy();
        save();
        bitmap=null;
        canvas=null;
        finish();
    }

    /**
     * Sets up the editor in a fixed order: flags and theme, header and menu handlers, grid size
     * and map contents, the touch handler, and finally the bitmap, palette and first draw. read()
     * depends on width and height being set, and draw() on the canvas from resizedrawables().
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences settings = getSharedPreferences("RedactorSettings", Context.MODE_PRIVATE);

        // Each flag defaults to false when nothing has been stored yet.
        isgrid=settings.getBoolean("Grid",false);
        vermir=settings.getBoolean("VMir",false);
        hormir=settings.getBoolean("HMir",false);
        diamir=settings.getBoolean("DMir",false);

        // The content view must be set before any findViewById below, which would otherwise find
        // nothing.
        setContentView(R.layout.activity_redactor);
        SharedPreferences settings2 = getSharedPreferences("Maps", Context.MODE_PRIVATE);
        // The theme is stored per map and mode under name+mode, e.g. "Arena3" for map "Arena" in
        // mode 3, and defaults to the mode number; it is set before remaketheme so the theme is
        // built from it.
        Textures.style=settings2.getInt(name+mode, mode);
        Textures.remaketheme(this);

        title =findViewById(R.id.title);
        title.setText(name);
        ImageButton back=findViewById(R.id.back_button);
        // The on-screen back button leaves the same way as the back key, saving first.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });
        ImageButton s_map=findViewById(R.id.settingsmenu);
        // Opens a popup with editor settings, map settings and clear. Each item builds its own
        // dialog; the listener returns true for these items and false for any other.
        s_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(Redactor.this, v);
                popupMenu.inflate(R.menu.redactor_menu);
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Editor settings: the switches start from the current flags, and only
                            // the save button copies them back.
                            case R.id.redactorsettings:
                            {
                                LayoutInflater inflater = LayoutInflater.from(Redactor.this);
                                final View settingsDialog = inflater.inflate(R.layout.redactor_settings, null);
                                ((Switch)settingsDialog.findViewById(R.id.switch1)).setChecked(vermir);
                                ((Switch)settingsDialog.findViewById(R.id.switch2)).setChecked(diamir);
                                ((Switch)settingsDialog.findViewById(R.id.switch3)).setChecked(hormir);
                                ((Switch)settingsDialog.findViewById(R.id.switch4)).setChecked(isgrid);

                                AlertDialog.Builder builder = new AlertDialog.Builder(Redactor.this);
                                builder.setTitle(R.string.redactor_settings)
                                        .setView(settingsDialog)
                                        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                            // The switches are read from settingsDialog, the view
                                            // inflated for this dialog, so unsaved toggles are
                                            // dropped by close.
                                            public void onClick(DialogInterface dialog, int id) {
                                                Switch s1=settingsDialog.findViewById(R.id.switch1);
                                                vermir=s1.isChecked();
                                                Switch s2=settingsDialog.findViewById(R.id.switch2);
                                                diamir=s2.isChecked();
                                                Switch s3=settingsDialog.findViewById(R.id.switch3);
                                                hormir=s3.isChecked();
                                                Switch s4=settingsDialog.findViewById(R.id.switch4);
                                                isgrid=s4.isChecked();
                                                // Each flag is written with its own editor and
                                                // apply(), which updates the preferences in memory
                                                // at once and writes them to disk in the background.
                                                SharedPreferences prefs = getSharedPreferences("RedactorSettings", Context.MODE_PRIVATE);
                                                prefs.edit().putBoolean("Grid", isgrid).apply();
                                                prefs.edit().putBoolean("VMir", vermir).apply();
                                                prefs.edit().putBoolean("HMir", hormir).apply();
                                                prefs.edit().putBoolean("DMir", diamir).apply();

                                                dialog.cancel();
                                                // Redraw so a changed grid flag shows at once;
                                                // mirror flags take effect on the next tap.
                                                draw();
                                            }
                                        })
                                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                                AlertDialog settingsAlert = builder.create();
                                settingsAlert.show();
                                return true;
                            }
                            // Map settings: rename the map and pick its theme.
                            case R.id.maptheme:{

                                LayoutInflater inflater = LayoutInflater.from(Redactor.this);
                                final View settingsDialog = inflater.inflate(R.layout.dialog_map_settings, null);
                                EditText edit_name=settingsDialog.findViewById(R.id.map_name_edit);
                                edit_name.setText(name);

                                SharedPreferences settings = getSharedPreferences("Maps", Context.MODE_PRIVATE);
                                Spinner theme_spinner=settingsDialog.findViewById(R.id.spinner4);
                                // A stored theme index outside the spinner's items falls back to
                                // the first item.
                                if(settings.getInt(name+mode,mode)<theme_spinner.getCount()){
                                    theme_spinner.setSelection(settings.getInt(name+mode,mode));
                                }else{
                                    theme_spinner.setSelection(0);
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(Redactor.this);
                                builder.setTitle(R.string.map_settings)
                                        .setView(settingsDialog)
                                        .setPositiveButton(R.string.save, null)
                                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                // Final so the button's click handler can close this dialog after
                                // a successful save.
                                final AlertDialog mapSettingsAlert = builder.create();
                                mapSettingsAlert.show();

                                // getButton returns the button only once the dialog is shown, so
                                // this must follow show().
                                Button positiveButton = mapSettingsAlert.getButton(AlertDialog.BUTTON_POSITIVE);
                                positiveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        EditText edittext =  settingsDialog.findViewById(R.id.map_name_edit);
                                        // Same folder choice as save() and read(), so the clash
                                        // check and rename look in the folder holding this map.
                                        File MyDirectory = Environment.getExternalStorageDirectory();
                                        switch (mode) {
                                            case 0:
                                                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/Gem Grab"));
                                                break;
                                            case 1:
                                                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/ShowDown"));
                                                break;
                                            case 2:
                                                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/Heist"));
                                                break;
                                            case 3:
                                                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/Bounty"));
                                                break;
                                            case 4:
                                                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/Brawl Ball"));
                                                break;
                                            case 5:
                                                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/Big Game"));
                                                break;
                                            case 6:
                                                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/Boss Fight"));
                                                break;
                                            case 7:
                                                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/Robo Rumble"));
                                                break;

                                        }
                                        ArrayList<String> list=new ArrayList<>();
                                        boolean have=false;
                                        // Collects the file names in the folder with ".map2"
                                        // removed; listFiles returns null for a missing or
                                        // unreadable folder, which leaves the list empty.
                                        if (MyDirectory.listFiles() != null) {
                                            for (int i = 0; i < MyDirectory.listFiles().length; i++) {
                                                if (MyDirectory.listFiles()[i] != null) {
                                                    // replace removes ".map2" wherever it appears, and
                                                    // files with other extensions keep their full name
                                                    // in the list.
                                                    String filename = (MyDirectory.listFiles()[i].getName()).replace(".map2", "");
                                                    list.add(filename);
                                                }}
                                        }
                                        // A clash needs the typed name to equal an existing name
                                        // and differ from the current one, so saving with the name
                                        // unchanged is allowed. E.g. renaming "A" to "B" while
                                        // "B.map2" exists sets have.
                                        for(int i=0;i<list.size();i++){
                                            if(edittext.getText().toString().equals(list.get(i)) && !edittext.getText().toString().equals(name)){
                                                have=true;
                                            }
                                        }
                                        if(!have){
                                            // The rename runs only for a name that is not blank
                                            // once spaces are removed and that differs from the
                                            // current one; otherwise only the theme is stored.
                                            if(edittext.getText().toString().replace(" ","").length()>0 && !edittext.getText().toString().equals(name)){
                                                File mapFile = new File(MyDirectory, name+".map2");
                                                // renameTo moves the current file; later saves write
                                                // under the new name because name is updated next.
                                                mapFile.renameTo(new File(MyDirectory, edittext.getText().toString()+".map2"));
                                                name=edittext.getText().toString();
                                                title=findViewById(R.id.title);
                                                title.setText(name);
                                            }
                                            Spinner spinner=settingsDialog.findViewById(R.id.spinner4);
                                            SharedPreferences settings = getSharedPreferences("Maps", Context.MODE_PRIVATE);
                                            // The theme index is stored under the possibly new
                                            // name, then read back into Textures.style.
                                            settings.edit().putInt(name+mode,spinner.getSelectedItemPosition()).apply();
                                            Textures.style=settings.getInt(name+mode,mode);
                                            // AddButtons rebuilds the palette and resets select to
                                            // '.', then the theme is rebuilt and the map redrawn
                                            // with it.
                                            AddButtons();
                                            Textures.remaketheme(Redactor.this);
                                            draw();
                                            // The dialog closes only on this path, after a
                                            // successful rename or theme save.
                                            mapSettingsAlert.cancel();
                                        }else if(have){
                                            AlertDialog.Builder builder = new AlertDialog.Builder(Redactor.this);
                                            builder.setTitle(R.string.error)
                                                    .setMessage(R.string.a_map_whis_this_name_already_exists)
                                                    .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                            AlertDialog clashAlert = builder.create();
                                            clashAlert.show();
                                        }

                                    }
                                });
                                return true;
                            }
                            // Clear asks for confirmation; yes sets every cell to '.' and redraws.
                            // The file changes only at the next save.
                            case R.id.clear:{

                                AlertDialog.Builder alert=new AlertDialog.Builder(Redactor.this);
                                alert.setTitle(R.string.clear_map)
                                        .setMessage(R.string.clear_all_items)
                                        .setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        })
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Covers every cell, including mode 4's corner
                                                // zones, which already hold '.'.
                                                for(int i=0;i<width;i++){
                                                    for(int j=0;j<height;j++){
                                                        map[j][i]='.';
                                                    }
                                                }
                                                draw();
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog clearAlert=alert.create();
                                clearAlert.show();

                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
        });

        display = getWindowManager().getDefaultDisplay();
        display.getSize(screenSize);

        // Half the display size in pixels, from the size getSize put into screenSize.
        h=screenSize.y/2;
        w=screenSize.x/2;
        // Modes 1, 6 and 7 edit a 60 by 60 grid, the rest 21 columns by 33 rows; the mode-4 corner
        // zones assume the 21 by 33 size.
        if(mode==1 || mode==6 || mode==7){
            width=60;
            height=60;}
        else{
            width=21;
            height=33;
        }
        // map must be allocated after the size is known and before read(), which fills its rows.
        map=new char[height][width];
        read();

        img=findViewById(R.id.imageView);
        // Zoom range of the view, from 0.25 to 5 times.
        img.setMinZoom(0.25f);
        img.setMaxZoom(5);

        // Handles touches on the map: a gesture that moves 40 pixels or less paints the tapped
        // cell and its mirrors on lift, while a longer move only redraws.
        img.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // Offsets stored at touch-down; v.getX() - event.getRawX() - dX then
                        // equals how far the finger has travelled since, as long as the view
                        // itself stays put.
                        dX = v.getX() - event.getRawX();
                        dY = v.getY() - event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // More than 40 pixels on either axis marks the gesture as a move, e.g. a
                        // drag of 50 pixels to the right.
                        if(Math.abs(v.getX() - event.getRawX() - dX) > 40||Math.abs(v.getY() - event.getRawY() - dY) > 40){
                            ismove=true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Inverting the image matrix maps view coordinates back to bitmap pixels,
                        // undoing the zoom and pan.
                        Matrix inverse = new Matrix();
                        img.getImageMatrix().invert(inverse);

                        // These two lines will give you the touch coordinates in the matrix
                        float[] touchCoords = { event.getX(), event.getY() };
                        // The cell is row = (int)((y - 25) / 30) and column = (int)(x / 30) with
                        // imgsize 30, e.g. bitmap point (95, 100) gives row 2, column 3. The cast
                        // truncates toward zero, so any y above -5 and below 55 gives row 0,
                        // including points in the 25-pixel band above the grid.
                        inverse.mapPoints(touchCoords);
                        // In mode 4 taps in the corner zones, rows 0-3 or 29-32 with columns 0-6
                        // or 14-20, change nothing. The zones mirror onto each other, so a mirror
                        // of an allowed cell is also allowed: row 3 mirrors to 29 and column 6 to
                        // 14.
                        if(mode==4){
                            // the four corner zones stay empty
                            if((int)((touchCoords[1]-(int)(imgsize*0.85))/imgsize)<=3 && (int)(touchCoords[0]/imgsize)<=6){
                            }else if((int)((touchCoords[1]-(int)(imgsize*0.85))/imgsize)>=29 && (int)(touchCoords[0]/imgsize)<=6){
                            }else if((int)((touchCoords[1]-(int)(imgsize*0.85))/imgsize)<=3 && (int)(touchCoords[0]/imgsize)>=14){
                            }else if((int)((touchCoords[1]-(int)(imgsize*0.85))/imgsize)>=29 && (int)(touchCoords[0]/imgsize)>=14){
                            }else{
                                // A cell is written only when the gesture was not a move and row
                                // and column lie inside the grid; their mirrors then lie inside it
                                // too.
                                if(!ismove && (int)((touchCoords[1]-(int)(imgsize*0.85))/imgsize)<height && (int)((touchCoords[1]-(int)(imgsize*0.85))/imgsize)>=0 && (int)((touchCoords[0])/imgsize)<width && (int)((touchCoords[0])/imgsize)>=0){
                                    map[(int)((touchCoords[1]-(int)(imgsize*0.85))/imgsize)][(int)((touchCoords[0])/imgsize)]=select;
                                    // The mirror of column c is |c - width| - 1, i.e. width-1-c,
                                    // and the mirror of row r is height-1-r. On a 21x33 grid, cell
                                    // [2][3] mirrors to [2][17] (hormir), [30][3] (vermir) and
                                    // [30][17] (diamir).
                                    if(hormir)map[(int)((touchCoords[1]-(int)(imgsize*0.85))/imgsize)][Math.abs((int)((touchCoords[0])/imgsize)-width)-1]=select;
                                    if(vermir)map[Math.abs((int)((touchCoords[1]-(int)(imgsize*0.85))/imgsize)-height)-1][(int)((touchCoords[0])/imgsize)]=select;
                                    if(diamir)map[Math.abs((int)((touchCoords[1]-(int)(imgsize*0.85))/imgsize)-height)-1][Math.abs((int)((touchCoords[0])/imgsize)-width)-1]=select;
                                }
                            }
                        }else if(!ismove && (int)((touchCoords[1]-(int)(imgsize*0.85))/imgsize)<height && (int)((touchCoords[1]-(int)(imgsize*0.85))/imgsize)>=0 && (int)((touchCoords[0])/imgsize)<width && (int)((touchCoords[0])/imgsize)>=0){
                            // The same painting rule for every other mode, with no blocked zones.
                            map[(int)((touchCoords[1]-(int)(imgsize*0.85))/imgsize)][(int)((touchCoords[0])/imgsize)]=select;
                            if(hormir)map[(int)((touchCoords[1]-(int)(imgsize*0.85))/imgsize)][Math.abs((int)((touchCoords[0])/imgsize)-width)-1]=select;
                            if(vermir)map[Math.abs((int)((touchCoords[1]-(int)(imgsize*0.85))/imgsize)-height)-1][(int)((touchCoords[0])/imgsize)]=select;
                            if(diamir)map[Math.abs((int)((touchCoords[1]-(int)(imgsize*0.85))/imgsize)-height)-1][Math.abs((int)((touchCoords[0])/imgsize)-width)-1]=select;
                        }ismove=false;
                        draw();
                        break;

                    default:
                        // Other actions, such as cancel, return false and leave ismove unchanged.
                        return false;
                }
                return true;
            }
        });
        // resizedrawables must come before draw(), and AddButtons sets select to '.' before the
        // first tap.
        resizedrawables();
        AddButtons();
        draw();
    }



    /**
     * Saves and closes the editor. When the map can't be written the editor stays open with an
     * error, so the edits are not lost.
     */
    void leave(){
        if(save()){
            finish();
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.saving_failed)
                .setNegativeButton(R.string.close, null).show();
    }

    /**
     * Writes map to "<name>.map2" as height lines of width characters, each ending in '\n', then
     * writes the CSV export. Returns false when the map file can't be written; the export runs
     * either way.
     */
    public boolean save(){
        // Picks the mode's folder under external storage, e.g. mode 3 writes "BS Map
        // Editor/Bounty/<name>.map2"; for a mode outside 0 to 7 the file goes in the storage root.
        File MyDirectory = Environment.getExternalStorageDirectory();
        switch (mode) {
            case 0:
                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/Gem Grab"));
                break;
            case 1:
                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/ShowDown"));
                break;
            case 2:
                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/Heist"));
                break;
            case 3:
                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/Bounty"));
                break;
            case 4:
                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/Brawl Ball"));
                break;
            case 5:
                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/Big Game"));
                break;
            case 6:
                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/Boss Fight"));
                break;
            case 7:
                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/Robo Rumble"));
                break;
        }
        // mkdirs creates missing folders so the first save in a new mode can open its file.
        MyDirectory.mkdirs();
        File file = new File(MyDirectory, name+".map2");

        boolean saved = true;
        // try-with-resources closes the FileWriter; the BufferedWriter is still closed explicitly
        // below, because closing only the FileWriter would drop text left in the buffer.
        try (FileWriter FW = new FileWriter(file)) {
            BufferedWriter BW = new BufferedWriter(FW);
            for(int i=0;i<height;i++){
                for(int j=0;j<width;j++){
                    // Rows are written in map order, one character per cell, e.g. a 3-wide row
                    // holding M, '.', W becomes the line "M.W".
                    BW.write(map[i][j]);
                }
                BW.write("\n");
            }
            BW.close();

        } catch (IOException e) {
            e.printStackTrace();
            saved = false;
        }
        // The export runs even when the map file failed, and its own errors never change the
        // return value.
        savemap();
        return saved;
    }
    public void savemap(){
        // map2 holds export codes for the same grid; each cell is translated on its own and map
        // itself is left unchanged.
        char[][] map2=new char[height][width];

        for(int i=0;i<width;i++){
            for(int j=0;j<height;j++){
                // Translation is per cell and depends only on the code, e.g. 'M' stays 'M' and
                // '3' becomes '1'. Editor codes and export codes differ, so a .map2 row and the
                // matching CSV row are not interchangeable.
                switch (map[j][i]){
                    // Several editor codes collapse onto one export code, e.g. '2' and '4' both
                    // become '2', and '.', 'B', '0', '8', 'D' and unknown codes all become '.', so
                    // the exact map can't be rebuilt from the export.
                    case '.':map2[j][i]='.';break;
                    case 'B':map2[j][i]='.';break;
                    case 'M':{
                        map2[j][i]='M';
                        break;
                    }
                    case 'X':{
                        map2[j][i]='X';
                        break;
                    }
                    case 'R':{
                        map2[j][i]='R';
                        break;
                    }
                    case '2':
                    case '4':{
                        map2[j][i]='2';
                        break;
                    }
                    case 'Y':{
                        map2[j][i]='Y';
                        break;
                    }
                    case '9':{
                        map2[j][i]='4';
                        break;
                    }
                    case 'C':{
                        map2[j][i]='C';
                        break;
                    }
                    case 'T':{
                        map2[j][i]='T';
                        break;
                    }
                    case '1':{
                        map2[j][i]='B';
                        break;
                    }
                    case '7':{
                        map2[j][i]='8';
                        break;
                    }
                    case '8':
                    case 'D':{
                        map2[j][i]='.';
                        break;
                    }
                    case '5':
                    case 'E':{
                        map2[j][i]='I';
                        break;
                    }
                    case '0':{
                        map2[j][i]='.';
                        break;
                    }
                    case '3':{
                        map2[j][i]='1';
                        break;
                    }
                    case '6':{
                        map2[j][i]='N';
                        break;
                    }
                    case 'H':{
                        map2[j][i]='D';
                        break;
                    }
                    case 'G':{
                        // This letter lies outside ASCII; FileWriter uses the platform default
                        // charset, UTF-8 on Android, so it takes two bytes in the file.
                        map2[j][i]='И';
                        break;
                    }
                    case 'W':{
                        map2[j][i]='W';
                        break;
                    }
                    // Any code not listed, including '\0' in a map that was never read, is
                    // exported as empty.
                    default:map2[j][i]='.';break;
                }
            }
        }

        File MyDirectory = Environment.getExternalStorageDirectory();
        // All exports share one folder and tell modes apart by a suffix, e.g. "Arena - Heist.csv"
        // for map "Arena" in mode 2.
        File exportDir = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/MapFIles"));
        File file=null;
        switch (mode){
            case 0:file=new File(exportDir,name+" - Gem Grab.csv");break;
            case 1:file=new File(exportDir,name+" - ShowDown.csv");break;
            case 2:file=new File(exportDir,name+" - Heist.csv");break;
            case 3:file=new File(exportDir,name+" - Bounty.csv");break;
            case 4:file=new File(exportDir,name+" - Brawl Ball.csv");break;
            case 5:file=new File(exportDir,name+" - Big Game.csv");break;
            case 6:file=new File(exportDir,name+" - Boss Fight.csv");break;
            case 7:file=new File(exportDir,name+" - Robo Rumble.csv");break;
        }
        // The folder is made before the file is opened so the first export can be created.
        exportDir.mkdirs();

        try (FileWriter FW = new FileWriter(file)) {
            BufferedWriter BW = new BufferedWriter(FW);
            // The first line is the quoted name. Each following line holds one grid row, quoted
            // and followed by a comma, so a 3-wide row "M.3" is written as "M.1",.
            BW.write("\""+name+"\"");
            BW.write("\n");
            for(int i=0;i<height;i++){
                BW.write("\"");
                for(int j=0;j<width;j++){
                    BW.write(map2[i][j]);
                }
                BW.write("\",");
                BW.write("\n");
            }
            BW.close();

        } catch (IOException e) {
            e.printStackTrace();

        }

    }

    /**
     * Loads "<name>.map2" into map, each line filling the next row. A line longer than width is
     * cut to the row's length, and such lines past height are skipped. A line of width or fewer
     * characters replaces the row array itself. A missing file throws FileNotFoundException, an
     * IOException, which is caught and leaves every cell '\0'.
     */
    public void read(){
        // Same folder choice as save(), so read() finds the file save() wrote.
        File MyDirectory = Environment.getExternalStorageDirectory();
        switch (mode) {
            case 0:
                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/Gem Grab"));
                break;
            case 1:
                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/ShowDown"));
                break;
            case 2:
                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/Heist"));
                break;
            case 3:
                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/Bounty"));
                break;
            case 4:
                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/Brawl Ball"));
                break;
            case 5:
                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/Big Game"));
                break;
            case 6:
                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/Boss Fight"));
                break;
            case 7:
                MyDirectory = new File(MyDirectory.getAbsolutePath() + ("/BS Map Editor/Robo Rumble"));
                break;
        }
        // Creating the folder here means a later save in this mode finds it ready.
        MyDirectory.mkdirs();
        File file = new File(MyDirectory,name+".map2");

        try (FileReader FR = new FileReader(file)) {
            BufferedReader BR = new BufferedReader(FR);
            String line;
            int t=0;
            while ((line=BR.readLine()) != null) {
                // On the 21-wide grid a 25-character line is copied cell by cell into map[t],
                // keeping its first 21 characters.
                char[] lin=line.toCharArray();
                if(lin.length>width){
                    if(t<height){
                        for(int i=0;i<map[t].length;i++){
                            map[t][i]=lin[i];
                        }
                    }
                    t++;

                }else{
                    map[t]=line.toCharArray();
                    t++;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();

        }
        // For mode 4 the corner zones are forced to '.' after loading, whatever the file held,
        // matching the masks in draw() and the refused taps; the loops assume the 21 by 33 grid.
        if(mode==4){
            for(int i=0;i<4;i++){
                for(int j=0;j<7;j++){
                    map[i][j]='.';
                }
            }
            for(int i=29;i<33;i++){
                for(int j=0;j<7;j++){
                    map[i][j]='.';
                }
            }
            for(int i=0;i<4;i++){
                for(int j=14;j<21;j++){
                    map[i][j]='.';
                }
            }
            for(int i=29;i<33;i++){
                for(int j=14;j<21;j++){
                    map[i][j]='.';
                }
            }
        }
    }
    /**
     * Builds one palette button showing d; a click makes i the code for taps and moves the
     * highlight to this button. All buttons of one palette share lp.
     */
    public ImageButton createbutton(Drawable d, final char i, LinearLayout.LayoutParams lp){

        final ImageButton button =new ImageButton(this);
        button.setImageDrawable(d);

        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setLayoutParams(lp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click paints every button back to colorPrimary first, so only the clicked
                // one stays highlighted.
                select=i;
                for(int k=0;k<buttons.size();k++){
                    buttons.get(k).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
                v.setBackgroundColor(getResources().getColor(R.color.secondcolor));
            }
        });
        return button;

    }
    public void AddButtons(){
        LinearLayout layout=findViewById(R.id.cardlayout);
        // Old buttons are removed from the layout before the list is cleared, so a repeat call, as
        // from the map settings dialog, does not stack a second palette.
        for(int i=0;i<buttons.size();i++) layout.removeView(buttons.get(i));
        buttons.clear();
        // Each button is 50 dp wide converted to pixels, e.g. 100 pixels at a display density of
        // 2, and fills the layout's height.
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50,getResources().getDisplayMetrics()),LinearLayout.LayoutParams.MATCH_PARENT);
        switch (mode){
            // Each mode gets its own palette; every list starts with the eraser that writes '.',
            // and every code offered has a case in draw().
            case 0:{
                buttons.add(createbutton(getResources().getDrawable(R.drawable.cros),'.', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_1",this),null),'M', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_2",this),null),'X', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_3",this),null),'Y', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_4",this),null),'C', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("bushes",this),null),'R', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("respawn_block",this),null),'T', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/brawler_1",this),null),'3', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/brawler_2",this),null),'4', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/f_1",this),null),'6', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/water",this),null),'W', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/bone",this),null),'1', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/tnt",this),null),'D', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/unbreack",this),null),'E', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/mine",this),null),'8', lp));
                break;
            }
            case 1: {
                buttons.add(createbutton(getResources().getDrawable(R.drawable.cros),'.', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_1",this),null),'M', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_2",this),null),'X', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_3",this),null),'Y', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_4",this),null),'C', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("bushes",this),null),'R', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("respawn_block",this),null),'T', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/brawler_1",this),null),'3', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/f_1",this),null),'6', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/water",this),null),'W', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/bone",this),null),'1', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/tnt",this),null),'D', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/unbreack",this),null),'E', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/powerbox",this),null),'9', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/bone2",this),null),'H', lp));
                break;
            }
            case 2: {
                buttons.add(createbutton(getResources().getDrawable(R.drawable.cros),'.', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_1",this),null),'M', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_2",this),null),'X', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_3",this),null),'Y', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_4",this),null),'C', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("bushes",this),null),'R', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("respawn_block",this),null),'T', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/brawler_1",this),null),'3', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/brawler_2",this),null),'4', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/f_1",this),null),'6', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/water",this),null),'W', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/bone",this),null),'1', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/tnt",this),null),'D', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/unbreack",this),null),'E', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/heist",this),null),'7', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/bone2",this),null),'H', lp));
                break;
            }
            case 3: {
                buttons.add(createbutton(getResources().getDrawable(R.drawable.cros),'.', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_1",this),null),'M', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_2",this),null),'X', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_3",this),null),'Y', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_4",this),null),'C', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("bushes",this),null),'R', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("respawn_block",this),null),'T', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/brawler_1",this),null),'3', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/brawler_2",this),null),'4', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/f_1",this),null),'6', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/water",this),null),'W', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/bone",this),null),'1', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/tnt",this),null),'D', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/unbreack",this),null),'E', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/star",this),null),'B', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/bone2",this),null),'H', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/vase",this),null),'G', lp));
                break;
            }
            // Mode 4 offers no 'M', 'X' or 'T' but adds the ball '0' and the brick '5'.
            case 4: {
                buttons.add(createbutton(getResources().getDrawable(R.drawable.cros),'.', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_3",this),null),'Y', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_4",this),null),'C', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("bushes",this),null),'R', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/brawler_1",this),null),'3', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/brawler_2",this),null),'4', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/f_1",this),null),'6', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/water",this),null),'W', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/bone",this),null),'1', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/tnt",this),null),'D', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/unbreack",this),null),'E', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/ball",this),null),'0', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/bone2",this),null),'H', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/brick",this),null),'5', lp));
                break;
            }
            case 5: {
                buttons.add(createbutton(getResources().getDrawable(R.drawable.cros),'.', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_1",this),null),'M', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_2",this),null),'X', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_3",this),null),'Y', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_4",this),null),'C', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("bushes",this),null),'R', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("respawn_block",this),null),'T', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/brawler_1",this),null),'3', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/f_1",this),null),'6', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/water",this),null),'W', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/bone",this),null),'1', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/tnt",this),null),'D', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/unbreack",this),null),'E', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/boss",this),null),'2', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/bone2",this),null),'H', lp));
                break;
            }
            case 6: {
                buttons.add(createbutton(getResources().getDrawable(R.drawable.cros),'.', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_1",this),null),'M', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_2",this),null),'X', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_3",this),null),'Y', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_4",this),null),'C', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("bushes",this),null),'R', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("respawn_block",this),null),'T', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/brawler_1",this),null),'3', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/f_1",this),null),'6', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/water",this),null),'W', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/bone",this),null),'1', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/tnt",this),null),'D', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/unbreack",this),null),'E', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/roboboss",this),null),'A', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/bone2",this),null),'H', lp));
                break;
            }
            case 7: {
                buttons.add(createbutton(getResources().getDrawable(R.drawable.cros),'.', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_1",this),null),'M', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_2",this),null),'X', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_3",this),null),'Y', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("block_4",this),null),'C', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("bushes",this),null),'R', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("respawn_block",this),null),'T', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/brawler_1",this),null),'3', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/f_1",this),null),'6', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/water",this),null),'W', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/bone",this),null),'1', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/tnt",this),null),'D', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/unbreack",this),null),'E', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/heist",this),null),'7', lp));
                buttons.add(createbutton(Drawable.createFromStream(Textures.loadImageFromAsset("Other Blocks/bone2",this),null),'H', lp));
                break;
            }
        }

        // All buttons start unhighlighted, then the first, the eraser, is highlighted to match
        // select being '.'.
        for(int k=0;k<buttons.size();k++){
            buttons.get(k).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        buttons.get(0).setBackgroundColor(getResources().getColor(R.color.secondcolor));
        // layout2 is the same card layout as layout above, now filled with the new buttons.
        LinearLayout layout2=findViewById(R.id.cardlayout);
        for(int k=0;k<buttons.size();k++){
            layout2.addView(buttons.get(k));
        }
        // Resetting select keeps it in step with the highlighted first button after a rebuild.
        select='.';
    }

    /**
     * Picks the fence bitmap from the four neighbours that also hold '6'. The weights are left 1,
     * up 3, right 5 and down 10, so every combination of neighbours gives a different sum.
     */
    public void drawfence(int column,int row){
        // Fences are drawn at the cell origin with no 0.85 shift. E.g. fence neighbours on the
        // left and right give 1 + 5 = 6.
        int count=0;
        if((column - 1)>=0) {
            if (map[row][column - 1] == '6') {
                count++;
            }
        }
        if((row - 1)>=0) {
            if (map[row - 1][column] == '6') {
                count+=3;
            }
        }
        if((column + 1)<width) {
            if (map[row][column + 1] == '6') {
                count+=5;
            }
        }
        if((row + 1)<height) {
            if (map[row + 1][column] == '6') {
                count+=10;
            }
        }
        switch (count){
            // No fence neighbours.
            case 0:{
                canvas.drawBitmap(Textures.textures[Textures.t_ids.FENCE_3.ordinal()],column*size,row*size,pnt);
                break;
            }
            // Only left and/or right neighbours: 1, 5 or both, 6.
            case 1:
            case 5:
            case 6:
            {
                canvas.drawBitmap(Textures.textures[Textures.t_ids.FENCE_2.ordinal()],column*size,row*size,pnt);
                break;
            }
            // Only up and/or down neighbours: 3, 10 or both, 13.
            case 3:
            case 10:
            case 13:
            {
                canvas.drawBitmap(Textures.textures[Textures.t_ids.FENCE_4.ordinal()],column*size,row*size,pnt);
                break;
            }
            // Any sum mixing horizontal and vertical neighbours, e.g. left plus down = 11, or
            // three or four neighbours.
            default:{

                canvas.drawBitmap(Textures.textures[Textures.t_ids.FENCE_1.ordinal()],column*size,row*size,pnt);
            }
        }
    }

    /**
     * Draws a water cell as four half-cell quarters: top-left, top-right, bottom-right,
     * bottom-left. Each quarter checks its two adjoining sides and the diagonal between them for
     * 'W'. The first side weighs 1, the diagonal 3 and the second side 5.
     */
    public void drawWaterTexture(int column,int row){
        // Top-left quarter: left is the first side, up-left the diagonal and up the second side.
        // At size 30 the quarter for column 2, row 1 is drawn at (60, 55), the cell origin plus
        // the 25-pixel shift.
        int count=0;
        if((column - 1)>=0) {
            if (map[row][column - 1] == 'W') {
                count++;
            }
        }
        if((column - 1)>=0 && (row - 1)>=0) {
            if (map[row-1][column - 1] == 'W') {
                count+=3;
            }
        }
        if((row - 1)>=0) {
            if (map[row - 1][column] == 'W') count+=5;
        }
        // The diagonal alone never changes the choice: 0 and 3 pick the same bitmap, as do 1 and
        // 4, and 5 and 8. Sum 6 means both sides are water but the diagonal is not, and 9 means
        // all three are.
        switch (count){
            case 0:
            case 3:{
                canvas.drawBitmap(Textures.textures[Textures.t_ids.W_1.ordinal()],column*size,row*size+(int)(size*0.85),pnt);
                break;
            }
            case 1:
            case 4:{
                canvas.drawBitmap(Textures.textures[Textures.t_ids.W_9.ordinal()],column*size,row*size+(int)(size*0.85),pnt);
                break;
            }
            case 5:
            case 8:{
                canvas.drawBitmap(Textures.textures[Textures.t_ids.W_12.ordinal()],column*size,row*size+(int)(size*0.85),pnt);
                break;
            }
            // E.g. water to the left and above with a dry up-left cell gives 1 + 5 = 6 and picks
            // W_5.
            case 6:{
                canvas.drawBitmap(Textures.textures[Textures.t_ids.W_5.ordinal()],column*size,row*size+(int)(size*0.85),pnt);
                break;
            }
            case 9:{
                canvas.drawBitmap(Textures.textures[Textures.t_ids.W_13.ordinal()],column*size,row*size+(int)(size*0.85),pnt);
                break;
            }
        }
        // Top-right quarter: up is the first side, up-right the diagonal and right the second,
        // drawn half a cell to the right, e.g. (75, 55) for column 2, row 1 at size 30.
        count=0;
        if((row - 1)>=0) {
            if (map[row - 1][column] == 'W') {
                count++;
            }
        }
        if((row - 1)>=0 && (column+1)<width) {
            if (map[row-1][column+1] == 'W') {
                count+=3;
            }
        }
        if((column+1)<width) {
            if (map[row][column+1] == 'W') count+=5;
        }
        // The sums mean the same in every quarter; only the bitmaps differ, e.g. water only above
        // gives sum 1 and W_10 here but sum 5 and W_12 in the top-left quarter.
        switch (count){
            case 0:
            case 3:{
                canvas.drawBitmap(Textures.textures[Textures.t_ids.W_2.ordinal()],column*size+(int)(size*0.5),row*size+(int)(size*0.85),pnt);
                break;
            }
            case 1:
            case 4:{
                canvas.drawBitmap(Textures.textures[Textures.t_ids.W_10.ordinal()],column*size+(int)(size*0.5),row*size+(int)(size*0.85),pnt);
                break;
            }
            case 5:
            case 8:{
                canvas.drawBitmap(Textures.textures[Textures.t_ids.W_9.ordinal()],column*size+(int)(size*0.5),row*size+(int)(size*0.85),pnt);
                break;
            }
            case 6:{
                canvas.drawBitmap(Textures.textures[Textures.t_ids.W_6.ordinal()],column*size+(int)(size*0.5),row*size+(int)(size*0.85),pnt);
                break;
            }
            case 9:{
                canvas.drawBitmap(Textures.textures[Textures.t_ids.W_13.ordinal()],column*size+(int)(size*0.5),row*size+(int)(size*0.85),pnt);
                break;
            }
        }
        // Bottom-right quarter: right is the first side, down-right the diagonal and down the
        // second, drawn half a cell right and down, e.g. (75, 70).
        count=0;
        if((column + 1)<width) {
            if (map[row][column+1] == 'W') {
                count++;
            }
        }
        if((row + 1)<height && (column+1)<width) {
            if (map[row+1][column+1] == 'W') {
                count+=3;
            }
        }
        if((row + 1)<height) {
            if (map[row+1][column] == 'W') count+=5;
        }

        switch (count){
            case 0:
            case 3:{
                canvas.drawBitmap(Textures.textures[Textures.t_ids.W_4.ordinal()],column*size+(int)(size*0.5),row*size+(int)(size*0.5)+(int)(size*0.85),pnt);
                break;
            }
            case 1:
            case 4:{
                canvas.drawBitmap(Textures.textures[Textures.t_ids.W_11.ordinal()],column*size+(int)(size*0.5),row*size+(int)(size*0.5)+(int)(size*0.85),pnt);
                break;
            }
            case 5:
            case 8:{
                canvas.drawBitmap(Textures.textures[Textures.t_ids.W_10.ordinal()],column*size+(int)(size*0.5),row*size+(int)(size*0.5)+(int)(size*0.85),pnt);
                break;
            }
            case 6:{
                canvas.drawBitmap(Textures.textures[Textures.t_ids.W_7.ordinal()],column*size+(int)(size*0.5),row*size+(int)(size*0.5)+(int)(size*0.85),pnt);
                break;
            }
            case 9:{
                canvas.drawBitmap(Textures.textures[Textures.t_ids.W_13.ordinal()],column*size+(int)(size*0.5),row*size+(int)(size*0.5)+(int)(size*0.85),pnt);
                break;
            }
        }
        // Bottom-left quarter: down is the first side, down-left the diagonal and left the second,
        // drawn half a cell down, e.g. (60, 70). A cell with water in all eight neighbours gets
        // sum 9 and W_13 in every quarter.
        count=0;
        if((row + 1)<height) {
            if (map[row+1][column] == 'W') {
                count++;
            }
        }
        if((row + 1)<height && (column-1)>=0) {
            if (map[row+1][column-1] == 'W') {
                count+=3;
            }
        }
        if((column-1)>=0) {
            if (map[row][column-1] == 'W') count+=5;
        }

        switch (count){
            case 0:
            case 3:{
                canvas.drawBitmap(Textures.textures[Textures.t_ids.W_3.ordinal()],column*size,row*size+(int)(size*0.5)+(int)(size*0.85),pnt);
                break;
            }
            case 1:
            case 4:{
                canvas.drawBitmap(Textures.textures[Textures.t_ids.W_12.ordinal()],column*size,row*size+(int)(size*0.5)+(int)(size*0.85),pnt);
                break;
            }
            case 5:
            case 8:{
                canvas.drawBitmap(Textures.textures[Textures.t_ids.W_11.ordinal()],column*size,row*size+(int)(size*0.5)+(int)(size*0.85),pnt);
                break;
            }
            case 6:{
                canvas.drawBitmap(Textures.textures[Textures.t_ids.W_8.ordinal()],column*size,row*size+(int)(size*0.5)+(int)(size*0.85),pnt);
                break;
            }
            case 9:{
                canvas.drawBitmap(Textures.textures[Textures.t_ids.W_13.ordinal()],column*size,row*size+(int)(size*0.5)+(int)(size*0.85),pnt);
                break;
            }
        }
    }
}
