package com.sytenia.games.brainperformance;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One game: its level and grid size, the puzzle picture (a drawable id), the system swaps that
 * dealt the scramble and the player's swaps since. It travels as the "prt" Intent extra and is
 * stored as Gson JSON in the "SAVED_PARTY" and "top10_level<level>" preferences. swpSystem stays
 * null until set, which GameActivity reads as a new game.
 */
public class SavedParty implements Serializable {

    /**
     * Every field, Swp included, has to stay Serializable, or the "prt" Intent extra cannot carry
     * the game.
     */
    private int level;
    private int colCount;
    private int rowCount;
    private int im;
    private ArrayList<Swp> swpSystem;
    /**
     * A null list counts as no moves: such a game ranks, shows and resumes as 0 moves.
     */
    private ArrayList<Swp> swpUser;
    /**
     * On a 3 x 3 board, resolved is (8 - remained) * 100 / 8 in integer division: 2 remaining
     * gives 75.
     */
    private int remained;
    private int resolved;
    /**
     * The preference key the game is stored under; a saved game's id equals its key.
     */
    private String id;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getColCount() {
        return colCount;
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getIm() {
        return im;
    }

    public void setIm(int im) {
        this.im = im;
    }

    public ArrayList<Swp> getSwpSystem() {
        return swpSystem;
    }

    public void setSwpSystem(ArrayList<Swp> swpSystem) {
        this.swpSystem = swpSystem;
    }

    public ArrayList<Swp> getSwpUser() {
        return swpUser;
    }

    public void setSwpUser(ArrayList<Swp> swpUser) {
        this.swpUser = swpUser;
    }

    public int getRemained() {
        return remained;
    }

    public void setRemained(int remained) {
        this.remained = remained;
    }

    public int getResolved() {
        return resolved;
    }

    public void setResolved(int resolved) {
        this.resolved = resolved;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
