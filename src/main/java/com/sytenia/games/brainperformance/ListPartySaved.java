/*
 * Shows the saved games kept as JSON in the "SAVED_PARTY" preferences file as a table, with a
 * banner ad and an interstitial ad. onCreate wires the back and clear-all buttons, then calls
 * initLayoutData, which rebuilds the whole table from the stored entries. The delete handlers call
 * initLayoutData again after changing the file, so the table follows the file after each change. A
 * row's play button passes that party's id to Natif_Big_once_saved, which loads the entry and
 * starts the game. The interstitial loaded at creation is shown from onDestroy if it is ready.
 */
package com.sytenia.games.brainperformance;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class ListPartySaved extends AppCompatActivity {

    /**
     * Reassigned to the "SAVED_PARTY" file inside each delete handler, so it keeps no state from
     * one call to the next.
     */
    SharedPreferences sharedPreferences;
    TableLayout table;
    /**
     * Loaded in onCreate and shown in onDestroy, so it can appear however the list is closed,
     * including through a row's play button, which also finishes this activity.
     */
    InterstitialAd savedInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_party_saved);

        // Requested at once so it has the list's whole lifetime to load before onDestroy checks
        // isLoaded.
        savedInterstitialAd = new InterstitialAd(this);
        savedInterstitialAd.setAdUnitId(getString(R.string.interstitiel_saved_main_ad_unit_id));
        AdRequest adRequestI = new AdRequest.Builder().build();
        savedInterstitialAd.loadAd(adRequestI);

        AdView mAdView = findViewById(R.id.banner_saved);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        ImageButton bmain =  findViewById(R.id.bMain);
        bmain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the list without touching the saved preferences.
                finish();
            }
        });

        ImageButton bClear =  findViewById(R.id.bClear);
        bClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ListPartySaved.this);

                builder.setMessage(getResources().getString(R.string.mes_clear_all_saved_parties));
                builder.setPositiveButton(getResources().getString(R.string.mes_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sharedPreferences = getSharedPreferences("SAVED_PARTY",MODE_PRIVATE);
                        SharedPreferences.Editor e = sharedPreferences.edit();
                        // Wipes every key in the file. commit writes synchronously, so the rebuild
                        // that follows reads an empty file and shows only the header row.
                        e.clear();
                        e.commit();
                        initLayoutData();
                        dialogInterface.dismiss();
                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.mes_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                builder.create();
                builder.show();
            }
        });

        table = findViewById(R.id.tData);
        // Must come after the table lookup, because initLayoutData clears and fills table.
        initLayoutData();

    }

    @Override
    protected void onDestroy() {
        // A load that is still pending or has failed is skipped without showing anything.
        if(savedInterstitialAd.isLoaded()) {
            savedInterstitialAd.show();
        }
        super.onDestroy();
    }

    /**
     * Clears every row and adds a bold header of seven captions. It then reads and sorts every
     * stored party and adds one seven-cell row per party, in the header's column order. Because it
     * starts from an empty table each time, it can be called again after any change to the file.
     */
    private void initLayoutData(){

        // Without this, each refresh after a delete would add a second header and repeat the old
        // rows.
        table.removeAllViews();
        // Stretching and shrinking together make the seven columns fill the width without running
        // past it.
        table.setStretchAllColumns(true);
        table.setShrinkAllColumns(true);

        TableRow row_column_title = new TableRow(this);
        TextView image = new TextView(this);
        image.setText(getResources().getString(R.string.image_caption));
        image.setTypeface(Typeface.DEFAULT_BOLD);
        image.setTextColor(ContextCompat.getColor(this,R.color.colorAccent1));
        image.setGravity(Gravity.CENTER_HORIZONTAL);
        row_column_title.addView(image);

        TextView level = new TextView(this);
        level.setText(getResources().getString(R.string.level_caption));
        level.setTypeface(Typeface.DEFAULT_BOLD);
        level.setTextColor(ContextCompat.getColor(this,R.color.colorAccent1));
        level.setGravity(Gravity.CENTER_HORIZONTAL);
        row_column_title.addView(level);

        TextView moved = new TextView(this);
        moved.setText(getResources().getString(R.string.mes_move));
        moved.setTypeface(Typeface.DEFAULT_BOLD);
        moved.setTextColor(ContextCompat.getColor(this,R.color.colorAccent1));
        moved.setGravity(Gravity.CENTER_HORIZONTAL);
        row_column_title.addView(moved);

        TextView resolv = new TextView(this);
        resolv.setText(getResources().getString(R.string.mes_resolved));
        resolv.setTextColor(ContextCompat.getColor(this,R.color.colorAccent1));
        resolv.setTypeface(Typeface.DEFAULT_BOLD);
        resolv.setGravity(Gravity.CENTER_HORIZONTAL);
        row_column_title.addView(resolv);

        TextView remain = new TextView(this);
        remain.setText(getResources().getString(R.string.mes_remain));
        remain.setTypeface(Typeface.DEFAULT_BOLD);
        remain.setTextColor(ContextCompat.getColor(this,R.color.colorAccent1));
        remain.setGravity(Gravity.CENTER_HORIZONTAL);
        row_column_title.addView(remain);

        TextView delete = new TextView(this);
        delete.setText(getResources().getString(R.string.delete_caption));
        delete.setTypeface(Typeface.DEFAULT_BOLD);
        delete.setTextColor(ContextCompat.getColor(this,R.color.colorAccent1));
        delete.setGravity(Gravity.CENTER_HORIZONTAL);
        row_column_title.addView(delete);

        TextView play = new TextView(this);
        play.setText(getResources().getString(R.string.play_caption));
        play.setTypeface(Typeface.DEFAULT_BOLD);
        play.setTextColor(ContextCompat.getColor(this,R.color.colorAccent1));
        play.setGravity(Gravity.CENTER_HORIZONTAL);
        row_column_title.addView(play);

        row_column_title.setBackgroundColor(Color.WHITE);
        table.addView(row_column_title);


        // Each value in the file must be a JSON string of a SavedParty. A value of any other type
        // fails the String cast with a ClassCastException.
        ArrayList<SavedParty> asp = new ArrayList<>();
        SharedPreferences tSP = getSharedPreferences("SAVED_PARTY",MODE_PRIVATE);
        Map<String, ?> prefs = tSP.getAll();
        for(String key : prefs.keySet()){
            Gson gson = new Gson();
            SavedParty pref = gson.fromJson((String)prefs.get(key), SavedParty.class);
            asp.add(pref);
        }

        // Order by resolved percentage descending, then by remaining ascending
        for(int i=0;i<asp.size()-1;i++){
            for(int j = i+1;j<asp.size();j++){
                // Exchange sort: for each slot i, any later entry with a higher resolved value, or
                // an equal one with fewer remaining, is swapped into slot i. Example: (80%, 3),
                // (50%, 0), (80%, 1). With i=0, the two 80% entries swap because 3 > 1. With i=1,
                // 50% loses to 80%. The result is (80%, 1), (80%, 3), (50%, 0). With zero or one
                // entry the loops do not run.
                if(asp.get(i).getResolved() < asp.get(j).getResolved()){
                    Collections.swap(asp, i, j);
                }
                else if(asp.get(i).getResolved() == asp.get(j).getResolved()){
                    if(asp.get(i).getRemained() > asp.get(j).getRemained()){
                        Collections.swap(asp, i, j);
                    }
                }
            }
        }

        // Side length in pixels of each square icon in a row: the party image and the remove and
        // play buttons.
        int h = 50;
        for (SavedParty pref : asp) {

            TableRow rowData = new TableRow(this);
            ImageView bim = new ImageView(this);
            // getIm() must be a drawable resource id. The image is decoded, then scaled to h by h
            // with filtering.
            bim.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),  pref.getIm()), h, h, true));
            rowData.addView(bim);

            TextView lev = new TextView(this);
            lev.setText(String.valueOf(pref.getLevel()));
            lev.setTypeface(Typeface.DEFAULT_BOLD);
            lev.setTextColor(ContextCompat.getColor(this,R.color.colorRed));
            lev.setGravity(Gravity.CENTER_HORIZONTAL);

            rowData.addView(lev);

            TextView move = new TextView(this);
            int m = 0;
            // The moves column counts the entries in the user swap list, and shows 0 when no list
            // was stored.
            if(pref.getSwpUser() != null) m = pref.getSwpUser().size();
            move.setText(String.valueOf(m));
            move.setTypeface(Typeface.DEFAULT_BOLD);
            move.setTextColor(ContextCompat.getColor(this,R.color.colorRed));
            move.setGravity(Gravity.CENTER_HORIZONTAL);
            rowData.addView(move);

            TextView tResolve = new TextView(this);
            // The resolved value is shown with a percent sign appended.
            tResolve.setText(String.valueOf(pref.getResolved()) + "%");
            tResolve.setTypeface(Typeface.DEFAULT_BOLD);
            tResolve.setTextColor(ContextCompat.getColor(this,R.color.colorRed));
            tResolve.setGravity(Gravity.CENTER_HORIZONTAL);
            rowData.addView(tResolve);

            TextView tRemain = new TextView(this);
            tRemain.setText(String.valueOf(pref.getRemained()));
            tRemain.setTypeface(Typeface.DEFAULT_BOLD);
            tRemain.setTextColor(ContextCompat.getColor(this,R.color.colorRed));
            tRemain.setGravity(Gravity.CENTER_HORIZONTAL);
            rowData.addView(tRemain);

            ImageView ibRemove= new ImageView(this);
            ibRemove.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.remove), h, h, true));
            // The party id is kept on the view, and the click handler reads it back from the
            // clicked view to know which entry to remove.
            ibRemove.setTag(pref.getId());
            ibRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String i = (String)view.getTag();
                    AlertDialog.Builder builder = new AlertDialog.Builder(ListPartySaved.this);
                    builder.setMessage(getResources().getString(R.string.mes_move_game));
                    builder.setPositiveButton(getResources().getString(R.string.mes_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int ii) {
                            sharedPreferences = getSharedPreferences("SAVED_PARTY",MODE_PRIVATE);
                            SharedPreferences.Editor e = sharedPreferences.edit();
                            // Removes the entry whose key equals the party's id, so a row is
                            // deleted only when its party was stored under its own id. The rebuild
                            // that follows drops the row from the table.
                            e.remove(i);
                            e.commit();
                            initLayoutData();
                            dialogInterface.dismiss();
                        }
                    });

                    builder.setNegativeButton(getResources().getString(R.string.mes_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int ii) {
                            dialogInterface.dismiss();
                        }
                    });

                    builder.create();
                    builder.show();
                }
            });
            rowData.addView(ibRemove);

            final ImageView ibGo= new ImageView(this);
            ibGo.setTag(pref.getId());
            ibGo.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bplay), h, h, true));
            ibGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Natif_Big_once_saved uses the same id as a key into "SAVED_PARTY" and starts
                    // the game after its ad screen.
                    Intent i1 = new Intent(ListPartySaved.this, Natif_Big_once_saved.class);
                    i1.putExtra("KEY", (String) view.getTag());
                    startActivity(i1);
                    // Finishing here triggers onDestroy, where the interstitial may be shown.
                    finish();
                }
            });
            rowData.addView(ibGo);

            table.addView(rowData);
        }

    }
}
