package com.veldavia.paulmorphy;

import java.util.ArrayList;
import java.util.List;

/**
 * The position as Types' 12x12 array, a Field for every figure in its side's list, and the moves
 * made on it, each of which can be taken back. Colours are 1 for white and 2 for black.
 */
public class Board {

    /**
     * Key of the current position and the side to move, from Hash.
     */
    public long hash;

    private int[][] position;
    private List<Field> whiteFigures;
    private List<Field> blackFigures;
    private List<Move> moves;
    private List<Undo> undos;

    /**
     * What one history entry changed: the figure that moved and its code before, the figure it
     * took, the key before, and whether it is the rook's half of a castling.
     */
    private static class Undo {
        Field figure;
        byte oldFigure;
        Field taken;
        long hash;
        boolean castlingRook;
    }

    public Board() {
        setPosition(Types.INIT_CHESS_POSITION);
    }

    /**
     * Copies position, so the caller's array stays as it is. Each side's king comes first in its
     * list. The history is cleared.
     */
    public void setPosition(int[][] position) {
        this.position = Types.copyPosition(position);
        whiteFigures = new ArrayList<>();
        blackFigures = new ArrayList<>();
        moves = new ArrayList<>();
        undos = new ArrayList<>();
        for (byte y = 2; y < 10; y++) {
            for (byte x = 2; x < 10; x++) {
                int figure = this.position[y][x];
                List<Field> list = (figure & 3) == 1 ? whiteFigures : (figure & 3) == 2 ? blackFigures : null;
                if (list == null)
                    continue;
                Field field = new Field();
                field.enable = true;
                field.x = x;
                field.y = y;
                field.figure = (byte) figure;
                int type = figure & 0x3C;
                list.add(type == Types.KING || type == Types.KING_M ? 0 : list.size(), field);
            }
        }
        numberFigures(whiteFigures);
        numberFigures(blackFigures);
        hash = Hash.getPositionKey(this, 1);
    }

    private static void numberFigures(List<Field> figures) {
        for (int i = 0; i < figures.size(); i++)
            figures.get(i).numInList = (byte) i;
    }

    /**
     * The live array: changes to it change the board.
     */
    public int[][] getPosition() {
        return position;
    }

    public List<Field> getWhiteFigures() {
        return whiteFigures;
    }

    public List<Field> getBlackFigures() {
        return blackFigures;
    }

    public List<Field> getOnlyWhitePieces() {
        return withoutPawns(whiteFigures);
    }

    public List<Field> getOnlyBlackPieces() {
        return withoutPawns(blackFigures);
    }

    private static List<Field> withoutPawns(List<Field> figures) {
        List<Field> pieces = new ArrayList<>();
        for (Field field : figures)
            if ((field.figure & 0x3C) != Types.PAWN)
                pieces.add(field);
        return pieces;
    }

    /**
     * Makes a move of the figure on the source square. A castling king also moves its rook, which
     * is recorded as a second entry flagged castling, with the king move's check flag.
     */
    public void makeMove(Move move) {
        int color = position[move.srcY][move.srcX] & 3;
        int type = position[move.srcY][move.srcX] & 0x3C;
        apply(move, false);
        if (move.castling && (type == Types.KING || type == Types.KING_M)) {
            boolean shortSide = move.dstX > move.srcX;
            Move rook = Types.getEmptyMove();
            rook.srcX = shortSide ? 9 : 2;
            rook.srcY = move.srcY;
            rook.dstX = shortSide ? move.dstX - 1 : move.dstX + 1;
            rook.dstY = move.dstY;
            rook.castling = true;
            rook.transformation = true;
            rook.initFigure = Types.ROOK;
            rook.finalFigure = Types.ROOK_M;
            rook.check = move.check;
            apply(rook, true);
        }
        hash = Hash.getPositionKey(this, color == 1 ? 2 : 1);
    }

    private void apply(Move move, boolean castlingRook) {
        Undo undo = new Undo();
        undo.figure = figureAt(move.srcX, move.srcY);
        undo.oldFigure = undo.figure.figure;
        // hash is renewed once the whole move is made, so both halves of a castling keep the key
        // from before it.
        undo.hash = hash;
        undo.castlingRook = castlingRook;
        // En passant takes the pawn beside the source, on the destination's file.
        int takenY = move.enpassant ? move.srcY : move.dstY;
        if (position[takenY][move.dstX] != Types.EMPTY_FIELD) {
            undo.taken = figureAt(move.dstX, takenY);
            undo.taken.enable = false;
            position[takenY][move.dstX] = Types.EMPTY_FIELD;
        }
        int figure = move.transformation ? move.finalFigure + (undo.oldFigure & 3) : undo.oldFigure;
        position[move.srcY][move.srcX] = Types.EMPTY_FIELD;
        position[move.dstY][move.dstX] = figure;
        undo.figure.x = (byte) move.dstX;
        undo.figure.y = (byte) move.dstY;
        undo.figure.figure = (byte) figure;
        moves.add(move);
        undos.add(undo);
    }

    private Field figureAt(int x, int y) {
        for (Field field : (position[y][x] & 3) == 1 ? whiteFigures : blackFigures)
            if (field.enable && field.x == x && field.y == y)
                return field;
        return null;
    }

    /**
     * Takes back the last move; a castling is taken back whole. Nothing happens on an empty
     * history.
     */
    public void unmakeMove() {
        if (undos.isEmpty())
            return;
        boolean castlingRook = undos.get(undos.size() - 1).castlingRook;
        takeBack();
        if (castlingRook)
            takeBack();
    }

    private void takeBack() {
        Move move = moves.remove(moves.size() - 1);
        Undo undo = undos.remove(undos.size() - 1);
        position[move.dstY][move.dstX] = Types.EMPTY_FIELD;
        position[move.srcY][move.srcX] = undo.oldFigure;
        undo.figure.x = (byte) move.srcX;
        undo.figure.y = (byte) move.srcY;
        undo.figure.figure = undo.oldFigure;
        if (undo.taken != null) {
            undo.taken.enable = true;
            position[undo.taken.y][undo.taken.x] = undo.taken.figure;
        }
        hash = undo.hash;
    }

    /**
     * The last history entry, or an empty move when there is none.
     */
    public Move getLastMove() {
        return moves.isEmpty() ? Types.getEmptyMove() : moves.get(moves.size() - 1);
    }

    public List<Move> getMoves() {
        return moves;
    }

    public int getCountMoves() {
        return moves.size();
    }

    /**
     * The moves in Types.moveToStr notation, separated by spaces; a castling is written once.
     */
    public String getMovesAsString() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < moves.size(); i++) {
            if (undos.get(i).castlingRook)
                continue;
            if (text.length() > 0)
                text.append(' ');
            text.append(Types.moveToStr(moves.get(i)));
        }
        return text.toString();
    }
}
