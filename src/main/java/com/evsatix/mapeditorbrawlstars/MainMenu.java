/*
 * Runs the main screen of the map editor. It sets up crash reporting, an interstitial ad, a
 * storage-permission prompt, the navigation drawer with an editable profile header, and one
 * fragment per game mode shown in a shared container. On each launch rewritefiles converts map
 * files that lack the .map2 suffix in the eight mode folders to the current tile format and
 * renames them. The drawer handler swaps the fragment and stores its index in selectmode. The
 * create button uses that index to preselect the mode spinner and to pick which fragment is
 * refreshed after it writes a new template file. The language saved in the Lang preferences is
 * applied to the resources again at start and on several ad events.
 */
package com.evsatix.mapeditorbrawlstars;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.InterstitialAd;
import com.yandex.mobile.ads.InterstitialEventListener;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own drawer item listener (registered in onCreate), so drawer taps reach
 * onNavigationItemSelected below.
 */
public class MainMenu extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Holds this activity and is public and static. It is set in onCreate and again on every
     * drawer selection.
     */
    public static Context context;
    /**
     * The eight mode fragments are built once in onCreate and kept for the life of the activity.
     * The drawer handler and the permission dialog swap them into R.id.container with replace, and
     * onResume calls update on all eight, so they must be assigned before the first resume.
     */
    private GemGrabMenu gemgrab;
    private ShowDownMenu showdown;
    private HeistMenu heist;
    private BountyMenu bounty;
    private BossFightMenu bossfight;
    private BigGameMenu biggame;
    private BrawlBallMenu brawlball;
    private RoboRumbleMenu roborumble;
    /**
     * Index of the mode whose fragment is shown, from 0 for Gem Grab to 7 for Robo Rumble, in the
     * order used by onNavigationItemSelected. The create dialog preselects the spinner position
     * with this value, and after a map is created it chooses which fragment gets update.
     */
    public int selectmode = 0;
    /**
     * Text view that shows the current mode name. It is looked up in onCreate after rewritefiles
     * and rewritten on each mode switch.
     */
    public TextView title;

    /**
     * The ad shown by showad. After each map that is created successfully it is replaced by a
     * newly built and loaded instance, so this field does not keep one object for the life of the
     * activity.
     */
    public InterstitialAd mInterstitialAd;
    /**
     * Built once in onCreate and passed to every loadAd call, including the retries and the
     * replacement ads made after map creation.
     */
    public AdRequest adRequest;

    // Converts old-format map files of every mode to the ".map2" format
    public void rewritefiles(){
        // Collects paths relative to the external storage root, such as "/BS Map
        // Editor/Heist/name", for every file still to be converted. The folder part of each path
        // later decides the grid size.
        List<String> maps = new ArrayList<>();

        // Each mode folder is handled by the same block with a different folder name. mkdir
        // creates only the last folder, so it fails when "/BS Map Editor" itself is missing or
        // storage cannot be written.
        File sdRoot = Environment.getExternalStorageDirectory();
        File BSMEdir = new File(sdRoot.getAbsolutePath() + "/BS Map Editor/Gem Grab");
        BSMEdir.mkdir();
        // listFiles returns null when the folder does not exist or cannot be read, for example
        // before storage permission is granted. The null check then skips this folder instead of
        // throwing.
        File[] subFiles = BSMEdir.listFiles();
        if (subFiles != null) {
            // The loop calls listFiles again for the bound and for each element, so the folder is
            // listed anew each time; subFiles serves only for the null check above.
            for (int i = 0; i < BSMEdir.listFiles().length; i++) {
                if(BSMEdir.listFiles()[i] != null) {
                    // Files already ending in ".map2" are skipped. Converted files are therefore
                    // never converted twice, which lets this method run on every launch.
                    if(!BSMEdir.listFiles()[i].getName().endsWith(".map2"))
                        maps.add("/BS Map Editor/Gem Grab/" + BSMEdir.listFiles()[i].getName());
                }
            }
        }
        // Same scan for the ShowDown folder. Its files are later read into the 60 by 60 grid.
        sdRoot = Environment.getExternalStorageDirectory();
        BSMEdir = new File(sdRoot.getAbsolutePath() + "/BS Map Editor/ShowDown");
        BSMEdir.mkdir();
        subFiles = BSMEdir.listFiles();
        if (subFiles != null) {
            for (int i = 0; i < BSMEdir.listFiles().length; i++) {
                if(BSMEdir.listFiles()[i] != null) {
                    if(!BSMEdir.listFiles()[i].getName().endsWith(".map2"))
                        maps.add("/BS Map Editor/ShowDown/" + BSMEdir.listFiles()[i].getName());
                }
            }
        }
        // Same scan for the Heist folder, whose files use the 33 by 21 grid.
        sdRoot = Environment.getExternalStorageDirectory();
        BSMEdir = new File(sdRoot.getAbsolutePath() + "/BS Map Editor/Heist");
        BSMEdir.mkdir();
        subFiles = BSMEdir.listFiles();
        if (subFiles != null) {
            for (int i = 0; i < BSMEdir.listFiles().length; i++) {
                if(BSMEdir.listFiles()[i] != null) {
                    if(!BSMEdir.listFiles()[i].getName().endsWith(".map2"))
                        maps.add("/BS Map Editor/Heist/" + BSMEdir.listFiles()[i].getName());
                }
            }
        }
        // Same scan for the Bounty folder, whose files use the 33 by 21 grid.
        sdRoot = Environment.getExternalStorageDirectory();
        BSMEdir = new File(sdRoot.getAbsolutePath() + "/BS Map Editor/Bounty");
        BSMEdir.mkdir();
        subFiles = BSMEdir.listFiles();
        if (subFiles != null) {
            for (int i = 0; i < BSMEdir.listFiles().length; i++) {
                if(BSMEdir.listFiles()[i] != null) {
                    if(!BSMEdir.listFiles()[i].getName().endsWith(".map2"))
                        maps.add("/BS Map Editor/Bounty/" + BSMEdir.listFiles()[i].getName());
                }
            }
        }
        // Same scan for the Brawl Ball folder, whose files use the 33 by 21 grid.
        sdRoot = Environment.getExternalStorageDirectory();
        BSMEdir = new File(sdRoot.getAbsolutePath() + "/BS Map Editor/Brawl Ball");
        BSMEdir.mkdir();
        subFiles = BSMEdir.listFiles();
        if (subFiles != null) {
            for (int i = 0; i < BSMEdir.listFiles().length; i++) {
                if(BSMEdir.listFiles()[i] != null) {
                    if(!BSMEdir.listFiles()[i].getName().endsWith(".map2"))
                        maps.add("/BS Map Editor/Brawl Ball/" + BSMEdir.listFiles()[i].getName());
                }
            }
        }
        // Same scan for the Big Game folder, whose files use the 33 by 21 grid.
        sdRoot = Environment.getExternalStorageDirectory();
        BSMEdir = new File(sdRoot.getAbsolutePath() + "/BS Map Editor/Big Game");
        BSMEdir.mkdir();
        subFiles = BSMEdir.listFiles();
        if (subFiles != null) {
            for (int i = 0; i < BSMEdir.listFiles().length; i++) {
                if(BSMEdir.listFiles()[i] != null) {
                    if(!BSMEdir.listFiles()[i].getName().endsWith(".map2"))
                        maps.add("/BS Map Editor/Big Game/" + BSMEdir.listFiles()[i].getName());
                }
            }
        }
        // Same scan for the Boss Fight folder, whose files use the 60 by 60 grid.
        sdRoot = Environment.getExternalStorageDirectory();
        BSMEdir = new File(sdRoot.getAbsolutePath() + "/BS Map Editor/Boss Fight");
        BSMEdir.mkdir();
        subFiles = BSMEdir.listFiles();
        if (subFiles != null) {
            for (int i = 0; i < BSMEdir.listFiles().length; i++) {
                if(BSMEdir.listFiles()[i] != null) {
                    if(!BSMEdir.listFiles()[i].getName().endsWith(".map2"))
                        maps.add("/BS Map Editor/Boss Fight/" + BSMEdir.listFiles()[i].getName());
                }
            }
        }
        // Same scan for the Robo Rumble folder, whose files use the 60 by 60 grid.
        sdRoot = Environment.getExternalStorageDirectory();
        BSMEdir = new File(sdRoot.getAbsolutePath() + "/BS Map Editor/Robo Rumble");
        BSMEdir.mkdir();
        subFiles = BSMEdir.listFiles();
        if (subFiles != null) {
            for (int i = 0; i < BSMEdir.listFiles().length; i++) {
                if(BSMEdir.listFiles()[i] != null) {
                    if(!BSMEdir.listFiles()[i].getName().endsWith(".map2"))
                        maps.add("/BS Map Editor/Robo Rumble/" + BSMEdir.listFiles()[i].getName());
                }
            }
        }
        sdRoot = Environment.getExternalStorageDirectory();
        // Each collected path is read, converted, written back in place and then renamed. Files
        // are processed in the order of the folder scans above.
        for(int j = 0; j < maps.size(); j++) {
            char[][] c;
            // The grid shape comes from the path prefix. ShowDown, Boss Fight and Robo Rumble
            // files get 60 rows of 60 columns, and every other mode gets 33 rows of 21 columns. A
            // new char array starts filled with '\0', so rows the file never reaches stay '\0'
            // until the mapping step.
            if(maps.get(j).startsWith("/BS Map Editor/ShowDown") || maps.get(j).startsWith("/BS Map Editor/Boss Fight")
                    || maps.get(j).startsWith("/BS Map Editor/Robo Rumble"))
                c = new char[60][60];
            else
                c = new char[33][21];
            // The path is resolved against the storage root again, because the stored strings
            // begin with the folder and not with the root.
            File file = new File(sdRoot, maps.get(j));
            // The reader is closed automatically when this block ends. The writer below opens the
            // same file while the reader is still open, which works here because all rows are read
            // into c before the writer is created.
            try (BufferedReader sc = new BufferedReader(new FileReader(file))) {
                // p is the next grid row to fill. It advances once per line; a longer line is cut
                // to the row width, and lines past the last row are not read.
                int p = 0;
                String line;
                while(p < c.length && (line = sc.readLine()) != null) {
                    // Exactly one of the three length tests below matches each line, so every line
                    // read fills exactly one row and advances p by one.
                    char[] ss = line.toCharArray();
                    // The width is taken from row 0, and all rows of the grid share it. For
                    // example, a 25-character line in the 21-wide grid keeps characters 0 to 20
                    // and drops the last four.
                    if (ss.length > c[0].length) {
                        for (int t = 0; t < c[p].length; t++) {
                            c[p][t] = ss[t];
                        }
                        p++;
                    }
                    // Shorter lines are centered and padded with '.'
                    if (ss.length < c[0].length) {
                        // A new row array starts as '\0' in every cell. Any cell the loops below
                        // leave unset keeps '\0', and the mapping step's default case turns it
                        // into '.'.
                        char[] sh = new char[c[0].length];
                        // The offset is (width - (length + 1)) / 2 with integer division. For a
                        // 15-character line in a 21-wide row it is (21 - 16) / 2 = 2, so cells 0
                        // and 1 become '.'.
                        for (int t = 0; t < (c[0].length - (ss.length + 1)) / 2; t++) {
                            sh[t] = '.';
                        }
                        for (int t = 0; t < ss.length; t++) {
                            // Characters start one cell after the offset. In the 15-character
                            // example they fill cells 3 to 17, leaving cell 2 as '\0'.
                            sh[(c[0].length - (ss.length + 1)) / 2 + t + 1] = ss[t];
                        }
                        // The same offset is padded from the right end. In the example, cells 20
                        // and 19 become '.' and cell 18 stays '\0'. An empty line gives offset (21
                        // - 1) / 2 = 10, so ten dots are placed on each side with cell 10 left
                        // '\0'.
                        for (int t = 0; t < (c[0].length - (ss.length + 1)) / 2; t++) {
                            sh[c[0].length - t - 1] = '.';
                        }
                        // The row array is replaced rather than copied into, which is why sh is
                        // built at full width.
                        c[p] = sh;
                        p++;
                    }
                    // A line of exactly the row width is stored as it is, for example 21
                    // characters into a 33 by 21 grid.
                    if (ss.length == c[0].length) {
                        c[p] = line.toCharArray();
                        p++;
                    }
                }
                // Old tile codes are mapped to the new ones
                for (int i = 0; i < c[0].length; i++) {
                    for (p = 0; p < c.length; p++) {
                        // Each old code maps to one new character, and several old codes can share
                        // a target, such as '3', '!', 'j' and 'b', which all become 'R'. Any
                        // character without a case, including uppercase letters and the '\0' left
                        // by padding or missing rows, falls to the default and becomes '.'.
                        switch (c[p][i]) {
                            case '0':
                                c[p][i] = '.';
                                break;
                            case '1':
                                c[p][i] = 'M';
                                break;
                            case '2':
                                c[p][i] = 'X';
                                break;
                            case '3':
                            case '!':
                            case 'j':
                            case 'b':
                                c[p][i] = 'R';
                                break;
                            case '4':
                                c[p][i] = 'Y';
                                break;
                            case '5':
                                c[p][i] = '8';
                                break;
                            case '6':
                                c[p][i] = 'C';
                                break;
                            case '7':
                            case 'c':
                                c[p][i] = 'T';
                                break;
                            case '8':
                                c[p][i] = '1';
                                break;
                            case '9':
                                c[p][i] = '3';
                                break;
                            case 'd':
                                c[p][i] = 'E';
                                break;
                            case 'e':
                                c[p][i] = '4';
                                break;
                            case 'f':
                                c[p][i] = '6';
                                break;
                            case 'h':
                                c[p][i] = '7';
                                break;
                            case 'i':
                                c[p][i] = '2';
                                break;
                            case 'k':
                                c[p][i] = 'X';
                                break;
                            case 'l':
                            case 's':
                                c[p][i] = 'M';
                                break;
                            case 'p':
                                c[p][i] = '9';
                                break;
                            case 'q':
                                c[p][i] = 'D';
                                break;
                            case 'r':
                                c[p][i] = 'A';
                                break;
                            case 't':
                                c[p][i] = 'B';
                                break;
                            case 'u':
                                c[p][i] = 'H';
                                break;
                            case 'v':
                                c[p][i] = 'G';
                                break;
                            case 'w':
                                c[p][i] = 'W';
                                break;
                            case 'x':
                                c[p][i] = '5';
                                break;
                            case 'z':
                                c[p][i] = 'G';
                                break;
                            // This default also fills the rows beyond the end of a short file, so
                            // the written file always has the full grid height.
                            default:
                                c[p][i] = '.';
                                break;
                        }
                    }
                }
                BufferedWriter salvar;
                try {
                    // FileWriter truncates the file, so the converted grid replaces the old
                    // content in place before the rename below.
                    salvar = new BufferedWriter(new FileWriter(file));
                    for (int i = 0; i < c.length; i++) {
                        for (p = 0; p < c[i].length; p++) {
                            // write(int) writes a single character. A 33 by 21 grid therefore
                            // becomes 33 lines of 21 characters, each followed by "\n".
                            salvar.write(c[i][p]);
                        }
                        salvar.write("\n");
                    }
                    // close also flushes the buffer. If a write throws first, the catch below only
                    // prints the trace.
                    salvar.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                // A read failure, including a missing or unreadable file, is only printed, and
                // control goes on to the rename.
                e.printStackTrace();
            }
            // The new name adds "2" to the full old name, so "Arena.map" becomes "Arena.map2" and
            // a file named "Arena" becomes "Arena2". The rename runs after both try blocks,
            // whatever they caught, and its boolean result is not checked.
            File to = new File(sdRoot, maps.get(j) + "2");
            file.renameTo(to);
        }
    }


    /**
     * Handles the answer to the request made by the Accept button in onCreate, which uses request
     * code 1.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only request code 1 is handled. Any other code falls through the switch with no effect.
        switch (requestCode) {
            case 1:
                // Only the first result is checked. It belongs to WRITE_EXTERNAL_STORAGE because
                // of the order of the request array. The message dialog cannot be cancelled, and
                // its only button finishes the activity.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
                    // The same not-cancelable error dialog as the one reached from the Close
                    // button in onCreate. Its only button ends the activity.
                    builder.setTitle(R.string.error).setCancelable(false).setMessage(R.string.sorry_but_the_application_can_not_work_without_these_permissions).setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // finish asks for the activity to be closed, and the dialog is then
                            // dismissed so it does not stay attached to a finishing window.
                            finish();
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open drawer. Only when the drawer is already closed does it finish
        // the activity, so two presses are needed when the drawer is open.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }
            else {
                finish();
            }
        }
        // Other keys, such as volume, go on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    /**
     * Runs after onCreate and again whenever the user comes back, for example from the settings or
     * about screens started by the drawer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Items 8 and 9 are addressed by position in the drawer menu. Their titles are loaded from
        // resources again on each resume, so they follow the configuration in force at that
        // moment.
        navigationView.getMenu().getItem(8).setTitle(R.string.settings);
        navigationView.getMenu().getItem(9).setTitle(R.string.about);
        // Every mode fragment is refreshed here, not only the one shown. This relies on the fields
        // assigned in onCreate.
        gemgrab.update();
        showdown.update();
        heist.update();
        bounty.update();
        brawlball.update();
        biggame.update();
        bossfight.update();
        roborumble.update();
    }

    /**
     * Shows the ad only when it has finished loading. Otherwise the call does nothing and no new
     * load is started here.
     */
    public void showad(){
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before anything else so that failures during the rest of
        // setup can be reported.
        Fabric.with(this, new Crashlytics());
        // The static context is set before the layout and the ad are created, so any code that
        // reads it from here on sees this activity.
        context = this;
        setContentView(R.layout.activity_main_menu);
        Textures.init(MainMenu.this, 0);

        // One request object is built and reused for every load made by this activity.
        adRequest = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setBlockId("YOUR_AD_BLOCK_ID");
        // The listener applies the saved language again when the ad loads or fails. It reads the
        // Language key from the Lang preferences, with "en" as the default, and writes it into the
        // base context's configuration.
        mInterstitialAd.setInterstitialEventListener(new InterstitialEventListener() {
            @Override
            public void onInterstitialLoaded() {
                Resources res = getBaseContext().getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                SharedPreferences sPref = getSharedPreferences("Lang", Context.MODE_PRIVATE);
                conf.locale = new Locale( sPref.getString("Language", "en") );
                res.updateConfiguration(conf, dm);
            }

            @Override
            public void onInterstitialFailedToLoad(AdRequestError adRequestError) {
                // A failed load starts another load at once, using the same shared request, before
                // the locale is applied again.
                mInterstitialAd.loadAd(adRequest);
                Resources res = getBaseContext().getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                SharedPreferences sPref = getSharedPreferences("Lang", Context.MODE_PRIVATE);
                conf.locale = new Locale( sPref.getString("Language", "en") );
                res.updateConfiguration(conf, dm);
            }

            // The remaining callbacks are implemented empty because the listener interface
            // requires them.
            @Override
            public void onInterstitialShown() {

            }

            @Override
            public void onInterstitialDismissed() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

        });
        // Loading starts here so an ad may be ready by the time showad is called after the first
        // map is created.
        mInterstitialAd.loadAd(adRequest);
        // The explanation dialog appears if either storage permission is missing. It cannot be
        // cancelled, so the user must pick Accept or Close.
        if(ContextCompat.checkSelfPermission(MainMenu.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(MainMenu.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
            // The Close button does not simply dismiss. It opens a second, not-cancelable error
            // dialog whose only button finishes the activity.
            builder.setTitle(R.string.warning).setCancelable(false).setMessage(R.string.for_the_application_to_work_correctly_it_needs_permission_to_write_and_read_files).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
                    builder.setTitle(R.string.error).setCancelable(false).setMessage(R.string.sorry_but_the_application_can_not_work_without_these_permissions).setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                    // The warning dialog is dismissed after the error dialog is shown, so only the
                    // error dialog is left on screen.
                    dialog.cancel();
                }
            }).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Runtime permission requests exist from Android 6.0 (API 23,
                    // VERSION_CODES.M). On older versions the app's system settings page is opened
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // WRITE_EXTERNAL_STORAGE comes first in this array, which is why
                        // onRequestPermissionsResult checks only grantResults[0]. The result
                        // arrives later with request code 1.
                        ActivityCompat.requestPermissions(MainMenu.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET}, 1);
                        dialog.cancel();
                        // title and gemgrab are assigned further down in onCreate. They are read
                        // only when the button is pressed, and the dialog cannot be used until
                        // onCreate has returned.
                        title.setText("Gem Grab");
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, gemgrab).commit();
                        selectmode = 0;
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Builds a "package:" URI for this app, so the settings screen opens on
                        // this app's details page.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
            });
            builder.create().show();
        }
        // Conversion runs on every launch and does not wait for the permission answer. Without
        // storage access the folder listings are null and each folder is skipped, so conversion
        // waits until a later launch.
        rewritefiles();
        title = findViewById(R.id.textView14);
        Toolbar toolbar = findViewById(R.id.toolbar2);

        // The saved language, which defaults to "en", is applied to the resources before the
        // toolbar and drawer titles below are set.
        Resources res = getBaseContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        SharedPreferences sPref = getSharedPreferences("Lang", Context.MODE_PRIVATE);
        conf.locale = new Locale( sPref.getString("Language", "en") );
        res.updateConfiguration(conf, dm);
        // The toolbar title is a fixed string, while the mode name goes into the separate title
        // view.
        toolbar.setTitle("BS Map Editor");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.menu_icon);
        // The navigation icon opens the drawer from the start side. Closing it is handled by the
        // back key and by the item handler.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.openDrawer(GravityCompat.START);
            }
        });

        // Registering this activity routes drawer taps to onNavigationItemSelected. Passing null
        // as the tint list shows the item icons in their own colours.
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().getItem(8).setTitle(R.string.settings);
        navigationView.getMenu().getItem(9).setTitle(R.string.about);
        navigationView.setItemIconTintList(null);
        // The header views are final so the dialog listeners below can update them after the user
        // saves.
        final ImageView profile = navigationView.getHeaderView(0).findViewById(R.id.profile_icon);
        final TextView name = navigationView.getHeaderView(0).findViewById(R.id.profile_name);
        final ImageButton imageButton = navigationView.getHeaderView(0).findViewById(R.id.imageButton);
        // The profile name and icon number come from the Profile preferences. Defaults are "User"
        // and icon 1, so a new install loads "icons/icon_1".
        sPref = getSharedPreferences("Profile", Context.MODE_PRIVATE);
        name.setText(sPref.getString("Name", "User"));
        profile.setImageDrawable(Drawable.createFromStream(Textures.loadimages("icons/icon_"+sPref.getInt("Icon",1), MainMenu.this),null));
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog view and a new set of icon buttons are inflated on every press, so
                // earlier dialogs leave nothing behind.
                LayoutInflater li = LayoutInflater.from(MainMenu.this);
                View dialogView = li.inflate(R.layout.profile_settings, null);
                final SharedPreferences sPref = getSharedPreferences("Profile", Context.MODE_PRIVATE);
                final EditText profname = dialogView.findViewById(R.id.profname);
                // The editor starts with the stored name, so saving without changes keeps it.
                profname.setText(sPref.getString("Name", "User"));
                final ImageButton profimg = dialogView.findViewById(R.id.profimg);
                profimg.setImageDrawable(Drawable.createFromStream(Textures.loadimages("icons/icon_"+sPref.getInt("Icon",1), MainMenu.this),null));
                int i;
                LinearLayout iconGrid = dialogView.findViewById(R.id.grid);
                // Buttons are added for icons 1 to 21. The loop index is copied into finalI
                // because an inner class can only capture a final or effectively final local.
                for(i = 0; i < 21; i++) {
                    ImageButton im = new ImageButton(MainMenu.this);
                    im.setImageDrawable(Drawable.createFromStream(Textures.loadimages("icons/icon_"+(i+1), MainMenu.this),null));
                    im.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    im.setPadding(8, 8, 8, 8);
                    final int finalI = i;
                    im.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The icon choice is stored as soon as it is tapped, even if the
                            // dialog is later dismissed by Save with a blank name. The header
                            // image changes only after Save.
                            sPref.edit().putInt("Icon", finalI + 1).apply();
                            profimg.setImageDrawable(Drawable.createFromStream(Textures.loadimages("icons/icon_" + sPref.getInt("Icon", 1), MainMenu.this), null));
                        }
                    });
                    iconGrid.addView(im);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
                // The dialog cannot be cancelled, so Save is the only way out. As with any
                // AlertDialog button, pressing it dismisses the dialog before the name is checked.
                builder.setTitle(getString(R.string.profile)).setCancelable(false).setView(dialogView).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The name is accepted if something is left after removing spaces. For
                        // example, "   " is rejected, while " Ann " is stored as typed, spaces
                        // included.
                        if (profname.getText().toString().replaceAll(" ", "").length() > 0) {
                            sPref.edit().putString("Name", profname.getText().toString()).apply();
                            // The header is refreshed from the stored values, so it shows both the
                            // new name and any icon picked in the dialog.
                            name.setText(sPref.getString("Name", "User"));
                            profile.setImageDrawable(Drawable.createFromStream(Textures.loadimages("icons/icon_" + sPref.getInt("Icon", 1), MainMenu.this), null));
                        } else {
                            // The profile dialog is already gone at this point, so after this
                            // error the user must open it again to retry.
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
                            builder.setTitle(getString(R.string.error)).setCancelable(false).setMessage(getString(R.string.your_name_does_not_fit)).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();
                        }
                    }
                });
                builder.create().show();
            }
        });

        // Each fragment is created before the first commit below and before onResume, which calls
        // update on all of them.
        gemgrab = new GemGrabMenu();
        showdown = new ShowDownMenu();
        heist = new HeistMenu();
        bounty = new BountyMenu();
        brawlball = new BrawlBallMenu();
        biggame = new BigGameMenu();
        bossfight = new BossFightMenu();
        roborumble = new RoboRumbleMenu();

        // The app starts on Gem Grab, and selectmode is set to match its index 0.
        title.setText("Gem Grab");
        getSupportFragmentManager().beginTransaction().replace(R.id.container, gemgrab).commit();
        selectmode = 0;
        ImageButton createButton = findViewById(R.id.floatingActionButton2);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(MainMenu.this);
                // The create dialog's view is final because the Create listener reads the name
                // field and spinner from it later.
                final View dialogView = li.inflate(R.layout.dialog_create, null);
                Spinner spinner = dialogView.findViewById(R.id.spinner);
                // The spinner starts at the position equal to selectmode, so the spinner positions
                // are expected to follow the same mode order as the drawer indices.
                spinner.setSelection(selectmode);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
                builder.setTitle(R.string.create_new_map).setView(dialogView).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // accepted starts true and is set to false when the name matches an
                        // existing map or when the input is rejected. It decides whether the ad
                        // and reload block at the end runs.
                        boolean accepted = true;
                        EditText mapname = dialogView.findViewById(R.id.editText);
                        Spinner spinner = dialogView.findViewById(R.id.spinner);
                        File sdRoot = Environment.getExternalStorageDirectory();
                        // The folder name is the spinner's item text, so it must match one of the
                        // folder names used in rewritefiles. mkdirs also creates "/BS Map Editor"
                        // if it is missing.
                        File BSMEdir = new File(sdRoot.getAbsolutePath() + "/BS Map Editor/" + spinner.getSelectedItem().toString());
                        BSMEdir.mkdirs();
                        List<String> maps = new ArrayList<>();
                        File[] subFiles = BSMEdir.listFiles();
                        if (subFiles != null) {
                            for (int i = 0; i < BSMEdir.listFiles().length; i++) {
                                if(BSMEdir.listFiles()[i] != null) {
                                    // ".map2" is removed from each name before comparing, so
                                    // "Arena.map2" is listed as "Arena". Names without that suffix
                                    // stay as they are, for example "old.map".
                                    maps.add(BSMEdir.listFiles()[i].getName().replace(".map2", ""));
                                }
                            }
                        }
                        // The comparison is exact and case-sensitive, so "arena" does not clash
                        // with "Arena". A single match is enough to block creation.
                        for(int i = 0; i < maps.size(); i++) {
                            if(mapname.getText().toString().equals(maps.get(i))) {
                                accepted = false;
                            }
                        }
                        // Spaces are removed only for the emptiness test, and the file uses the
                        // name as typed plus ".map2".
                        if (mapname.getText().toString().replace(" ", "").length() > 0 && accepted) {
                            File file = new File(BSMEdir, mapname.getText().toString() + ".map2");
                            try {
                                BufferedWriter salvar = new BufferedWriter(new FileWriter(file));
                                // The template depends on the spinner position. Positions 0, 2, 3,
                                // 4 and 5 write 33 lines of 21 characters, and positions 1, 6 and
                                // 7 write 60 lines of 60 characters. These are the grid sizes
                                // rewritefiles uses for the matching folders.
                                switch (spinner.getSelectedItemPosition()) {
                                    case 0:
                                        salvar.write(".....................\n");
                                        salvar.write(".......4..4..4.......\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write("..........8..........\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".......3..3..3.......\n");
                                        salvar.write(".....................\n");
                                        break;
                                    // Positions 1, 6 and 7 share one blank 60 by 60 template of
                                    // only '.' characters.
                                    case 1:
                                    case 6:
                                    case 7:
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        salvar.write("............................................................\n");
                                        break;
                                    case 2:
                                        salvar.write(".....................\n");
                                        salvar.write(".......4..4..4.......\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".......3..3..3.......\n");
                                        salvar.write(".....................\n");
                                        break;
                                    case 3:
                                        salvar.write(".....................\n");
                                        salvar.write(".......4..4..4.......\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write("..........B..........\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".......3..3..3.......\n");
                                        salvar.write(".....................\n");
                                        break;
                                    case 4:
                                        salvar.write(".....................\n");
                                        salvar.write("........3.3.3........\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".......YY...YY.......\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write("..........0..........\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".......YY...YY.......\n");
                                        salvar.write(".....................\n");
                                        salvar.write("........4.4.4........\n");
                                        salvar.write(".....................\n");
                                        break;
                                    case 5:
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write("..........2..........\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write(".....................\n");
                                        salvar.write("......3.3.3.3.3......\n");
                                        break;
                                }
                                // If a write throws, this close is skipped and the catch only
                                // prints the trace. The rest of the creation steps still run.
                                salvar.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The Maps preferences store a number for each new map, keyed by the
                            // typed name plus the spinner position.
                            SharedPreferences sPref = getSharedPreferences("Maps", Context.MODE_PRIVATE);
                            // Only the fragment of the mode currently shown is refreshed, chosen
                            // by selectmode and not by the spinner. A map created for another mode
                            // appears there when onResume next refreshes all eight.
                            switch (selectmode) {
                                case 0:
                                    gemgrab.update();
                                    break;
                                case 1:
                                    showdown.update();
                                    break;
                                case 2:
                                    heist.update();
                                    break;
                                case 3:
                                    bounty.update();
                                    break;
                                case 4:
                                    brawlball.update();
                                    break;
                                case 5:
                                    biggame.update();
                                    break;
                                case 6:
                                    bossfight.update();
                                    break;
                                case 7:
                                    roborumble.update();
                                    break;
                            }
                            // The value differs from the position for some modes. Position 5
                            // stores 2, and positions 6 and 7 store 1. For example, a map "Arena"
                            // created at position 5 gets the key "Arena5" with the value 2.
                            switch (spinner.getSelectedItemPosition()) {
                                case 0:
                                    sPref.edit().putInt(mapname.getText().toString() + spinner.getSelectedItemPosition(), 0).apply();
                                    break;
                                case 1:
                                    sPref.edit().putInt(mapname.getText().toString() + spinner.getSelectedItemPosition(), 1).apply();
                                    break;
                                case 2:
                                    sPref.edit().putInt(mapname.getText().toString() + spinner.getSelectedItemPosition(), 2).apply();
                                    break;
                                case 3:
                                    sPref.edit().putInt(mapname.getText().toString() + spinner.getSelectedItemPosition(), 3).apply();
                                    break;
                                case 4:
                                    sPref.edit().putInt(mapname.getText().toString() + spinner.getSelectedItemPosition(), 4).apply();
                                    break;
                                case 5:
                                    sPref.edit().putInt(mapname.getText().toString() + spinner.getSelectedItemPosition(), 2).apply();
                                    break;
                                case 6:
                                    sPref.edit().putInt(mapname.getText().toString() + spinner.getSelectedItemPosition(), 1).apply();
                                    break;
                                case 7:
                                    sPref.edit().putInt(mapname.getText().toString() + spinner.getSelectedItemPosition(), 1).apply();
                                    break;

                            }
                        } else {
                            // Setting accepted to false on any rejection skips the ad and reload
                            // block below.
                            accepted = false;
                            // The blank-name test comes first. Because accepted was just set to
                            // false, the else-if below holds for every non-blank name, which in
                            // this branch means a duplicate.
                            if (mapname.getText().toString().replace(" ", "").length() <= 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
                                builder.setTitle(R.string.error).setMessage(R.string.wrong_map_name).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                builder.create().show();
                            } else if(!accepted) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
                                builder.setTitle(R.string.error).setMessage(R.string.a_map_whis_this_name_already_exists).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                builder.create().show();
                            }
                        }
                        // Reached with accepted still true only after a map file was written. The
                        // current ad is shown if it is ready. A fresh ad object is then built and
                        // loaded so a later creation has one of its own.
                        if (accepted) {
                            // The create dialog is dismissed and the current ad is shown if it has
                            // loaded. The field is then replaced by a new ad object, so a later
                            // creation gets its own newly loaded ad.
                            dialog.cancel();
                            showad();
                            mInterstitialAd = new InterstitialAd(MainMenu.this);
                            mInterstitialAd.setBlockId("YOUR_AD_BLOCK_ID");
                            // This listener applies the language again only when the ad loads. On
                            // failure it only retries, unlike the listener set up in onCreate.
                            mInterstitialAd.setInterstitialEventListener(new InterstitialEventListener() {
                                @Override
                                public void onInterstitialLoaded() {
                                    Resources res = getBaseContext().getResources();
                                    DisplayMetrics dm = res.getDisplayMetrics();
                                    Configuration conf = res.getConfiguration();
                                    SharedPreferences sPref = getSharedPreferences("Lang", Context.MODE_PRIVATE);
                                    conf.locale = new Locale( sPref.getString("Language", "en") );
                                    res.updateConfiguration(conf, dm);
                                }

                                @Override
                                public void onInterstitialFailedToLoad(AdRequestError adRequestError) {
                                    // The retry uses the field, which by then holds this new ad,
                                    // with the shared request.
                                    mInterstitialAd.loadAd(adRequest);
                                }

                                @Override
                                public void onInterstitialShown() {

                                }

                                @Override
                                public void onInterstitialDismissed() {

                                }

                                @Override
                                public void onAdClosed() {

                                }

                                @Override
                                public void onAdLeftApplication() {

                                }

                                @Override
                                public void onAdOpened() {

                                }

                            });
                            mInterstitialAd.loadAd(adRequest);
                            // The saved language is applied again right after creation, using the
                            // same Lang preference and "en" default as elsewhere.
                            Resources res = getBaseContext().getResources();
                            DisplayMetrics dm = res.getDisplayMetrics();
                            Configuration conf = res.getConfiguration();
                            SharedPreferences sPref = getSharedPreferences("Lang", Context.MODE_PRIVATE);
                            conf.locale = new Locale( sPref.getString("Language", "en") );
                            res.updateConfiguration(conf, dm);
                        }
                    }
                });
                builder.create().show();
            }
        });
    }
    @Override
    protected void onRestart(){
        super.onRestart();
    }


    /**
     * Called by the NavigationView for each tap on a drawer item.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The static context is set to this activity again on every selection.
        context = this;

        // Each mode case sets the title, swaps the fragment into the container and records its
        // index in selectmode. Settings and About start other activities and leave the mode
        // unchanged.
        switch(id) {
            case R.id.gemgrab:
                title.setText("Gem Grab");
                getSupportFragmentManager().beginTransaction().replace(R.id.container, gemgrab).commit();
                selectmode = 0;
                break;
            case R.id.showdown:
                title.setText("ShowDown");
                getSupportFragmentManager().beginTransaction().replace(R.id.container, showdown).commit();
                selectmode = 1;
                break;
            case R.id.heist:
                title.setText("Heist");
                getSupportFragmentManager().beginTransaction().replace(R.id.container, heist).commit();
                selectmode = 2;
                break;
            case R.id.bounty:
                title.setText("Bounty");
                getSupportFragmentManager().beginTransaction().replace(R.id.container, bounty).commit();
                selectmode = 3;
                break;
            case R.id.brawlball:
                title.setText("BrawlBall");
                getSupportFragmentManager().beginTransaction().replace(R.id.container, brawlball).commit();
                selectmode = 4;
                break;
            case R.id.biggame:
                title.setText("Big Game");
                getSupportFragmentManager().beginTransaction().replace(R.id.container, biggame).commit();
                selectmode = 5;
                break;
            case R.id.bossfight:
                title.setText("Boss Fight");
                getSupportFragmentManager().beginTransaction().replace(R.id.container, bossfight).commit();
                selectmode = 6;
                break;
            case R.id.roborumble:
                title.setText("Robo Rumble");
                getSupportFragmentManager().beginTransaction().replace(R.id.container, roborumble).commit();
                selectmode = 7;
                break;
            // The settings screen is started on top of this one, and onResume runs when the user
            // comes back to it.
            case R.id.settings:
                Intent intent = new Intent(this, SettingsMenu.class);
                startActivity(intent);
                break;
            case R.id.about:
                Intent intent1 = new Intent(this, info.class);
                startActivity(intent1);
                break;
        }


        // The drawer is closed after every selection, including those that start another activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning false tells the NavigationView not to mark the tapped item as selected.
        return false;
    }
}
