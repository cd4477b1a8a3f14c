/*
 * Lists the saved games of one level. Each value in the SharedPreferences file "top10_level" plus
 * the level number is a JSON SavedParty, decoded with Gson. Entries are sorted by number of user
 * moves, fewest first, and shown as table rows with rank, picture thumbnail, move count and a play
 * icon. The play icon opens Natif_Big_once_replay with the prefs file name and the entry's id. The
 * main button shows the interstitial if it has loaded, then closes the activity.
 */
package com.sytenia.games.brainperformance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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

public class Top10 extends AppCompatActivity {
    int level;
    String prefsName;
    TableLayout table;
    SharedPreferences sharedPreferences;

    /**
     * Loaded in onCreate and shown, if ready, only when leaving through the main button.
     */
    InterstitialAd top10InterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top10);


        top10InterstitialAd = new InterstitialAd(this);
        top10InterstitialAd.setAdUnitId(getString(R.string.interstitiel_top10_main_ad_unit_id));
        AdRequest adRequestI = new AdRequest.Builder().build();
        top10InterstitialAd.loadAd(adRequestI);


        AdView mAdView = findViewById(R.id.banner_top10);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        ImageButton bmain = findViewById(R.id.bMain);
    bmain.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An ad that has not finished loading is skipped; the activity finishes either way.
            if (top10InterstitialAd.isLoaded()) {
                top10InterstitialAd.show();
            }
            finish();}
	});

        Bundle extras = getIntent().getExtras();
        level =extras.getInt("level");
        // Each level has its own preferences file; for example, level 3 reads "top10_level3".
        prefsName="top10_level" +String.valueOf(level);
        TextView tlevel=findViewById(R.id.tLevel);
        tlevel.setText(getResources().getString(R.string.level_caption)+" : " + String.valueOf(level));
        tlevel.setTextColor(ContextCompat.getColor(this, R.color.colorAccent1));
        table=findViewById(R.id.tData);

        initLayoutData();

    }
    /**
     * Rebuilds the whole table: it clears it, adds the header row, then adds one row per saved
     * game.
     */
    private void initLayoutData()
    {
       this.table.removeAllViews();
       this.table.setStretchAllColumns(true);
       this.table.setShrinkAllColumns(true);

        TableRow rowColumnTitle = new TableRow(this);
        TextView order = new TextView(this);
        order.setText(getResources().getString(R.string.order_caption));
        order.setTypeface(Typeface.DEFAULT_BOLD);
        order.setGravity(Gravity.CENTER_HORIZONTAL);
        order.setTextColor(ContextCompat.getColor(this, R.color.colorAccent1));
        rowColumnTitle.addView(order);

        TextView image = new TextView(this);
        image.setText(getResources().getString(R.string.image_caption));
        image.setTypeface(Typeface.DEFAULT_BOLD);
        image.setTextColor(ContextCompat.getColor(this, R.color.colorAccent1));
        image.setGravity(Gravity.CENTER_HORIZONTAL);
        rowColumnTitle.addView(image);

        TextView moved = new TextView(this);
        moved.setText(getResources().getString(R.string.mes_move));
        moved.setTypeface(Typeface.DEFAULT_BOLD);
        moved.setTextColor(ContextCompat.getColor(this, R.color.colorAccent1));
        moved.setGravity(Gravity.CENTER_HORIZONTAL);
        rowColumnTitle.addView(moved);

        TextView replay = new TextView(this);
        replay.setText(getResources().getString(R.string.replay_caption));
            replay.setTypeface(Typeface.DEFAULT_BOLD);
            replay.setTextColor(ContextCompat.getColor(this, R.color.colorAccent1));
        replay.setGravity(Gravity.CENTER_HORIZONTAL);
        rowColumnTitle.addView(replay);

        rowColumnTitle.setBackgroundColor(Color.WHITE);
        this.table.addView(rowColumnTitle);


        ArrayList<SavedParty> asp=new  ArrayList<SavedParty>();
        // Every value in the file is cast to String and must hold SavedParty JSON; the keys serve
        // only to iterate.
        Map<String,?> prefs= getSharedPreferences(prefsName, MODE_PRIVATE).getAll();
        for(String key:prefs.keySet()){
            Gson gson = new Gson();

            SavedParty pref=gson.fromJson((String)prefs.get( key),SavedParty.class);
            asp.add(pref);
        }
        // order the saved games by number of user moves; a missing list counts as 0, as shown below
        for (int i = 0; i < asp.size() - 1; i++) {

            // Swaps only on a strictly greater count, so position i ends with the smallest count
            // from i onward; for example, counts 5, 3, 4 become 3, 4, 5.
            for (int j = i + 1; j < asp.size(); j++) {
                if ((asp.get(i).getSwpUser() == null ? 0 : asp.get(i).getSwpUser().size())
                        > (asp.get(j).getSwpUser() == null ? 0 : asp.get(j).getSwpUser().size())) {
                    Collections.swap(asp, i, j);
                }
            }
        }
        // Thumbnails are 80×80 px.
        int h =80;
        int w =h;
        // Rank shown in the first column, counting from 1 in sorted order.
        int o =0;
        for (SavedParty pref : asp) {
            TableRow rowData = new TableRow(this);
            o++;
            TextView place = new TextView(this);
            place.setText(String.valueOf(o));
            place.setTypeface(Typeface.DEFAULT_BOLD);
            place.setGravity(Gravity.CENTER_HORIZONTAL);
            place.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
            rowData.addView(place);

            ImageView bim =new ImageView(this);
            // Decodes the game's picture resource from getIm and scales it to the square
            // thumbnail, ignoring its aspect ratio.
            Bitmap b1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), pref.getIm()),w,h,true);
            bim.setImageBitmap(b1);
            rowData.addView(bim);

            TextView move = new TextView(this);
             int m = 0;
             // A game saved without user moves shows 0, which matches how the sort counts it.
             if (pref.getSwpUser()!=null)
             {m= pref.getSwpUser().size();}
            move.setText(String.valueOf(m));
            move.setTypeface(Typeface.DEFAULT_BOLD);
            move.setGravity(Gravity.CENTER_HORIZONTAL);
            move.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
            rowData.addView(move);

            ImageView ibGo =new ImageView(this);
            // The click handler casts the tag to String, so getId must return a String.
            ibGo.setTag(pref.getId());
            Bitmap b = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.bplay),90,90,true);
            ibGo.setImageBitmap(b);
            ibGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the preferences file name and the saved entry's id so the next screen
                    // can load that game.
                    Intent i = new Intent(Top10.this, Natif_Big_once_replay.class);
                    i.putExtra("DEST", prefsName);
                    i.putExtra("KEY", (String)v.getTag());
                    startActivity(i);


                }
            });
            rowData.addView(ibGo);


            rowData.setGravity(Gravity.CENTER_HORIZONTAL);
            this.table.addView(rowData);

        }


    }


}
