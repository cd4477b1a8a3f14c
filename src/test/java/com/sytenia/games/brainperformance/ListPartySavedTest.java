/*
 * Tests of the saved-games list. Parties stored in "SAVED_PARTY" show as rows of the tData table,
 * are deleted or cleared after a confirm dialog, and resume through the Natif_Big_once_saved page,
 * which starts GameActivity only when Go is pressed. Row 0 of the table is a header, so n games
 * give n + 1 rows. In each game row, child 5 is the delete control tagged with the game's key and
 * child 6 is the play control.
 */
package com.sytenia.games.brainperformance;

import android.content.Context;
import android.content.Intent;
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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListPartySavedTest extends GameTestBase {

    private static void save(String key, int resolved, int remained, ArrayList<Swp> user) {
        // Every saved game here is dealt as 0,1,2,3,8,5,6,4,7, with the empty square at position
        // 4.
        SavedParty p = party(1, 3, swaps(7, 8, 4, 7), user);
        p.setResolved(resolved);
        p.setRemained(remained);
        store("SAVED_PARTY", key, p);
    }

    private static ListPartySaved list() {
        return start(ListPartySaved.class, new Intent(context(), ListPartySaved.class));
    }

    private static TableRow row(ListPartySaved a, int index) {
        return (TableRow) ((TableLayout) a.findViewById(R.id.tData)).getChildAt(index);
    }

    private static int rows(ListPartySaved a) {
        return ((TableLayout) a.findViewById(R.id.tData)).getChildCount();
    }

    /** The ad page stays until Go, which opens the game and closes the page. */
    private static GameActivity resume(Intent toAd) {
        // The list sends the player to the ad page first, never straight to the game.
        assertEquals(Natif_Big_once_saved.class.getName(), toAd.getComponent().getClassName());
        Natif_Big_once_saved ad = start(Natif_Big_once_saved.class, toAd);
        // Starting the page alone must not open the game.
        assertNull(nextStarted(ad));
        click(ad, R.id.bGo);
        assertTrue(ad.isFinishing());
        Intent toGame = nextStarted(ad);
        assertEquals(GameActivity.class.getName(), toGame.getComponent().getClassName());
        return start(GameActivity.class, toGame);
    }

    @Test
    public void listsByResolvedThenRemainingAndDeletesAfterConfirm() {
        save("a", 50, 4, new ArrayList<Swp>());
        save("b", 75, 2, new ArrayList<Swp>());
        save("c", 50, 3, swaps(1, 4));
        ListPartySaved a = list();

        assertEquals(4, rows(a));
        ArrayList<Object> order = new ArrayList<>();
        for (int r = 1; r < 4; r++) order.add(row(a, r).getChildAt(5).getTag());
        // Rows sort by resolved percentage, highest first, and ties sort by fewer tiles remaining:
        // b (75%), then c (50%, 3 left), then a (50%, 4 left).
        assertEquals(Arrays.asList("b", "c", "a"), order);
        // Column 2 shows the move count, one swap for c, and column 3 shows the resolved
        // percentage with a % sign.
        assertEquals("1", ((TextView) row(a, 2).getChildAt(2)).getText().toString());
        assertEquals("50%", ((TextView) row(a, 2).getChildAt(3)).getText().toString());

        row(a, 2).getChildAt(5).performClick();
        confirm();
        // Once confirmed, the entry leaves the preference file and the table is rebuilt without
        // it, so a moves up into row 2.
        assertFalse(a.getSharedPreferences("SAVED_PARTY", Context.MODE_PRIVATE).contains("c"));
        assertEquals(3, rows(a));
        assertEquals("a", row(a, 2).getChildAt(5).getTag());
    }

    @Test
    public void clearRemovesEveryGameAfterConfirm() {
        save("a", 50, 4, new ArrayList<Swp>());
        save("b", 75, 2, new ArrayList<Swp>());
        ListPartySaved a = list();

        click(a, R.id.bClear);
        confirm();
        assertEquals(0, a.getSharedPreferences("SAVED_PARTY", Context.MODE_PRIVATE).getAll().size());
        // Only the header row is left.
        assertEquals(1, rows(a));
    }

    @Test
    public void playResumesTheSameBoardAndMoveCount() {
        save("a", 50, 4, swaps(1, 4));
        ListPartySaved a = list();

        row(a, 1).getChildAt(6).performClick();
        GameActivity g = resume(nextStarted(a));
        // The dealt board with the user swap (1,4) applied moves tile 1 down, giving
        // 0,8,2,3,1,5,6,4,7 and one move.
        assertEquals(Arrays.asList(0, 8, 2, 3, 1, 5, 6, 4, 7), ids(g, R.id.gridLayout));
        assertEquals("1 moves", text(g, R.id.countMove));

        // A saved game with no user swap list resumes on its dealt board with no moves.
        save("n", 75, 2, null);
        // The intent is built by hand with the same "KEY" extra that the list's play control
        // sends.
        g = resume(new Intent(context(), Natif_Big_once_saved.class).putExtra("KEY", "n"));
        assertEquals(Arrays.asList(0, 1, 2, 3, 8, 5, 6, 4, 7), ids(g, R.id.gridLayout));
        assertEquals("0 moves", text(g, R.id.countMove));
    }
}
