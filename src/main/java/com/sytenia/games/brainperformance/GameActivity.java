/*
 * Runs one sliding-tile puzzle: a picture is cut into rowCount by colCount tiles held in the
 * buttons list, whose order is the board layout, and the tile with the last id is the blank. A new
 * game scrambles the board with a random walk of the blank, recorded in listswpSystem. A resumed
 * game replays the saved system and user swaps from the SavedParty passed in the intent. Each tile
 * tap goes through checkButton, which swaps the tile with the blank when they are adjacent,
 * records the move in listswpUser and redraws; checkSolution then updates the counters and, on a
 * solved board, writes a top-10 record. Restart replays listswpSystem onto a sorted board, and
 * auto-solve undoes the user swaps and then the system swaps in reverse on a worker thread, while
 * game saves and the mute flag go to SharedPreferences.
 */
package com.sytenia.games.brainperformance;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Random;

public class GameActivity extends AppCompatActivity {
    private GridLayout gl;
    private int rowCount, colCount;
    /**
     * Board in display order: the index is the grid cell in row-major order, and each
     * PuzzleButton's iD is the cell it belongs on, with the blank at iD rowCount*colCount-1. Every
     * move is a Collections.swap on this list followed by updateButtons.
     */
    private ArrayList<PuzzleButton> buttons;
    /**
     * resized is the picture fitted to the grid width, which is sliced into tiles and shown whole
     * on a win; source is the decoded drawable it comes from.
     */
    private Bitmap resized,source;
    /**
     * Usable grid width in pixels, set in buildGridView; getNewHeight divides by it, so it must be
     * set before any image is scaled.
     */
    private int DESIRED_WIDTH;
    private int level;
    /**
     * Scramble swaps applied from the solved order: replaying them in order rebuilds the starting
     * layout, and replaying them in reverse solves it.
     */
    private ArrayList<Swp> listswpSystem;
    /**
     * Tile moves made by the player since the scramble, in order; they are saved with the game and
     * undone first by resolvePuzzle.
     */
    private ArrayList<Swp> listswpUser;
    /**
     * countMove is the shown move count; countMove is refreshed by countRemaining with the number
     * of misplaced tiles, blank excluded.
     */
    int countMove = 0, countRemain = 0;
    private ProgressBar pb;
    /**
     * Tile ids per cell right after the scramble; checkButton compares against them to tell how
     * far the player has moved from the scramble.
     */
    private ArrayList<Integer> initialB = new ArrayList<Integer>();
    private SharedPreferences sharedPreferences;
    private MediaPlayer winSound,scoreSound,moveSound,pingSound;
    boolean muet = false;
    /**
     * Created on the first wrong move only, so it may still be null when onDestroy runs.
     */
    private MediaPlayer moveError;
    private int resID = -1;
    InterstitialAd gameInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // The interstitial is loaded here and shown only from onDestroy, if it has finished
        // loading by then.
        gameInterstitialAd = new InterstitialAd(this);
        gameInterstitialAd.setAdUnitId(getString(R.string.interstitiel_game_ad_unit_id));
        AdRequest adRequestI=new AdRequest.Builder()
                .build();
        gameInterstitialAd.loadAd(adRequestI);

        AdView mAdView = findViewById(R.id.banner_game);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mAdView.loadAd(adRequest);

        // Expects a SavedParty under the "prt" extra. When its system swap list is null a new
        // scramble is built below; otherwise its saved swaps are replayed.
        SavedParty b=(SavedParty) getIntent().getSerializableExtra("prt");

        level=b.getLevel();
        colCount = b.getColCount();
        rowCount = b.getRowCount();
        resID = b.getIm();
        listswpSystem=new ArrayList<>();
        listswpUser=new ArrayList<>();
        winSound=MediaPlayer.create(this,R.raw.win);
        scoreSound=MediaPlayer.create(this,R.raw.score);
        moveSound = MediaPlayer.create(this, R.raw.misc229);
        pingSound=MediaPlayer.create(this,R.raw.ping);
        gl = findViewById(R.id.gridLayout);
        pb=findViewById(R.id.progressBar);

        // Progress counts tiles in place, so the maximum is the tile count without the blank: 8 on
        // a 3x3 board.
        pb.setMax(rowCount*colCount-1);
        pb.setProgress(0);
        // Restarts the current scramble rather than making a new one; see mixingPicture.
        Button bm = findViewById(R.id.bMix);
        bm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mixingPicture();
            }
        });

        Button br = findViewById(R.id.bResolve);
        br.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolvePuzzle();
            }
        });

        Button bmain = findViewById(R.id.bMain);
        bmain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button bOriginal = findViewById(R.id.bOriginal);
        bOriginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imageOrigine = new ImageView(GameActivity.this);
                imageOrigine.setImageBitmap(resized);
                AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);


                builder.setMessage(getResources().getString(R.string.mes_target));
                builder.setPositiveButton(getResources().getString(R.string.mes_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setView(imageOrigine);
                builder.create();
                builder.show();
            }
        });

        Button bSave = findViewById(R.id.bSave);
        bSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save key is the current time to the second, so two saves within the same
                // second overwrite each other.
                sharedPreferences = getSharedPreferences("SAVED_PARTY",MODE_PRIVATE);
                SharedPreferences.Editor e = sharedPreferences.edit();

                SavedParty sp=new SavedParty();
                sp.setLevel(level);
                sp.setColCount(colCount);
                sp.setRowCount(rowCount);
                sp.setIm(resID);
                sp.setSwpSystem(listswpSystem);
                sp.setSwpUser(listswpUser);
                sp.setRemained(countRemain);
                // Share of tiles in place, rounded down: on 4x4 with 6 remaining, (15-6)*100/15 =
                // 60.
                sp.setResolved((colCount*rowCount-1-countRemain)*100/(colCount*rowCount-1));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String currentDateandTime = sdf.format(new Date());
                sp.setId(currentDateandTime);

                Gson gson = new Gson();
                String json = gson.toJson(sp);
                e.putString(currentDateandTime, json);
                // commit writes synchronously, before the dialog reports the key.
                e.commit();

                AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
                builder.setMessage(getResources().getString(R.string.mes_saved_party)+currentDateandTime);
                builder.setPositiveButton(getResources().getString(R.string.mes_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create();
                builder.show();
            }
        });


        final ImageView cMuet = findViewById(R.id.cMuteg);
        // The mute flag lives in its own preference file, apart from the saved games; every sound
        // playback checks muet first.
        sharedPreferences = getSharedPreferences("SHAR_PREF_NAME", MODE_PRIVATE);
        muet = sharedPreferences.getBoolean("muet", false);
        if (muet == true) findViewById(R.id.cMuteg).setBackgroundResource(R.drawable.sounddisabled);
        else  findViewById(R.id.cMuteg).setBackgroundResource(R.drawable.soundenabled);

        cMuet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muet = !muet;
                sharedPreferences = getSharedPreferences("SHAR_PREF_NAME", MODE_PRIVATE);
                SharedPreferences.Editor e = sharedPreferences.edit();
                e.putBoolean("muet", muet);
                e.apply();
                // Sets the enabled icon first and replaces it when muted, so the icon follows the
                // new flag.
                findViewById(R.id.cMuteg).setBackgroundResource(R.drawable.soundenabled);
                if (muet == true)
                    findViewById(R.id.cMuteg).setBackgroundResource(R.drawable.sounddisabled);
            }
        });

        // Must run before either branch below: it creates buttons in solved order, which both the
        // scramble and the replay start from.
        buildGridView();

        if (b.getSwpSystem()==null){
            // The walk length grows as (rows*cols)^2, for example 81 steps on 3x3 and 256 on 4x4,
            // before redundant steps are pruned.
            buildListswpSystem(rowCount*rowCount*colCount*colCount);
            for (int i=0;i<buttons.size();i++)
                initialB.add(buttons.get(i).getiD());
            countMove=0;
        }else{
            listswpSystem=b.getSwpSystem();
            // A missing user swap list resumes with no moves.
            if (b.getSwpUser()!=null) listswpUser=b.getSwpUser();

            // Replaying the system swaps on the solved order rebuilds the saved scramble. That
            // scramble is captured in initialB before the user moves are replayed on top of it.
            for (int i=0;i<listswpSystem.size();i++)
                Collections.swap(buttons,listswpSystem.get(i).frm,listswpSystem.get(i).tt);
            for (int i=0;i<buttons.size();i++)
                initialB.add(buttons.get(i).getiD());

            for (int i=0;i<listswpUser.size();i++)
                Collections.swap(buttons,listswpUser.get(i).frm,listswpUser.get(i).tt);

            // Each recorded user swap is one move, so the restored counter matches the saved list.
            countMove=listswpUser.size();
        }
        // The replays only reordered the list, so the grid must be redrawn to show them.
        updateButtons();
        counterText();

    }
    @Override
    protected void onDestroy() {
        // Shows the interstitial when leaving the game, and only if it finished loading.
        if(gameInterstitialAd.isLoaded()){
            gameInterstitialAd.show();
        }
        // These four players are created in onCreate and possibly recreated in checkButton;
        // moveError exists only after a wrong move.
        winSound.release();
        scoreSound.release();
        moveSound.release();
        pingSound.release();
        if (moveError != null) moveError.release();
        super.onDestroy();
    }
    private void buildGridView() {
        gl.setColumnCount(colCount);
        gl.setRowCount(rowCount);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Subtracts the activity's horizontal padding and colCount pixels, one for each tile's
        // 1-pixel right margin. For example, 1080 px wide with 16 px padding on each side and 3
        // columns gives 1080-16-16-3 = 1045.
        DESIRED_WIDTH = metrics.widthPixels - findViewById(R.id.activity_game).getPaddingLeft()
                - findViewById(R.id.activity_game).getPaddingRight() - colCount;

        source = BitmapFactory.decodeResource(getResources(), resID);

        // Height at the full grid width, keeping the aspect ratio: an 800x600 image at 1045 gives
        // 600*1.30625 = 783.
        int h = getNewHeight(source.getWidth(), source.getHeight());

        // When the fitted height would exceed the width, the picture is not scaled; a
        // DESIRED_WIDTH square is cut from the top-left of the source. Otherwise the picture is
        // scaled to DESIRED_WIDTH by h.
        if (h > DESIRED_WIDTH) {
            resized = Bitmap.createBitmap(source, 0, 0, DESIRED_WIDTH, DESIRED_WIDTH);
        } else {
            resized = Bitmap.createScaledBitmap(source, DESIRED_WIDTH, h, true);
        }

        // Integer division can leave unused pixels at the right and bottom edges: 1045/3 = 348
        // leaves one pixel column.
        int chunkHeight = resized.getHeight() / rowCount;
        int chunkWidth = resized.getWidth() / colCount;

        buttons = new ArrayList<PuzzleButton>();
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < colCount; j++) {
                final PuzzleButton button = new PuzzleButton(this);

                // Row-major id: cell (i, j) gets colCount*i+j, which is also its index in buttons
                // while the board is solved.
                button.setiD(colCount * i + j);

                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.setMargins(0, 0, 1, 1);
                button.setLayoutParams(lp);

                // The bottom-right cell becomes the blank, with id rowCount*colCount-1 and no
                // click handler, so the blank itself never reacts to taps.
                if (i == rowCount - 1 && j == colCount - 1) {
                    Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.empty);

                    image = Bitmap.createScaledBitmap(image, chunkWidth, chunkHeight, true);
                    button.setImageBitmap(image);

                } else {
                    Bitmap image = Bitmap.createBitmap(resized, j * chunkWidth, i * chunkHeight, chunkWidth, chunkHeight);
                    button.setImageBitmap(image);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicks are ignored once the puzzle is solved, and while the
                            // automatic solution runs with the resolve button disabled.
                            if (countRemaining() != 0 && findViewById(R.id.bResolve).isEnabled()) {
                                // The tapped tile's current cell is its index in buttons, because
                                // the list order is the board.
                                checkButton(buttons.indexOf(button));
                                checkSolution();
                            }
                        }
                    });
                }
                buttons.add(button);
                gl.addView(button);
            }
        }
    }

    /**
     * Moves the tile at cell solide into the blank when the two cells are adjacent, records the
     * move, plays a sound for its effect and sets the button states by distance from the scramble.
     * A tap on a tile that is not adjacent does nothing.
     */
    private void checkButton(int solide) {
        int empty = 0;
        // Finds the blank's cell by scanning for the blank's id.
        for (PuzzleButton b : buttons) {
            if (b.getiD() == colCount * rowCount - 1) {
                empty = buttons.indexOf(b);
                break;
            }
        }
        if (goodMove(empty, solide)) {
            Collections.swap(buttons, solide, empty);
            // Recording the pair lets saves and resolvePuzzle replay or undo this move.
            listswpUser.add(new Swp(solide,empty));
            if (!muet){
                // After the swap, cell empty holds the moved tile. An id equal to empty means it
                // just reached its home cell (ping), an id equal to solide means it just left it
                // (error sound), and anything else gets the plain move sound.
                if(buttons.get(empty).getiD()==empty){
                    // Each player is stopped, released and recreated before it starts, so a quick
                    // second tap plays the sound again from the start.
                    if(pingSound.isPlaying()){
                        pingSound.stop();
                    }
                    if(pingSound!=null){
                        pingSound.release();
                    }
                    pingSound = MediaPlayer.create(this, R.raw.ping);
                    pingSound.start();
                } else if(buttons.get(empty).getiD()==solide){

                    if(moveError!=null&&moveError.isPlaying()){
                        moveError.stop();
                    }
                    if(moveError!=null){
                        moveError.release();
                    }
                    moveError = MediaPlayer.create(this, R.raw.errorm);
                    moveError.start();

                }
                else{
                    if(moveSound.isPlaying()){
                        moveSound.stop();
                    }
                    if(moveSound!=null){
                        moveSound.release();
                    }
                    moveSound = MediaPlayer.create(this, R.raw.misc229);
                    moveSound.start();
                }
            }
            updateButtons();
            countMove++;
            findViewById(R.id.bSave).setBackgroundResource(R.drawable.save);
            findViewById(R.id.bSave).setEnabled(true);
            findViewById(R.id.bMix).setBackgroundResource(R.drawable.reload);
            findViewById(R.id.bMix).setEnabled(true);
            findViewById(R.id.bResolve).setBackgroundResource(R.drawable.resolving);
            findViewById(R.id.bResolve).setEnabled(true);
            int changed=0;
            // changed counts positions that differ from the scramble captured in initialB.
            for (int i=0;i<buttons.size();i++){
                if (buttons.get(i).getiD()!=initialB.get(i)) changed++;
            }
            // One slide changes two cells, so one move away from the scramble gives 2 and undoing
            // it gives 0, both below 5. Near the scramble, saving and restarting are disabled.
            if (changed<5) {
                findViewById(R.id.bSave).setBackgroundResource(R.drawable.saved);
                findViewById(R.id.bSave).setEnabled(false);
                findViewById(R.id.bMix).setBackgroundResource(R.drawable.reloadd);
                findViewById(R.id.bMix).setEnabled(false);

            }

        }
    }
    /**
     * Percentage of non-blank tiles in place, rounded down and padded to at least two digits. On
     * 3x3 with 3 remaining it gives 5*100/8 = 62, and with 8 remaining it gives "00".
     */
    private String percent(){
        int nbr=colCount * rowCount - 1;
        int v=(((nbr-countRemain)*100)/(nbr));
        String s=String.valueOf(v);
        if (s.length()<=1) s="0"+s;
        return s;
    }
    /**
     * countRemaining must run first, because percent, the labels and the progress bar all read
     * countRemain.
     */
    private void counterText(){
        countRemaining();
        TextView tResolv=findViewById(R.id.percentResolv);
        tResolv.setText(percent()+"% "+getResources().getString(R.string.mes_resolved));
        TextView tRemain=findViewById(R.id.countRemain);
        tRemain.setText(countRemain+" "+getResources().getString(R.string.mes_remain));
        TextView tMove=findViewById(R.id.countMove);
        tMove.setText(countMove+" "+getResources().getString(R.string.mes_move));
        pb.setProgress(colCount * rowCount - 1-countRemain);
    }
    /**
     * Refreshes the counters. On a solved board it also locks the controls, shows the whole
     * picture and files the result in the level's top-10 preferences.
     */
    private void checkSolution() {
        counterText();
        if (countRemain == 0) {
            findViewById(R.id.bMix).setEnabled(false);
            findViewById(R.id.bMix).setBackgroundResource(R.drawable.reloadd);
            findViewById(R.id.bResolve).setEnabled(false);
            findViewById(R.id.bResolve).setBackgroundResource(R.drawable.resolvingd);
            findViewById(R.id.bOriginal).setEnabled(true);
            findViewById(R.id.bSave).setBackgroundResource(R.drawable.saved);
            findViewById(R.id.bSave).setEnabled(false);
            // The tiles are replaced by one full copy of resized, so no tile is left to tap.
            gl.removeAllViews();

            ImageView im = new ImageView(this);

            Bitmap image = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(), resized.getHeight());
            im.setImageBitmap(image);
            gl.addView(im);

            // One preference file per level, each entry a SavedParty JSON keyed by timestamp. The
            // moves a record stands for are the size of its user swap list.
            String prefsName="top10_level"+String.valueOf(level);
            int score=0,nbr=0;
            String idPrefMax="";
            int mvPrefMax=-1;
            Map<String,?> prefs = getSharedPreferences(prefsName,MODE_PRIVATE).getAll();
            for(String key : prefs.keySet()) {
                Gson gson = new Gson();
                SavedParty pref = gson.fromJson((String) prefs.get(key), SavedParty.class);
                // A record with no user swap list counts as 0 moves, as Top10 shows it.
                int c=pref.getSwpUser()==null?0:pref.getSwpUser().size();
                // score counts stored results with strictly fewer moves, so ties do not rank
                // ahead. For example, stored moves 10, 14 and 20 with countMove 14 give score 1.
                if (c<countMove){
                    score++;
                }
                nbr++;
                // Tracks the stored entry with the most moves; on ties the first key seen stays,
                // because the comparison is strict.
                if (mvPrefMax<c) {
                    mvPrefMax=c;
                    idPrefMax=key;
                }
            }
            // Fewer than 10 better results means the new result enters the top 10.
            if (score<10) {
                sharedPreferences = getSharedPreferences(prefsName,MODE_PRIVATE);
                SharedPreferences.Editor e = sharedPreferences.edit();

                SavedParty sp=new SavedParty();
                sp.setLevel(level);
                sp.setColCount(colCount);
                sp.setRowCount(rowCount);
                sp.setIm(resID);
                sp.setSwpSystem(listswpSystem);
                sp.setSwpUser(listswpUser);
                sp.setRemained(0);
                sp.setResolved(100);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String currentDateandTime = sdf.format(new Date());
                sp.setId(currentDateandTime);

                Gson gson = new Gson();
                String json = gson.toJson(sp);
                e.putString(currentDateandTime, json);
                e.commit();

                // nbr was counted before the new entry was added. With 10 or more already stored,
                // the entry with the most moves is removed.
                if (nbr>=10){
                    e.remove(idPrefMax);
                    e.commit();
                }

                // The banner is fitted to the grid width the same way as the puzzle picture.
                Bitmap s1 = BitmapFactory.decodeResource(getResources(), R.drawable.newscore);
                int h = getNewHeight(s1.getWidth(), s1.getHeight());
                Bitmap r1;
                if (h > DESIRED_WIDTH) {
                    r1 = Bitmap.createBitmap(s1, 0, 0, DESIRED_WIDTH, DESIRED_WIDTH);
                } else {
                    r1 = Bitmap.createScaledBitmap(s1, DESIRED_WIDTH, h, true);
                }

                ImageView imN = new ImageView(this);
                imN.setImageBitmap(r1);
                if (!muet)
                    scoreSound.start();
                // Not cancelable, so only OK closes it, and OK also stops the score sound.
                new AlertDialog.Builder(this)
                    .setView(imN)
                    .setTitle(getResources().getText(R.string.new_record_caption))
                    .setMessage(getResources().getText(R.string.nbr_move)+ " : "+String.valueOf(countMove))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getText(R.string.mes_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if(scoreSound.isPlaying()){
                                scoreSound.stop();
                            }
                        }
                    })
                    .create()
                    .show();
            }else {
                // Not a record: the same dialog flow with the win picture and the win sound.
                Bitmap s1 = BitmapFactory.decodeResource(getResources(), R.drawable.youwin);
                int h = getNewHeight(s1.getWidth(), s1.getHeight());
                Bitmap r1;
                if (h > DESIRED_WIDTH) {
                    r1 = Bitmap.createBitmap(s1, 0, 0, DESIRED_WIDTH, DESIRED_WIDTH);
                } else {
                    r1 = Bitmap.createScaledBitmap(s1, DESIRED_WIDTH, h, true);
                }

                ImageView imN = new ImageView(this);
                imN.setImageBitmap(r1);
                if (!muet)
                    winSound.start();
                new AlertDialog.Builder(this).setView(imN)
                        .setTitle(getResources().getText(R.string.mes_you_win))
                        .setMessage(getResources().getText(R.string.nbr_move)+ " : "+String.valueOf(countMove))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getText(R.string.mes_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                if(winSound.isPlaying()){
                                    winSound.stop();
                                }
                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    /**
     * Counts cells whose tile is not at home, ignoring the blank wherever it is; if only the last
     * tile has slid into the blank's cell, the count is 1. A count of 0 also disables the resolve
     * button, which blocks further taps through the tile click check.
     */
    private int countRemaining() {
        countRemain = 0;
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).getiD() != i && buttons.get(i).getiD() != rowCount * colCount - 1)
                countRemain++;
        }
        if (  countRemain==0) {
            findViewById(R.id.bResolve).setEnabled(false);
            findViewById(R.id.bResolve).setBackgroundResource(R.drawable.resolvingd);
        }

        return countRemain;
    }
    /**
     * Compares the lists by their string forms, which for Integer lists matches element-by-element
     * equality.
     */
    private boolean compareList(ArrayList<Integer> ls1, ArrayList<Integer> ls2) {
        return ls1.toString().contentEquals(ls2.toString());
    }

    /**
     * Scales h by DESIRED_WIDTH/w and truncates, giving the height that keeps the w:h ratio when
     * the width becomes DESIRED_WIDTH.
     */
    private int  getNewHeight(int w, int h) {
        double ratio = DESIRED_WIDTH / (double) w;
        return (int) (h * ratio);
    }
    /**
     * The grid places children row by row in the order they are added, so re-adding them in list
     * order makes the display match buttons.
     */
    private void updateButtons() {
        gl.removeAllViews();
        for (PuzzleButton btn : buttons) {
            gl.addView(btn);
        }
    }
    /**
     * True only when solide is the cell directly above, left of, right of or below empty, without
     * wrapping across rows or leaving the board. A true result therefore also means solide lies in
     * 0..rowCount*colCount-1.
     */
    private boolean goodMove(int empty, int solide) {
        boolean good=false;
        if (solide == empty - colCount) {
            if (solide >= 0) {
                good =true;
            } else {
                good =false;
            }
        }
        // A left move needs empty outside column 0. With 3 columns, empty 3 and solide 2 is
        // rejected, because cell 2 ends the row above.
        if (solide == empty - 1) {
            if (empty % colCount != 0) {
                good=true;
            } else {
              good= false;
            }
        }
        // A right move is rejected when solide is in column 0, which would mean empty ended a row.
        // This also rejects solide = rowCount*colCount when empty is the last cell.
        if (solide == empty + 1) {
            if (solide % colCount != 0) {
                good =true;
            } else {
              good =false;
            }
        }
        if (solide == colCount + empty) {
            if (solide < colCount * rowCount) {
                good =true;
            } else {
              good = false;
            }
        }
        return good;
    }

    /**
     * Scrambles by moving the blank at random from the solved layout, so the result can be solved
     * by undoing the walk. It then prunes stretches of the recorded walk that bring the board back
     * to an earlier arrangement.
     */
    private void buildListswpSystem(int howMany) {
        int empty = colCount * rowCount - 1;
        int solide;
        Random rn = new Random();
        boolean good;
        listswpSystem.clear();
        for (int itt = 0; itt < howMany; itt++) {
            solide = -1;
            good = false;
            // Retries random directions until one stays on the board; from the starting corner
            // only up and left are accepted.
            while (!good) {
                switch (rn.nextInt(4)) {
                    case 0: // Haut
                        solide = empty - colCount;
                        break;
                    case 1: // Droite
                        solide = empty + 1;
                        break;
                    case 2: // Gauche
                        solide = empty - 1;
                        break;
                    case 3: // Bas
                        solide = empty + colCount;
                        break;
                    default:
                        break;
                }

                good = goodMove(empty, solide);
            }

            // The moved tile takes the blank's old cell, so the blank walks on to solide.
            listswpSystem.add(new Swp(solide,empty));
            Collections.swap(buttons,solide,empty);
            empty = solide;
        }

        // As ind counts down, p2 follows the board after swaps 0..ind; it starts as the fully
        // scrambled order.
        ArrayList<Integer> p1=new ArrayList<Integer>(),p2=new ArrayList<Integer>();
        for (int i=0;i<buttons.size();i++){
            p2.add(buttons.get(i).getiD());
        }
        for (int ind=listswpSystem.size()-1;ind>=1;ind--){
            // Only the last recorded swap may be reverted on `buttons`; a solved order reached
            // earlier goes through the span check, which drops swaps 0..ind.
            if (!isInit(p2) || ind != listswpSystem.size()-1) {
                p1.clear();
                for (int i = 0; i < p2.size(); i++) {
                    p1.add(p2.get(i));
                }
                // Undoing swaps ind, ind-1 and so on on a copy, minindex ends as the lowest i
                // where undoing ind..i gives p2 back, meaning swaps i..ind together change
                // nothing. For example, the blank moving left and then right records two swaps of
                // the same cells, which cancel and are both removed.
                int minindex=-1;
                for (int i=ind;i>=0;i--){
                    Collections.swap(p1,listswpSystem.get(i).tt,listswpSystem.get(i).frm);
                    if (compareList(p1,p2)) minindex=i;
                }
                // Removing a span that changes nothing keeps buttons equal to the result of the
                // remaining swaps, so buttons is left as it is. p2 already equals the state after
                // swap minindex-1.
                if (minindex!=-1){
                    for (int i=ind;i>=minindex;i--)
                        listswpSystem.remove(i);
                    ind=minindex-1;
                }
                // Undoing swap ind moves p2 back to the state before that swap, which matches the
                // next ind after the loop's decrement.
                if (ind>1)
                    Collections.swap(p2,listswpSystem.get(ind).tt,listswpSystem.get(ind).frm);
            }else{
                // When p2 is already the solved order and ind is the last recorded swap, the swap
                // is undone on both p2 and `buttons` and then dropped from the list.
                deleteSwapFromSystem(p2,ind);
            }
        }
    }
    /**
     * The swap must be reverted on `buttons` as well as on p2, so that the displayed layout stays
     * consistent with the remaining recorded swaps. This holds only for the last recorded swap,
     * since `buttons` shows the layout after every swap.
     */
    private void deleteSwapFromSystem(ArrayList p2,int ind){

        Collections.swap(p2,listswpSystem.get(ind).tt,listswpSystem.get(ind).frm);
        Collections.swap(buttons,listswpSystem.get(ind).tt,listswpSystem.get(ind).frm);
        listswpSystem.remove(ind);

    }
    /**
     * True when every element equals its index, which is the solved order; an empty list also
     * counts as solved. The int cast unboxes the raw list's Integer elements.
     */
    private boolean isInit(ArrayList p) {
        boolean z = true;
        int i = 0;
        while (i < p.size()) {
            if ((int) p.get(i) != i) {
                z = false;
                break;
            }
            i++;
        }
        return z;
    }
    /**
     * Restarts the same scramble: it sorts buttons back to solved order by id, replays
     * listswpSystem, and resets the moves, counters and user swaps.
     */
    private void mixingPicture(){

        // Selection sort by swapping: after pass i the smallest remaining id is at index i. Each
        // visited button also gets fresh layout params with the same 1-pixel margins.
        for (int i=0;i<buttons.size()-1;i++){
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.setMargins(0, 0, 1, 1);
            buttons.get(i).setLayoutParams(lp);
            for(int j=i+1;j<buttons.size();j++){
                if (buttons.get(i).getiD()>buttons.get(j).getiD()) Collections.swap(buttons,i,j);
            }
        }
        // Replaying the scramble on the solved order reproduces initialB, so the near-scramble
        // check in checkButton stays valid.
        for (int i=0;i<listswpSystem.size();i++)
            Collections.swap(buttons,listswpSystem.get(i).frm,listswpSystem.get(i).tt);
        updateButtons();

        findViewById(R.id.bMix).setEnabled(false);
        findViewById(R.id.bMix).setBackgroundResource(R.drawable.reloadd);
        findViewById(R.id.bResolve).setEnabled(true);
        findViewById(R.id.bResolve).setBackgroundResource(R.drawable.resolving);
        findViewById(R.id.bMain).setEnabled(true);
        findViewById(R.id.bMain).setBackgroundResource(R.drawable.main);
        findViewById(R.id.bOriginal).setEnabled(true);
        findViewById(R.id.bSave).setEnabled(false);
        findViewById(R.id.bSave).setBackgroundResource(R.drawable.saved);
        countMove=0;
        counterText();
        listswpUser.clear();
    }
    /**
     * Undoes the player's moves at once, then animates the scramble's swaps in reverse until the
     * board is solved, counting each step as a move.
     */
    private void resolvePuzzle(){
        countMove = 0;
        findViewById(R.id.bMix).setEnabled(false);
        findViewById(R.id.bMix).setBackgroundResource(R.drawable.reloadd);
        findViewById(R.id.bResolve).setEnabled(false);
        findViewById(R.id.bResolve).setBackgroundResource(R.drawable.resolvingd);
        findViewById(R.id.bMain).setEnabled(false);
        findViewById(R.id.bOriginal).setEnabled(false);
        findViewById(R.id.bSave).setEnabled(false);
        findViewById(R.id.bSave).setBackgroundResource(R.drawable.saved);
        // Runs on a worker thread so that the 500 ms pauses do not block the UI. Each step's
        // swap, redraw and counter update are posted back to the UI thread, and the steps stop
        // once the activity is finishing.
        new Thread() {
            @Override
            public void run() {
                // User swaps are undone newest first, which returns the board to the scramble; the
                // change shows only when the next redraw happens.
                for (int i = listswpUser.size() - 1; i >= 0; i--) {
                    Collections.swap(buttons, listswpUser.get(i).tt, listswpUser.get(i).frm);
                }
                listswpUser.clear();
                // Reverse order undoes the scramble. Each posted step keeps its own swp, because
                // the loop moves on before the step runs.
                for (int i = listswpSystem.size() - 1; i >= 0 && !isFinishing(); i--) {
                    final Swp swp = listswpSystem.get(i);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Collections.swap(buttons, swp.tt, swp.frm);
                            GridLayout gL = findViewById(R.id.gridLayout);
                            gL.removeAllViews();
                            for (PuzzleButton btn : buttons) {
                                gL.addView(btn);
                            }
                            gL.invalidate();
                            // Counts the animated steps only, because countMove was reset before
                            // the thread started.
                            countMove++;
                            counterText();
                        }
                    });
                    try {
                        this.sleep(500);
                    } catch (Exception e) {

                    }
                }

                // Posted after every step, so on the UI thread queue it runs after the last step.
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      if (isFinishing()) return;
                                      gl.removeAllViews();
                                      ImageView im = new ImageView(GameActivity.this);

                                      Bitmap image = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(), resized.getHeight());
                                      im.setImageBitmap(image);
                                      gl.addView(im);
                                      AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
                                      builder.setTitle(getResources().getString(R.string.puzzle_resolved_caption));

                                      builder.setMessage(getResources().getString(R.string.mes_congratulation))
                                              .setCancelable(false)
                                              .setPositiveButton(getResources().getString(R.string.mes_ok), new DialogInterface.OnClickListener() {
                                                  public void onClick(DialogInterface dialog, int id) {
                                                  }
                                              });
                                      AlertDialog alertDialog = builder.create();
                                      alertDialog.show();
                                  }
                              });


            }
        }.start();


        // Runs right after the thread starts, not when it ends, so the main and target buttons can
        // be used during the animation.
        findViewById(R.id.bMain).setEnabled(true);
        findViewById(R.id.bOriginal).setEnabled(true);

    }
}
