/*
 * One recorded move: the two list positions whose contents are exchanged.
 */
package com.sytenia.games.brainperformance;

import java.io.Serializable;

public class Swp implements Serializable {

    public int frm;
    public int tt;

    public Swp(int f, int t)
    {
        this.frm=f;this.tt=t;
    }

}
