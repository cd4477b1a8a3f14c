package com.sytenia.games.brainperformance;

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

    @Test
    public void listsTheLevelsRecordsByMoveCount() {
        Top10 a = top10();
        assertEquals("Level : 1", text(a, R.id.tLevel));
        assertEquals(4, ((TableLayout) a.findViewById(R.id.tData)).getChildCount());
        ArrayList<String> ranks = new ArrayList<>(), moves = new ArrayList<>();
        for (int r = 1; r < 4; r++) {
            ranks.add(cell(a, r, 0));
            moves.add(cell(a, r, 2));
        }
        assertEquals(Arrays.asList("1", "2", "3"), ranks);
        assertEquals(Arrays.asList("2", "3", "4"), moves);
    }

    @Test
    public void replayOpensOnTheRecordsStartPlaysItAndReloads() throws InterruptedException {
        Top10 a = top10();
        row(a, 1).getChildAt(3).performClick();
        Intent toAd = nextStarted(a);
        assertEquals("top10_level1", toAd.getStringExtra("DEST"));
        assertEquals("y", toAd.getStringExtra("KEY"));
        Intent toSim = nextStarted(start(Natif_Big_once_replay.class, toAd));
        SimulationGame s = start(SimulationGame.class, toSim);

        ArrayList<Integer> startBoard = ids(s, R.id.gridLayoutSim);
        assertEquals(Arrays.asList(0, 1, 2, 3, 8, 5, 6, 4, 7), startBoard);
        // Tiles 4 and 7 are out of place: 6 of the 8 movable tiles are home before any replay.
        ProgressBar pb = s.findViewById(R.id.progressBarSim);
        assertEquals(8, pb.getMax());
        assertEquals(6, pb.getProgress());
        assertEquals("2 remain", text(s, R.id.countRemainSim));

        click(s, R.id.bplay);
        assertEquals("You win!", dialogText(awaitDialog(), android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("0 remain", text(s, R.id.countRemainSim));
        assertEquals("2 moves", text(s, R.id.countMoveSim));
        assertEquals(8, pb.getProgress());

        click(s, R.id.breload);
        assertEquals(startBoard, ids(s, R.id.gridLayoutSim));
        assertEquals("0 moves", text(s, R.id.countMoveSim));
    }
}
