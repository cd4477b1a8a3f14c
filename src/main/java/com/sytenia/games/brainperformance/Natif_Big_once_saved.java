/*
 * Shows a native ad screen, then on Go reads the party stored under the KEY extra in
 * "SAVED_PARTY". It passes the parsed SavedParty as "prt" to GameActivity and finishes.
 */
package com.sytenia.games.brainperformance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;

public class Natif_Big_once_saved extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_natif__big_once_saved);

        Bundle extras = getIntent().getExtras();
        String key = "";
        // Without extras the key stays empty, so the later lookup falls back to the empty-string
        // default.
        if (extras != null) {
            key = extras.getString("KEY");
        }

        NativeExpressAdView adView = findViewById(R.id.natif_Big_once_saved);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);


        Button b = findViewById(R.id.bGo);
        final String finalKey = key;
        // The screen stays on the ad until Go is pressed. Go loads the stored key and launches the
        // game, then closes, so the game does not return here on back.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Natif_Big_once_saved.this, GameActivity.class);
                // The same fixed file that ListPartySaved lists and deletes from, so KEY must be a
                // key in that file.
                SharedPreferences sharedPreferences = getSharedPreferences("SAVED_PARTY", MODE_PRIVATE);
                Gson gson = new Gson();
                String json = sharedPreferences.getString(finalKey, "");
                SavedParty obj = gson.fromJson(json, SavedParty.class);
                i.putExtra("prt",obj);
                startActivity(i);
                finish();
            }
        });
    }
}
