package com.veldavia.paulmorphy;
import java.util.ArrayList;
import java.util.List;

/**
 * Move generator over the board in currentPosition. It orders its output so that checks come first
 * and captures follow by attacker and victim group.
 */
public class ChessGenerator extends Generator {

    private int[][] blackCapturedFields;
    /**
     * Indexed [y][x]. Rows 2 to 9 are the playing area, with row 2 white's promotion row and row 9
     * black's. The area is framed by two extra rows and columns on each side, which knight steps
     * and two-row pawn steps reach. A cell holds 0 when empty; otherwise it holds a type code that
     * is a multiple of 4, plus the color, 1 for white or 2 for black. Every scan stops only on a
     * non-zero cell without the enemy bit, so frame cells must be non-zero and carry neither bit 1
     * nor bit 2.
     */
    private int[][] currentPosition;
    private Field blackKingPosition;
    private Field whiteKingPosition;
    private int[][] whiteCapturedFields;
    private List<Field> whitePieces;
    private List<Field> blackPieces;
    /**
     * This scratch array is shared by all calls and split into the fixed slot groups set up at the
     * start of generate. It needs room from index 120 onward for kingTakesPawn.
     */
    private Move[] captures;
    /**
     * This table is read per destination cell with the enemy king at the centre (see the offsets
     * in generate). Bit 8 is tested for knight destinations, bit 4 for bishop diagonals, bit 2 for
     * rook lines and bit 1 for queen lines. A set bit only starts the path walk, except for the
     * knight, where it sets check directly.
     */
    private final int[][] CHECK_FIELDS;
    private Board fBoard;

    /**
     * Builds the moves of side indexFigureColor (1 white, 2 black) in search order. Moves flagged
     * as check come first, then captures by slot group, then quiet moves unless isCaptures is set.
     */
    @Override
    public ArrayList<Move> generate(int indexFigureColor, boolean isCaptures) {
        // indexFigureColor 2 selects black, with white (1) as the enemy. Any other value is
        // handled as white, so callers pass 1 or 2 to match the color bits in the cells.
        int enemyFigure;
        List<Field> figureColor = whitePieces;

        if (indexFigureColor == 2) {
            figureColor = blackPieces;
            enemyFigure = 1;
        } else {
            enemyFigure = 2;
        }

        // A side without pieces gets an empty list. Only the side to move is tested; the two reads
        // below need both lists to hold at least their king.
        if (figureColor.size() == 0)
            return new ArrayList<>();

        // Element 0 of each piece list must be that side's king. Both kings are read again on
        // every call, so these fields match the lists for this call.
        whiteKingPosition = whitePieces.get(0);
        blackKingPosition = blackPieces.get(0);
        // king of the side that is not to move
        Field royalPositionTemp;
        // The opponent's king is the target of every check test below.
        if (indexFigureColor == 1)
            royalPositionTemp = blackKingPosition;
        else
            royalPositionTemp = whiteKingPosition;

        // offsets that centre CHECK_FIELDS on that king
        int royalPositionTempY = 7 - (royalPositionTemp.y - 2);
        // Both offsets work out to 9 minus the king's coordinate, so CHECK_FIELDS[dst - 2 +
        // offset] is CHECK_FIELDS[dst - king + 7]. The king sits at index 7 on each axis, and a
        // relative step of -7..7 maps to 0..14. Example: the king on row 4 gives offset 5, and a
        // destination on row 6 reads row 6 - 2 + 5 = 9, which is 7 + 2, two rows beyond the king.
        // The index stays in 0..14 only while both squares lie on rows and columns 2 to 9.
        int royalPositionTempX = 7 - (royalPositionTemp.x - 2);

        int[][] capturedFigures;
        if (indexFigureColor == 1)
            capturedFigures = blackCapturedFields;
        else
            capturedFigures = whiteCapturedFields;

        // posCaptures collects moves that neither capture nor give check, and it is created only
        // when all moves are wanted. Every add to it sits behind a !isCaptures test, which alone
        // keeps the null from being dereferenced, so any new add must keep that test.
        ArrayList<Move> posCaptures = !isCaptures ? new ArrayList<Move>() : null;

        ArrayList<Move> moves = new ArrayList<>();

        // lastMove is read for en passant, to see whether it was the neighbour's double step, and
        // for castling, to see whether it was flagged as check. Those reads have no null test, so
        // it must be set whenever either branch is reached.
        Move lastMove = fBoard.getLastMove();

        // write positions of the capture groups in captures, named attacker/victim;
        // the groups are appended to moves in this order
        int pawnTakesQueen = 0;
        // Each start value is the first slot of its group, and the next start is the first slot of
        // the following group, so a group's room is the gap. That gives 4 slots for each
        // TakesQueen group below 16, 6 for pawnTakesRook (16..21), 10 for pawnTakesMinor, 20 for
        // minorTakesRook, 10 for equalTrade, 8 for rookTakesMinor, 10 for minorTakesPawn and 6 for
        // rookTakesPawn. It also gives 4 for queenTakesRook, 6 for queenTakesMinor, 10 for
        // queenTakesPawn, 4 each for kingTakesQueen and kingTakesRook, and 6 for kingTakesMinor;
        // kingTakesPawn runs from 120 to the end of captures. The counters are written with no
        // bound test, so a group that collects more entries than its gap writes into the next
        // group's first slots. Any change here must keep the starts ascending and keep the copy
        // loops at the end on the same starts.
        int knightTakesQueen = 4;
        int bishopTakesQueen = 8;
        int rookTakesQueen = 12;
        int pawnTakesRook = 16;
        int pawnTakesMinor = 22;
        int minorTakesRook = 32;
        int equalTrade = 52;
        int rookTakesMinor = 62;
        int minorTakesPawn = 70;
        int rookTakesPawn = 80;
        int queenTakesRook = 86;
        int queenTakesMinor = 90;
        int queenTakesPawn = 96;
        int kingTakesQueen = 106;
        int kingTakesRook = 110;
        int kingTakesMinor = 114;
        int kingTakesPawn = 120;

        // Disabled entries stay in the list and are skipped, so index 0 remains the king.
        for (byte k = 0; k < figureColor.size(); ++k) {
            int typeFigure;
            if (!figureColor.get(k).enable)
                continue;

            Field tmpChessFigurePosition = figureColor.get(k);

            // 4 pawn, 8 knight, 12 bishop, 16 unmoved rook, 20 queen, 24 unmoved king, 28 rook, 32 king
            typeFigure = currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x] & 0x3c;

            Move move;
            int tmpX;
            int tmpY;
            int capturedFigure;
            switch (typeFigure) {

                case 4: {
                    // White (1) moves toward lower rows and promotes on row 2. Black moves toward
                    // higher rows and promotes on row 9.
                    int direction = indexFigureColor == 1 ? -1 : 1;

                    // Rows 5 and 6 are accepted for either color. Only a white pawn on row 5 or a
                    // black pawn on row 6 can pass the last-move test below, since that test needs
                    // an enemy double step onto the same row.
                    if (tmpChessFigurePosition.y == 5 || tmpChessFigurePosition.y == 6) {
                        if (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + 1] == enemyFigure + 4) {
                            tmpX = tmpChessFigurePosition.x + 1;
                            tmpY = tmpChessFigurePosition.y + direction;

                            if (currentPosition[tmpY][tmpX] == 0) {
                                // The neighbour must have just made a double step on its own file,
                                // moving from the row two steps ahead of this pawn (y + 2 *
                                // direction) onto this pawn's row. Example: take a white pawn on
                                // (4, 5) with direction -1. The black pawn on (5, 5) must have
                                // moved from (5, 3) to (5, 5), and the capture lands on the empty
                                // cell (5, 4). The taken pawn stands beside the source, not on the
                                // destination, which is why the destination is required empty.
                                if (lastMove.dstX == tmpX && lastMove.dstY == tmpChessFigurePosition.y && lastMove.srcX == tmpX && lastMove.srcY == tmpChessFigurePosition.y + direction * 2) {
                                    Move pseudoResult = new Move();
                                    pseudoResult.srcX = tmpChessFigurePosition.x;
                                    pseudoResult.srcY = tmpChessFigurePosition.y;
                                    pseudoResult.dstX = (byte) tmpX;
                                    pseudoResult.dstY = (byte) tmpY;
                                    pseudoResult.capture = true;
                                    pseudoResult.enpassant = true;

                                    // A pawn on the destination attacks the next row in its
                                    // direction, one column to either side. So check means the
                                    // enemy king stands on row dstY + direction and column dstX +
                                    // 1 or dstX - 1. Example: a white pawn (direction -1) landing
                                    // on (4, 5) checks a king on (3, 4) or (5, 4). Non-promoting
                                    // pawn moves use this test instead of checkDetect.
                                    if (royalPositionTemp.y == pseudoResult.dstY + direction && (royalPositionTemp.x == pseudoResult.dstX + 1 || royalPositionTemp.x == pseudoResult.dstX - 1))
                                        pseudoResult.check = true;

                                    // En passant is a pawn taking a pawn, so it is filed under
                                    // equalTrade.
                                    if (pseudoResult.check)
                                        moves.add(pseudoResult);
                                    else
                                        captures[equalTrade++] = pseudoResult;
                                }
                            }
                        }
                    }

                    if (tmpChessFigurePosition.y == 5 || tmpChessFigurePosition.y == 6) {
                        if (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x - 1] == enemyFigure + 4) {
                            tmpX = tmpChessFigurePosition.x - 1;
                            tmpY = tmpChessFigurePosition.y + direction;
                            if (currentPosition[tmpY][tmpX] == 0) {
                                if (lastMove.dstX == tmpX && lastMove.dstY == tmpChessFigurePosition.y && lastMove.srcX == tmpX && lastMove.srcY == tmpChessFigurePosition.y + direction * 2) {

                                    Move pseudoResult = new Move();
                                    pseudoResult.srcX = tmpChessFigurePosition.x;
                                    pseudoResult.srcY = tmpChessFigurePosition.y;
                                    pseudoResult.dstX = (byte) tmpX;
                                    pseudoResult.dstY = (byte) tmpY;
                                    pseudoResult.capture = true;
                                    pseudoResult.enpassant = true;

                                    if (royalPositionTemp.y == pseudoResult.dstY + direction && (royalPositionTemp.x == pseudoResult.dstX + 1 || royalPositionTemp.x == pseudoResult.dstX - 1))
                                        pseudoResult.check = true;
                                    if (pseudoResult.check)
                                        moves.add(pseudoResult);
                                    else
                                        captures[equalTrade++] = pseudoResult;
                                }
                            }
                        }
                    }

                    // tmpY is now the single-step row shared by both diagonal captures and the
                    // push. The en passant blocks above only ever set it to this same value, and
                    // the two-row step sets it anew.
                    tmpY = tmpChessFigurePosition.y + direction;
                    // Any cell carrying the enemy color bit can be taken. Frame cells carry
                    // neither color bit, so a pawn on an edge file finds nothing beyond it.
                    if ((currentPosition[tmpY][tmpChessFigurePosition.x + 1] & enemyFigure) != 0) {
                        capturedFigure = currentPosition[tmpY][tmpChessFigurePosition.x + 1] & 0x3c;
                        // On the promotion row, 2 for white and 9 for black, each capture becomes
                        // four moves. They promote to queen (20), moved rook (28), bishop (12) and
                        // knight (8), in that order. Their check flag comes from checkDetect,
                        // since the piece that lands no longer attacks like a pawn.
                        if ((indexFigureColor == 1 && tmpY == 2) || (indexFigureColor == 2 && tmpY == 9)) {

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = (byte) (tmpChessFigurePosition.x + 1);
                            move.dstY = (byte) tmpY;
                            move.capture = true;
                            move.transformation = true;
                            move.initFigure = 4;
                            move.finalFigure = 20;
                            move.check = checkDetect(move, indexFigureColor);

                            if (move.check) {
                                moves.add(move);
                            } else {
                                // Promotion captures are filed by victim under the pawnTakes
                                // groups, whatever the promoted piece. A pawn victim goes to
                                // equalTrade, a knight or bishop to pawnTakesMinor, a rook in
                                // either state to pawnTakesRook, and a queen to pawnTakesQueen. A
                                // victim code matching none of these, a king, is not stored
                                // anywhere, so such a move is dropped unless it gives check. The
                                // same holds for every capture table in this method.
                                if (capturedFigure == 4)
                                    captures[equalTrade++] = move;
                                else if (capturedFigure == 8 || capturedFigure == 12)
                                    captures[pawnTakesMinor++] = move;
                                else if (capturedFigure == 16 || capturedFigure == 28)
                                    captures[pawnTakesRook++] = move;
                                else if (capturedFigure == 20)
                                    captures[pawnTakesQueen++] = move;
                            }

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = (byte) (tmpChessFigurePosition.x + 1);
                            move.dstY = (byte) tmpY;
                            move.capture = true;
                            move.transformation = true;
                            move.initFigure = 4;
                            // The promoted rook gets the moved-rook code 28, not the unmoved 16.
                            // The castling tests look for indexFigureColor + 16, so they never
                            // pair the king with a promoted rook.
                            move.finalFigure = 28;
                            move.check = checkDetect(move, indexFigureColor);

                            if (move.check) {
                                moves.add(move);
                            } else {
                                if (capturedFigure == 4)
                                    captures[equalTrade++] = move;
                                else if (capturedFigure == 8 || capturedFigure == 12)
                                    captures[pawnTakesMinor++] = move;
                                else if (capturedFigure == 16 || capturedFigure == 28)
                                    captures[pawnTakesRook++] = move;
                                else if (capturedFigure == 20)
                                    captures[pawnTakesQueen++] = move;
                            }

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = (byte) (tmpChessFigurePosition.x + 1);
                            move.dstY = (byte) tmpY;
                            move.capture = true;
                            move.transformation = true;
                            move.initFigure = 4;
                            move.finalFigure = 12;
                            move.check = checkDetect(move, indexFigureColor);

                            if (move.check) {
                                moves.add(move);
                            } else {
                                if (capturedFigure == 4)
                                    captures[equalTrade++] = move;
                                else if (capturedFigure == 8 || capturedFigure == 12)
                                    captures[pawnTakesMinor++] = move;
                                else if (capturedFigure == 16 || capturedFigure == 28)
                                    captures[pawnTakesRook++] = move;
                                else if (capturedFigure == 20)
                                    captures[pawnTakesQueen++] = move;
                            }

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = (byte) (tmpChessFigurePosition.x + 1);
                            move.dstY = (byte) tmpY;
                            move.capture = true;
                            move.transformation = true;
                            move.initFigure = 4;
                            move.finalFigure = 8;
                            move.check = checkDetect(move, indexFigureColor);

                            if (move.check) {
                                moves.add(move);
                            } else {
                                if (capturedFigure == 4)
                                    captures[equalTrade++] = move;
                                else if (capturedFigure == 8 || capturedFigure == 12)
                                    captures[pawnTakesMinor++] = move;
                                else if (capturedFigure == 16 || capturedFigure == 28)
                                    captures[pawnTakesRook++] = move;
                                else if (capturedFigure == 20)
                                    captures[pawnTakesQueen++] = move;
                            }
                        } else {
                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = (byte) (tmpChessFigurePosition.x + 1);
                            move.dstY = (byte) tmpY;
                            move.capture = true;

                            if (royalPositionTemp.y == move.dstY + direction && (royalPositionTemp.x == move.dstX + 1 || royalPositionTemp.x == move.dstX - 1))
                                move.check = true;

                            if (move.check) {
                                moves.add(move);
                            } else {
                                if (capturedFigure == 4)
                                    captures[equalTrade++] = move;
                                else if (capturedFigure == 8 || capturedFigure == 12)
                                    captures[pawnTakesMinor++] = move;
                                else if (capturedFigure == 16 || capturedFigure == 28)
                                    captures[pawnTakesRook++] = move;
                                else if (capturedFigure == 20)
                                    captures[pawnTakesQueen++] = move;
                            }
                        }
                    }

                    if ((currentPosition[tmpY][tmpChessFigurePosition.x - 1] & enemyFigure) != 0) {
                        capturedFigure = currentPosition[tmpY][tmpChessFigurePosition.x - 1] & 0x3c;
                        if ((indexFigureColor == 1 && tmpY == 2) || (indexFigureColor == 2 && tmpY == 9)) {

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = (byte) (tmpChessFigurePosition.x - 1);
                            move.dstY = (byte) tmpY;
                            move.capture = true;
                            move.transformation = true;
                            move.initFigure = 4;
                            move.finalFigure = 20;
                            move.check = checkDetect(move, indexFigureColor);

                            if (move.check) {
                                moves.add(move);
                            } else {
                                if (capturedFigure == 4)
                                    captures[equalTrade++] = move;
                                else if (capturedFigure == 8 || capturedFigure == 12)
                                    captures[pawnTakesMinor++] = move;
                                else if (capturedFigure == 16 || capturedFigure == 28)
                                    captures[pawnTakesRook++] = move;
                                else if (capturedFigure == 20)
                                    captures[pawnTakesQueen++] = move;
                            }

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = (byte) (tmpChessFigurePosition.x - 1);
                            move.dstY = (byte) tmpY;
                            move.capture = true;
                            move.transformation = true;
                            move.initFigure = 4;
                            move.finalFigure = 28;
                            move.check = checkDetect(move, indexFigureColor);

                            if (move.check) {
                                moves.add(move);
                            } else {
                                if (capturedFigure == 4)
                                    captures[equalTrade++] = move;
                                else if (capturedFigure == 8 || capturedFigure == 12)
                                    captures[pawnTakesMinor++] = move;
                                else if (capturedFigure == 16 || capturedFigure == 28)
                                    captures[pawnTakesRook++] = move;
                                else if (capturedFigure == 20)
                                    captures[pawnTakesQueen++] = move;
                            }

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = (byte) (tmpChessFigurePosition.x - 1);
                            move.dstY = (byte) tmpY;
                            move.capture = true;
                            move.transformation = true;
                            move.initFigure = 4;
                            move.finalFigure = 12;
                            move.check = checkDetect(move, indexFigureColor);

                            if (move.check) {
                                moves.add(move);
                            } else {
                                if (capturedFigure == 4)
                                    captures[equalTrade++] = move;
                                else if (capturedFigure == 8 || capturedFigure == 12)
                                    captures[pawnTakesMinor++] = move;
                                else if (capturedFigure == 16 || capturedFigure == 28)
                                    captures[pawnTakesRook++] = move;
                                else if (capturedFigure == 20)
                                    captures[pawnTakesQueen++] = move;
                            }

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = (byte) (tmpChessFigurePosition.x - 1);
                            move.dstY = (byte) tmpY;
                            move.capture = true;
                            move.transformation = true;
                            move.initFigure = 4;
                            move.finalFigure = 8;
                            move.check = checkDetect(move, indexFigureColor);

                            if (move.check) {
                                moves.add(move);
                            } else {
                                if (capturedFigure == 4)
                                    captures[equalTrade++] = move;
                                else if (capturedFigure == 8 || capturedFigure == 12)
                                    captures[pawnTakesMinor++] = move;
                                else if (capturedFigure == 16 || capturedFigure == 28)
                                    captures[pawnTakesRook++] = move;
                                else if (capturedFigure == 20)
                                    captures[pawnTakesQueen++] = move;
                            }
                        } else {
                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = (byte) (tmpChessFigurePosition.x - 1);
                            move.dstY = (byte) tmpY;
                            move.capture = true;

                            if (royalPositionTemp.y == move.dstY + direction && (royalPositionTemp.x == move.dstX + 1 || royalPositionTemp.x == move.dstX - 1))
                                move.check = true;

                            if (move.check) {
                                moves.add(move);
                            } else {
                                if (capturedFigure == 4)
                                    captures[equalTrade++] = move;
                                else if (capturedFigure == 8 || capturedFigure == 12)
                                    captures[pawnTakesMinor++] = move;
                                else if (capturedFigure == 16 || capturedFigure == 28)
                                    captures[pawnTakesRook++] = move;
                                else if (capturedFigure == 20)
                                    captures[pawnTakesQueen++] = move;
                            }
                        }
                    }

                    // A push needs an empty cell. The two-row step is nested here, so it is tried
                    // only when the first cell is also free.
                    if (currentPosition[tmpY][tmpChessFigurePosition.x] == 0) {

                        // A promotion without capture counts as a quiet move. Unless it gives
                        // check, it goes to posCaptures and is left out when only captures are
                        // asked for.
                        if ((indexFigureColor == 1 && tmpY == 2) || (indexFigureColor == 2 && tmpY == 9)) {

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = tmpChessFigurePosition.x;
                            move.dstY = (byte) tmpY;
                            move.capture = false;
                            move.transformation = true;
                            move.initFigure = 4;
                            move.finalFigure = 20;
                            move.check = checkDetect(move, indexFigureColor);

                            if (move.check) {
                                moves.add(move);
                            } else if (!isCaptures)
                                posCaptures.add(move);

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = tmpChessFigurePosition.x;
                            move.dstY = (byte) tmpY;
                            move.capture = false;
                            move.transformation = true;
                            move.initFigure = 4;
                            move.finalFigure = 28;
                            move.check = checkDetect(move, indexFigureColor);

                            if (move.check) {
                                moves.add(move);
                            } else if (!isCaptures)
                                posCaptures.add(move);

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = tmpChessFigurePosition.x;
                            move.dstY = (byte) tmpY;
                            move.capture = false;
                            move.transformation = true;
                            move.initFigure = 4;
                            move.finalFigure = 12;
                            move.check = checkDetect(move, indexFigureColor);

                            if (move.check) {
                                moves.add(move);
                            } else if (!isCaptures)
                                posCaptures.add(move);

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = tmpChessFigurePosition.x;
                            move.dstY = (byte) tmpY;
                            move.capture = false;
                            move.transformation = true;
                            move.initFigure = 4;
                            move.finalFigure = 8;
                            move.check = checkDetect(move, indexFigureColor);

                            if (move.check) {
                                moves.add(move);
                            } else if (!isCaptures)
                                posCaptures.add(move);

                        } else {
                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = tmpChessFigurePosition.x;
                            move.dstY = (byte) tmpY;

                            if (royalPositionTemp.y == move.dstY + direction && (royalPositionTemp.x == move.dstX + 1 || royalPositionTemp.x == move.dstX - 1))
                                move.check = true;

                            if (move.check) {
                                moves.add(move);
                            } else if (!isCaptures)
                                posCaptures.add(move);
                        }

                        // The two-row target is read before the start-row test. Row 8 is white's
                        // start row and row 3 is black's. A white pawn on row 3 reads row 1, which
                        // lies in the frame, so the read stays inside the array.
                        tmpY = tmpChessFigurePosition.y + 2 * direction;
                        if (currentPosition[tmpY][tmpChessFigurePosition.x] == 0)
                            if (tmpChessFigurePosition.y == 3 || tmpChessFigurePosition.y == 8) {

                                move = new Move();
                                move.srcX = tmpChessFigurePosition.x;
                                move.srcY = tmpChessFigurePosition.y;
                                move.dstX = tmpChessFigurePosition.x;
                                move.dstY = (byte) tmpY;

                                if (royalPositionTemp.y == move.dstY + direction && (royalPositionTemp.x == move.dstX + 1 || royalPositionTemp.x == move.dstX - 1))
                                    move.check = true;

                                if (move.check) {
                                    moves.add(move);
                                } else if (!isCaptures)
                                    posCaptures.add(move);
                            }
                    }
                    break;
                }
                case 8: {
                    // The offsets reach two rows or columns past the knight, which the two-cell
                    // frame keeps inside the array. Frame cells are non-zero without the enemy
                    // bit, so the test below skips them like own pieces.
                    int[][] knightSteps = {{2, 1}, {2, -1}, {-2, 1}, {-2, -1}, {1, 2}, {1, -2}, {-1, 2}, {-1, -2}};
                    for (int[] step : knightSteps) {
                        tmpY = tmpChessFigurePosition.y + step[0];
                        tmpX = tmpChessFigurePosition.x + step[1];

                        // This skips cells holding own pieces or the frame, meaning non-zero cells
                        // without the enemy bit. Empty and enemy cells yield a move.
                        if (currentPosition[tmpY][tmpX] != 0 && (currentPosition[tmpY][tmpX] & enemyFigure) == 0)
                            continue;

                        move = new Move();
                        move.srcX = tmpChessFigurePosition.x;
                        move.srcY = tmpChessFigurePosition.y;
                        move.dstX = (byte) tmpX;
                        move.dstY = (byte) tmpY;

                        if ((currentPosition[tmpY][tmpX] & enemyFigure) != 0)
                            move.capture = true;
                        else
                            move.capture = false;

                        // Bit 8 marks cells a knight's step from the enemy king. A knight cannot
                        // be blocked, so the bit alone sets check.
                        if ((CHECK_FIELDS[move.dstY - 2 + royalPositionTempY][move.dstX - 2 + royalPositionTempX] & 8) == 8)
                            move.check = true;

                        if (move.check)
                            moves.add(move);
                        else if (move.capture) {
                            // Knight victims: a pawn goes to minorTakesPawn, a knight or bishop to
                            // equalTrade (the two count as equal), a rook in either state to
                            // minorTakesRook, and a queen to knightTakesQueen.
                            capturedFigure = currentPosition[tmpY][tmpX] & 0x3c;
                            if (capturedFigure == 4)
                                captures[minorTakesPawn++] = move;
                            else if (capturedFigure == 8 || capturedFigure == 12)
                                captures[equalTrade++] = move;
                            else if (capturedFigure == 16 || capturedFigure == 28)
                                captures[minorTakesRook++] = move;
                            else if (capturedFigure == 20)
                                captures[knightTakesQueen++] = move;
                        } else if (!isCaptures)
                            posCaptures.add(move);
                    }
                    break;
                }
                case 12: {
                    // v and l each pick one of the two row and column directions, giving the four
                    // diagonals.
                    for (int v = 0; v < 2; ++v)
                        for (int l = 0; l < 2; ++l) {
                            // The ray runs while the cell is empty or holds an enemy. It ends
                            // before the first own piece or frame cell, which fails the condition,
                            // or right after the first enemy through the break below. Each step
                            // builds a fresh Move, since every destination is kept.
                            for (int p = 1; currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v] * p][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] == 0 || (currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v] * p][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] & enemyFigure) != 0; ++p) {

                                move = new Move();
                                move.srcX = tmpChessFigurePosition.x;
                                move.srcY = tmpChessFigurePosition.y;

                                move.dstX = (byte) (tmpChessFigurePosition.x + DX_DIRECTION[l] * p);
                                move.dstY = (byte) (tmpChessFigurePosition.y + DY_DIRECTION[v] * p);

                                // Bit 4 marks cells on a diagonal through the enemy king. The
                                // table only says the line exists, not that it is open, which the
                                // walk below settles. Bit 2 plays the same part for rooks and bit
                                // 1 for the queen.
                                if ((CHECK_FIELDS[move.dstY - 2 + royalPositionTempY][move.dstX - 2 + royalPositionTempX] & 4) == 4) {
                                    byte directionY;
                                    // This walks from the destination toward the king one cell at
                                    // a time. Index 0 of DX_DIRECTION and DY_DIRECTION is used
                                    // when the destination coordinate is greater than the king's,
                                    // and index 1 otherwise, including when the two are equal. The
                                    // walk stops on the first non-empty cell. The move is flagged
                                    // as check only if that cell is the enemy king in either
                                    // state, enemyFigure + 24 unmoved or enemyFigure + 32 moved;
                                    // any other piece blocks the line. The loop ends because frame
                                    // cells are non-zero.
                                    byte directionX = (move.dstX > royalPositionTemp.x) ? (DX_DIRECTION[0]) : (DX_DIRECTION[1]);
                                    if (move.dstY > royalPositionTemp.y)
                                        directionY = DY_DIRECTION[0];
                                    else
                                        directionY = DY_DIRECTION[1];

                                    int i = 1;
                                    while (currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == 0)
                                        ++i;
                                    if (currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == enemyFigure + 24 || currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == enemyFigure + 32)
                                        move.check = true;
                                }

                                // An empty cell gives a quiet move and the ray goes on with the
                                // next step. An enemy cell falls through to the capture code and
                                // ends the ray.
                                if ((currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v] * p][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] & enemyFigure) == 0) {
                                    move.capture = false;
                                    if (move.check)
                                        moves.add(move);
                                    else if (!isCaptures)
                                        posCaptures.add(move);
                                    continue;
                                }

                                move.capture = true;
                                if (move.check)
                                    moves.add(move);
                                else {
                                    capturedFigure = currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v] * p][tmpChessFigurePosition.x + p * DX_DIRECTION[l]] & 0x3c;
                                    // The filing matches the knight's, except that a queen victim
                                    // goes to bishopTakesQueen.
                                    if (capturedFigure == 4)
                                        captures[minorTakesPawn++] = move;
                                    else if (capturedFigure == 8 || capturedFigure == 12)
                                        captures[equalTrade++] = move;
                                    else if (capturedFigure == 16 || capturedFigure == 28)
                                        captures[minorTakesRook++] = move;
                                    else if (capturedFigure == 20)
                                        captures[bishopTakesQueen++] = move;
                                }
                                break;
                            }
                        }
                    break;
                }
                case 16: {
                    // First come the two directions along the row, then the two along the column.
                    for (int l = 0; l < 2; ++l) {
                        for (int p = 1; currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] == 0 || (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] & enemyFigure) != 0; ++p) {
                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;

                            move.dstX = (byte) (tmpChessFigurePosition.x + DX_DIRECTION[l] * p);
                            move.dstY = tmpChessFigurePosition.y;

                            // Any move of an unmoved rook turns it into a moved rook, 16 to 28,
                            // through the transformation fields. That takes it out of the castling
                            // tests, which look for indexFigureColor + 16. The rays and the check
                            // walk are the same as in case 28.
                            move.transformation = true;
                            move.initFigure = 16;
                            move.finalFigure = 28;

                            if ((CHECK_FIELDS[move.dstY - 2 + royalPositionTempY][move.dstX - 2 + royalPositionTempX] & 2) == 2) {
                                byte directionY;
                                byte directionX = (move.dstX > royalPositionTemp.x) ? (DX_DIRECTION[0]) : (DX_DIRECTION[1]);
                                if (move.dstY > royalPositionTemp.y)
                                    directionY = DY_DIRECTION[0];
                                else
                                    directionY = DY_DIRECTION[1];

                                int i = 1;
                                while (currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == 0)
                                    ++i;
                                if (currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == enemyFigure + 24 || currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == enemyFigure + 32)
                                    move.check = true;
                            }

                            if ((currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] & enemyFigure) == 0) {
                                move.capture = false;
                                if (move.check)
                                    moves.add(move);
                                else if (!isCaptures)
                                    posCaptures.add(move);
                                continue;
                            }

                            move.capture = true;
                            if (move.check)
                                moves.add(move);
                            else {
                                capturedFigure = currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + p * DX_DIRECTION[l]] & 0x3c;
                                // Rook victims: a pawn goes to rookTakesPawn, a knight or bishop
                                // to rookTakesMinor, a rook of either code to equalTrade, and a
                                // queen to rookTakesQueen.
                                if (capturedFigure == 4)
                                    captures[rookTakesPawn++] = move;
                                else if (capturedFigure == 8 || capturedFigure == 12)
                                    captures[rookTakesMinor++] = move;
                                else if (capturedFigure == 16 || capturedFigure == 28)
                                    captures[equalTrade++] = move;
                                else if (capturedFigure == 20)
                                    captures[rookTakesQueen++] = move;
                            }
                            break;
                        }
                    }

                    for (int l = 0; l < 2; ++l) {
                        for (int p = 1; currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[l] * p][tmpChessFigurePosition.x] == 0 || (currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[l] * p][tmpChessFigurePosition.x] & enemyFigure) != 0; ++p) {

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;

                            move.dstX = tmpChessFigurePosition.x;
                            move.dstY = (byte) (tmpChessFigurePosition.y + DY_DIRECTION[l] * p);

                            move.transformation = true;
                            move.initFigure = 16;
                            move.finalFigure = 28;

                            if ((CHECK_FIELDS[move.dstY - 2 + royalPositionTempY][move.dstX - 2 + royalPositionTempX] & 2) == 2) {
                                byte directionY;
                                byte directionX = (move.dstX > royalPositionTemp.x) ? (DX_DIRECTION[0]) : (DX_DIRECTION[1]);
                                if (move.dstY > royalPositionTemp.y)
                                    directionY = DY_DIRECTION[0];
                                else
                                    directionY = DY_DIRECTION[1];

                                int i = 1;
                                while (currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == 0)
                                    ++i;
                                if (currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == enemyFigure + 24 || currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == enemyFigure + 32)
                                    move.check = true;
                            }

                            if ((currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[l] * p][tmpChessFigurePosition.x] & enemyFigure) == 0) {
                                move.capture = false;
                                if (move.check)
                                    moves.add(move);
                                else if (!isCaptures)
                                    posCaptures.add(move);
                                continue;
                            }

                            move.capture = true;
                            if (move.check)
                                moves.add(move);
                            else {
                                capturedFigure = currentPosition[tmpChessFigurePosition.y + p * DY_DIRECTION[l]][tmpChessFigurePosition.x] & 0x3c;
                                if (capturedFigure == 4)
                                    captures[rookTakesPawn++] = move;
                                else if (capturedFigure == 8 || capturedFigure == 12)
                                    captures[rookTakesMinor++] = move;
                                else if (capturedFigure == 16 || capturedFigure == 28)
                                    captures[equalTrade++] = move;
                                else if (capturedFigure == 20)
                                    captures[rookTakesQueen++] = move;
                            }
                            break;
                        }
                    }
                    break;
                }
                // The queen scans four diagonals, then the row, then the column, all with bit 1 as
                // the line test.
                case 20: {
                    for (int v = 0; v < 2; ++v)
                        for (int l = 0; l < 2; ++l) {

                            for (int p = 1; currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v] * p][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] == 0 || (currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v] * p][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] & enemyFigure) != 0; ++p) {

                                move = new Move();
                                move.srcX = tmpChessFigurePosition.x;
                                move.srcY = tmpChessFigurePosition.y;

                                move.dstX = (byte) (tmpChessFigurePosition.x + DX_DIRECTION[l] * p);
                                move.dstY = (byte) (tmpChessFigurePosition.y + DY_DIRECTION[v] * p);

                                // Bit 1 marks queen lines through the enemy king; the walk is the
                                // same as for bishop and rook.
                                if ((CHECK_FIELDS[move.dstY - 2 + royalPositionTempY][move.dstX - 2 + royalPositionTempX] & 1) == 1) {
                                    byte directionY;
                                    byte directionX = (move.dstX > royalPositionTemp.x) ? (DX_DIRECTION[0]) : (DX_DIRECTION[1]);
                                    if (move.dstY > royalPositionTemp.y)
                                        directionY = DY_DIRECTION[0];
                                    else
                                        directionY = DY_DIRECTION[1];

                                    int i = 1;
                                    while (currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == 0)
                                        ++i;
                                    if (currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == enemyFigure + 24 || currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == enemyFigure + 32)
                                        move.check = true;
                                }

                                if ((currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v] * p][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] & enemyFigure) == 0) {
                                    move.capture = false;
                                    if (move.check)
                                        moves.add(move);
                                    else if (!isCaptures)
                                        posCaptures.add(move);
                                    continue;
                                }

                                move.capture = true;
                                if (move.check)
                                    moves.add(move);
                                else {
                                    capturedFigure = currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v] * p][tmpChessFigurePosition.x + p * DX_DIRECTION[l]] & 0x3c;
                                    // Queen victims: a pawn goes to queenTakesPawn, a knight or
                                    // bishop to queenTakesMinor, a rook to queenTakesRook, and a
                                    // queen to equalTrade.
                                    if (capturedFigure == 4)
                                        captures[queenTakesPawn++] = move;
                                    else if (capturedFigure == 8 || capturedFigure == 12)
                                        captures[queenTakesMinor++] = move;
                                    else if (capturedFigure == 16 || capturedFigure == 28)
                                        captures[queenTakesRook++] = move;
                                    else if (capturedFigure == 20)
                                        captures[equalTrade++] = move;
                                }
                                break;
                            }
                        }

                    for (int l = 0; l < 2; ++l) {
                        for (int p = 1; currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] == 0 || (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] & enemyFigure) != 0; ++p) {

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;

                            move.dstX = (byte) (tmpChessFigurePosition.x + DX_DIRECTION[l] * p);
                            move.dstY = tmpChessFigurePosition.y;

                            if ((CHECK_FIELDS[move.dstY - 2 + royalPositionTempY][move.dstX - 2 + royalPositionTempX] & 1) == 1) {
                                byte directionY;
                                byte directionX = (move.dstX > royalPositionTemp.x) ? (DX_DIRECTION[0]) : (DX_DIRECTION[1]);
                                if (move.dstY > royalPositionTemp.y)
                                    directionY = DY_DIRECTION[0];
                                else
                                    directionY = DY_DIRECTION[1];

                                int i = 1;
                                while (currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == 0)
                                    ++i;
                                if (currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == enemyFigure + 24 || currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == enemyFigure + 32)
                                    move.check = true;
                            }

                            if ((currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] & enemyFigure) == 0) {
                                move.capture = false;
                                if (move.check)
                                    moves.add(move);
                                else if (!isCaptures)
                                    posCaptures.add(move);
                                continue;
                            }

                            move.capture = true;
                            if (move.check)
                                moves.add(move);
                            else {
                                capturedFigure = currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + p * DX_DIRECTION[l]] & 0x3c;
                                if (capturedFigure == 4)
                                    captures[queenTakesPawn++] = move;
                                else if (capturedFigure == 8 || capturedFigure == 12)
                                    captures[queenTakesMinor++] = move;
                                else if (capturedFigure == 16 || capturedFigure == 28)
                                    captures[queenTakesRook++] = move;
                                else if (capturedFigure == 20)
                                    captures[equalTrade++] = move;
                            }
                            break;
                        }
                    }

                    for (int l = 0; l < 2; ++l) {
                        for (int p = 1; currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[l] * p][tmpChessFigurePosition.x] == 0 || (currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[l] * p][tmpChessFigurePosition.x] & enemyFigure) != 0; ++p) {

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;

                            move.dstX = tmpChessFigurePosition.x;
                            move.dstY = (byte) (tmpChessFigurePosition.y + DY_DIRECTION[l] * p);

                            if ((CHECK_FIELDS[move.dstY - 2 + royalPositionTempY][move.dstX - 2 + royalPositionTempX] & 1) == 1) {
                                byte directionY;
                                byte directionX = (move.dstX > royalPositionTemp.x) ? (DX_DIRECTION[0]) : (DX_DIRECTION[1]);
                                if (move.dstY > royalPositionTemp.y)
                                    directionY = DY_DIRECTION[0];
                                else
                                    directionY = DY_DIRECTION[1];

                                int i = 1;
                                while (currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == 0)
                                    ++i;
                                if (currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == enemyFigure + 24 || currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == enemyFigure + 32)
                                    move.check = true;
                            }

                            if ((currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[l] * p][tmpChessFigurePosition.x] & enemyFigure) == 0) {
                                move.capture = false;
                                if (move.check)
                                    moves.add(move);
                                else if (!isCaptures)
                                    posCaptures.add(move);
                                continue;
                            }

                            move.capture = true;
                            if (move.check)
                                moves.add(move);
                            else {
                                capturedFigure = currentPosition[tmpChessFigurePosition.y + p * DY_DIRECTION[l]][tmpChessFigurePosition.x] & 0x3c;
                                if (capturedFigure == 4)
                                    captures[queenTakesPawn++] = move;
                                else if (capturedFigure == 8 || capturedFigure == 12)
                                    captures[queenTakesMinor++] = move;
                                else if (capturedFigure == 16 || capturedFigure == 28)
                                    captures[queenTakesRook++] = move;
                                else if (capturedFigure == 20)
                                    captures[equalTrade++] = move;
                            }
                            break;
                        }
                    }
                    break;
                }
                // Every move of an unmoved king, castling included, turns it into a moved king (24
                // to 32) through the transformation fields. Castling is generated only in this
                // case, so after that move it is no longer offered.
                case 24: {
                    for (int v = 0; v < 2; ++v)
                        for (int l = 0; l < 2; ++l) {

                            // The king steps to the four diagonals first, then to the two row
                            // neighbours below, then to the two column neighbours.
                            if (currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v]][tmpChessFigurePosition.x + DX_DIRECTION[l]] == 0 || (currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v]][tmpChessFigurePosition.x + DX_DIRECTION[l]] & enemyFigure) != 0) {
                                move = new Move();
                                move.srcX = tmpChessFigurePosition.x;
                                move.srcY = tmpChessFigurePosition.y;

                                move.dstX = (byte) (tmpChessFigurePosition.x + DX_DIRECTION[l]);
                                move.dstY = (byte) (tmpChessFigurePosition.y + DY_DIRECTION[v]);

                                move.transformation = true;
                                move.initFigure = 24;
                                move.finalFigure = 32;

                                if ((currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v]][tmpChessFigurePosition.x + DX_DIRECTION[l]] & enemyFigure) != 0) {
                                    move.capture = true;
                                    // No king branch assigns move.check, so this test reads
                                    // whatever a new Move holds. Otherwise the move goes to the
                                    // kingTakes groups.
                                    if (move.check)
                                        moves.add(move);
                                    else {
                                        capturedFigure = currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v]][tmpChessFigurePosition.x + DX_DIRECTION[l]] & 0x3c;
                                        if (capturedFigure == 4)
                                            captures[kingTakesPawn++] = move;
                                        else if (capturedFigure == 8 || capturedFigure == 12)
                                            captures[kingTakesMinor++] = move;
                                        else if (capturedFigure == 16 || capturedFigure == 28)
                                            captures[kingTakesRook++] = move;
                                        else if (capturedFigure == 20)
                                            captures[kingTakesQueen++] = move;
                                    }
                                } else {
                                    move.capture = false;
                                    if (move.check)
                                        moves.add(move);
                                    else if (!isCaptures)
                                        posCaptures.add(move);
                                }
                            }
                        }

                    for (int l = 0; l < 2; ++l)
                        if (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l]] == 0 || (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l]] & enemyFigure) != 0) {

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;

                            move.dstX = (byte) (tmpChessFigurePosition.x + DX_DIRECTION[l]);
                            move.dstY = tmpChessFigurePosition.y;

                            move.transformation = true;
                            move.initFigure = 24;
                            move.finalFigure = 32;

                            if ((currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l]] & enemyFigure) != 0) {
                                move.capture = true;
                                if (move.check)
                                    moves.add(move);
                                else {
                                    capturedFigure = currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l]] & 0x3c;
                                    if (capturedFigure == 4)
                                        captures[kingTakesPawn++] = move;
                                    else if (capturedFigure == 8 || capturedFigure == 12)
                                        captures[kingTakesMinor++] = move;
                                    else if (capturedFigure == 16 || capturedFigure == 28)
                                        captures[kingTakesRook++] = move;
                                    else if (capturedFigure == 20)
                                        captures[kingTakesQueen++] = move;
                                }
                            } else {
                                move.capture = false;
                                if (move.check)
                                    moves.add(move);
                                else if (!isCaptures)
                                    posCaptures.add(move);
                            }
                        }

                    for (int l = 0; l < 2; ++l) {
                        if (currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[l]][tmpChessFigurePosition.x] == 0 || (currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[l]][tmpChessFigurePosition.x] & enemyFigure) != 0) {

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;

                            move.dstX = tmpChessFigurePosition.x;
                            move.dstY = (byte) (tmpChessFigurePosition.y + DY_DIRECTION[l]);

                            move.transformation = true;
                            move.initFigure = 24;
                            move.finalFigure = 32;

                            if ((currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[l]][tmpChessFigurePosition.x] & enemyFigure) != 0) {
                                move.capture = true;
                                if (move.check)
                                    moves.add(move);
                                else {
                                    capturedFigure = currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[l]][tmpChessFigurePosition.x] & 0x3c;
                                    if (capturedFigure == 4)
                                        captures[kingTakesPawn++] = move;
                                    else if (capturedFigure == 8 || capturedFigure == 12)
                                        captures[kingTakesMinor++] = move;
                                    else if (capturedFigure == 16 || capturedFigure == 28)
                                        captures[kingTakesRook++] = move;
                                    else if (capturedFigure == 20)
                                        captures[kingTakesQueen++] = move;
                                }
                            } else {
                                move.capture = false;
                                if (move.check)
                                    moves.add(move);
                                else if (!isCaptures)
                                    posCaptures.add(move);
                            }
                        }
                    }

                    // castling towards the unmoved rook of the own color
                    if (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + 1] == 0)
                        if (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + 2] == 0)
                            if (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + 3] == indexFigureColor + 16)
                                if (!lastMove.check) {
                                    // Kingside castling needs cells x + 1 and x + 2 empty and the
                                    // own unmoved rook, indexFigureColor + 16, on x + 3. The king
                                    // lands on x + 2 and becomes a moved king (32). Castling is
                                    // withheld when the opponent's last move was flagged as check.
                                    move = new Move();
                                    move.srcX = tmpChessFigurePosition.x;
                                    move.srcY = tmpChessFigurePosition.y;

                                    move.dstX = (byte) (tmpChessFigurePosition.x + 2);
                                    move.dstY = tmpChessFigurePosition.y;

                                    move.transformation = true;
                                    move.initFigure = 24;
                                    move.finalFigure = 32;

                                    move.castling = true;

                                    move.capture = false;

                                    if (move.check)
                                        moves.add(move);
                                    else if (!isCaptures)
                                        posCaptures.add(move);
                                }

                    // Queenside castling needs cells x - 1 to x - 3 empty and the own unmoved rook
                    // on x - 4. The king lands on x - 2 and, as on the other side, castling is
                    // withheld after a move flagged as check.
                    if (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x - 1] == 0)
                        if (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x - 2] == 0)
                            if (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x - 3] == 0)
                                if (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x - 4] == indexFigureColor + 16)
                                    if (!lastMove.check) {
                                        move = new Move();
                                        move.srcX = tmpChessFigurePosition.x;
                                        move.srcY = tmpChessFigurePosition.y;

                                        move.dstX = (byte) (tmpChessFigurePosition.x - 2);
                                        move.dstY = tmpChessFigurePosition.y;

                                        move.transformation = true;
                                        move.initFigure = 24;
                                        move.finalFigure = 32;

                                        move.castling = true;

                                        move.capture = false;

                                        if (move.check)
                                            moves.add(move);
                                        else if (!isCaptures)
                                            posCaptures.add(move);
                                    }
                    break;
                }
                // A moved rook uses the same rays as case 16 but without transformation, so the
                // piece keeps code 28.
                case 28: {
                    for (int l = 0; l < 2; ++l) {
                        for (int p = 1; currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] == 0 || (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] & enemyFigure) != 0; ++p) {

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;

                            move.dstX = (byte) (tmpChessFigurePosition.x + DX_DIRECTION[l] * p);
                            move.dstY = tmpChessFigurePosition.y;

                            if ((CHECK_FIELDS[move.dstY - 2 + royalPositionTempY][move.dstX - 2 + royalPositionTempX] & 2) == 2) {
                                byte directionY;
                                byte directionX = (move.dstX > royalPositionTemp.x) ? (DX_DIRECTION[0]) : (DX_DIRECTION[1]);
                                if (move.dstY > royalPositionTemp.y)
                                    directionY = DY_DIRECTION[0];
                                else
                                    directionY = DY_DIRECTION[1];

                                int i = 1;
                                while (currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == 0)
                                    ++i;
                                if (currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == enemyFigure + 24 || currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == enemyFigure + 32)
                                    move.check = true;
                            }

                            if ((currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] & enemyFigure) == 0) {
                                move.capture = false;
                                if (move.check)
                                    moves.add(move);
                                else if (!isCaptures)
                                    posCaptures.add(move);
                                continue;
                            }

                            move.capture = true;
                            if (move.check)
                                moves.add(move);
                            else {
                                capturedFigure = currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + p * DX_DIRECTION[l]] & 0x3c;
                                if (capturedFigure == 4)
                                    captures[rookTakesPawn++] = move;
                                else if (capturedFigure == 8 || capturedFigure == 12)
                                    captures[rookTakesMinor++] = move;
                                else if (capturedFigure == 16 || capturedFigure == 28)
                                    captures[equalTrade++] = move;
                                else if (capturedFigure == 20)
                                    captures[rookTakesQueen++] = move;
                            }
                            break;
                        }
                    }

                    for (int l = 0; l < 2; ++l) {
                        for (int p = 1; currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[l] * p][tmpChessFigurePosition.x] == 0 || (currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[l] * p][tmpChessFigurePosition.x] & enemyFigure) != 0; ++p) {

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;

                            move.dstX = tmpChessFigurePosition.x;
                            move.dstY = (byte) (tmpChessFigurePosition.y + DY_DIRECTION[l] * p);

                            if ((CHECK_FIELDS[move.dstY - 2 + royalPositionTempY][move.dstX - 2 + royalPositionTempX] & 2) == 2) {
                                byte directionY;
                                byte directionX = (move.dstX > royalPositionTemp.x) ? (DX_DIRECTION[0]) : (DX_DIRECTION[1]);
                                if (move.dstY > royalPositionTemp.y)
                                    directionY = DY_DIRECTION[0];
                                else
                                    directionY = DY_DIRECTION[1];

                                int i = 1;
                                while (currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == 0)
                                    ++i;
                                if (currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == enemyFigure + 24 || currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == enemyFigure + 32)
                                    move.check = true;
                            }

                            if ((currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[l] * p][tmpChessFigurePosition.x] & enemyFigure) == 0) {
                                move.capture = false;
                                if (move.check)
                                    moves.add(move);
                                else if (!isCaptures)
                                    posCaptures.add(move);
                                continue;
                            }

                            move.capture = true;
                            if (move.check)
                                moves.add(move);
                            else {
                                capturedFigure = currentPosition[tmpChessFigurePosition.y + p * DY_DIRECTION[l]][tmpChessFigurePosition.x] & 0x3c;
                                if (capturedFigure == 4)
                                    captures[rookTakesPawn++] = move;
                                else if (capturedFigure == 8 || capturedFigure == 12)
                                    captures[rookTakesMinor++] = move;
                                else if (capturedFigure == 16 || capturedFigure == 28)
                                    captures[equalTrade++] = move;
                                else if (capturedFigure == 20)
                                    captures[rookTakesQueen++] = move;
                            }
                            break;
                        }
                    }
                    break;
                }
                // A moved king takes the same eight steps as case 24, without transformation and
                // without castling.
                case 32: {
                    for (int v = 0; v < 2; ++v)
                        for (int l = 0; l < 2; ++l) {

                            if (currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v]][tmpChessFigurePosition.x + DX_DIRECTION[l]] == 0 || (currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v]][tmpChessFigurePosition.x + DX_DIRECTION[l]] & enemyFigure) != 0) {
                                move = new Move();
                                move.srcX = tmpChessFigurePosition.x;
                                move.srcY = tmpChessFigurePosition.y;

                                move.dstX = (byte) (tmpChessFigurePosition.x + DX_DIRECTION[l]);
                                move.dstY = (byte) (tmpChessFigurePosition.y + DY_DIRECTION[v]);

                                if ((currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v]][tmpChessFigurePosition.x + DX_DIRECTION[l]] & enemyFigure) != 0) {
                                    move.capture = true;
                                    if (move.check)
                                        moves.add(move);
                                    else {
                                        capturedFigure = currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v]][tmpChessFigurePosition.x + DX_DIRECTION[l]] & 0x3c;
                                        if (capturedFigure == 4)
                                            captures[kingTakesPawn++] = move;
                                        else if (capturedFigure == 8 || capturedFigure == 12)
                                            captures[kingTakesMinor++] = move;
                                        else if (capturedFigure == 16 || capturedFigure == 28)
                                            captures[kingTakesRook++] = move;
                                        else if (capturedFigure == 20)
                                            captures[kingTakesQueen++] = move;
                                    }
                                } else {
                                    move.capture = false;
                                    if (move.check)
                                        moves.add(move);
                                    else if (!isCaptures)
                                        posCaptures.add(move);
                                }
                            }
                        }

                    for (int l = 0; l < 2; ++l)
                        if (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l]] == 0 || (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l]] & enemyFigure) != 0) {

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;

                            move.dstX = (byte) (tmpChessFigurePosition.x + DX_DIRECTION[l]);
                            move.dstY = tmpChessFigurePosition.y;

                            if ((currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l]] & enemyFigure) != 0) {
                                move.capture = true;
                                if (move.check)
                                    moves.add(move);
                                else {
                                    capturedFigure = currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l]] & 0x3c;
                                    if (capturedFigure == 4)
                                        captures[kingTakesPawn++] = move;
                                    else if (capturedFigure == 8 || capturedFigure == 12)
                                        captures[kingTakesMinor++] = move;
                                    else if (capturedFigure == 16 || capturedFigure == 28)
                                        captures[kingTakesRook++] = move;
                                    else if (capturedFigure == 20)
                                        captures[kingTakesQueen++] = move;
                                }
                            } else {
                                move.capture = false;
                                if (move.check)
                                    moves.add(move);
                                else if (!isCaptures)
                                    posCaptures.add(move);
                            }
                        }

                    for (int l = 0; l < 2; ++l) {
                        if (currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[l]][tmpChessFigurePosition.x] == 0 || (currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[l]][tmpChessFigurePosition.x] & enemyFigure) != 0) {

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;

                            move.dstX = tmpChessFigurePosition.x;
                            move.dstY = (byte) (tmpChessFigurePosition.y + DY_DIRECTION[l]);

                            if ((currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[l]][tmpChessFigurePosition.x] & enemyFigure) != 0) {
                                move.capture = true;
                                if (move.check)
                                    moves.add(move);
                                else {
                                    capturedFigure = currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[l]][tmpChessFigurePosition.x] & 0x3c;
                                    if (capturedFigure == 4)
                                        captures[kingTakesPawn++] = move;
                                    else if (capturedFigure == 8 || capturedFigure == 12)
                                        captures[kingTakesMinor++] = move;
                                    else if (capturedFigure == 16 || capturedFigure == 28)
                                        captures[kingTakesRook++] = move;
                                    else if (capturedFigure == 20)
                                        captures[kingTakesQueen++] = move;
                                }
                            } else {
                                move.capture = false;
                                if (move.check)
                                    moves.add(move);
                                else if (!isCaptures)
                                    posCaptures.add(move);
                            }
                        }
                    }
                    break;
                }
            }
        }

        // Captures are copied out group by group in the order the starts are declared, from
        // pawnTakesQueen to kingTakesPawn. Each loop reads only from its group's start up to the
        // counter's final value. Entries left in captures by an earlier call are therefore never
        // read, and the shared array can be refilled by the next call. Moves flagged as check were
        // added during generation and so precede every capture.
        for (int i = 0; i < pawnTakesQueen; ++i)
            moves.add(captures[i]);
        for (int i = 4; i < knightTakesQueen; ++i)
            moves.add(captures[i]);
        for (int i = 8; i < bishopTakesQueen; ++i)
            moves.add(captures[i]);
        for (int i = 12; i < rookTakesQueen; ++i)
            moves.add(captures[i]);
        for (int i = 16; i < pawnTakesRook; ++i)
            moves.add(captures[i]);
        for (int i = 22; i < pawnTakesMinor; ++i)
            moves.add(captures[i]);
        for (int i = 32; i < minorTakesRook; ++i)
            moves.add(captures[i]);
        for (int i = 52; i < equalTrade; ++i)
            moves.add(captures[i]);
        for (int i = 62; i < rookTakesMinor; ++i)
            moves.add(captures[i]);
        for (int i = 70; i < minorTakesPawn; ++i)
            moves.add(captures[i]);
        for (int i = 80; i < rookTakesPawn; ++i)
            moves.add(captures[i]);
        for (int i = 86; i < queenTakesRook; ++i)
            moves.add(captures[i]);
        for (int i = 90; i < queenTakesMinor; ++i)
            moves.add(captures[i]);
        for (int i = 96; i < queenTakesPawn; ++i)
            moves.add(captures[i]);
        for (int i = 106; i < kingTakesQueen; ++i)
            moves.add(captures[i]);
        for (int i = 110; i < kingTakesRook; ++i)
            moves.add(captures[i]);
        for (int i = 114; i < kingTakesMinor; ++i)
            moves.add(captures[i]);
        for (int i = 120; i < kingTakesPawn; ++i)
            moves.add(captures[i]);

        // Quiet moves come last, in generation order, and only when all moves were asked for. With
        // isCaptures set, the result is checking moves followed by captures.
        if (!isCaptures)
            for (int i = 0; i < posCaptures.size(); ++i)
                moves.add(posCaptures.get(i));
        return moves;
    }
}
