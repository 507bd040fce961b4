/*
 * Lists the maps stored in the "BS Map Editor/Big Game" folder on external storage as a scrollable
 * column of cards. onCreateView builds the view tree in code: a ConstraintLayout holding a
 * ScrollView, which holds a vertical LinearLayout. It then calls update, which fills that inner
 * column. update empties and rebuilds the column from the folder each time it runs, so it can be
 * called again to show files added or removed since. It relies on onCreateView having created
 * listl first.
 */
package com.evsatix.mapeditorbrawlstars;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.util.ArrayList;

public class BigGameMenu extends Fragment {

    public ConstraintLayout mainl;
    public ScrollView scroll;
    /**
     * The vertical container that update empties and refills. It stays null until onCreateView
     * runs.
     */
    public LinearLayout listl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Views are created with the shared MainMenu.context rather than inflated from a layout
        // resource.
        mainl = new ConstraintLayout(MainMenu.context);

        scroll = new ScrollView(MainMenu.context);
        scroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        listl = new LinearLayout(MainMenu.context);
        listl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listl.setOrientation(LinearLayout.VERTICAL);

        scroll.addView(listl);

        mainl.addView(scroll);

        // Fills the column before the root is returned, so the fragment's view already holds the
        // cards when it is attached.
        update();

        return mainl;
    }

    public void update(){

        // Stops when the fragment has no host, because getResources and getActivity below need an
        // attached fragment, and getResources throws otherwise.
        if(!isAdded()) return;

        // Clears the previous cards and spacer so that repeated calls don't stack duplicate
        // entries.
        if(listl != null) listl.removeAllViews();
        listl.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams card_par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        card_par.setMargins(8,8,8,8);

        File path= Environment.getExternalStorageDirectory();
        File file=new File(path.getAbsolutePath()+"/BS Map Editor/Big Game");
        // mkdir creates only the last folder in the path. If "BS Map Editor" is missing, nothing
        // is created, listFiles returns null, and only the spacer is shown.
        file.mkdir();

        ArrayList<String> listf=new ArrayList<>();
        // Takes every entry, directories included, in the order listFiles returns, which is
        // unspecified. For example, "Arena.map2" is listed as "Arena", and a name without that
        // suffix is kept whole.
        if(file.listFiles() != null)
            for (int i=0;i<file.listFiles().length;i++){
                if(file.listFiles()[i] != null){
                    String s = file.listFiles()[i].getName();
                    s = s.replace(".map2","");
                    listf.add(s);
                }
            }

        // Each name becomes a MapCard that shares card_par and receives the host activity, this
        // fragment and the integer 5.
        for(int i = 0; i< listf.size(); i++){
            if(listl != null)
                listl.addView(new MapCard(MainMenu.context,listf.get(i),5, card_par, getActivity(), this));
        }

        // Ends the column with a flat white card, full width and 60dp tall, so blank space follows
        // the last map even when the folder is empty. At a density of 2.0, applyDimension gives
        // 120.0, which the cast turns into 120 pixels.
        CardView cv = new CardView(MainMenu.context);
        cv.setBackgroundColor(getResources().getColor(R.color.white));
        cv.setCardElevation(0);
        cv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics())));

        listl.addView(cv);
    }
}
