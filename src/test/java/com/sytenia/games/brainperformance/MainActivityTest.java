/*
 * Drives the launcher from the package's launch intent: it picks level 2 and then checks the
 * Intent each button starts, including that the Play party opens a 16-tile game.
 */
package com.sytenia.games.brainperformance;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends GameTestBase {

    @Test
    public void launcherOpensEachScreenWithTheChosenLevel() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity a = start(MainActivity.class, launch);

        // Clicking the radio button checks it, so level() now answers 2.
        click(a, R.id.rbLevel2);
        click(a, R.id.bTop10);
        // Each started intent is taken right after its click, because nextStarted removes it from
        // the queue.
        Intent top = nextStarted(a);
        assertEquals(Top10.class.getName(), top.getComponent().getClassName());
        assertEquals(2, top.getIntExtra("level", 0));

        click(a, R.id.bPlay);
        Intent play = nextStarted(a);
        SavedParty p = (SavedParty) play.getSerializableExtra("prt");
        assertEquals(2, p.getLevel());
        assertEquals(4, p.getColCount());
        assertEquals(4, p.getRowCount());
        // No system swaps marks a new game, which GameActivity scrambles itself.
        assertNull(p.getSwpSystem());
        // Level 2 means a 4 x 4 board, so the game started from the captured intent shows 16
        // tiles.
        assertEquals(16, ids(start(GameActivity.class, play), R.id.gridLayout).size());

        click(a, R.id.bSaved);
        assertEquals(ListPartySaved.class.getName(), nextStarted(a).getComponent().getClassName());
    }
}
