/*
 * Shows a native ad screen, then on Go reads a saved party from the preferences file named by the
 * DEST extra, under the KEY extra. It passes that party as "prt" to SimulationGame and closes
 * itself.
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

public class Natif_Big_once_replay extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the layout of the saved-game ad screen, which supplies the ad view and the bGo
        // button.
        setContentView(R.layout.activity_natif__big_once_saved);

        Bundle extras = getIntent().getExtras();
        // Empty defaults apply only when the intent has no extras at all. If extras exist but lack
        // a key, getString returns null instead.
        String key = "";
        String dest ="";
        if (extras != null) {
            key = extras.getString("KEY");
            dest = extras.getString("DEST");
        }

        NativeExpressAdView adView = findViewById(R.id.natif_Big_once_saved);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);


        // The screen stays on the ad until Go is pressed. Go loads the game and launches it, using
        // final copies because the listener needs effectively final values.
        Button b = findViewById(R.id.bGo);
        final String finalDest = dest;
        final String finalKey = key;
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Natif_Big_once_replay.this, SimulationGame.class);
                // Unlike the saved-game screen, the file to read comes from the caller rather than
                // being fixed.
                SharedPreferences sharedPreferences = getSharedPreferences(finalDest, MODE_PRIVATE);
                Gson gson = new Gson();
                // A missing key yields the empty-string default, which is then handed to Gson.
                String json = sharedPreferences.getString(finalKey, "");
                SavedParty obj = gson.fromJson(json, SavedParty.class);
                i.putExtra("prt",obj);
                startActivity(i);
                finish();
            }
        });
    }
}
