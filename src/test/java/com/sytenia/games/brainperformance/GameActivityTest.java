/*
 * Robolectric tests of the game screen, each starting GameActivity on a 3 x 3 level-1 party and
 * driving it by clicking tiles and buttons. A position is an index into the grid's child list in
 * row-major order, and tile id 8 is the empty square. The party's system swaps, taken as (from,
 * to) positions, are applied to the solved board to deal it, and its user swaps are then applied
 * and counted as moves. The assertions cover the counters, the progress bar, the dialogs and the
 * preference files the screen writes, and they let the solver's posted steps run on the main
 * looper.
 */
package com.sytenia.games.brainperformance;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest extends GameTestBase {

    /** Dealt by the system swaps (7,8) then (4,7): the empty tile (id 8) sits at position 4. */
    private GameActivity emptyInTheMiddle() {
        // From the solved board, swapping positions 7 and 8 and then 4 and 7 gives
        // 0,1,2,3,8,5,6,4,7: only tiles 4 and 7 are off their home positions.
        return game(party(1, 3, swaps(7, 8, 4, 7), new ArrayList<Swp>()));
    }

    @Test
    public void newGameShowsItsGridAndCounters() {
        // With no system swaps the screen deals its own random scramble, so this test checks
        // properties of the board rather than an exact layout.
        GameActivity a = game(party(1, 3, null, null));

        ArrayList<Integer> ids = ids(a, R.id.gridLayout);
        assertEquals(9, ids.size());
        assertTrue(ids.containsAll(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8)));
        int remain = 0;
        // A tile remains when it is off its home position, and the empty tile never counts, so at
        // most 8 tiles can remain.
        for (int i = 0; i < 9; i++) if (ids.get(i) != i && ids.get(i) != 8) remain++;
        assertTrue(remain > 0);
        assertEquals(remain + " remain", text(a, R.id.countRemain));
        assertEquals("0 moves", text(a, R.id.countMove));
        ProgressBar pb = a.findViewById(R.id.progressBar);
        // The maximum is 9 tiles minus the empty one, and the progress is the number of tiles
        // already home, 8 - remain.
        assertEquals(8, pb.getMax());
        assertEquals(8 - remain, pb.getProgress());
    }

    @Test
    public void onlyATileNextToTheEmptyOneMoves() {
        GameActivity a = emptyInTheMiddle();
        // Position 0 does not touch the empty position 4, so the board and the move counter stay
        // as they are.
        clickTile(a, 0);
        assertEquals(Arrays.asList(0, 1, 2, 3, 8, 5, 6, 4, 7), ids(a, R.id.gridLayout));
        assertEquals("0 moves", text(a, R.id.countMove));

        // Position 3 sits left of the empty square in the same row, so tile 3 and the empty square
        // trade places and one move is counted.
        clickTile(a, 3);
        assertEquals(Arrays.asList(0, 1, 2, 8, 3, 5, 6, 4, 7), ids(a, R.id.gridLayout));
        assertEquals("1 moves", text(a, R.id.countMove));

        // Empty at 3, the start of a row: position 2 is left of it in the list, not on the board.
        clickTile(a, 2);
        assertEquals(Arrays.asList(0, 1, 2, 8, 3, 5, 6, 4, 7), ids(a, R.id.gridLayout));
        assertEquals("1 moves", text(a, R.id.countMove));
    }

    @Test
    public void solvingStoresTheGameAndTheWorstRecordGivesWay() {
        // Ten records of 1 to 10 moves, keyed r1 to r10, fill the level-1 file; their ranking
        // depends on the size of the user list, so the swaps themselves are filler.
        for (int moves = 1; moves <= 10; moves++) {
            ArrayList<Swp> user = new ArrayList<>();
            for (int m = 0; m < moves; m++) user.add(new Swp(0, 1));
            store("top10_level1", "r" + moves, party(1, 3, swaps(7, 8), user));
        }
        // One system swap leaves the empty square at position 7 and tile 7 at position 8.
        GameActivity a = game(party(1, 3, swaps(7, 8), new ArrayList<Swp>()));
        // Tile 7 slides into position 7, which solves the board in one move.
        clickTile(a, 8);

        Dialog d = latestDialog();
        assertEquals("New record!", dialogText(d, android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("Moves : 1", dialogText(d, android.R.id.message));
        // The 1-move result beats the 10-move record, so r10 is dropped and the file keeps ten
        // entries, two of which now have one move (r1 and the new game).
        Map<String, ?> top = a.getSharedPreferences("top10_level1", Context.MODE_PRIVATE).getAll();
        assertEquals(10, top.size());
        assertFalse(top.containsKey("r10"));
        int oneMove = 0;
        for (Object json : top.values())
            if (new Gson().fromJson((String) json, SavedParty.class).getSwpUser().size() == 1) oneMove++;
        assertEquals(2, oneMove);
    }

    @Test
    public void solvingBehindTenBetterRecordsShowsTheWinDialogOnly() {
        // "r0" has no user swap list, which counts as 0 moves.
        for (int r = 0; r < 10; r++) store("top10_level1", "r" + r, party(1, 3, swaps(7, 8), r == 0 ? null : new ArrayList<Swp>()));
        GameActivity a = game(party(1, 3, swaps(7, 8), new ArrayList<Swp>()));
        clickTile(a, 8);

        // A 1-move win ranks behind ten 0-move records, so it gets the plain win title rather than
        // the record title.
        assertEquals("You win!", dialogText(latestDialog(), android.support.v7.appcompat.R.id.alertTitle));
        // Nothing is written: the file still holds exactly the ten earlier records.
        assertEquals(10, a.getSharedPreferences("top10_level1", Context.MODE_PRIVATE).getAll().size());
    }

    /** Four moves leave five positions off the dealt board, which enables bMix and bSave. */
    private void moveAway(GameActivity a) {
        // Tile 1 moves down into position 4, leaving the empty square at 1.
        clickTile(a, 1);
        clickTile(a, 0);
        clickTile(a, 3);
        // After three moves the board reads 3,0,2,8,1,5,6,4,7, so four positions (0, 1, 3, 4)
        // differ from the dealt board, which is still too few for bMix.
        assertFalse(a.findViewById(R.id.bMix).isEnabled());
        // Tile 6 moves up, which makes 3,0,2,6,1,5,8,4,7 and brings the difference to five
        // positions.
        clickTile(a, 6);
    }

    @Test
    public void mixBringsTheDealtBoardBackAndClearsTheMoves() {
        GameActivity a = emptyInTheMiddle();
        ArrayList<Integer> dealt = ids(a, R.id.gridLayout);
        moveAway(a);
        assertTrue(a.findViewById(R.id.bMix).isEnabled());

        // Mix restores exactly the dealt board, not a new scramble, and disables itself again.
        click(a, R.id.bMix);
        assertEquals(dealt, ids(a, R.id.gridLayout));
        assertEquals("0 moves", text(a, R.id.countMove));
        assertFalse(a.findViewById(R.id.bMix).isEnabled());
    }

    @Test
    public void resolveSolvesStepByStepThenCongratulates() throws InterruptedException {
        GameActivity a = emptyInTheMiddle();
        // One player move, tile 1 down, comes before the solver starts, so the solver has a user
        // move to undo first.
        clickTile(a, 1);
        click(a, R.id.bResolve);
        assertFalse(a.findViewById(R.id.bResolve).isEnabled());
        // A tap while the solution runs is ignored: after the first step, tile 7 would slide home.
        for (int i = 0; i < 40 && ids(a, R.id.gridLayout).get(4) != 4; i++) runFor(50);
        clickTile(a, 8);

        Dialog d = awaitDialog();
        assertEquals("Congratulations, the puzzle is solved.", dialogText(d, android.R.id.message));
        // The player's move is undone at once; the two system swaps are the animated steps.
        assertEquals("2 moves", text(a, R.id.countMove));
        assertEquals("0 remain", text(a, R.id.countRemain));
        GridLayout gl = a.findViewById(R.id.gridLayout);
        // The test expects the solved board to be drawn with a plain ImageView in its first cell
        // in place of a PuzzleButton tile.
        assertTrue(gl.getChildAt(0) instanceof ImageView && !(gl.getChildAt(0) instanceof PuzzleButton));
    }

    @Test
    public void mainDuringTheSolutionClosesWithNoDialog() throws InterruptedException {
        GameActivity a = emptyInTheMiddle();
        // bMain is pressed straight after bResolve, while the solver still has steps to post.
        click(a, R.id.bResolve);
        click(a, R.id.bMain);
        assertTrue(a.isFinishing());
        // After 1.5 s of posted steps have had time to run, the finishing activity must not have
        // shown the congratulation dialog.
        runFor(1500);
        assertNull(latestDialog());
    }

    @Test
    public void originalShowsThePicture() {
        GameActivity a = emptyInTheMiddle();
        click(a, R.id.bOriginal);
        Dialog d = latestDialog();
        assertTrue(d.isShowing());
        assertEquals("The picture to rebuild", dialogText(d, android.R.id.message));
    }

    @Test
    public void saveStoresTheGameUnderItsId() {
        GameActivity a = emptyInTheMiddle();
        moveAway(a);
        click(a, R.id.bSave);

        Map<String, ?> saved = a.getSharedPreferences("SAVED_PARTY", Context.MODE_PRIVATE).getAll();
        assertEquals(1, saved.size());
        String key = saved.keySet().iterator().next();
        SavedParty sp = new Gson().fromJson((String) saved.get(key), SavedParty.class);
        assertEquals(key, sp.getId());
        assertEquals(4, sp.getSwpUser().size());
        assertEquals(2, sp.getSwpSystem().size());
        assertEquals(sp.getRemained() + " remain", text(a, R.id.countRemain));
        assertEquals((8 - sp.getRemained()) * 100 / 8, sp.getResolved());
        assertEquals("Game saved: " + key, dialogText(latestDialog(), android.R.id.message));
    }

    @Test
    public void muteFlipsAndIsKept() {
        GameActivity a = emptyInTheMiddle();
        // The mute flag is kept as the boolean "muet" in the "SHAR_PREF_NAME" file.
        SharedPreferences prefs = a.getSharedPreferences("SHAR_PREF_NAME", Context.MODE_PRIVATE);
        click(a, R.id.cMuteg);
        assertTrue(prefs.getBoolean("muet", false));
        // A freshly started game reads the stored flag back into its muet field, so the setting
        // outlives the activity.
        assertTrue(emptyInTheMiddle().muet);

        click(a, R.id.cMuteg);
        assertFalse(prefs.getBoolean("muet", true));
    }

    @Test
    public void newGamesAreSolvableAndMixDealsThemAgain() {
        // The fixed seed makes the random walk repeat from run to run, though each dealt board
        // still comes from the screen's own randomness.
        Random rn = new Random(5);
        for (int game = 0; game < 30; game++) {
            GameActivity a = game(party(1, 3, null, null));
            ArrayList<Integer> dealt = ids(a, R.id.gridLayout);
            // A 3 x 3 board is solvable when the tiles, the empty one aside, make an even permutation.
            int inversions = 0;
            for (int i = 0; i < 9; i++)
                for (int j = i + 1; j < 9; j++)
                    if (dealt.get(i) != 8 && dealt.get(j) != 8 && dealt.get(i) > dealt.get(j)) inversions++;
            // The count leaves out the empty tile, and an odd count would mean the dealt board
            // cannot be solved by sliding tiles.
            assertEquals("board " + dealt, 0, inversions % 2);

            // Random moves, never straight back, until the board is far enough off to enable bMix.
            int previous = -1;
            // The walk stops as soon as bMix enables, and after at most 40 moves.
            for (int m = 0; m < 40 && !a.findViewById(R.id.bMix).isEnabled(); m++) {
                int empty = ids(a, R.id.gridLayout).indexOf(8);
                ArrayList<Integer> next = new ArrayList<>();
                // On a 3 x 3 board, up and down are -3 and +3; left and right are -1 and +1, but
                // only inside the same row, which empty % 3 checks.
                if (empty >= 3) next.add(empty - 3);
                if (empty < 6) next.add(empty + 3);
                if (empty % 3 > 0) next.add(empty - 1);
                if (empty % 3 < 2) next.add(empty + 1);
                // The cast makes this remove by value, not by index; on the first move previous is
                // -1, which matches nothing.
                next.remove((Integer) previous);
                previous = empty;
                clickTile(a, next.get(rn.nextInt(next.size())));
            }
            assertTrue(a.findViewById(R.id.bMix).isEnabled());
            click(a, R.id.bMix);
            // Mix must rebuild this very board, which shows that the screen keeps the system swaps
            // it dealt.
            assertEquals(dealt, ids(a, R.id.gridLayout));
        }
    }
}
