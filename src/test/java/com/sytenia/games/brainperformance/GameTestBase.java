/*
 * Shared helpers for the Robolectric tests: they build parties and stored records, start
 * activities fully set up, read the puzzle grid and text views, and advance the main looper. The
 * board helpers treat a GridLayout's children as positions in row-major order and read each
 * PuzzleButton's tile id. The waiting helpers sleep in real 50 ms slices and idle the main looper
 * after each one, so a worker thread gets time to post its steps and the test then runs them.
 */
package com.sytenia.games.brainperformance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.GridLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up and look-ups for the screens' tests. */
abstract class GameTestBase {

    @Before
    public void registerMedia() {
        // Robolectric's MediaPlayer.create answers null until the host knows the media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The arguments are read in pairs as (from, to), so swaps(7, 8, 4, 7) gives two swaps; an odd
     * count throws ArrayIndexOutOfBoundsException on the last pair.
     */
    static ArrayList<Swp> swaps(int... frmTt) {
        ArrayList<Swp> list = new ArrayList<>();
        for (int i = 0; i < frmTt.length; i += 2) list.add(new Swp(frmTt[i], frmTt[i + 1]));
        return list;
    }

    /**
     * Boards are square, since side sets both counts; the tests pass side = level + 2, as the
     * launcher does.
     */
    static SavedParty party(int level, int side, ArrayList<Swp> system, ArrayList<Swp> user) {
        SavedParty p = new SavedParty();
        p.setLevel(level);
        p.setColCount(side);
        p.setRowCount(side);
        p.setIm(R.drawable.puzzle);
        p.setSwpSystem(system);
        p.setSwpUser(user);
        return p;
    }

    /**
     * The id is set to the key so a stored record names itself, and commit() writes synchronously,
     * so an activity started next sees the entry.
     */
    static void store(String file, String key, SavedParty p) {
        p.setId(key);
        context().getSharedPreferences(file, Context.MODE_PRIVATE).edit()
                .putString(key, new Gson().toJson(p)).commit();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume, so its views and listeners
        // are ready for clicks.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static GameActivity game(SavedParty p) {
        return start(GameActivity.class, new Intent(context(), GameActivity.class).putExtra("prt", p));
    }

    /** The tile ids in grid order: the list index is the grid position. */
    static ArrayList<Integer> ids(Activity a, int gridId) {
        GridLayout gl = a.findViewById(gridId);
        ArrayList<Integer> ids = new ArrayList<>();
        // Every child is cast to PuzzleButton, so calling this on a board that holds a plain
        // ImageView throws ClassCastException.
        for (int i = 0; i < gl.getChildCount(); i++) ids.add(((PuzzleButton) gl.getChildAt(i)).getiD());
        return ids;
    }

    static void clickTile(Activity a, int position) {
        ((GridLayout) a.findViewById(R.id.gridLayout)).getChildAt(position).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Dialog latestDialog() {
        // This is the latest dialog shown anywhere in the test, and it is null until one has been
        // shown.
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Lets a worker thread's steps, posted to the main looper, run until a dialog shows. */
    static Dialog awaitDialog() throws InterruptedException {
        // It waits at most 200 × 50 ms, about 10 s, and then returns null if no dialog has
        // appeared.
        for (int i = 0; i < 200 && latestDialog() == null; i++) runFor(50);
        return latestDialog();
    }

    /** Clicks the latest dialog's positive button and lets its handler run. */
    static void confirm() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button's handler posted, such as a rebuilt table.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the posted steps of a worker thread run for the given time. */
    static void runFor(long millis) throws InterruptedException {
        // Time is rounded up to whole 50 ms slices: runFor(1500) sleeps and idles 30 times, and
        // runFor(0) does nothing.
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Intent nextStarted(Activity a) {
        // Each call takes the intent off the queue, so a second call returns the next started
        // activity or null.
        return shadowOf(a).getNextStartedActivity();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
