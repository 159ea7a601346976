/*
 * Holds the square and piece encoding used by the chess code, and converts moves between Move
 * objects and text. A position is a 12x12 int array: playing squares sit at indices 2 to 9, row 2
 * being rank 8 and column 2 file a, and the two outer rows and columns hold 252. A square's value
 * adds a colour bit (1 white, 2 black) to a piece kind that is a multiple of 4, and the code reads
 * the kind with the mask 0x3c. moveToStr and the one-argument strToMove write and read coordinate
 * text such as "e2e4". The four-argument strToMove resolves an algebraic token such as "Nbd7" by
 * picking the matching Move from a supplied list.
 */
package com.veldavia.paulmorphy;

import java.util.List;

public class Types {

    /**
     * Kinds are multiples of 4, so the low two bits stay free for colour: WHITE_BISHOP 13 is
     * BISHOP 12 plus WHITE_FIGURE 1, and 13 & 0x3c gives 12 back. ROOK_M 28, KING_M 32 and PAWN_M
     * 44 are separate kinds under the same mask; strToMove accepts ROOK and KING squares when it
     * looks for ROOK_M and KING_M.
     */
    public static final int BISHOP = 12;
    /**
     * Both colour bits together. The colour bits share no bit with any kind, so value & 0x3c drops
     * the colour.
     */
    public static final int BLACK_AND_WHITE = 3;
    public static final int BLACK_BISHOP = 14;
    public static final int BLACK_CHESS_QUEEN = 22;
    public static final int BLACK_FIGURE = 2;
    public static final int BLACK_KING = 26;
    public static final int BLACK_KING_M = 34;
    public static final int BLACK_KNIGHT = 10;
    public static final int BLACK_PAWN = 6;
    public static final int BLACK_ROOK = 18;
    public static final int BLACK_ROOK_M = 30;
    /**
     * strToDst and strToMove derive board indices from it: file a is BOARD_SIZE - 5 = 2 and file h
     * is BOARD_SIZE + 2 = 9, and rank 8 is 2 while rank 1 is 9. Changing it moves every parsed
     * square.
     */
    public static final int BOARD_SIZE = 7;
    public static final int EMPTY_FIELD = 0;
    public static final int INTER_BOARD_SIZE = BOARD_SIZE + 2;
    public static final int KING = 24;

    public static final int KING_M = 32;
    public static final int KNIGHT = 8;
    public static final int PAWN = 4;
    public static final int PAWN_M = 44;
    public static final int QUEEN = 20;
    public static final int ROOK = 16;
    public static final int ROOK_M = 28;
    public static final int WHITE_BISHOP = 13;
    public static final int WHITE_CHESS_QUEEN = QUEEN + 1;
    public static final int WHITE_FIGURE = 1;
    public static final int WHITE_KING = KING + 1;
    public static final int WHITE_KING_M = 33;
    public static final int WHITE_KNIGHT = 9;
    public static final int WHITE_PAWN = PAWN + 1;
    public static final int WHITE_ROOK = 17;
    public static final int WHITE_ROOK_M = 29;
    public static final int MIN_SCORE = -1000000;
    public static final int MAX_SCORE = 1000000;
    /**
     * All playing squares hold EMPTY_FIELD. With two border cells on each side, an index up to two
     * past any playing square still lies within the array. The array is one shared static object;
     * copyPosition yields a separate copy to change.
     */
    public static int[][] EMPTY_CHESS_POSITION = new int[][]{
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252},
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252},
            {252, 252, 0, 0, 0, 0, 0, 0, 0, 0, 252, 252},
            {252, 252, 0, 0, 0, 0, 0, 0, 0, 0, 252, 252},
            {252, 252, 0, 0, 0, 0, 0, 0, 0, 0, 252, 252},
            {252, 252, 0, 0, 0, 0, 0, 0, 0, 0, 252, 252},
            {252, 252, 0, 0, 0, 0, 0, 0, 0, 0, 252, 252},
            {252, 252, 0, 0, 0, 0, 0, 0, 0, 0, 252, 252},
            {252, 252, 0, 0, 0, 0, 0, 0, 0, 0, 252, 252},
            {252, 252, 0, 0, 0, 0, 0, 0, 0, 0, 252, 252},
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252},
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252}
    };
    /**
     * Black stands on rows 2 and 3 (ranks 8 and 7) and white on rows 8 and 9. The back ranks use
     * the ROOK and KING kinds, not ROOK_M or KING_M, so 18 is BLACK_ROOK and 25 is WHITE_KING.
     */
    public static int[][] INIT_CHESS_POSITION = new int[][]{
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252},
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252},
            {252, 252, 18, 10, 14, 22, 26, 14, 10, 18, 252, 252},
            {252, 252, 6, 6, 6, 6, 6, 6, 6, 6, 252, 252},
            {252, 252, 0, 0, 0, 0, 0, 0, 0, 0, 252, 252},
            {252, 252, 0, 0, 0, 0, 0, 0, 0, 0, 252, 252},
            {252, 252, 0, 0, 0, 0, 0, 0, 0, 0, 252, 252},
            {252, 252, 0, 0, 0, 0, 0, 0, 0, 0, 252, 252},
            {252, 252, 5, 5, 5, 5, 5, 5, 5, 5, 252, 252},
            {252, 252, 17, 9, 13, 21, 25, 13, 9, 17, 252, 252},
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252},
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252}
    };

    public static boolean moveIsCapture(Move m) {
        return m.capture;
    }

    /**
     * No playing square has index 0, so a move whose four coordinates are all 0 names no square.
     */
    public static boolean moveIsEmpty(Move m) {
        return m.srcX == 0 && m.srcY == 0 && m.dstX == 0 && m.dstY == 0;
    }

    public static Move getEmptyMove() {
        return new Move();
    }

    /**
     * Returns a new Move with the twelve listed fields taken from other, so later changes to
     * either one do not reach the other through these fields.
     */
    public static Move copyMove(Move other) {
        Move move = getEmptyMove();
        move.srcX = other.srcX;
        move.srcY = other.srcY;
        move.dstX = other.dstX;
        move.dstY = other.dstY;
        move.initFigure = other.initFigure;
        move.finalFigure = other.finalFigure;
        move.transformation = other.transformation;
        move.score = other.score;
        move.check = other.check;
        move.castling = other.castling;
        move.capture = other.capture;
        move.enpassant = other.enpassant;

        return move;
    }

    /**
     * Compares only source and destination squares, so two promotions of the same pawn to
     * different pieces count as equal, as do moves that differ only in flags or score.
     */
    public static boolean movesIsEqual(Move m1, Move m2) {
        return m1.srcX == m2.srcX && m1.srcY == m2.srcY && m1.dstX == m2.dstX && m1.dstY == m2.dstY;
    }

    /**
     * Writes coordinate text: the file letter and rank digit of the source, then of the
     * destination, then a promotion letter. For srcX 6, srcY 8, dstX 6, dstY 6 it gives "e2e4".
     */
    public static String moveToStr(Move m) {
        int x;
        String str = "";

        // Castling is written by the king's direction only: towards higher files gives "o-o",
        // otherwise "o-o-o".
        if (m.castling) {
            if (m.dstX > m.srcX)
                str += "o-o";
            else
                str += "o-o-o";
        } else {
            switch (m.srcX - 2) {
                case 0:
                    str += "a";
                    break;
                case 1:
                    str += "b";
                    break;
                case 2:
                    str += "c";
                    break;
                case 3:
                    str += "d";
                    break;
                case 4:
                    str += "e";
                    break;
                case 5:
                    str += "f";
                    break;
                case 6:
                    str += "g";
                    break;
                case 7:
                    str += "h";
                    break;
            }
            // Rows count down from rank 8: srcY 8 gives x = 8 - 6 = 2, and adding 48 turns 2 into
            // the character '2'.
            x = 8 - (m.srcY - 2);
            str += (char)(x + 48);

            switch (m.dstX - 2) {
                case 0:
                    str += "a";
                    break;
                case 1:
                    str += "b";
                    break;
                case 2:
                    str += "c";
                    break;
                case 3:
                    str += "d";
                    break;
                case 4:
                    str += "e";
                    break;
                case 5:
                    str += "f";
                    break;
                case 6:
                    str += "g";
                    break;
                case 7:
                    str += "h";
                    break;
            }
            x = 8 - (m.dstY - 2);
            str += (char)(x + 48);

            // Only a move whose initFigure is PAWN and whose finalFigure is not EMPTY_FIELD gets a
            // letter. KNIGHT is written "K", as strToMove(String) reads it back, and only ROOK_M,
            // not ROOK, gives "R".
            if (m.initFigure == PAWN && m.finalFigure != EMPTY_FIELD) {
                switch (m.finalFigure) {
                    case KNIGHT:
                        str += "K";
                        break;
                    case BISHOP:
                        str += "B";
                        break;
                    case ROOK_M:
                        str += "R";
                        break;
                    case QUEEN:
                        str += "Q";
                        break;
                }
            }
        }

        return str;
    }

    /**
     * Reads the text that moveToStr writes. "o-o" and "o-o-o" return a move with only castling
     * set, and any length other than 4 or 5 returns the empty move unchanged. A character outside
     * a-h or 1-8 leaves that coordinate as getEmptyMove gave it.
     */
    public static Move strToMove(String str) {
        Move m = getEmptyMove();

        if (str.equals("o-o") || str.equals("o-o-o")) {

            m.castling = true;
            return m;
        }

        if (str.length() == 4 || str.length() == 5) {
            switch (str.charAt(0)) {
                case 'a':
                    m.srcX = 2;
                    break;
                case 'b':
                    m.srcX = 3;
                    break;
                case 'c':
                    m.srcX = 4;
                    break;
                case 'd':
                    m.srcX = 5;
                    break;
                case 'e':
                    m.srcX = 6;
                    break;
                case 'f':
                    m.srcX = 7;
                    break;
                case 'g':
                    m.srcX = 8;
                    break;
                case 'h':
                    m.srcX = 9;
                    break;
            }

            switch (str.charAt(1)) {
                case '1':
                    m.srcY = 9;
                    break;
                case '2':
                    m.srcY = 8;
                    break;
                case '3':
                    m.srcY = 7;
                    break;
                case '4':
                    m.srcY = 6;
                    break;
                case '5':
                    m.srcY = 5;
                    break;
                case '6':
                    m.srcY = 4;
                    break;
                case '7':
                    m.srcY = 3;
                    break;
                case '8':
                    m.srcY = 2;
                    break;
            }

            switch (str.charAt(2)) {
                case 'a':
                    m.dstX = 2;
                    break;
                case 'b':
                    m.dstX = 3;
                    break;
                case 'c':
                    m.dstX = 4;
                    break;
                case 'd':
                    m.dstX = 5;
                    break;
                case 'e':
                    m.dstX = 6;
                    break;
                case 'f':
                    m.dstX = 7;
                    break;
                case 'g':
                    m.dstX = 8;
                    break;
                case 'h':
                    m.dstX = 9;
                    break;
            }

            switch (str.charAt(3)) {
                case '1':
                    m.dstY = 9;
                    break;
                case '2':
                    m.dstY = 8;
                    break;
                case '3':
                    m.dstY = 7;
                    break;
                case '4':
                    m.dstY = 6;
                    break;
                case '5':
                    m.dstY = 5;
                    break;
                case '6':
                    m.dstY = 4;
                    break;
                case '7':
                    m.dstY = 3;
                    break;
                case '8':
                    m.dstY = 2;
                    break;
            }

            // A fifth character marks a promotion: "e7e8Q" gives srcX 6, srcY 3, dstX 6, dstY 2,
            // initFigure PAWN and finalFigure QUEEN. initFigure becomes PAWN for any fifth
            // character, even one outside Q, R, B and K.
            if (str.length() == 5) {
                m.initFigure = PAWN;
                switch (str.charAt(4)) {
                    case 'Q':
                        m.finalFigure = QUEEN;
                        break;
                    case 'R':
                        m.finalFigure = ROOK_M;
                        break;
                    case 'B':
                        m.finalFigure = BISHOP;
                        break;
                    case 'K':
                        m.finalFigure = KNIGHT;
                        break;
                }
            }
        }

        return m;
    }

    /**
     * Parses a two-character square into dstX and dstY only, so "e4" gives dstX 6 and dstY 6; any
     * other length returns the empty move.
     */
    public static Move strToDst(String str) {

        Move m = getEmptyMove();

        if (str.length() == 2) {

            switch (str.charAt(0)) {
                case 'a':
                    m.dstX = BOARD_SIZE - 5;
                    break;
                case 'b':
                    m.dstX = BOARD_SIZE - 4;
                    break;
                case 'c':
                    m.dstX = BOARD_SIZE - 3;
                    break;
                case 'd':
                    m.dstX = BOARD_SIZE - 2;
                    break;
                case 'e':
                    m.dstX = BOARD_SIZE - 1;
                    break;
                case 'f':
                    m.dstX = BOARD_SIZE;
                    break;
                case 'g':
                    m.dstX = BOARD_SIZE + 1;
                    break;
                case 'h':
                    m.dstX = BOARD_SIZE + 2;
                    break;
            }

            switch (str.charAt(1)) {
                case '1':
                    m.dstY = BOARD_SIZE + 2;
                    break;
                case '2':
                    m.dstY = BOARD_SIZE + 1;
                    break;
                case '3':
                    m.dstY = BOARD_SIZE;
                    break;
                case '4':
                    m.dstY = BOARD_SIZE - 1;
                    break;
                case '5':
                    m.dstY = BOARD_SIZE - 2;
                    break;
                case '6':
                    m.dstY = BOARD_SIZE - 3;
                    break;
                case '7':
                    m.dstY = BOARD_SIZE - 4;
                    break;
                case '8':
                    m.dstY = BOARD_SIZE - 5;
                    break;
            }
        }

        return m;
    }

    /**
     * Resolves an algebraic token from a game record against moves for position. It parses the
     * destination, the moving kind, any source file or rank and any promotion, then returns the
     * first entry of moves that fits all of them. When none fits, it returns the parsed move
     * itself, which is not from the list.
     */
    public static Move strToMove(
            String moveStr, int[][] position, int side, List<Move> moves) {

        Move outMove = getEmptyMove();

        if (moveStr.charAt(0) == '$') // annotation glyph, not a move
            return null;

        // The token without a trailing check or mate mark, for castling and promotion.
        String plain = moveStr.replaceAll("[+#]$", "");

        // A bare square such as "e4" is a pawn push. The first listed move to that square whose
        // source holds a pawn of either colour is returned.
        if (moveStr.length() == 2) {

            outMove = strToDst(moveStr);

            for (Move m : moves) {
                if (m.dstX == outMove.dstX && m.dstY == outMove.dstY &&
                        (position[m.srcY][m.srcX] & 0x3c) == PAWN)
                    return m;
            }

            return outMove;

        } else if (plain.equals("O-O")) {

            // Only uppercase O is recognised here, with or without a trailing '+' or '#'. The
            // castling side is told by the king's direction: dstX > srcX for O-O.
            for (Move m : moves)
                if (m.castling && m.dstX > m.srcX)
                    return m;

            return outMove;

        } else if (plain.equals("O-O-O")) {

            for (Move m : moves)
                if (m.castling && m.dstX < m.srcX)
                    return m;

            return outMove;

        } else {
            int figure;

            // The first character names the kind; anything else, such as the file letter in "exd5"
            // or "e4+", means a pawn. K maps to KING_M and R to ROOK_M, which the loop below also
            // lets match KING and ROOK squares.
            switch (moveStr.charAt(0)) {
                case 'K':
                    figure = KING_M;
                    break;
                case 'Q':
                    figure = QUEEN;
                    break;
                case 'R':
                    figure = ROOK_M;
                    break;
                case 'B':
                    figure = BISHOP;
                    break;
                case 'N':
                    figure = KNIGHT;
                    break;

                default:
                    figure = PAWN;
                    break;
            }

            // A pawn move without a capture, such as "e8=Q" or "e4+", takes its destination from
            // the first two characters.
            if (figure == PAWN && moveStr.charAt(1) != 'x') {
                outMove = strToDst(moveStr.substring(0, 2));

            } else if (moveStr.length() == 3 ||
                    (moveStr.length() == 4 &&
                            (moveStr.charAt(3) == '+' || moveStr.charAt(3) == '#')
                    )) {
                // A piece move with no capture or source hint, such as "Nf3" or "Nf3+", has its
                // square at characters 1 and 2.
                outMove = strToDst(moveStr.substring(1, 3));

            } else if (moveStr.charAt(1) == 'x') {

                // A capture with the x second, as in "Nxf3" or "exd5", has its square at
                // characters 2 and 3. For a pawn the first character is the source file, so "exd5"
                // sets srcX 6.
                outMove = strToDst(moveStr.substring(2, 4));

                if (figure == PAWN) {
                    switch (moveStr.charAt(0)) {
                        case 'a':
                            outMove.srcX = BOARD_SIZE - 5;
                            break;
                        case 'b':
                            outMove.srcX = BOARD_SIZE - 4;
                            break;
                        case 'c':
                            outMove.srcX = BOARD_SIZE - 3;
                            break;
                        case 'd':
                            outMove.srcX = BOARD_SIZE - 2;
                            break;
                        case 'e':
                            outMove.srcX = BOARD_SIZE - 1;
                            break;
                        case 'f':
                            outMove.srcX = BOARD_SIZE;
                            break;
                        case 'g':
                            outMove.srcX = BOARD_SIZE + 1;
                            break;
                        case 'h':
                            outMove.srcX = BOARD_SIZE + 2;
                            break;
                    }
                }
            } else {
                // What is left are moves with a source hint: "Nbd7" takes "d7" from characters 2
                // and 3, while "R1xe2" skips the x and takes "e2" from characters 3 and 4.
                if (moveStr.length() > 2 && moveStr.charAt(2) == 'x')
                    outMove = strToDst(moveStr.substring(3, 5));
                else
                    outMove = strToDst(moveStr.substring(2, 4));

                // The hint is a rank when it is a digit, so "R1xe2" sets srcY 9, and a file
                // otherwise, so "Nbd7" sets srcX 3.
                if (Character.isDigit(moveStr.charAt(1))) {
                    switch (moveStr.charAt(1)) {
                        case '1':
                            outMove.srcY = BOARD_SIZE + 2;
                            break;
                        case '2':
                            outMove.srcY = BOARD_SIZE + 1;
                            break;
                        case '3':
                            outMove.srcY = BOARD_SIZE;
                            break;
                        case '4':
                            outMove.srcY = BOARD_SIZE - 1;
                            break;
                        case '5':
                            outMove.srcY = BOARD_SIZE - 2;
                            break;
                        case '6':
                            outMove.srcY = BOARD_SIZE - 3;
                            break;
                        case '7':
                            outMove.srcY = BOARD_SIZE - 4;
                            break;
                        case '8':
                            outMove.srcY = BOARD_SIZE - 5;
                            break;
                    }
                } else {
                    switch (moveStr.charAt(1)) {
                        case 'a':
                            outMove.srcX = BOARD_SIZE - 5;
                            break;
                        case 'b':
                            outMove.srcX = BOARD_SIZE - 4;
                            break;
                        case 'c':
                            outMove.srcX = BOARD_SIZE - 3;
                            break;
                        case 'd':
                            outMove.srcX = BOARD_SIZE - 2;
                            break;
                        case 'e':
                            outMove.srcX = BOARD_SIZE - 1;
                            break;
                        case 'f':
                            outMove.srcX = BOARD_SIZE;
                            break;
                        case 'g':
                            outMove.srcX = BOARD_SIZE + 1;
                            break;
                        case 'h':
                            outMove.srcX = BOARD_SIZE + 2;
                            break;
                    }
                }
            }

            // Stays EMPTY_FIELD when no promotion is written, so a plain pawn move only matches
            // list entries whose finalFigure is EMPTY_FIELD.
            int finalFigure = EMPTY_FIELD;

            // A promotion is read when "=" stands before the last character, not counting a
            // trailing '+' or '#'. So "e8=Q" and "e8=Q+" both set QUEEN.
            if (plain.charAt(plain.length() - 2) == '=') {
                switch (plain.charAt(plain.length() - 1)) {
                    case 'Q':
                        finalFigure = QUEEN;
                        break;
                    case 'R':
                        finalFigure = ROOK_M;
                        break;
                    case 'B':
                        finalFigure = BISHOP;
                        break;
                    case 'N':
                        finalFigure = KNIGHT;
                        break;
                }
            }

            // A list entry fits when it ends on the parsed square and its source square holds the
            // named kind (or KING for KING_M, ROOK for ROOK_M). A pawn entry must also promote to
            // the parsed piece, and the entry must start on any source file or rank that was
            // given, with 0 in srcX or srcY counting as not given. For "Nbd7" with knights on b8
            // and f6 both reaching d7, only the b8 knight has srcX 3.
            for (Move move : moves) {
                if (move.dstX == outMove.dstX && move.dstY == outMove.dstY &&
                        ((position[move.srcY][move.srcX] & 0x3c) == figure ||
                         (figure == KING_M &&
                          (position[move.srcY][move.srcX] & 0x3c) == KING) ||
                         (figure == ROOK_M &&
                          (position[move.srcY][move.srcX] & 0x3c) == ROOK)) &&
                        !(figure == PAWN && move.finalFigure != finalFigure) &&
                        !(outMove.srcX != 0 && move.srcX != outMove.srcX) &&
                        !(outMove.srcY != 0 && move.srcY != outMove.srcY))
                    return move;
            }

            // When nothing fits, the parsed move is returned with only the coordinates read from
            // the token.
            return outMove;
        }
    }

    /**
     * Copies cell by cell into a new 12x12 array, so changes to the copy leave the source
     * untouched; the source must be at least 12 by 12.
     */
    public static int[][] copyPosition(int[][] position) {
        int[][] positionCopy = new int[12][12];
        for (byte i = 0; i < 12; i++)
            for (byte j = 0; j < 12; j++)
                positionCopy[i][j] = position[i][j];

        return positionCopy;
    }
}
