/*
 * Move generator contract given to the searcher, player and board. Colors are ints, generate can
 * be limited to captures, and checkDetect tests a move for a color. Each direction array holds -1
 * and 1.
 */
package com.veldavia.paulmorphy;

import java.util.ArrayList;
import java.util.List;

public abstract class Generator {

    protected byte[] DX_DIRECTION = new byte[]{-1, 1};
    protected byte[] DY_DIRECTION = new byte[]{-1, 1};

    public abstract void setBoard(Board board);

    public abstract ArrayList<Move> generate(int color, boolean capturesOnly);

    public abstract boolean checkDetect(Move m, int color);

    public abstract List<Move> generateLegalMoves(Board board, int color);

    public abstract int[][] getCapturedFields(byte x, byte y, byte dx, byte dy, byte length, int color);

    public abstract void setWhiteCapturedFields(int[][] fields);

    public abstract void setBlackCapturedFields(int[][] fields);
}
