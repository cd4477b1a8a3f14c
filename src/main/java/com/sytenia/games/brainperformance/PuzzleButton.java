/*
 * An ImageView that is clickable from construction and carries an int iD that callers set and
 * read; iD is 0 until set.
 */
package com.sytenia.games.brainperformance;

import android.content.Context;
import android.widget.ImageView;

public class PuzzleButton extends ImageView {

    private int iD;

    public PuzzleButton(Context context){
        super(context);
        initUI();
    }

    private void initUI() {
        setClickable(true);
    }

    public int getiD() {
        return iD;
    }

    public void setiD(int iD){
        this.iD=iD;
    }

}
