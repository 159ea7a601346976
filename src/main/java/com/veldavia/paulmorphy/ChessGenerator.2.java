package com.veldavia.paulmorphy;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * ChessGenerator class provides an example of Generator class that imitates chess rules.
 */
public class ChessGenerator extends Generator {
    /**
     * Set on each call from index 0 of the black figure list.
     */
    private Field blackKingPosition;
    private int[][] currentPosition;
    private Field whiteKingPosition;

    /**
     * Enumerates all the moves available for the current state of the board (it is required to
     * provide side who has to move).
     *
     * @param side
     *            side who has to move
     */
    @Override
    public List<Move> generateLegalMoves(Board board, int side) {
        // Result order is all checking moves, then the remaining captures, then the remaining
        // quiet moves. Within each group, moves follow the order of the figure list and of the
        // directions tried.
        setBoard(board);

        List<Field> whiteFigures = board.getWhiteFigures();
        List<Field> blackFigures = board.getBlackFigures();
        List<Field> sideFigures;
        int oppositeSide;
        // Side 2 is black; every other value, not only 1, is treated as white.
        if (side == 2) {
            sideFigures = blackFigures;
            oppositeSide = 1;
        } else {
            sideFigures = whiteFigures;
            oppositeSide = 2;
        }

        // A side with no figures gets an empty list before the king fields are read.
        if (sideFigures.size() == 0)
            return new LinkedList<>(); // side to move has no figures

        // Each cell holds a figure type in the bits kept by the 0x3C mask, plus the owner's side
        // number (1 or 2) in the low bits, and 0 when empty. An opponent pawn therefore reads
        // exactly 4 + oppositeSide and this side's unmoved rook reads 16 + side. The test "cell &
        // oppositeSide" marks an opponent figure throughout. A nonzero cell without that bit
        // blocks movement and is never captured.
        int[][] b = board.getPosition();

        // The position and both king fields are overwritten on every call, so one instance cannot
        // serve two generations at the same time.
        currentPosition = b;
        // The king is expected at index 0 of each figure list. get(0) throws on an empty opponent
        // list, since only the moving side's list was checked above.
        whiteKingPosition = whiteFigures.get(0);
        blackKingPosition = blackFigures.get(0);

        /*
         * Position of the opponent's king. It is used for detecting a check given by a pawn.
         */
        Field kingPosition = (side == 1) ? blackKingPosition : whiteKingPosition;

        /*
         * Get matrix of opponent's figures control. Later used to detect if moved king captures the
         * field protected by the other figure (such move is illegal).
         */
        int[][] capturedFields = getCapturedFields((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                oppositeSide);

        /*
         * Create lists of moves. They are inserted into result list in such way: check moves, than
         * capture moves, than quiet moves.
         */
        List<Move> quietMoves = new ArrayList<>(), captureMoves = new ArrayList<>(),
                checkMoves = new ArrayList<>();

        // prev is read only inside the en passant and castling branches, after their board tests
        // pass. It must be present whenever those branches reach it.
        Move prev = board.getLastMove();

        // we repeat loop: we pick Field instance from sideFigures list:
        for (byte i = 0; i < sideFigures.size(); i++) {
            // Entries with enable false stay in the list but yield no moves.
            if (!sideFigures.get(i).enable)
                continue;

            // current position
            Field fg = sideFigures.get(i);
            // y is the row and x the column; b is indexed [y][x] throughout.
            int srcY = fg.y;
            int srcX = fg.x;

            // A fresh blank is made per figure, so flags such as castling, transformation or
            // capture never carry over to another figure. Within one figure the same object is
            // reused for every destination. That is why each stored move is a copy, and why each
            // branch rewrites dstX, dstY, capture and check before storing it.
            Move blank = Types.getEmptyMove();
            blank.srcX = srcX; // current position of the figure
            blank.srcY = srcY;
            // Transformation starts false for each figure; only promotions and the unmoved rook
            // and king cases set it.
            blank.transformation = false;

            /*
             * Generate moves for each type of figures. Using switch, switch branch is chosen in
             * accordance with figure type.
             */
            switch (b[srcY][srcX] & 0x3C) {
                /*
                 * if the figure is pawn
                 */
                case 4:
                    /*
                     * "sign" is -1 or 1 depending on side whose move is generated. Actually it
                     * denotes direction of pawn movement
                     */
                    int sign = side == 1 ? -1 : 1; // black goes +1, white goes -1

                    /*
                     * A pawn standing on row 5 or 6 can do "en passant" move. prev contains the
                     * last move that has been done on the board.
                     */
                    if (srcY == 5 || srcY == 6) {
                        // capture towards srcX + 1
                        if (b[srcY][srcX + 1] == (4 + oppositeSide)) { // opposite pawn stands
                            // beside
                            if (b[srcY + sign][srcX + 1] == 0) // square is empty
                                if (prev.dstX == srcX + 1 && prev.dstY == srcY) // during previous
                                    // move pawn was moved to this field
                                    if (prev.srcX == srcX + 1 && prev.srcY == srcY + 2 * sign) {
                                        // En passant requires the opponent pawn beside ours to
                                        // have arrived on the previous move, straight from two
                                        // rows behind, i.e. prev went from srcY + 2 * sign to srcY
                                        // in column srcX + 1. Example for side 1 (sign -1): our
                                        // pawn is on row 5 and the opponent pawn moved from (x+1,
                                        // 3) to (x+1, 5). The capture lands on (x+1, 4), which
                                        // must be empty.
                                        blank.dstX = (byte) (srcX + 1);
                                        blank.dstY = (byte) (srcY + sign);
                                        if (kingInCapturedField(blank, oppositeSide) != true) {
                                            blank.capture = true;
                                            blank.enpassant = true;
                                            /*
                                             * A pawn checks the opponent's king standing
                                             * diagonally in front of its destination.
                                             */
                                            if (kingPosition.y == blank.dstY + sign
                                                    && (kingPosition.x == blank.dstX + 1
                                                    || kingPosition.x == blank.dstX - 1))
                                                blank.check = true;
                                            else
                                                blank.check = checkDetect(blank, side);

                                            if (blank.check) {
                                                checkMoves.add(Types.copyMove(blank));
                                            } else {
                                                captureMoves.add(Types.copyMove(blank));
                                            }
                                        }
                                    }
                        } // en passant effect is available if target field is empty, previous move
                        // had been moving of pawn 2 cells forward vertically
                    }

                    // capture towards srcX - 1
                    if (srcY == 5 || srcY == 6) {
                        // Mirror of the branch above for column srcX - 1. Both share blank and
                        // rely on the enpassant reset after them.
                        if (b[srcY][srcX - 1] == (4 + oppositeSide)) {
                            if (b[srcY + sign][srcX - 1] == 0)
                                if (prev.dstX == srcX - 1 && prev.dstY == srcY)
                                    if (prev.srcX == srcX - 1 && prev.srcY == srcY + 2 * sign) {
                                        blank.dstX = (byte) (srcX - 1);
                                        blank.dstY = (byte) (srcY + sign);

                                        if (kingInCapturedField(blank, oppositeSide) != true) {
                                            blank.capture = true;
                                            blank.enpassant = true;
                                            // Same direct pawn-check shortcut as in the other en
                                            // passant branch.
                                            if (kingPosition.y == blank.dstY + sign
                                                    && (kingPosition.x == blank.dstX + 1
                                                    || kingPosition.x == blank.dstX - 1))
                                                blank.check = true;
                                            else
                                                blank.check = checkDetect(blank, side);

                                            if (blank.check) {
                                                checkMoves.add(Types.copyMove(blank));
                                            } else {
                                                captureMoves.add(Types.copyMove(blank));
                                            }
                                        }
                                    }
                        }
                    }

                    blank.enpassant = false; // all modifications should be reverted (otherwise the
                    // flag will be transferred to the rest of the moves)

                    /*
                     * If a figure of the opposite side stands diagonally in front, capturing move
                     * is possible. On the last row the pawn is promoted: one move for each
                     * promoted figure.
                     */
                    if ((b[srcY + sign][srcX + 1] & oppositeSide) != 0) {
                        blank.dstX = (byte) (srcX + 1);
                        blank.dstY = (byte) (srcY + sign);
                        blank.capture = true;

                        if (kingInCapturedField(blank, oppositeSide) != true) {
                            // Side 1 moves toward lower rows and promotes on row 2. Side 2 moves
                            // toward higher rows and promotes on row 9.
                            if ((side == 1 && srcY + sign == 2)
                                    || (side == 2 && srcY + sign == 9)) {
                                blank.transformation = true; // promotion
                                blank.initFigure = 4; // before transformation, it is Pawn
                                // One move per promotion figure, using the codes of the cases
                                // below: 20 queen, 28 moved rook, 12 bishop, 8 knight. A rook
                                // gained by promotion is stored as already moved, so it can never
                                // castle.
                                for (int j : new int[] {20, 28, 12, 8}) {
                                    blank.finalFigure = j;

                                    // Check is decided per promoted figure. The pawn shortcut no
                                    // longer applies once the pawn is replaced, and each figure
                                    // attacks different fields.
                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        captureMoves.add(Types.copyMove(blank));
                                    }
                                }
                            } else {
                                // Shortcut for a direct pawn check: after the move the pawn
                                // attacks the two cells one row further in its own direction.
                                // Example for side 2 (sign +1): the pawn lands on (4, 6), so a
                                // king on (3, 7) or (5, 7) is in check. In every other case the
                                // answer comes from checkDetect.
                                if (kingPosition.y == blank.dstY + sign
                                        && (kingPosition.x == blank.dstX + 1
                                        || kingPosition.x == blank.dstX - 1))
                                    blank.check = true;
                                else
                                    blank.check = checkDetect(blank, side);

                                if (blank.check) {
                                    checkMoves.add(Types.copyMove(blank));
                                } else {
                                    captureMoves.add(Types.copyMove(blank));
                                }
                            }
                        }
                    }

                    if ((b[srcY + sign][srcX - 1] & oppositeSide) != 0) {
                        blank.dstX = (byte) (srcX - 1);
                        blank.dstY = (byte) (srcY + sign);
                        blank.capture = true;

                        if (kingInCapturedField(blank, oppositeSide) != true) {
                            if ((side == 1 && srcY + sign == 2)
                                    || (side == 2 && srcY + sign == 9)) {

                                blank.transformation = true;
                                blank.initFigure = 4;

                                for (int j : new int[] {20, 28, 12, 8}) {
                                    blank.finalFigure = j;

                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        captureMoves.add(Types.copyMove(blank));
                                    }
                                }
                            } else {

                                if (kingPosition.y == blank.dstY + sign
                                        && (kingPosition.x == blank.dstX + 1
                                        || kingPosition.x == blank.dstX - 1))
                                    blank.check = true;
                                else
                                    blank.check = checkDetect(blank, side);

                                if (blank.check) {
                                    checkMoves.add(Types.copyMove(blank));
                                } else {
                                    captureMoves.add(Types.copyMove(blank));
                                }
                            }
                        }
                    }

                    // the square in front of the pawn is empty
                    if ((b[srcY + sign][srcX] == 0)) {
                        /*
                         * move is quiet i.e. does not produce change of figure count on board
                         */
                        blank.dstX = srcX;
                        blank.dstY = (byte) (srcY + sign);
                        blank.capture = false;

                        if (kingInCapturedField(blank, oppositeSide) != true) {
                            // Same promotion rule as for captures. A non-capturing promotion that
                            // gives no check goes to quietMoves, not captureMoves.
                            if ((side == 1 && srcY + sign == 2)
                                    || (side == 2 && srcY + sign == 9)) { // promotion

                                blank.transformation = true;
                                blank.initFigure = 4;

                                for (int j : new int[] {20, 28, 12, 8}) {
                                    blank.finalFigure = j; // one by one we promote figure
                                    // and proceed with generation

                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        quietMoves.add(Types.copyMove(blank));
                                    }
                                }
                            } else {

                                if (kingPosition.y == blank.dstY + sign
                                        && (kingPosition.x == blank.dstX + 1
                                        || kingPosition.x == blank.dstX - 1))
                                    blank.check = true;
                                else
                                    blank.check = checkDetect(blank, side);

                                if (blank.check) {
                                    checkMoves.add(Types.copyMove(blank));
                                } else {
                                    quietMoves.add(Types.copyMove(blank));
                                }
                            }
                        }

                        // two squares forward from the starting row
                        if ((b[srcY + 2 * sign][srcX] == 0) && (srcY == 3 || srcY == 8)) {
                            // Double step: dstX is still srcX from the single step, and both the
                            // cell in front and the one after it are empty. Example for side 2: a
                            // pawn on row 3 may go to row 5. The double step is tried even when
                            // the single step was rejected by kingInCapturedField, because the
                            // test is repeated for the new destination.
                            blank.dstY = (byte) (srcY + 2 * sign);

                            if (kingInCapturedField(blank, oppositeSide) != true) {

                                if (kingPosition.y == blank.dstY + sign
                                        && (kingPosition.x == blank.dstX + 1
                                        || kingPosition.x == blank.dstX - 1))
                                    blank.check = true;
                                else
                                    blank.check = checkDetect(blank, side);

                                if (blank.check) {
                                    checkMoves.add(Types.copyMove(blank));
                                } else {
                                    quietMoves.add(Types.copyMove(blank));
                                }
                            }
                        }
                    }
                    break;

                case 8: // knight generation
                    // Eight fixed knight offsets, read without bounds tests, so a figure must
                    // stand at least two cells from each array edge. A target that is empty or
                    // holds an opponent figure is accepted.
                    if ((b[srcY + 2][srcX + 1] == 0) || (b[srcY + 2][srcX + 1] & oppositeSide) != 0) {
                        blank.dstX = (byte) (srcX + 1);
                        blank.dstY = (byte) (srcY + 2);

                        // Knight moves pass the same kingInCapturedField filter as every non-king
                        // figure. A checking move goes to checkMoves even when it also captures.
                        if (kingInCapturedField(blank, oppositeSide) != true) {
                            if ((b[srcY + 2][srcX + 1] & oppositeSide) != 0)
                                blank.capture = true;
                            else
                                blank.capture = false;

                            blank.check = checkDetect(blank, side);

                            if (blank.check) {
                                checkMoves.add(Types.copyMove(blank));
                            } else {
                                if (blank.capture) {
                                    captureMoves.add(Types.copyMove(blank));
                                } else {
                                    quietMoves.add(Types.copyMove(blank));
                                }
                            }
                        }
                    }

                    if ((b[srcY + 2][srcX - 1] == 0) || (b[srcY + 2][srcX - 1] & oppositeSide) != 0) {
                        blank.dstX = (byte) (srcX - 1);
                        blank.dstY = (byte) (srcY + 2);

                        if (kingInCapturedField(blank, oppositeSide) != true) {
                            if ((b[srcY + 2][srcX - 1] & oppositeSide) != 0)
                                blank.capture = true;
                            else
                                blank.capture = false;

                            blank.check = checkDetect(blank, side);

                            if (blank.check) {
                                checkMoves.add(Types.copyMove(blank));
                            } else {
                                if (blank.capture) {
                                    captureMoves.add(Types.copyMove(blank));
                                } else {
                                    quietMoves.add(Types.copyMove(blank));
                                }
                            }
                        }
                    }

                    if ((b[srcY - 2][srcX + 1] == 0) || (b[srcY - 2][srcX + 1] & oppositeSide) != 0) {
                        blank.dstX = (byte) (srcX + 1);
                        blank.dstY = (byte) (srcY - 2);

                        if (kingInCapturedField(blank, oppositeSide) != true) {
                            if ((b[srcY - 2][srcX + 1] & oppositeSide) != 0)
                                blank.capture = true;
                            else
                                blank.capture = false;

                            blank.check = checkDetect(blank, side);

                            if (blank.check) {
                                checkMoves.add(Types.copyMove(blank));
                            } else {
                                if (blank.capture) {
                                    captureMoves.add(Types.copyMove(blank));
                                } else {
                                    quietMoves.add(Types.copyMove(blank));
                                }
                            }
                        }
                    }

                    if ((b[srcY - 2][srcX - 1] == 0) || (b[srcY - 2][srcX - 1] & oppositeSide) != 0) {

                        blank.dstX = (byte) (srcX - 1);
                        blank.dstY = (byte) (srcY - 2);

                        if (kingInCapturedField(blank, oppositeSide) != true) {
                            if ((b[srcY - 2][srcX - 1] & oppositeSide) != 0)
                                blank.capture = true;
                            else
                                blank.capture = false;

                            blank.check = checkDetect(blank, side);

                            if (blank.check) {
                                checkMoves.add(Types.copyMove(blank));
                            } else {
                                if (blank.capture) {
                                    captureMoves.add(Types.copyMove(blank));
                                } else {
                                    quietMoves.add(Types.copyMove(blank));
                                }
                            }
                        }
                    }

                    if ((b[srcY + 1][srcX + 2] == 0) || (b[srcY + 1][srcX + 2] & oppositeSide) != 0) {
                        blank.dstX = (byte) (srcX + 2);
                        blank.dstY = (byte) (srcY + 1);

                        if (kingInCapturedField(blank, oppositeSide) != true) {
                            if ((b[srcY + 1][srcX + 2] & oppositeSide) != 0)
                                blank.capture = true;
                            else
                                blank.capture = false;

                            blank.check = checkDetect(blank, side);

                            if (blank.check) {
                                checkMoves.add(Types.copyMove(blank));
                            } else {
                                if (blank.capture) {
                                    captureMoves.add(Types.copyMove(blank));
                                } else {
                                    quietMoves.add(Types.copyMove(blank));
                                }
                            }
                        }
                    }

                    if ((b[srcY + 1][srcX - 2] == 0) || (b[srcY + 1][srcX - 2] & oppositeSide) != 0) {
                        blank.dstX = (byte) (srcX - 2);
                        blank.dstY = (byte) (srcY + 1);

                        if (kingInCapturedField(blank, oppositeSide) != true) {
                            if ((b[srcY + 1][srcX - 2] & oppositeSide) != 0)
                                blank.capture = true;
                            else
                                blank.capture = false;

                            blank.check = checkDetect(blank, side);

                            if (blank.check) {
                                checkMoves.add(Types.copyMove(blank));
                            } else {
                                if (blank.capture) {
                                    captureMoves.add(Types.copyMove(blank));
                                } else {
                                    quietMoves.add(Types.copyMove(blank));
                                }
                            }
                        }
                    }

                    if ((b[srcY - 1][srcX + 2] == 0) || (b[srcY - 1][srcX + 2] & oppositeSide) != 0) {
                        blank.dstX = (byte) (srcX + 2);
                        blank.dstY = (byte) (srcY - 1);

                        if (kingInCapturedField(blank, oppositeSide) != true) {
                            if ((b[srcY - 1][srcX + 2] & oppositeSide) != 0)
                                blank.capture = true;
                            else
                                blank.capture = false;

                            blank.check = checkDetect(blank, side);

                            if (blank.check) {
                                checkMoves.add(Types.copyMove(blank));
                            } else {
                                if (blank.capture) {
                                    captureMoves.add(Types.copyMove(blank));
                                } else {
                                    quietMoves.add(Types.copyMove(blank));
                                }
                            }
                        }
                    }

                    if ((b[srcY - 1][srcX - 2] == 0) || (b[srcY - 1][srcX - 2] & oppositeSide) != 0) {
                        blank.dstX = (byte) (srcX - 2);
                        blank.dstY = (byte) (srcY - 1);

                        if (kingInCapturedField(blank, oppositeSide) != true) {
                            if ((b[srcY - 1][srcX - 2] & oppositeSide) != 0)
                                blank.capture = true;
                            else
                                blank.capture = false;

                            blank.check = checkDetect(blank, side);

                            if (blank.check) {
                                checkMoves.add(Types.copyMove(blank));
                            } else {
                                if (blank.capture) {
                                    captureMoves.add(Types.copyMove(blank));
                                } else {
                                    quietMoves.add(Types.copyMove(blank));
                                }
                            }
                        }
                    }
                    break;

                case 12: // bishop generation
                    for (int k = 0; k < 2; k++)
                        for (int g = 0; g < 2; g++) {
                            // The walk goes one cell at a time. It stops only on a nonzero cell
                            // lacking the oppositeSide bit, or at an opponent figure. It relies on
                            // such a stopping cell existing before the array edge in every
                            // direction; otherwise the index would leave b.
                            int step = 1;
                            /*
                             * Figures can move without restriction until some opposite figure
                             * stands on this line of move generation.
                             */
                            while ((b[srcY + DY_DIRECTION[k] * step][srcX + DX_DIRECTION[g] * step] == 0)
                                    || ((b[srcY + DY_DIRECTION[k] * step][srcX + DX_DIRECTION[g] * step])
                                    & oppositeSide) != 0) {
                                blank.dstX = (byte) (srcX + DX_DIRECTION[g] * step);
                                blank.dstY = (byte) (srcY + DY_DIRECTION[k] * step);

                                if (kingInCapturedField(blank, oppositeSide) != true) {

                                    if ((b[srcY + DY_DIRECTION[k] * step][srcX + DX_DIRECTION[g] * step]
                                            & oppositeSide) != 0)
                                        blank.capture = true;
                                    else
                                        blank.capture = false;

                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        if (blank.capture) {
                                            captureMoves.add(Types.copyMove(blank));
                                        } else {
                                            quietMoves.add(Types.copyMove(blank));
                                        }
                                    }

                                    if (blank.capture)
                                        break; // the line ends at the captured figure
                                    step++;
                                } else {
                                    // The move was rejected by kingInCapturedField, but the line
                                    // goes on past an empty cell, because a farther destination on
                                    // the same line is tested on its own. An opponent figure ends
                                    // the line whether or not its capture was accepted.
                                    if ((b[srcY + DY_DIRECTION[k] * step][srcX + DX_DIRECTION[g] * step]
                                            & oppositeSide) != 0)
                                        break;
                                    else
                                        step++;
                                }

                            }
                        }
                    break;


                case 16: // rook generation
                    for (int k = 0; k < 2; k++) { // for each horizontal direction of movement

                        int step = 1;

                        // Same walk as the bishop, along the row only. k = 0 and 1 select the two
                        // horizontal DX_DIRECTION entries.
                        while ((b[srcY][srcX + DX_DIRECTION[k] * step] == 0)
                                || (b[srcY][srcX + DX_DIRECTION[k] * step] & oppositeSide) != 0) {

                            blank.dstX = (byte) (srcX + DX_DIRECTION[k] * step);
                            blank.dstY = srcY;

                            if (kingInCapturedField(blank, oppositeSide) != true) {

                                if ((b[srcY][srcX + DX_DIRECTION[k] * step] & oppositeSide) != 0) {
                                    blank.capture = true;
                                    blank.transformation = true;
                                    // An unmoved rook (16) becomes a moved rook (28) on every
                                    // move, capture or not. Castling looks for exactly 16 + side
                                    // beside the king, so once this move is played that rook can
                                    // no longer castle.
                                    blank.initFigure = 16;
                                    blank.finalFigure = 28;

                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        captureMoves.add(Types.copyMove(blank));
                                    }
                                    break;
                                } else {
                                    // The quiet branch applies the same 16 to 28 change, so even a
                                    // one-cell slide ends the rook's castling.
                                    blank.transformation = true;
                                    blank.initFigure = 16;
                                    blank.finalFigure = 28;
                                    blank.capture = false;

                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        quietMoves.add(Types.copyMove(blank));
                                    }
                                }
                                step++;
                            } else {
                                if ((b[srcY][srcX + DX_DIRECTION[k] * step] & oppositeSide) != 0)
                                    break;
                                else
                                    step++;
                            }
                        }
                    }

                    for (int k = 0; k < 2; k++) { // for each vertical direction of movement

                        int step = 1;

                        // Column walk. The same 16 to 28 conversion applies to every accepted
                        // move.
                        while ((b[srcY + DY_DIRECTION[k] * step][srcX] == 0)
                                || (b[srcY + DY_DIRECTION[k] * step][srcX] & oppositeSide) != 0) {

                            blank.dstX = srcX;
                            blank.dstY = (byte) (srcY + DY_DIRECTION[k] * step);

                            if (kingInCapturedField(blank, oppositeSide) != true) {
                                if ((b[srcY + DY_DIRECTION[k] * step][srcX] & oppositeSide) != 0) {
                                    blank.capture = true;
                                    blank.transformation = true;
                                    blank.initFigure = 16;
                                    blank.finalFigure = 28;

                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        captureMoves.add(Types.copyMove(blank));
                                    }
                                    break;
                                } else {
                                    blank.transformation = true;
                                    blank.initFigure = 16;
                                    blank.finalFigure = 28;

                                    blank.capture = false;

                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        quietMoves.add(Types.copyMove(blank));
                                    }
                                }
                                step++;
                            } else {
                                if ((b[srcY + DY_DIRECTION[k] * step][srcX] & oppositeSide) != 0)
                                    break;
                                else
                                    step++;
                            }
                        }
                    }
                    break;


                // The queen combines the four diagonal walks of the bishop with the row and column
                // walks of the rook. Its code never changes, so transformation stays false.
                case 20: // queen generation
                    for (int k = 0; k < 2; k++)
                        for (int g = 0; g < 2; g++) {

                            int step = 1;

                            while ((b[srcY + DY_DIRECTION[k] * step][srcX + DX_DIRECTION[g] * step] == 0)
                                    || ((b[srcY + DY_DIRECTION[k] * step][srcX + DX_DIRECTION[g] * step])
                                    & oppositeSide) != 0) {
                                blank.dstX = (byte) (srcX + DX_DIRECTION[g] * step);
                                blank.dstY = (byte) (srcY + DY_DIRECTION[k] * step);

                                if (kingInCapturedField(blank, oppositeSide) != true) {

                                    if ((b[srcY + DY_DIRECTION[k] * step][srcX + DX_DIRECTION[g] * step]
                                            & oppositeSide) != 0)
                                        blank.capture = true;
                                    else
                                        blank.capture = false;

                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        if (blank.capture == true) {
                                            captureMoves.add(Types.copyMove(blank));
                                        } else {
                                            quietMoves.add(Types.copyMove(blank));
                                        }
                                    }

                                    if (blank.capture)
                                        break; // the line ends at the captured figure
                                    step++;
                                } else {
                                    if ((b[srcY + DY_DIRECTION[k] * step][srcX + DX_DIRECTION[g] * step]
                                            & oppositeSide) != 0)
                                        break;
                                    else
                                        step++;
                                }
                            }
                        }

                    for (int k = 0; k < 2; k++) { // for each horizontal direction of movement

                        int step = 1;

                        while ((b[srcY][srcX + DX_DIRECTION[k] * step] == 0)
                                || (b[srcY][srcX + DX_DIRECTION[k] * step] & oppositeSide) != 0) {

                            blank.dstX = (byte) (srcX + DX_DIRECTION[k] * step);
                            blank.dstY = srcY;

                            if (kingInCapturedField(blank, oppositeSide) != true) {

                                // An accepted capture ends the row walk; a rejected one ends it in
                                // the else branch below.
                                if ((b[srcY][srcX + DX_DIRECTION[k] * step] & oppositeSide) != 0) {
                                    blank.capture = true;
                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        captureMoves.add(Types.copyMove(blank));
                                    }
                                    break;
                                } else {
                                    blank.capture = false;

                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        quietMoves.add(Types.copyMove(blank));
                                    }
                                }
                                step++;
                            } else {
                                if ((b[srcY][srcX + DX_DIRECTION[k] * step] & oppositeSide) != 0)
                                    break;
                                else
                                    step++;
                            }
                        }
                    }

                    for (int k = 0; k < 2; k++) { // for each vertical direction of movement

                        int step = 1;

                        while ((b[srcY + DY_DIRECTION[k] * step][srcX] == 0)
                                || (b[srcY + DY_DIRECTION[k] * step][srcX] & oppositeSide) != 0) {

                            blank.dstX = srcX;
                            blank.dstY = (byte) (srcY + DY_DIRECTION[k] * step);

                            if (kingInCapturedField(blank, oppositeSide) != true) {
                                if ((b[srcY + DY_DIRECTION[k] * step][srcX] & oppositeSide) != 0) {

                                    blank.capture = true;
                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        captureMoves.add(Types.copyMove(blank));
                                    }
                                    break;
                                } else {

                                    blank.capture = false;
                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        quietMoves.add(Types.copyMove(blank));
                                    }
                                }
                                step++;
                            } else {
                                if ((b[srcY + DY_DIRECTION[k] * step][srcX] & oppositeSide) != 0)
                                    break;
                                else
                                    step++;
                            }
                        }
                    }
                    break;

                case 24: // king generations (king that has not moved yet)
                    // The k and g loops pair each of the two DY_DIRECTION entries with each of the
                    // two DX_DIRECTION entries, giving four single diagonal steps.
                    for (int k = 0; k < 2; k++)
                        for (int g = 0; g < 2; g++) {

                            // King steps are filtered by capturedFields, computed once for the
                            // opponent before any move is generated, instead of by
                            // kingInCapturedField. An opponent figure can be taken only if its
                            // field is not in capturedFields.
                            if (b[srcY + DY_DIRECTION[k]][srcX + DX_DIRECTION[g]] == 0
                                    || (b[srcY + DY_DIRECTION[k]][srcX + DX_DIRECTION[g]] & oppositeSide) != 0) {

                                // the king may not step onto a field controlled by the opponent
                                if (capturedFields[srcY + DY_DIRECTION[k]][srcX + DX_DIRECTION[g]] == 0) {

                                    blank.dstX = (byte) (srcX + DX_DIRECTION[g]);
                                    blank.dstY = (byte) (srcY + DY_DIRECTION[k]);
                                    blank.transformation = true;
                                    // Any step of an unmoved king (24) turns it into a moved king
                                    // (32). Castling is generated only in case 24, so a king that
                                    // has moved once never castles again.
                                    blank.initFigure = 24;
                                    blank.finalFigure = 32;

                                    if ((b[srcY + DY_DIRECTION[k]][srcX + DX_DIRECTION[g]] & oppositeSide) != 0)
                                        blank.capture = true;
                                    else
                                        blank.capture = false;

                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        if (blank.capture == true) {
                                            captureMoves.add(Types.copyMove(blank));
                                        } else {
                                            quietMoves.add(Types.copyMove(blank));
                                        }
                                    }
                                }
                            }
                        }

                    for (int k = 0; k < 2; k++) { // for each horizontal direction of movement

                        if (b[srcY][srcX + DX_DIRECTION[k]] == 0
                                || (b[srcY][srcX + DX_DIRECTION[k]] & oppositeSide) != 0) {

                            // Same control test for the two horizontal neighbours.
                            if (capturedFields[srcY][srcX + DX_DIRECTION[k]] == 0) {

                                blank.dstX = (byte) (srcX + DX_DIRECTION[k]);
                                blank.dstY = srcY;

                                if ((b[srcY][srcX + DX_DIRECTION[k]] & oppositeSide) != 0) {
                                    // Both branches mark the king as moved; only the capture flag
                                    // differs.
                                    blank.transformation = true;
                                    blank.initFigure = 24;
                                    blank.finalFigure = 32;
                                    blank.capture = true;

                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        captureMoves.add(Types.copyMove(blank));
                                    }
                                } else {
                                    blank.transformation = true;
                                    blank.initFigure = 24;
                                    blank.finalFigure = 32;

                                    blank.capture = false;

                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        quietMoves.add(Types.copyMove(blank));
                                    }
                                }
                            }
                        }
                    }

                    for (int k = 0; k < 2; k++) { // for each vertical direction of movement

                        if (b[srcY + DY_DIRECTION[k]][srcX] == 0
                                || (b[srcY + DY_DIRECTION[k]][srcX] & oppositeSide) != 0) {

                            // Same control test for the two vertical neighbours.
                            if (capturedFields[srcY + DY_DIRECTION[k]][srcX] == 0) {

                                blank.dstX = srcX;
                                blank.dstY = (byte) (srcY + DY_DIRECTION[k]);

                                if ((b[srcY + DY_DIRECTION[k]][srcX] & oppositeSide) != 0) {
                                    // The unmoved king turns into a moved king on vertical steps
                                    // as well.
                                    blank.transformation = true;
                                    blank.initFigure = 24;
                                    blank.finalFigure = 32;

                                    blank.capture = true;

                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        captureMoves.add(Types.copyMove(blank));
                                    }
                                } else {
                                    blank.transformation = true;
                                    blank.initFigure = 24;
                                    blank.finalFigure = 32;

                                    blank.capture = false;
                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        quietMoves.add(Types.copyMove(blank));
                                    }
                                }
                            }
                        }
                    }

                    // castling: the fields between king and rook are empty and not controlled,
                    // the king is not in check
                    if (b[srcY][srcX + 1] == 0 && b[srcY][srcX + 2] == 0) {
                        // Short castling needs several things at once. The two cells right of the
                        // king must be empty. The next cell must hold this side's unmoved rook.
                        // Neither empty cell may be in capturedFields, and the previous move must
                        // have given no check. Example: king at x = 6, rook at x = 9, so the king
                        // goes to x = 8. The stored move records only the king's destination, with
                        // castling set.
                        if (b[srcY][srcX + 3] == (16 + side)) {
                            if (capturedFields[srcY][srcX + 1] == 0
                                    && capturedFields[srcY][srcX + 2] == 0) {
                                // prev.check tells whether the opponent's last move gave check; no
                                // castling is generated while it is set.
                                if (prev.check == false) {
                                    blank.dstX = (byte) (srcX + 2);
                                    blank.dstY = srcY;
                                    blank.transformation = true;
                                    blank.initFigure = 24;
                                    blank.finalFigure = 32;

                                    blank.castling = true;

                                    blank.capture = false;
                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        quietMoves.add(Types.copyMove(blank));
                                    }
                                }
                            }
                        }
                    }

                    // Long castling needs three empty cells and the rook four cells away. Only the
                    // two cells the king crosses or lands on are tested against capturedFields;
                    // the third only has to be empty for the rook to pass. The king again moves
                    // two cells, to srcX - 2.
                    if (b[srcY][srcX - 1] == 0 && b[srcY][srcX - 2] == 0
                            && b[srcY][srcX - 3] == 0) {
                        // The rook must still carry the unmoved code 16 with this side's bit, so a
                        // rook that has moved (28) never qualifies.
                        if (b[srcY][srcX - 4] == (16 + side)) {
                            if (capturedFields[srcY][srcX - 1] == 0
                                    && capturedFields[srcY][srcX - 2] == 0) {
                                if (prev.check == false) {
                                    blank.dstX = (byte) (srcX - 2);
                                    blank.dstY = srcY;
                                    blank.transformation = true;
                                    blank.initFigure = 24;
                                    blank.finalFigure = 32;

                                    blank.castling = true;
                                    blank.capture = false;
                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        quietMoves.add(Types.copyMove(blank));
                                    }
                                }
                            }
                        }

                    }
                    break;

                // A moved rook keeps code 28, so its moves leave transformation at the false set
                // for this figure.
                case 28: // rook generation (rook that has moved already)
                    for (int k = 0; k < 2; k++) { // for each horizontal direction of movement

                        int step = 1;

                        while ((b[srcY][srcX + DX_DIRECTION[k] * step] == 0)
                                || (b[srcY][srcX + DX_DIRECTION[k] * step] & oppositeSide) != 0) {

                            blank.dstX = (byte) (srcX + DX_DIRECTION[k] * step);
                            blank.dstY = srcY;

                            if (kingInCapturedField(blank, oppositeSide) != true) {

                                if ((b[srcY][srcX + DX_DIRECTION[k] * step] & oppositeSide) != 0) {
                                    blank.capture = true;
                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        captureMoves.add(Types.copyMove(blank));
                                    }
                                    break;
                                } else {
                                    blank.capture = false;

                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        quietMoves.add(Types.copyMove(blank));
                                    }
                                }
                                step++;
                            } else {
                                if ((b[srcY][srcX + DX_DIRECTION[k] * step] & oppositeSide) != 0)
                                    break;
                                else
                                    step++;
                            }
                        }
                    }

                    for (int k = 0; k < 2; k++) { // for each vertical direction of movement

                        int step = 1;

                        while ((b[srcY + DY_DIRECTION[k] * step][srcX] == 0)
                                || (b[srcY + DY_DIRECTION[k] * step][srcX] & oppositeSide) != 0) {

                            blank.dstX = srcX;
                            blank.dstY = (byte) (srcY + DY_DIRECTION[k] * step);

                            if (kingInCapturedField(blank, oppositeSide) != true) {
                                if ((b[srcY + DY_DIRECTION[k] * step][srcX] & oppositeSide) != 0) {

                                    blank.capture = true;
                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        captureMoves.add(Types.copyMove(blank));
                                    }
                                    break;
                                } else {

                                    blank.capture = false;
                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        quietMoves.add(Types.copyMove(blank));
                                    }
                                }
                                step++;
                            } else {
                                if ((b[srcY + DY_DIRECTION[k] * step][srcX] & oppositeSide) != 0)
                                    break;
                                else
                                    step++;
                            }
                        }
                    }
                    break;

                // A moved king keeps code 32, so it gets no transformation and no castling branch.
                case 32: // king generation (king that has moved already)
                    for (int k = 0; k < 2; k++)
                        for (int g = 0; g < 2; g++) {

                            // Same diagonal steps and capturedFields test as the unmoved king.
                            if (b[srcY + DY_DIRECTION[k]][srcX + DX_DIRECTION[g]] == 0
                                    || (b[srcY + DY_DIRECTION[k]][srcX + DX_DIRECTION[g]] & oppositeSide) != 0) {

                                // the king may not step onto a field controlled by the opponent
                                if (capturedFields[srcY + DY_DIRECTION[k]][srcX + DX_DIRECTION[g]] == 0) {

                                    blank.dstX = (byte) (srcX + DX_DIRECTION[g]);
                                    blank.dstY = (byte) (srcY + DY_DIRECTION[k]);

                                    if ((b[srcY + DY_DIRECTION[k]][srcX + DX_DIRECTION[g]] & oppositeSide) != 0)
                                        blank.capture = true;
                                    else
                                        blank.capture = false;

                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        if (blank.capture == true) {
                                            captureMoves.add(Types.copyMove(blank));
                                        } else {
                                            quietMoves.add(Types.copyMove(blank));
                                        }
                                    }
                                }
                            }
                        }

                    for (int k = 0; k < 2; k++) { // for each horizontal direction of movement

                        if (b[srcY][srcX + DX_DIRECTION[k]] == 0
                                || (b[srcY][srcX + DX_DIRECTION[k]] & oppositeSide) != 0) {

                            if (capturedFields[srcY][srcX + DX_DIRECTION[k]] == 0) {

                                blank.dstX = (byte) (srcX + DX_DIRECTION[k]);
                                blank.dstY = srcY;

                                if ((b[srcY][srcX + DX_DIRECTION[k]] & oppositeSide) != 0) {
                                    blank.capture = true;

                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        captureMoves.add(Types.copyMove(blank));
                                    }
                                } else {
                                    blank.capture = false;

                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        quietMoves.add(Types.copyMove(blank));
                                    }
                                }
                            }
                        }
                    }

                    for (int k = 0; k < 2; k++) { // for each vertical direction of movement

                        if (b[srcY + DY_DIRECTION[k]][srcX] == 0
                                || (b[srcY + DY_DIRECTION[k]][srcX] & oppositeSide) != 0) {

                            if (capturedFields[srcY + DY_DIRECTION[k]][srcX] == 0) {

                                blank.dstX = srcX;
                                blank.dstY = (byte) (srcY + DY_DIRECTION[k]);

                                if ((b[srcY + DY_DIRECTION[k]][srcX] & oppositeSide) != 0) {
                                    blank.capture = true;

                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        captureMoves.add(Types.copyMove(blank));
                                    }
                                } else {
                                    blank.capture = false;
                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        quietMoves.add(Types.copyMove(blank));
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }

        /*
         * Append capture moves and then quiet moves after the check moves.
         */
        for (int i = 0; i < captureMoves.size(); ++i) {

            // The result is the checkMoves list itself, extended in place, so captures and quiet
            // moves always come after every checking move.
            checkMoves.add(captureMoves.get(i));
        }
        // Quiet moves are appended last, after every capture.
        for (int i = 0; i < quietMoves.size(); ++i) {

            checkMoves.add(quietMoves.get(i));
        }
        return checkMoves;
    }

}
