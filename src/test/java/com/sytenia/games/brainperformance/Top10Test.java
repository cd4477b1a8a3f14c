/*
 * Tests of the per-level record table and the replay screen it opens. Records go into
 * "top10_level1" before Top10 starts with level 1. Row 0 of the table is a header; each record row
 * holds its rank in column 0, its move count in column 2 and, in column 3, a replay control tagged
 * with the record's key. A replay goes through the Natif_Big_once_replay page, which gets the file
 * as "DEST" and the key as "KEY" and starts SimulationGame only on Go.
 */
package com.sytenia.games.brainperformance;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Top10Test extends GameTestBase {

    private static Top10 top10() {
        // Records dealt by (7,8), (4,7); "y" solves it in two moves, the others are longer.
        store("top10_level1", "x", party(1, 3, swaps(7, 8, 4, 7), swaps(7, 4, 4, 7, 7, 4, 8, 7)));
        store("top10_level1", "y", party(1, 3, swaps(7, 8, 4, 7), swaps(7, 4, 8, 7)));
        store("top10_level1", "z", party(1, 3, swaps(7, 8, 4, 7), swaps(3, 4, 4, 3, 7, 4)));
        return start(Top10.class, new Intent(context(), Top10.class).putExtra("level", 1));
    }

    private static TableRow row(Top10 a, int index) {
        return (TableRow) ((TableLayout) a.findViewById(R.id.tData)).getChildAt(index);
    }

    private static String cell(Top10 a, int r, int c) {
        return ((TextView) row(a, r).getChildAt(c)).getText().toString();
    }

    /** Opens a row's replay as the app does: through the ad page, which stays until Go. */
    private static SimulationGame replay(Top10 a, int r) {
        // Column 3 is the replay control, and its tag is the record's preference key.
        row(a, r).getChildAt(3).performClick();
        Intent toAd = nextStarted(a);
        assertEquals("top10_level1", toAd.getStringExtra("DEST"));
        assertEquals(row(a, r).getChildAt(3).getTag(), toAd.getStringExtra("KEY"));
        Natif_Big_once_replay ad = start(Natif_Big_once_replay.class, toAd);
        assertNull(nextStarted(ad));
        // The ad page neither starts anything nor closes until Go is pressed.
        assertFalse(ad.isFinishing());
        click(ad, R.id.bGo);
        assertTrue(ad.isFinishing());
        return start(SimulationGame.class, nextStarted(ad));
    }

    @Test
    public void listsTheLevelsRecordsByMoveCount() throws InterruptedException {
        // "w" has no user swap list: it ranks, shows and replays as 0 moves.
        store("top10_level1", "w", party(1, 3, swaps(7, 8), null));
        Top10 a = top10();
        assertEquals("Level : 1", text(a, R.id.tLevel));
        // The table has one header row and four record rows, counting w.
        assertEquals(5, ((TableLayout) a.findViewById(R.id.tData)).getChildCount());
        ArrayList<String> ranks = new ArrayList<>(), moves = new ArrayList<>();
        for (int r = 1; r < 5; r++) {
            ranks.add(cell(a, r, 0));
            moves.add(cell(a, r, 2));
        }
        assertEquals(Arrays.asList("1", "2", "3", "4"), ranks);
        // Ranked by the size of the user list, smallest first: w 0, y 2, z 3, x 4.
        assertEquals(Arrays.asList("0", "2", "3", "4"), moves);

        // Row 1 is w, the 0-move record, so playing it has no swaps to replay.
        SimulationGame s = replay(a, 1);
        click(s, R.id.bplay);
        assertEquals("Moves : 0", dialogText(awaitDialog(), android.R.id.message));
    }

    @Test
    public void replayOpensOnTheRecordsStartPlaysItAndReloads() throws InterruptedException {
        SimulationGame s = replay(top10(), 1);

        ArrayList<Integer> startBoard = ids(s, R.id.gridLayoutSim);
        // The replay starts on the dealt board, not on the board as the record left it.
        assertEquals(Arrays.asList(0, 1, 2, 3, 8, 5, 6, 4, 7), startBoard);
        // Tiles 4 and 7 are out of place: 6 of the 8 movable tiles are home before any replay.
        ProgressBar pb = s.findViewById(R.id.progressBarSim);
        assertEquals(8, pb.getMax());
        assertEquals(6, pb.getProgress());
        assertEquals("2 remain", text(s, R.id.countRemainSim));

        // Replaying y's swaps, (7,4) and then (8,7), brings tile 4 back to position 4 and tile 7
        // to position 7, which leaves the empty square at 8 and solves the board.
        click(s, R.id.bplay);
        Dialog won = awaitDialog();
        assertEquals("You win!", dialogText(won, android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("0 remain", text(s, R.id.countRemainSim));
        assertEquals("2 moves", text(s, R.id.countMoveSim));
        assertEquals(8, pb.getProgress());

        // Reload restores the starting board and resets the move counter without closing the
        // screen.
        click(s, R.id.breload);
        assertEquals(startBoard, ids(s, R.id.gridLayoutSim));
        assertEquals("0 moves", text(s, R.id.countMoveSim));

        // Back during a second replay closes the screen, and no dialog follows.
        click(s, R.id.bplay);
        s.onBackPressed();
        assertTrue(s.isFinishing());
        runFor(1500);
        // The latest dialog is still the earlier win, so the stopped replay showed nothing new.
        assertSame(won, latestDialog());
    }
}
