/*
 * Shows the launcher and wires its three buttons. Play builds a fresh SavedParty for the level
 * that is checked and hands it to GameActivity, Saved opens ListPartySaved, and Top 10 opens Top10
 * with that level. level() reads the radio group at click time, so each tap uses whatever level is
 * checked at that moment.
 */
package com.sytenia.games.brainperformance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

/**
 * The launcher: picks a level (level N plays an (N+2) x (N+2) grid) and opens a new game, the
 * saved games or that level's top 10.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Button bPlay = findViewById(R.id.bPlay);
        bPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int level = level();
                // swpSystem is left null, so GameActivity deals a new scramble.
                SavedParty sp = new SavedParty();
                sp.setLevel(level);
                sp.setColCount(level + 2);
                sp.setRowCount(level + 2);
                sp.setIm(R.drawable.puzzle);
                Intent i = new Intent(MainActivity.this, GameActivity.class);
                // SavedParty is Serializable, so the whole party travels in the Intent, and the
                // receiver must read it under the same "prt" key; the launcher test fetches it
                // with getSerializableExtra("prt").
                i.putExtra("prt", sp);
                startActivity(i);
            }
        });

        Button bSaved = findViewById(R.id.bSaved);
        bSaved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ListPartySaved.class));
            }
        });

        Button bTop10 = findViewById(R.id.bTop10);
        bTop10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, Top10.class);
                // The level goes as an int extra named "level", so Top10 opens the record file of
                // the level checked now, for example top10_level2.
                i.putExtra("level", level());
                startActivity(i);
            }
        });
    }

    /**
     * Any checked id other than rbLevel3 or rbLevel2 falls through to level 1, including -1 when
     * nothing is checked.
     */
    private int level() {
        int checked = ((RadioGroup) findViewById(R.id.rgLevel)).getCheckedRadioButtonId();
        if (checked == R.id.rbLevel3) return 3;
        if (checked == R.id.rbLevel2) return 2;
        return 1;
    }
}
