/*
 * Replays a saved sliding-picture game. onCreate reads a SavedParty, and buildGridView cuts the
 * picture into rowCount×colCount buttons in solved order. The recorded system swaps are then
 * applied to the buttons list to rebuild the starting board. List order is grid order, so every
 * change is a swap in buttons followed by a rebuild of the GridLayout. replayGame applies the
 * user's swaps one at a time and ends with the whole picture and a win dialog, while mixingPicture
 * resets the board to the start; counterText refreshes the counters after each change.
 */
package com.sytenia.games.brainperformance;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.Collections;

public class SimulationGame extends AppCompatActivity {

    /**
     * Swaps that, applied in order to the solved list, produce the starting board.
     */
    ArrayList<Swp> listswpSystem;
    /**
     * The player's recorded swaps, applied on top of the starting board during replay.
     */
    ArrayList<Swp> listswpUser;

    int level;
    int countMove = 0;
    /**
     * Set by countRemaining and read by percent and the progress bar, so it must be recomputed
     * before either of them is used.
     */
    int countRemain = 0;

    int colCount;
    int rowCount;
    private ProgressBar pb;

    private Bitmap source;
    private Bitmap resized;
    /**
     * Overwritten in buildGridView in portrait only; in landscape it keeps 300, which then sizes
     * the win picture.
     */
    private int DESIRED_WIDTH = 300;
    private int DESIRED_HEIGHT = 300;

    GridLayout gl;


    /**
     * The list index is the grid cell, since the grid is filled in list order; each button's iD is
     * its cell in the solved picture.
     */
    private ArrayList<PuzzleButton> buttons;

    /**
     * Drawable resource of the puzzle picture, taken from the saved game.
     */
    int resID=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulation_game);

        NativeExpressAdView adNativeView = findViewById(R.id.natif_moyen_replay);
        AdRequest req = new AdRequest.Builder().build();
        adNativeView.loadAd(req);

       SavedParty party =(SavedParty)getIntent().getSerializableExtra("prt");
        level = party.getLevel();
        colCount = party.getColCount();
        rowCount = party.getRowCount();
        resID = party.getIm();
        pb=findViewById(R.id.progressBarSim);
        // The maximum is the number of tiles other than the empty one, the same count that percent
        // divides by.
        pb.setMax(rowCount*colCount-1);
        pb.setProgress(0);

        gl = findViewById(R.id.gridLayoutSim);


        ImageButton bplay=findViewById(R.id.bplay);
        bplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replayGame();
            }
        });

        ImageButton breload=findViewById(R.id.breload);
        breload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mixingPicture();
            }
        });


        ImageButton bback = findViewById(R.id.bback);
        bback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });


        // The grid must exist before the swaps, since they reorder the buttons it creates.
        buildGridView();
        listswpSystem =  party.getSwpSystem();
        // A missing user swap list replays no moves.
        listswpUser =  party.getSwpUser()!=null ? party.getSwpUser() : new ArrayList<Swp>();

        // Each swap exchanges two list positions; applied in recorded order, they scramble the
        // solved board into the saved start.
        for (int i=0;i<listswpSystem.size();i++){
                Collections.swap(buttons, listswpSystem.get(i).frm, listswpSystem.get(i).tt);
         }
        // Rebuilds the grid so the scrambled list order becomes visible.
        updateButtons();
        counterText();


    }
    /**
     * Returns the board to the saved starting state, ready for another replay. It first sorts the
     * buttons back to solved order by iD, then reapplies the system swaps, and re-enables play.
     */
    private void mixingPicture()
        {


            // Exchange sort: position i takes the smallest iD found from i onward, so with iDs 0
            // to n-1 each button ends at the index equal to its iD.
            for (int i = 0; i < buttons.size() - 1; i++) {

                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.setMargins(0, 0, 1, 1);

                buttons.get(i).setLayoutParams(lp);

                for (int j = i + 1; j < buttons.size(); j++) {
                    if (buttons.get(i).getiD() > buttons.get(j).getiD()) {
                        Collections.swap(buttons, i, j);
                    }
                }
            }

        // Same swaps as in onCreate, so each replay starts from the board onCreate built.
        for (int i=0;i<listswpSystem.size();i++)
        {
            Collections.swap(buttons, listswpSystem.get(i).frm, listswpSystem.get(i).tt);
        }
        updateButtons();

        this.findViewById(R.id.bback).setEnabled(true);
        this.findViewById(R.id.breload).setEnabled(true);
        this.findViewById(R.id.bplay).setEnabled(true);
            // The move count restarts, and the remaining tiles are recomputed from the board.
            countMove=0;
            counterText();
        }


    /**
     * GridLayout places children row by row in the order they are added, so re-adding in list
     * order draws each button at its list index.
     */
    private void updateButtons() {

        this.gl.removeAllViews();
            for (PuzzleButton btn : buttons) {
                gl.addView(btn);
            }

        }


    /**
     * The live action bar height is 0 before layout, so the method falls back to the theme's
     * actionBarSize in pixels, and returns 0 if that attribute does not resolve.
     */
    private int getActionBarHeight() {
        int actionBarHeight = getSupportActionBar().getHeight();
        if (actionBarHeight != 0)
            return actionBarHeight;
        final TypedValue tv = new TypedValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        } else if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        return actionBarHeight;
    }
    /**
     * Scales the picture to the screen, cuts it into equal chunks and creates one button per cell
     * in row-major order, with the bottom-right cell showing the empty tile.
     */
    private void buildGridView() {
        this.gl.setColumnCount(colCount);
        this.gl.setRowCount(rowCount);

        this.source = BitmapFactory.decodeResource(this.getResources(), this.resID);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int h;
        int w;

        if (metrics.heightPixels > metrics.widthPixels) {

            // Subtracts 1 px per column for each button's right margin. For example, a width of
            // 1080 with 3 columns gives 1077; a 600×800 source then scales to a height of 1436,
            // which the next check crops to 1077×1077 from the top-left.
            this.DESIRED_WIDTH =metrics.widthPixels-colCount;
            h=getNewHeight(this.source.getWidth(),this.source.getHeight() );
            this.resized = Bitmap.createScaledBitmap(this.source, DESIRED_WIDTH, h, true);
            // crop to a square when the scaled picture is taller than wide
            if (h>DESIRED_WIDTH) this.resized =Bitmap.createBitmap(this.resized,0,0,DESIRED_WIDTH,DESIRED_WIDTH);


        } else {

            // Landscape mode: the height is the screen height minus the action bar, a further 75
            // and 10 px, and 1 px per row for each button's bottom margin. The width keeps the
            // aspect ratio.
            // getActionBarHeight already gives pixels.
            int actionBarHeight = getActionBarHeight();

            this.DESIRED_HEIGHT =metrics.heightPixels-actionBarHeight-75 -10-( rowCount);
            w=getNewWidth(this.source.getWidth(),this.source.getHeight() );
            this.resized = Bitmap.createScaledBitmap(this.source,w, DESIRED_HEIGHT, true);


        }

        // Integer division, so pixels left over at the right and bottom edges belong to no chunk;
        // for example, 1077/3 gives 359.
        int chunkHeight = resized.getHeight()/ rowCount;
        int chunkWidth = resized.getWidth() /colCount;

        this.buttons = new ArrayList<PuzzleButton>();



        for (int x = 0; x < rowCount; x++) {
            for (int y = 0; y < colCount; y++) {

                PuzzleButton button = new PuzzleButton(this);
                // Row-major index: in a 3×3 grid the cell at row 1, column 2 gets iD 5, and the
                // empty tile gets 8.
                button.setiD( x *colCount  +y);

                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.setMargins(0, 0, 1, 1);

                button.setLayoutParams(lp);




                if ((x == rowCount-1) && (y == colCount-1)) {


                    // the last cell is the empty tile
                    Bitmap image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.empty), chunkWidth , chunkHeight , true);

                    button.setImageBitmap(image);
                }


                else {
                    // Takes the chunk at column y, row x of the scaled picture, so iD k shows the
                    // part that belongs at cell k.
                    Bitmap image = Bitmap.createBitmap(resized, y * chunkWidth, x * chunkHeight, chunkWidth, chunkHeight);
                    button.setImageBitmap(image);
                }

                this.buttons.add(button);
                this.gl.addView(button);
            }
        }
    }



    /**
     * Height that keeps the aspect ratio at DESIRED_WIDTH, truncated: 800 × (1077/600) = 1436.
     */
    private int getNewHeight(int w, int h) {

        double ratio = ((double) DESIRED_WIDTH / w);
        return (int)(h * ratio);

    }

    /**
     * Width that keeps the aspect ratio at DESIRED_HEIGHT, truncated toward zero.
     */
    private int getNewWidth(int w, int h) {

        double ratio = ((double) DESIRED_HEIGHT / h);
        return (int)(w * ratio);

    }





    /**
     * Back, reload and play are disabled while the background thread replays the user's swaps. Each
     * swap and grid rebuild is posted to the UI thread. Steps are spaced 500 ms apart, an
     * interrupted sleep is ignored, and the replay stops once the activity is finishing.
     */
    private void replayGame()
    {

            // Counts only the replayed moves.
            countMove = 0;
            this.findViewById(R.id.bback).setEnabled(false);
            this.findViewById(R.id.breload).setEnabled(false);
            this.findViewById(R.id.bplay).setEnabled(false);

            (new Thread() {
                @SuppressWarnings("empty-statement")
                @Override
                public void run() {

                    // The swaps are applied to whatever board is currently shown.
                    for (int i=0;i<listswpUser.size() && !isFinishing();i++)
                    {
                        // A final local, so the posted Runnable uses this iteration's swap.
                        final Swp swp = listswpUser.get(i);
                        SimulationGame.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Collections.swap(buttons, swp.frm, swp.tt);
                                GridLayout gL = SimulationGame.this.findViewById(R.id.gridLayoutSim);
                                gL.removeAllViews();
                                for (PuzzleButton btn : buttons) {
                                    gL.addView(btn);
                                }
                                gL.invalidate();

                                countMove ++;
                                counterText();

                                ProgressBar pb=findViewById(R.id.progressBarSim);
                                pb.setMax(rowCount*colCount-1);
                                // Number of solved tiles, from the countRemain that counterText
                                // has just recomputed.
                                int act=((rowCount*colCount-1) -countRemain);
                                pb.setProgress(act);

                            }
                        });

                        try{
                            sleep(500);
                        }catch(Exception e){}
                    }

                    // Posted from the same thread after all the swap Runnables, so it runs after
                    // every posted swap and shows the final countMove.
                    SimulationGame.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the dialog when the loop stopped because the activity is
                            // finishing.
                            if (isFinishing()) return;
                            SimulationGame.this.gl.removeAllViews();
                            ImageView im =new ImageView(SimulationGame.this);
                            // Replaces the tile grid with the whole scaled picture as a single
                            // image.
                            Bitmap image = Bitmap.createBitmap(resized,0, 0,resized.getWidth(),resized.getHeight());
                            im.setImageBitmap(image);
                            SimulationGame.this.gl.addView(im);
                            Bitmap s1 = BitmapFactory.decodeResource(SimulationGame.this.getResources(), R.drawable.youwin);
                            Bitmap r1 ;
                            int h=getNewHeight( s1.getWidth(), s1.getHeight());
                            // If the image would be taller than wide once scaled, the unscaled win
                            // image is cropped to a DESIRED_WIDTH square from its top-left;
                            // otherwise it is scaled to DESIRED_WIDTH wide.
                            if (h>DESIRED_WIDTH)
                            {
                                r1=Bitmap.createBitmap(s1,0,0,DESIRED_WIDTH,DESIRED_WIDTH);
                            }
                            else
                            {
                                r1=Bitmap.createScaledBitmap(s1,DESIRED_WIDTH,h,true);
                            }
                            ImageView imN =new ImageView(SimulationGame.this);
                            imN.setImageBitmap(r1);
                            AlertDialog alertDialog = new AlertDialog.Builder(SimulationGame.this)
                                    .setView(imN)
                                    .setTitle(getResources().getText(R.string.mes_you_win))
                                    .setMessage( getResources().getText(R.string.nbr_move)+" : "+ String.valueOf(countMove))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getText(R.string.mes_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            alertDialog.show();

                            // Play is left disabled; only reload, through mixingPicture, turns it
                            // on again.
                            SimulationGame.this.findViewById(R.id.bback).setEnabled(true);
                            SimulationGame.this.findViewById(R.id.breload).setEnabled(true);


                        }
                    });
                }}).start();

    }



    /**
     * Counts the cells whose button's iD differs from the cell index, never counting the empty
     * tile. For example, a 3×3 board with the buttons at cells 0 and 1 exchanged gives 2.
     */
    private int countRemaining()
    {
        countRemain=0;
        for (int i=0;i<buttons.size();i++)
        {
            if ((buttons.get(i).getiD()!=i) && (buttons.get(i).getiD()!=(rowCount*colCount-1)))
            { countRemain++;}

        }
        return countRemain;

    }

    /**
     * Percentage of non-empty tiles in place, truncated and padded to at least two digits. For
     * example, on a 3×3 board with 2 remaining, (8-2)*100/8 = 75; a result of 5 becomes "05".
     */
    private String percent()
    {

        int nbr = (colCount*rowCount-1);
        int v = (nbr - countRemain)*100/nbr;
        String s=String.valueOf(v);
        if (s.length()<=1)
        {s="0"+s;}

        return s;
    }


    private void counterText()
    {

    // Must run first, because percent and the progress bar read the countRemain it sets.
    countRemaining();
        TextView tResolv = this.findViewById(R.id.percentResolvSim);
        tResolv.setText(percent() +"% "+getResources().getString(R.string.mes_resolved));
        TextView tRemain = this.findViewById(R.id.countRemainSim);
        tRemain.setText(countRemain+" "+getResources().getString(R.string.mes_remain));
        TextView tMove = this.findViewById(R.id.countMoveSim);
        tMove.setText(countMove+" "+getResources().getString(R.string.mes_move));


        pb.setProgress((rowCount*colCount-1)-countRemain);



    }




}
