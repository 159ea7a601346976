/*
 * Plain holder for user options that Game copies in and out and persists in SharedPreferences.
 */
package com.veldavia.paulmorphy;

public class GameSettings {

    public boolean sounds;
    public boolean lastMove;
    public boolean legalMoves;
    public int level;
    public boolean useOpeningsBook;
    public boolean autosave;
    public int fieldsSkin;
    public int figuresSkin;
    public int autoplaySpeed;
}
