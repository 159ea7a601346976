/*
 * Generates chess moves over a 12 by 12 integer grid. Each cell packs a colour, 1 or 2, in its low
 * two bits and a figure code in bits 2 to 5 (mask 0x3C), and the playing area is indices 2 to 9.
 * generateLegalMoves returns one side's moves in three groups: checks, then captures, then quiet
 * moves. It plays each non-king candidate on the shared currentPosition through
 * kingInCapturedField, which asks getCapturedFields whether the mover's king is then attacked.
 * King steps and castling are tested against one opponent attack map built at the start, and
 * checkDetect flags moves that give check. generate is a lighter variant that works from fields
 * stored by setBoard and the two captured-field setters. It finds most checks through the
 * CHECK_FIELDS mask, sorts non-checking captures into fixed slots of the shared captures array by
 * attacker and victim, and does not test the mover's own king. Both trial helpers write a move
 * into currentPosition and restore the two touched cells before they return.
 */
package com.veldavia.paulmorphy;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * ChessGenerator class provides an example of Generator class that imitates chess rules.
 *
 * Move generator over the board in currentPosition. It orders its output so that checks come first
 * and captures follow by attacker and victim group.
 */
public class ChessGenerator extends Generator {

	/**
	 * Board last passed to setBoard. generate reads the previous move from it through getLastMove,
	 * so setBoard must run before generate.
	 */
	private Board fBoard;   
	// Текущее положение фигур на доске
	private int [][] currentPosition;
	/**
	 * Attack map stored by setWhiteCapturedFields. generate uses it only when side 2 moves, and
	 * only for castling: the two cells the king crosses must be 0 in it.
	 */
	private int [][] whiteCapturedFields;
	/**
	 * Counterpart read by generate when side 1 moves. A non-zero cell on either crossing square of
	 * the king forbids that castling.
	 */
	private int [][] blackCapturedFields;

	
	// Списки с шахматными фигурами
	private List<Field> whitePieces;            
	/**
	 * Figure list of side 2, paired with the white list above. Entry 0 of each list is read as
	 * that side's king by generateLegalMoves, generate and checkDetect, so both lists need at
	 * least one entry whenever those methods reach that read.
	 */
	private List<Field> blackPieces;            
	private List<Field> onlyWhitePieces;
	private List<Field> onlyBlackPieces;

	// Позиция королей
	private Field whiteKingPosition;
	/**
	 * Both king fields are refreshed from entry 0 of the lists at the start of generateLegalMoves
	 * and generate. kingInCapturedField reads them to find the king under test, and checkDetect
	 * reloads one of them before locating its target king.
	 */
	private Field blackKingPosition;
	
	/**
	 * Bit flags naming which figure can give check from a CHECK_FIELDS cell. The table is centred
	 * on a king at [7][7], and each cell is a sum of these bits: 5 on the diagonals (queen,
	 * bishop), 3 on the king's row and column (queen, rook), 8 on the knight offsets, 53 = 32 + 16
	 * + 4 + 1 on diagonal neighbours and 35 = 32 + 2 + 1 on orthogonal ones. checkDetect and
	 * generate test the same values as literals.
	 */
	private final int QUEEN = (1 << 0);	//1	
	private final int ROOK = (1 << 1);	//2
	private final int BISHOP = (1 << 2);	//4
	private final int KNIGHT = (1 << 3);	//8
	/**
	 * The pawn bit sits on all four diagonal neighbours alike, so it cannot tell which way a pawn
	 * moves. Pawn checks are therefore tested by coordinates, as in checkDetect's pawn case.
	 */
	private final int PAWN = (1 << 4);	//16
	/**
	 * Present only on the eight cells next to the table centre, where a king would stand beside
	 * the other king.
	 */
	private final int KING = (1 << 5);	//32
	             			
	/**
	 * Start slots of the capture groups in captures, in the order generate reads them back. They
	 * equal the starting values of generate's local counters and the lower bounds of its read-out
	 * loops. The gap to the next start is a group's room; for example, PQ at 0 and KQ at 4 give
	 * pawn-takes-queen four slots.
	 */
	private final int PQ = 0; 
	private final int KQ = 4;
	private final int BQ = 8;
	private final int RQ = 12;
	/**
	 * PR at 16 and PBK at 22 leave six slots for pawn takes rook. PBK up to KBR at 32 leaves ten
	 * for pawn takes knight or bishop.
	 */
	private final int PR = 16;
	private final int PBK = 22;
	private final int KBR = 32;
	private final int KBKB = 42;
	/**
	 * Slot 52 starts the group generate calls equalTrade, with ten slots up to 62. It holds
	 * like-for-like captures by any attacker and non-checking en passant captures.
	 */
	private final int PKBRQPKBRQ = 52;
	private final int RBK = 62;
	private final int KBP = 70;
	private final int RP = 80;
	private final int QR = 86;
	private final int QBK = 90;
	private final int QP = 96;
	/**
	 * The four king groups come after all the others, so a king's capture is listed after every
	 * other non-checking capture.
	 */
	private final int KGQ = 106;
	private final int KGR = 110;
	private final int KGBK = 114;
	private final int KGP = 120;
	/**
	 * One past the last slot of the king-takes-pawn group, which starts at 120 and so has ten
	 * slots.
	 */
	private final int CAPTURES_SIZE = 130;

	//для поиска шахов
	// Маски направлений атаки относительно положения короля
	private final int[][] CHECK_FIELDS = new int [][]{
		{5 ,0 ,0 ,0 ,0 ,0 ,0 ,3, 0 ,0 ,0 ,0 ,0 ,0 ,5 },
		{0 ,5 ,0 ,0 ,0 ,0 ,0 ,3, 0 ,0 ,0 ,0 ,0 ,5 , 0},
		{0 ,0 ,5 ,0 ,0 ,0 ,0 ,3, 0 ,0 ,0 ,0 ,5, 0 , 0},
		{0 ,0 ,0 ,5 ,0 ,0 ,0 ,3, 0 ,0 ,0 ,5, 0 , 0 ,0},
		{0 ,0 ,0 ,0 ,5 ,0 ,0 ,3, 0 ,0 ,5 , 0,0 , 0 ,0},
		{0 ,0 ,0 ,0 ,0 ,5 ,8 ,3, 8 ,5 , 0, 0,0 , 0 ,0},
		{0 ,0 ,0 ,0 ,0 ,8 ,53 ,35, 53 , 8, 0, 0,0 , 0 ,0},
		{3 ,3 ,3 ,3 ,3 ,3 ,35 ,0, 35 ,3 ,3 ,3 ,3 ,3 ,3},
		{0 ,0 ,0 ,0 ,0 ,8 ,53 ,35, 53 , 8, 0, 0,0 , 0 ,0},
		{0 ,0 ,0 ,0 ,0 ,5 ,8 ,3, 8 ,5 , 0, 0,0 , 0 ,0},
		{0 ,0 ,0 ,0 ,5 ,0 ,0 ,3, 0 ,0 ,5 , 0,0 , 0 ,0},
		{0 ,0 ,0 ,5 ,0 ,0 ,0 ,3, 0 ,0 ,0 ,5, 0 , 0 ,0},
		{0 ,0 ,5 ,0 ,0 ,0 ,0 ,3, 0 ,0 ,0 ,0 ,5, 0 , 0},
		{0 ,5 ,0 ,0 ,0 ,0 ,0 ,3, 0 ,0 ,0 ,0 ,0 ,5 , 0},
		{5 ,0 ,0 ,0 ,0 ,0 ,0 ,3, 0 ,0 ,0 ,0 ,0 ,0 ,5}
	};

	/**
	 * Scratch coordinates of the king whose safety checkDetect tests. It is loaded from entry 0 of
	 * that side's list and moved to the destination when the tested move is made by that king.
	 * Inside generateLegalMoves a local Field of the same name hides this field.
	 */
	private FieldCoord kingPosition = new FieldCoord();
	/**
	 * All 130 slots start as null.
	 *
	 * This scratch array is shared by all calls and split into the fixed slot groups set up at the
	 * start of generate. It needs room from index 120 onward for kingTakesPawn.
	 */
	private Move[] captures = new Move[CAPTURES_SIZE];
	
	/**
	 * Caches the board, its position array and the four figure lists in fields. generate,
	 * getCapturedFields, kingInCapturedField and checkDetect read these fields rather than a Board
	 * argument, so this must run before them, directly or through generateLegalMoves, and again
	 * whenever another Board is used.
	 */
	public void setBoard(Board pBoard){
		fBoard = pBoard;
		// currentPosition keeps the reference returned here. The trial moves of
		// kingInCapturedField and checkDetect are written into this same array and undone before
		// those methods return.
		currentPosition = fBoard.getPosition();
		whitePieces = pBoard.getWhiteFigures();       
		blackPieces = pBoard.getBlackFigures(); 
		onlyWhitePieces = pBoard.getOnlyWhitePieces(); 
		onlyBlackPieces = pBoard.getOnlyBlackPieces();
	}	
	
	/**
	 * Stores a map built by the caller and keeps it by reference. generate reads it for castling
	 * when side 2 moves; nothing in this class builds it, so it has to be set before such a call.
	 */
	public void setWhiteCapturedFields(int [][] pWhiteCapturedFields){
		whiteCapturedFields = pWhiteCapturedFields;
	}
	
	/**
	 * Map read by generate when side 1 castles. Any non-zero cell counts as attacked.
	 */
	public void setBlackCapturedFields(int [][] pBlackCapturedFields){
		blackCapturedFields = pBlackCapturedFields;
	}

    /**
     * Enumerates all the moves available for the current state of the board (it is required to
     * provide side who has to move).
     *
     * @param side
     *            side who has to move
     */
    @Override
    public List<Move> generateLegalMoves(Board board, int side) {
        // Refreshes every cached field from the given board first, because the move tests called
        // below read currentPosition and the figure lists, not the argument.
        setBoard(board);

        List<Field> whiteFigures = board.getWhiteFigures();
        List<Field> blackFigures = board.getBlackFigures();
        List<Field> sideFigures;
        int oppositeSide;
        // Any side value other than 2 falls to the else branch and moves as side 1, with side 2 as
        // the opponent.
        if (side == 2) {
            sideFigures = blackFigures;
            oppositeSide = 1;
        } else {
            sideFigures = whiteFigures;
            oppositeSide = 2;
        }

        // Returns before entry 0 of either list is read. The opponent's list is not examined, so
        // it must be non-empty for the lines below.
        if (sideFigures.size() == 0)
            return new LinkedList<>(); // side to move has no figures

        // b and currentPosition name the same array. The switch below reads b while the trial
        // tests write moves into currentPosition and undo them, so b is back to the original
        // position between tests.
        int[][] b = board.getPosition();

        currentPosition = b;
        // Entry 0 of each list is taken as that side's king. The pawn check shortcut and
        // kingInCapturedField both depend on this.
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

        // prev is dereferenced in the en passant and castling tests, so getLastMove must return a
        // Move whenever those tests are reached.
        Move prev = board.getLastMove();

        // we repeat loop: we pick Field instance from sideFigures list:
        for (byte i = 0; i < sideFigures.size(); i++) {
            // Entries whose enable flag is off are skipped, not removed.
            if (!sideFigures.get(i).enable)
                continue;

            // current position
            Field fg = sideFigures.get(i);
            // Fields store x and y separately, while the grid is indexed row first, as b[y][x].
            int srcY = fg.y;
            int srcX = fg.x;

            // One scratch move per figure. Every candidate overwrites its fields and the lists
            // receive Types.copyMove copies, so a flag set for one candidate carries over to the
            // next unless it is set again. For the same reason enpassant is cleared by hand after
            // the en passant tests.
            Move blank = Types.getEmptyMove();
            blank.srcX = srcX; // current position of the figure
            blank.srcY = srcY;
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
                                        // En passant: the pawn moves diagonally onto the empty
                                        // cell behind the enemy pawn. Example for side 1 (sign -1)
                                        // on row 5, column 4: an enemy pawn that last moved from
                                        // row 3 to row 5 on column 5 lets this pawn go to row 4,
                                        // column 5.
                                        blank.dstX = srcX + 1;
                                        blank.dstY = srcY + sign;
                                        // kingInCapturedField plays the move on currentPosition
                                        // and reports whether the king of the side opposite its
                                        // argument is then attacked. Passing the opponent
                                        // therefore tests the mover's own king, and the move is
                                        // kept only when the answer is false.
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

                                            // The three lists are concatenated at the end as
                                            // checks, captures, quiet moves. A move that both
                                            // captures and checks is therefore listed once, among
                                            // the checks.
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
                        // Mirror of the test above toward column srcX - 1, with the same
                        // conditions: an adjacent enemy pawn, an empty cell behind it, and a last
                        // move that brought that pawn two rows onto this row.
                        if (b[srcY][srcX - 1] == (4 + oppositeSide)) {
                            if (b[srcY + sign][srcX - 1] == 0)
                                if (prev.dstX == srcX - 1 && prev.dstY == srcY)
                                    if (prev.srcX == srcX - 1 && prev.srcY == srcY + 2 * sign) {
                                        blank.dstX = srcX - 1;
                                        blank.dstY = srcY + sign;

                                        if (kingInCapturedField(blank, oppositeSide) != true) {
                                            blank.capture = true;
                                            blank.enpassant = true;
                                            // The shortcut flags a direct pawn check: the enemy
                                            // king stands one row beyond the destination on a
                                            // neighbouring column. Only when it fails is
                                            // checkDetect run, which rescans every figure of the
                                            // mover on the trial board and so also finds checks
                                            // the move uncovers.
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
                        // A diagonal cell carrying the opponent's colour bit makes an ordinary
                        // capture. capture is set here and reassigned by every later branch that
                        // emits a move, so a stale value is never what decides a list.
                        blank.dstX = srcX + 1;
                        blank.dstY = srcY + sign;
                        blank.capture = true;

                        if (kingInCapturedField(blank, oppositeSide) != true) {
                            // Reaching row 2 as side 1 or row 9 as side 2 promotes the pawn, and
                            // one copy is emitted per new figure code.
                            if ((side == 1 && srcY + sign == 2)
                                    || (side == 2 && srcY + sign == 9)) {
                                blank.transformation = true; // promotion
                                blank.initFigure = 4; // before transformation, it is Pawn
                                // Codes 20, 28, 12 and 8 are queen, moved rook, bishop and knight.
                                // The rook enters as 28, not the unmoved 16, so it can never
                                // satisfy the castling test that looks for 16 + side.
                                for (int j : new int[] {20, 28, 12, 8}) {
                                    blank.finalFigure = (byte) j;

                                    // Each promoted figure gets its own checkDetect, since a
                                    // knight and a queen on the same cell attack different
                                    // squares. The pawn shortcut does not apply to a figure that
                                    // is no longer a pawn.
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

                    // Capture toward column srcX - 1, handled exactly like the one above,
                    // including the four promotion variants.
                    if ((b[srcY + sign][srcX - 1] & oppositeSide) != 0) {
                        blank.dstX = srcX - 1;
                        blank.dstY = srcY + sign;
                        blank.capture = true;

                        if (kingInCapturedField(blank, oppositeSide) != true) {
                            if ((side == 1 && srcY + sign == 2)
                                    || (side == 2 && srcY + sign == 9)) {

                                blank.transformation = true;
                                blank.initFigure = 4;

                                for (int j : new int[] {20, 28, 12, 8}) {
                                    blank.finalFigure = (byte) j;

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
                        blank.dstY = srcY + sign;
                        // Cleared because a diagonal capture above may have left it true on the
                        // shared blank.
                        blank.capture = false;

                        // A forward push can still expose the king, for instance when the pawn
                        // stood between its king and an enemy bishop, so the trial test runs here
                        // too.
                        if (kingInCapturedField(blank, oppositeSide) != true) {
                            if ((side == 1 && srcY + sign == 2)
                                    || (side == 2 && srcY + sign == 9)) { // promotion

                                blank.transformation = true;
                                blank.initFigure = 4;

                                for (int j : new int[] {20, 28, 12, 8}) {
                                    blank.finalFigure = (byte) j; // one by one we promote figure
                                    // and proceed with generation

                                    blank.check = checkDetect(blank, side);

                                    // Promotions by a push that give no check go to quietMoves,
                                    // since nothing is taken.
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
                            // Only dstY changes; dstX and capture stay as the single step left
                            // them. The test sits inside the single-step branch, so both cells
                            // ahead must be empty. Example: a side 2 pawn (sign +1) on row 3 can
                            // reach row 5 when rows 4 and 5 are empty.
                            blank.dstY = srcY + 2 * sign;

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

                // Eight fixed jumps, each written out. A target is allowed when it is empty or
                // carries the opponent's colour bit, so own figures block it. Cells up to two
                // beyond the piece are read, which the two-cell margin around indices 2 to 9 of
                // the 12 by 12 grid leaves room for.
                case 8: // knight generation
                    if ((b[srcY + 2][srcX + 1] == 0) || (b[srcY + 2][srcX + 1] & oppositeSide) != 0) {
                        blank.dstX = srcX + 1;
                        blank.dstY = srcY + 2;

                        // The jump is kept only if the mover's king is not attacked afterward. A
                        // knight pinned against its own king therefore yields no moves at all.
                        if (kingInCapturedField(blank, oppositeSide) != true) {
                            if ((b[srcY + 2][srcX + 1] & oppositeSide) != 0)
                                blank.capture = true;
                            else
                                blank.capture = false;

                            // checkDetect plays the move again and scans every figure of the
                            // mover, so it finds direct knight checks as well as checks the knight
                            // uncovers by leaving a line.
                            blank.check = checkDetect(blank, side);

                            if (blank.check) {
                                checkMoves.add(Types.copyMove(blank));
                            } else {
                                // Non-checking jumps are split by the capture flag just set for
                                // this target.
                                if (blank.capture) {
                                    captureMoves.add(Types.copyMove(blank));
                                } else {
                                    quietMoves.add(Types.copyMove(blank));
                                }
                            }
                        }
                    }

                    // Jump to (srcY + 2, srcX - 1). The remaining six blocks follow the same
                    // pattern with row and column offsets (-2, +1), (-2, -1), (+1, +2), (+1, -2),
                    // (-1, +2) and (-1, -2).
                    if ((b[srcY + 2][srcX - 1] == 0) || (b[srcY + 2][srcX - 1] & oppositeSide) != 0) {
                        blank.dstX = srcX - 1;
                        blank.dstY = srcY + 2;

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
                        blank.dstX = srcX + 1;
                        blank.dstY = srcY - 2;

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

                        blank.dstX = srcX - 1;
                        blank.dstY = srcY - 2;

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
                        blank.dstX = srcX + 2;
                        blank.dstY = srcY + 1;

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
                        blank.dstX = srcX - 2;
                        blank.dstY = srcY + 1;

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
                        blank.dstX = srcX + 2;
                        blank.dstY = srcY - 1;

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
                        blank.dstX = srcX - 2;
                        blank.dstY = srcY - 1;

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

                // Four diagonals formed from the two row steps and the two column steps. step
                // counts cells outward along the current diagonal and restarts at 1 for each one.
                case 12: // bishop generation
                    for (int k = 0; k < 2; k++)
                        for (int g = 0; g < 2; g++) {
                            int step = 1;
                            /*
                             * Figures can move without restriction until some opposite figure
                             * stands on this line of move generation.
                             */
                            while ((b[srcY + DY_DIRECTION[k] * step][srcX + DX_DIRECTION[g] * step] == 0)
                                    || ((b[srcY + DY_DIRECTION[k] * step][srcX + DX_DIRECTION[g] * step])
                                    & oppositeSide) != 0) {
                                blank.dstX = srcX + DX_DIRECTION[g] * step;
                                blank.dstY = srcY + DY_DIRECTION[k] * step;

                                // If the king stays safe the cell is recorded. A capture ends the
                                // ray and an empty cell continues it.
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
                                    // When the trial leaves the king attacked, an empty cell is
                                    // skipped rather than ending the ray, because a cell farther
                                    // along may block the attack. An enemy figure still ends the
                                    // ray, since the bishop cannot pass it.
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

                        while ((b[srcY][srcX + DX_DIRECTION[k] * step] == 0)
                                || (b[srcY][srcX + DX_DIRECTION[k] * step] & oppositeSide) != 0) {

                            blank.dstX = srcX + DX_DIRECTION[k] * step;
                            blank.dstY = srcY;

                            if (kingInCapturedField(blank, oppositeSide) != true) {

                                if ((b[srcY][srcX + DX_DIRECTION[k] * step] & oppositeSide) != 0) {
                                    blank.capture = true;
                                    // The unmoved rook code 16 becomes 28 on any move. Once moved,
                                    // this rook no longer satisfies the castling tests that look
                                    // for 16 + side.
                                    blank.transformation = true;
                                    blank.initFigure = 16;
                                    blank.finalFigure = 28;

                                    blank.check = checkDetect(blank, side);

                                    if (blank.check) {
                                        checkMoves.add(Types.copyMove(blank));
                                    } else {
                                        captureMoves.add(Types.copyMove(blank));
                                    }
                                    // Ends the ray at the captured figure, skipping the step++
                                    // below; nothing past it is reachable.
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
                                // Same rule as for the bishop: a cell that leaves the king
                                // attacked is skipped unless it holds an enemy figure, which ends
                                // the ray anyway.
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
                            blank.dstY = srcY + DY_DIRECTION[k] * step;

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


                case 20: // queen generation
                    for (int k = 0; k < 2; k++)
                        for (int g = 0; g < 2; g++) {

                            int step = 1;

                            // The diagonal part repeats the bishop loop, including skipping cells
                            // that leave the king attacked while the ray continues past them.
                            while ((b[srcY + DY_DIRECTION[k] * step][srcX + DX_DIRECTION[g] * step] == 0)
                                    || ((b[srcY + DY_DIRECTION[k] * step][srcX + DX_DIRECTION[g] * step])
                                    & oppositeSide) != 0) {
                                blank.dstX = srcX + DX_DIRECTION[g] * step;
                                blank.dstY = srcY + DY_DIRECTION[k] * step;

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

                            blank.dstX = srcX + DX_DIRECTION[k] * step;
                            blank.dstY = srcY;

                            if (kingInCapturedField(blank, oppositeSide) != true) {

                                // On lines the queen follows the moved-rook pattern but records no
                                // figure change, so transformation keeps the false value given to
                                // this figure's blank.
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
                            blank.dstY = srcY + DY_DIRECTION[k] * step;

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
                    for (int k = 0; k < 2; k++)
                        for (int g = 0; g < 2; g++) {

                            // King steps use the opponent's attack map built at the start instead
                            // of a trial move. That map marks guarded figures, and also cells
                            // behind the king on an attacking slider's line, so the king can
                            // neither take a guarded figure nor step back along a checking line.
                            if (b[srcY + DY_DIRECTION[k]][srcX + DX_DIRECTION[g]] == 0
                                    || (b[srcY + DY_DIRECTION[k]][srcX + DX_DIRECTION[g]] & oppositeSide) != 0) {

                                // the king may not step onto a field controlled by the opponent
                                if (capturedFields[srcY + DY_DIRECTION[k]][srcX + DX_DIRECTION[g]] == 0) {

                                    blank.dstX = srcX + DX_DIRECTION[g];
                                    blank.dstY = srcY + DY_DIRECTION[k];
                                    // Any step by a king coded 24 turns it into 32. Case 32 has no
                                    // castling branch, so castling is not offered again.
                                    blank.transformation = true;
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

                            if (capturedFields[srcY][srcX + DX_DIRECTION[k]] == 0) {

                                blank.dstX = srcX + DX_DIRECTION[k];
                                blank.dstY = srcY;

                                if ((b[srcY][srcX + DX_DIRECTION[k]] & oppositeSide) != 0) {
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

                            if (capturedFields[srcY + DY_DIRECTION[k]][srcX] == 0) {

                                blank.dstX = srcX;
                                blank.dstY = srcY + DY_DIRECTION[k];

                                if ((b[srcY + DY_DIRECTION[k]][srcX] & oppositeSide) != 0) {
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
                        // 16 + side is this side's unmoved rook; a moved rook (28) or any other
                        // figure fails the test. Example: a side 1 king on column 6 needs columns
                        // 7 and 8 empty and the value 17 on column 9.
                        if (b[srcY][srcX + 3] == (16 + side)) {
                            // Only the two cells next to the king are looked up in the attack map.
                            // The king's own cell is covered instead by requiring that the last
                            // move was not flagged as check.
                            if (capturedFields[srcY][srcX + 1] == 0
                                    && capturedFields[srcY][srcX + 2] == 0) {
                                if (prev.check == false) {
                                    // Only the king's source and destination are stored; the
                                    // castling flag is the only mark of the rook's part in the
                                    // move.
                                    blank.dstX = srcX + 2;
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

                    // Queenside needs three empty cells because the rook starts four columns away,
                    // but only the two cells the king crosses are looked up in the attack map.
                    if (b[srcY][srcX - 1] == 0 && b[srcY][srcX - 2] == 0
                            && b[srcY][srcX - 3] == 0) {
                        if (b[srcY][srcX - 4] == (16 + side)) {
                            if (capturedFields[srcY][srcX - 1] == 0
                                    && capturedFields[srcY][srcX - 2] == 0) {
                                if (prev.check == false) {
                                    blank.dstX = srcX - 2;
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

                case 28: // rook generation (rook that has moved already)
                    for (int k = 0; k < 2; k++) { // for each horizontal direction of movement

                        int step = 1;

                        while ((b[srcY][srcX + DX_DIRECTION[k] * step] == 0)
                                || (b[srcY][srcX + DX_DIRECTION[k] * step] & oppositeSide) != 0) {

                            blank.dstX = srcX + DX_DIRECTION[k] * step;
                            blank.dstY = srcY;

                            if (kingInCapturedField(blank, oppositeSide) != true) {

                                // Captures and quiet slides are handled as for the unmoved rook,
                                // without the figure change, since 28 is already the moved code.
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
                            blank.dstY = srcY + DY_DIRECTION[k] * step;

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

                case 32: // king generation (king that has moved already)
                    for (int k = 0; k < 2; k++)
                        for (int g = 0; g < 2; g++) {

                            if (b[srcY + DY_DIRECTION[k]][srcX + DX_DIRECTION[g]] == 0
                                    || (b[srcY + DY_DIRECTION[k]][srcX + DX_DIRECTION[g]] & oppositeSide) != 0) {

                                // the king may not step onto a field controlled by the opponent
                                if (capturedFields[srcY + DY_DIRECTION[k]][srcX + DX_DIRECTION[g]] == 0) {

                                    blank.dstX = srcX + DX_DIRECTION[g];
                                    blank.dstY = srcY + DY_DIRECTION[k];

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

                    // Orthogonal king steps follow the diagonal ones under the same attack-map
                    // rule, keeping code 32.
                    for (int k = 0; k < 2; k++) { // for each horizontal direction of movement

                        if (b[srcY][srcX + DX_DIRECTION[k]] == 0
                                || (b[srcY][srcX + DX_DIRECTION[k]] & oppositeSide) != 0) {

                            if (capturedFields[srcY][srcX + DX_DIRECTION[k]] == 0) {

                                blank.dstX = srcX + DX_DIRECTION[k];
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
                                blank.dstY = srcY + DY_DIRECTION[k];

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

            // Captures, then quiet moves, are appended to checkMoves, which becomes the result.
            // Within each group the order is the figure list's order and, per figure, the order of
            // its direction loops.
            checkMoves.add(captureMoves.get(i));
        }
        for (int i = 0; i < quietMoves.size(); ++i) {

            checkMoves.add(quietMoves.get(i));
        }
        return checkMoves;
    }

    /**
     * Builds moves for side indexFigureColor from the fields set by setBoard and the two
     * captured-field setters, and does not test whether the mover's own king ends up attacked.
     * Checking moves go into the result as they are found. Non-checking captures wait in captures
     * under attacker and victim groups and are appended group by group; quiet moves come last, and
     * only when isCaptures is false. Example order: a pawn taking a queen precedes a bishop taking
     * a pawn, which precedes a king taking anything.
     */
    @Override
    public ArrayList<Move> generate(int indexFigureColor, boolean isCaptures) {
        int enemyFigure;
        List<Field> figureColor = whitePieces;

        // Side 2 uses the black list with side 1 as the enemy; every other value uses the white
        // list with enemy 2.
        if (indexFigureColor == 2) {
            figureColor = blackPieces;
            enemyFigure = 1;
        } else {
            enemyFigure = 2;
        }

        // An empty list means no moves and returns before entry 0 of either list is read.
        if (figureColor.size() == 0)
            return new ArrayList<>();

        // Entry 0 is the king, as in generateLegalMoves; both lists must be non-empty past this
        // point.
        whiteKingPosition = whitePieces.get(0);
        blackKingPosition = blackPieces.get(0);
        // king of the side that is not to move
        Field royalPositionTemp;
        // The enemy king is the target of every check test below.
        if (indexFigureColor == 1)
            royalPositionTemp = blackKingPosition;
        else
            royalPositionTemp = whiteKingPosition;

        // offsets that centre CHECK_FIELDS on that king
        int royalPositionTempY = 7 - (royalPositionTemp.y - 2);
        // With these two offsets, CHECK_FIELDS[dstY - 2 + offsetY] equals CHECK_FIELDS[dstY -
        // king's y + 7], which puts the enemy king at the table centre [7][7]. Example: a king at
        // y 4, x 6 and a knight landing on y 6, x 7 read CHECK_FIELDS[9][8], which is 8, the
        // knight bit.
        int royalPositionTempX = 7 - (royalPositionTemp.x - 2);

        int[][] capturedFigures;
        // Castling is tested against the map of the opponent's attacks: blackCapturedFields when
        // side 1 moves and whiteCapturedFields otherwise.
        if (indexFigureColor == 1)
            capturedFigures = blackCapturedFields;
        else
            capturedFigures = whiteCapturedFields;

        // Non-checking quiet moves wait here until the end. With isCaptures true the list is null,
        // and every add is guarded by !isCaptures, so quiet moves appear only if they give check.
        ArrayList<Move> posCaptures = !isCaptures ? new ArrayList<Move>() : null;

        ArrayList<Move> moves = new ArrayList<>();

        // Read for en passant and castling, so it must be non-null when those tests are reached.
        Move lastMove = fBoard.getLastMove();

        // write positions of the capture groups in captures, named attacker/victim;
        // the groups are appended to moves in this order
        int pawnTakesQueen = 0;
        // Each counter starts at its group's first slot and is post-incremented per stored move,
        // so after the loop it is one past the group's last entry. The read-out loops run from the
        // start value up to it, and slots left from earlier calls are never read.
        int knightTakesQueen = 4;
        int bishopTakesQueen = 8;
        int rookTakesQueen = 12;
        int pawnTakesRook = 16;
        int pawnTakesMinor = 22;
        int minorTakesRook = 32;
        // equalTrade receives like-for-like captures by every attacker, counting knight and bishop
        // as alike and both rook codes as alike, plus non-checking en passant.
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
        // The last group starts at 120, and its ten slots end at CAPTURES_SIZE.
        int kingTakesPawn = 120;

        for (byte k = 0; k < figureColor.size(); ++k) {
            int typeFigure;
            // Disabled entries produce no moves but keep their place in the list.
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
                    // Side 1 pawns move toward row 2 (direction -1) and side 2 pawns toward row 9
                    // (+1), matching the promotion rows tested below.
                    int direction = indexFigureColor == 1 ? -1 : 1;

                    // En passant as in generateLegalMoves: an enemy pawn beside this one on row 5
                    // or 6, an empty cell behind it, and a last move that brought that pawn two
                    // rows onto this row.
                    if (tmpChessFigurePosition.y == 5 || tmpChessFigurePosition.y == 6) {
                        if (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + 1] == enemyFigure + 4) {
                            tmpX = tmpChessFigurePosition.x + 1;
                            tmpY = tmpChessFigurePosition.y + direction;

                            if (currentPosition[tmpY][tmpX] == 0) {
                                // The last move must start and end on the enemy pawn's column, and
                                // lastMove.srcY equal to this row plus 2 * direction means the
                                // enemy pawn arrived by a double step.
                                if (lastMove.dstX == tmpX && lastMove.dstY == tmpChessFigurePosition.y && lastMove.srcX == tmpX && lastMove.srcY == tmpChessFigurePosition.y + direction * 2) {
                                    // A new Move is built for every result here, unlike the shared
                                    // blank of generateLegalMoves, so stored moves never share an
                                    // object.
                                    Move pseudoResult = new Move();
                                    pseudoResult.srcX = tmpChessFigurePosition.x;
                                    pseudoResult.srcY = tmpChessFigurePosition.y;
                                    pseudoResult.dstX = tmpX;
                                    pseudoResult.dstY = tmpY;
                                    pseudoResult.capture = true;
                                    pseudoResult.enpassant = true;

                                    // Only the direct pawn check is tested here, by position: the
                                    // enemy king one row beyond the destination on a neighbouring
                                    // column.
                                    if (royalPositionTemp.y == pseudoResult.dstY + direction && (royalPositionTemp.x == pseudoResult.dstX + 1 || royalPositionTemp.x == pseudoResult.dstX - 1))
                                        pseudoResult.check = true;

                                    // A non-checking en passant is stored in the equal-trade
                                    // group, pawn for pawn.
                                    if (pseudoResult.check)
                                        moves.add(pseudoResult);
                                    else
                                        captures[equalTrade++] = pseudoResult;
                                }
                            }
                        }
                    }

                    // Same test toward column x - 1.
                    if (tmpChessFigurePosition.y == 5 || tmpChessFigurePosition.y == 6) {
                        if (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x - 1] == enemyFigure + 4) {
                            tmpX = tmpChessFigurePosition.x - 1;
                            tmpY = tmpChessFigurePosition.y + direction;
                            if (currentPosition[tmpY][tmpX] == 0) {
                                if (lastMove.dstX == tmpX && lastMove.dstY == tmpChessFigurePosition.y && lastMove.srcX == tmpX && lastMove.srcY == tmpChessFigurePosition.y + direction * 2) {

                                    Move pseudoResult = new Move();
                                    pseudoResult.srcX = tmpChessFigurePosition.x;
                                    pseudoResult.srcY = tmpChessFigurePosition.y;
                                    pseudoResult.dstX = tmpX;
                                    pseudoResult.dstY = tmpY;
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

                    // tmpY is the row one step ahead, shared by both diagonal captures and the
                    // single push. It is overwritten only for the double step.
                    tmpY = tmpChessFigurePosition.y + direction;
                    // Any cell with the enemy colour bit is a capture target, and the victim's
                    // figure code (mask 0x3c) picks the capture group.
                    if ((currentPosition[tmpY][tmpChessFigurePosition.x + 1] & enemyFigure) != 0) {
                        capturedFigure = currentPosition[tmpY][tmpChessFigurePosition.x + 1] & 0x3c;
                        // A capture onto the last row yields four promotions, each run through
                        // checkDetect because the new figure decides what it attacks.
                        if ((indexFigureColor == 1 && tmpY == 2) || (indexFigureColor == 2 && tmpY == 9)) {

                            // Each variant is a separate Move object, since the four differ only
                            // in finalFigure and are stored independently.
                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = tmpChessFigurePosition.x + 1;
                            move.dstY = tmpY;
                            move.capture = true;
                            move.transformation = true;
                            move.initFigure = 4;
                            move.finalFigure = 20;
                            // checkDetect with the mover's side finds checks by the promoted
                            // figure on the trial board, and also any check uncovered by the pawn
                            // leaving its cell.
                            move.check = checkDetect(move, indexFigureColor);

                            if (move.check) {
                                moves.add(move);
                            } else {
                                // Victim 4 goes to equalTrade, 8 or 12 to pawnTakesMinor, 16 or 28
                                // to pawnTakesRook and 20 to pawnTakesQueen. A victim coded 24 or
                                // 32 matches no branch, so such a move is stored nowhere unless it
                                // gave check.
                                if (capturedFigure == 4)
                                    captures[equalTrade++] = move;
                                else if (capturedFigure == 8 || capturedFigure == 12)
                                    captures[pawnTakesMinor++] = move;
                                else if (capturedFigure == 16 || capturedFigure == 28)
                                    captures[pawnTakesRook++] = move;
                                else if (capturedFigure == 20)
                                    captures[pawnTakesQueen++] = move;
                            }

                            // Second promotion, to code 28: a new rook already marked as moved.
                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = tmpChessFigurePosition.x + 1;
                            move.dstY = tmpY;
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

                            // Third promotion, to the bishop code 12.
                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = tmpChessFigurePosition.x + 1;
                            move.dstY = tmpY;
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

                            // Last promotion, to the knight code 8.
                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = tmpChessFigurePosition.x + 1;
                            move.dstY = tmpY;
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
                            // Plain diagonal capture without promotion. Its check flag comes only
                            // from the coordinate test below.
                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = tmpChessFigurePosition.x + 1;
                            move.dstY = tmpY;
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

                    // Capture toward x - 1, with the same promotion variants and the same victim
                    // rule.
                    if ((currentPosition[tmpY][tmpChessFigurePosition.x - 1] & enemyFigure) != 0) {
                        capturedFigure = currentPosition[tmpY][tmpChessFigurePosition.x - 1] & 0x3c;
                        if ((indexFigureColor == 1 && tmpY == 2) || (indexFigureColor == 2 && tmpY == 9)) {

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = tmpChessFigurePosition.x - 1;
                            move.dstY = tmpY;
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
                            move.dstX = tmpChessFigurePosition.x - 1;
                            move.dstY = tmpY;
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
                            move.dstX = tmpChessFigurePosition.x - 1;
                            move.dstY = tmpY;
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
                            move.dstX = tmpChessFigurePosition.x - 1;
                            move.dstY = tmpY;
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
                            move.dstX = tmpChessFigurePosition.x - 1;
                            move.dstY = tmpY;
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

                    // Forward push. Push promotions belong to no capture group and join
                    // posCaptures when they give no check.
                    if (currentPosition[tmpY][tmpChessFigurePosition.x] == 0) {

                        if ((indexFigureColor == 1 && tmpY == 2) || (indexFigureColor == 2 && tmpY == 9)) {

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = tmpChessFigurePosition.x;
                            move.dstY = tmpY;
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
                            move.dstY = tmpY;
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
                            move.dstY = tmpY;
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
                            move.dstY = tmpY;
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
                            // Single push without promotion, checked only by the direct pawn test.
                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;
                            move.dstX = tmpChessFigurePosition.x;
                            move.dstY = tmpY;

                            if (royalPositionTemp.y == move.dstY + direction && (royalPositionTemp.x == move.dstX + 1 || royalPositionTemp.x == move.dstX - 1))
                                move.check = true;

                            if (move.check) {
                                moves.add(move);
                            } else if (!isCaptures)
                                posCaptures.add(move);
                        }

                        // Double step from row 3 or 8. The enclosing if already requires the
                        // single-step cell to be empty, and this cell must be empty too. Example:
                        // a side 2 pawn on row 3 with rows 4 and 5 empty may go to row 5.
                        tmpY = tmpChessFigurePosition.y + 2 * direction;
                        if (currentPosition[tmpY][tmpChessFigurePosition.x] == 0)
                            if (tmpChessFigurePosition.y == 3 || tmpChessFigurePosition.y == 8) {

                                move = new Move();
                                move.srcX = tmpChessFigurePosition.x;
                                move.srcY = tmpChessFigurePosition.y;
                                move.dstX = tmpChessFigurePosition.x;
                                move.dstY = tmpY;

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
                    // Offsets are {dy, dx}, and the eight pairs cover every knight jump.
                    int[][] knightSteps = {{2, 1}, {2, -1}, {-2, 1}, {-2, -1}, {1, 2}, {1, -2}, {-1, 2}, {-1, -2}};
                    for (int[] step : knightSteps) {
                        tmpY = tmpChessFigurePosition.y + step[0];
                        tmpX = tmpChessFigurePosition.x + step[1];

                        // Skips any occupied cell without the enemy colour bit, such as an own
                        // figure.
                        if (currentPosition[tmpY][tmpX] != 0 && (currentPosition[tmpY][tmpX] & enemyFigure) == 0)
                            continue;

                        move = new Move();
                        move.srcX = tmpChessFigurePosition.x;
                        move.srcY = tmpChessFigurePosition.y;
                        move.dstX = tmpX;
                        move.dstY = tmpY;

                        if ((currentPosition[tmpY][tmpX] & enemyFigure) != 0)
                            move.capture = true;
                        else
                            move.capture = false;

                        // The knight bit 8 at the destination, relative to the enemy king, is
                        // enough, because a knight's check cannot be blocked and so needs no walk.
                        if ((CHECK_FIELDS[move.dstY - 2 + royalPositionTempY][move.dstX - 2 + royalPositionTempX] & 8) == 8)
                            move.check = true;

                        if (move.check)
                            moves.add(move);
                        else if (move.capture) {
                            // Knight victims: a pawn goes to minorTakesPawn, a knight or bishop to
                            // equalTrade, either rook code to minorTakesRook, and a queen to
                            // knightTakesQueen.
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
                    // Four diagonals. p counts cells outward, and the loop ends at the first cell
                    // that is neither empty nor an enemy.
                    for (int v = 0; v < 2; ++v)
                        for (int l = 0; l < 2; ++l) {
                            for (int p = 1; currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v] * p][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] == 0 || (currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v] * p][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] & enemyFigure) != 0; ++p) {

                                move = new Move();
                                move.srcX = tmpChessFigurePosition.x;
                                move.srcY = tmpChessFigurePosition.y;

                                move.dstX = tmpChessFigurePosition.x + DX_DIRECTION[l] * p;
                                move.dstY = tmpChessFigurePosition.y + DY_DIRECTION[v] * p;

                                // Bit 4 marks cells on a diagonal through the enemy king within
                                // the 15 by 15 table. The walk from the destination toward the
                                // king then confirms that nothing stands between them.
                                if ((CHECK_FIELDS[move.dstY - 2 + royalPositionTempY][move.dstX - 2 + royalPositionTempX] & 4) == 4) {
                                    byte directionY;
                                    // The bit guarantees a diagonal, so dstX never equals the
                                    // king's x and a two-way choice of step is enough; the same
                                    // holds for y.
                                    byte directionX = (move.dstX > royalPositionTemp.x) ? (DX_DIRECTION[0]) : (DX_DIRECTION[1]);
                                    if (move.dstY > royalPositionTemp.y)
                                        directionY = DY_DIRECTION[0];
                                    else
                                        directionY = DY_DIRECTION[1];

                                    int i = 1;
                                    // Along the diagonal the king's cell is non-zero, so the walk
                                    // stops there at the latest and stays on the grid.
                                    while (currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == 0)
                                        ++i;
                                    // Both enemy king codes count, unmoved 24 and moved 32; any
                                    // other first figure blocks the line.
                                    if (currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == enemyFigure + 24 || currentPosition[move.dstY + directionY * i][move.dstX + directionX * i] == enemyFigure + 32)
                                        move.check = true;
                                }

                                // A quiet slide is recorded and continue moves the ray on; a
                                // capture below ends it with break.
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
                                    // Bishop victims share the knight's groups, except that a
                                    // queen goes to bishopTakesQueen.
                                    capturedFigure = currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v] * p][tmpChessFigurePosition.x + p * DX_DIRECTION[l]] & 0x3c;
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
                    for (int l = 0; l < 2; ++l) {
                        // The for condition is the ray test: it runs while the cell is empty or an
                        // enemy; quiet cells continue and a capture breaks.
                        for (int p = 1; currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] == 0 || (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] & enemyFigure) != 0; ++p) {
                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;

                            move.dstX = tmpChessFigurePosition.x + DX_DIRECTION[l] * p;
                            move.dstY = tmpChessFigurePosition.y;

                            // Every move of the unmoved rook is recorded as a change from 16 to
                            // 28.
                            move.transformation = true;
                            move.initFigure = 16;
                            move.finalFigure = 28;

                            // Bit 2 marks the king's row and column, so exactly one of directionX
                            // and directionY is non-zero and the walk follows that line. The
                            // centre cell is 0, so capturing onto the king's own cell never walks.
                            if ((CHECK_FIELDS[move.dstY - 2 + royalPositionTempY][move.dstX - 2 + royalPositionTempX] & 2) == 2) {
                                byte directionY = 0;
                                byte directionX = (move.dstX > royalPositionTemp.x) ? (DX_DIRECTION[0]) : (move.dstX < royalPositionTemp.x) ? (DX_DIRECTION[1]) : 0;
                                if (move.dstY > royalPositionTemp.y)
                                    directionY = DY_DIRECTION[0];
                                else if (move.dstY < royalPositionTemp.y)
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
                                // Rook victims: a pawn goes to rookTakesPawn, a minor to
                                // rookTakesMinor, either rook code to equalTrade, and a queen to
                                // rookTakesQueen.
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

                    // Vertical rays use DY_DIRECTION under the same rules.
                    for (int l = 0; l < 2; ++l) {
                        for (int p = 1; currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[l] * p][tmpChessFigurePosition.x] == 0 || (currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[l] * p][tmpChessFigurePosition.x] & enemyFigure) != 0; ++p) {

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;

                            move.dstX = tmpChessFigurePosition.x;
                            move.dstY = tmpChessFigurePosition.y + DY_DIRECTION[l] * p;

                            move.transformation = true;
                            move.initFigure = 16;
                            move.finalFigure = 28;

                            if ((CHECK_FIELDS[move.dstY - 2 + royalPositionTempY][move.dstX - 2 + royalPositionTempX] & 2) == 2) {
                                byte directionY = 0;
                                byte directionX = (move.dstX > royalPositionTemp.x) ? (DX_DIRECTION[0]) : (move.dstX < royalPositionTemp.x) ? (DX_DIRECTION[1]) : 0;
                                if (move.dstY > royalPositionTemp.y)
                                    directionY = DY_DIRECTION[0];
                                else if (move.dstY < royalPositionTemp.y)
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
                case 20: {
                    for (int v = 0; v < 2; ++v)
                        for (int l = 0; l < 2; ++l) {

                            for (int p = 1; currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v] * p][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] == 0 || (currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v] * p][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] & enemyFigure) != 0; ++p) {

                                move = new Move();
                                move.srcX = tmpChessFigurePosition.x;
                                move.srcY = tmpChessFigurePosition.y;

                                move.dstX = tmpChessFigurePosition.x + DX_DIRECTION[l] * p;
                                move.dstY = tmpChessFigurePosition.y + DY_DIRECTION[v] * p;

                                // Bit 1 covers both the lines and the diagonals around the enemy
                                // king, so the step toward it may be zero on one axis.
                                if ((CHECK_FIELDS[move.dstY - 2 + royalPositionTempY][move.dstX - 2 + royalPositionTempX] & 1) == 1) {
                                    byte directionY = 0;
                                    byte directionX = (move.dstX > royalPositionTemp.x) ? (DX_DIRECTION[0]) : (move.dstX < royalPositionTemp.x) ? (DX_DIRECTION[1]) : 0;
                                    if (move.dstY > royalPositionTemp.y)
                                        directionY = DY_DIRECTION[0];
                                    else if (move.dstY < royalPositionTemp.y)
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
                                    // Queen victims: pawn, minor and rook each have a queen-takes
                                    // group, and a queen for a queen is an equal trade.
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

                            move.dstX = tmpChessFigurePosition.x + DX_DIRECTION[l] * p;
                            move.dstY = tmpChessFigurePosition.y;

                            if ((CHECK_FIELDS[move.dstY - 2 + royalPositionTempY][move.dstX - 2 + royalPositionTempX] & 1) == 1) {
                                byte directionY = 0;
                                byte directionX = (move.dstX > royalPositionTemp.x) ? (DX_DIRECTION[0]) : (move.dstX < royalPositionTemp.x) ? (DX_DIRECTION[1]) : 0;
                                if (move.dstY > royalPositionTemp.y)
                                    directionY = DY_DIRECTION[0];
                                else if (move.dstY < royalPositionTemp.y)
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
                            move.dstY = tmpChessFigurePosition.y + DY_DIRECTION[l] * p;

                            if ((CHECK_FIELDS[move.dstY - 2 + royalPositionTempY][move.dstX - 2 + royalPositionTempX] & 1) == 1) {
                                byte directionY = 0;
                                byte directionX = (move.dstX > royalPositionTemp.x) ? (DX_DIRECTION[0]) : (move.dstX < royalPositionTemp.x) ? (DX_DIRECTION[1]) : 0;
                                if (move.dstY > royalPositionTemp.y)
                                    directionY = DY_DIRECTION[0];
                                else if (move.dstY < royalPositionTemp.y)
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
                case 24: {
                    for (int v = 0; v < 2; ++v)
                        for (int l = 0; l < 2; ++l) {

                            // King steps here are not compared with any attack map; only castling
                            // consults capturedFigures. No check flag is computed for king moves
                            // in this method.
                            if (currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v]][tmpChessFigurePosition.x + DX_DIRECTION[l]] == 0 || (currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v]][tmpChessFigurePosition.x + DX_DIRECTION[l]] & enemyFigure) != 0) {
                                move = new Move();
                                move.srcX = tmpChessFigurePosition.x;
                                move.srcY = tmpChessFigurePosition.y;

                                move.dstX = tmpChessFigurePosition.x + DX_DIRECTION[l];
                                move.dstY = tmpChessFigurePosition.y + DY_DIRECTION[v];

                                // Any step by the unmoved king changes it to the moved code 32.
                                move.transformation = true;
                                move.initFigure = 24;
                                move.finalFigure = 32;

                                if ((currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v]][tmpChessFigurePosition.x + DX_DIRECTION[l]] & enemyFigure) != 0) {
                                    move.capture = true;
                                    if (move.check)
                                        moves.add(move);
                                    else {
                                        capturedFigure = currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v]][tmpChessFigurePosition.x + DX_DIRECTION[l]] & 0x3c;
                                        // King victims go to the four king groups, which are read
                                        // out after all other captures.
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

                    // Orthogonal steps follow, handled the same way.
                    for (int l = 0; l < 2; ++l)
                        if (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l]] == 0 || (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l]] & enemyFigure) != 0) {

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;

                            move.dstX = tmpChessFigurePosition.x + DX_DIRECTION[l];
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
                            move.dstY = tmpChessFigurePosition.y + DY_DIRECTION[l];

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
                                if (capturedFigures[tmpChessFigurePosition.y][tmpChessFigurePosition.x + 1] == 0 && capturedFigures[tmpChessFigurePosition.y][tmpChessFigurePosition.x + 2] == 0)
                                if (!lastMove.check) {
                                    // Kingside castling needs cells x + 1 and x + 2 empty and not
                                    // attacked, and the own unmoved rook, indexFigureColor + 16,
                                    // on x + 3. The king lands on x + 2 and becomes a moved king
                                    // (32). Castling is withheld when the opponent's last move was
                                    // flagged as check.
                                    move = new Move();
                                    move.srcX = tmpChessFigurePosition.x;
                                    move.srcY = tmpChessFigurePosition.y;

                                    move.dstX = tmpChessFigurePosition.x + 2;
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

                    // Queenside castling needs cells x - 1 to x - 3 empty, x - 1 and x - 2 not
                    // attacked, and the own unmoved rook on x - 4. The king lands on x - 2 and, as
                    // on the other side, castling is withheld after a move flagged as check.
                    if (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x - 1] == 0)
                        if (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x - 2] == 0)
                            if (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x - 3] == 0)
                                if (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x - 4] == indexFigureColor + 16)
                                if (capturedFigures[tmpChessFigurePosition.y][tmpChessFigurePosition.x - 1] == 0 && capturedFigures[tmpChessFigurePosition.y][tmpChessFigurePosition.x - 2] == 0)
                                    if (!lastMove.check) {
                                        move = new Move();
                                        move.srcX = tmpChessFigurePosition.x;
                                        move.srcY = tmpChessFigurePosition.y;

                                        move.dstX = tmpChessFigurePosition.x - 2;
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
                case 28: {
                    for (int l = 0; l < 2; ++l) {
                        for (int p = 1; currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] == 0 || (currentPosition[tmpChessFigurePosition.y][tmpChessFigurePosition.x + DX_DIRECTION[l] * p] & enemyFigure) != 0; ++p) {

                            move = new Move();
                            move.srcX = tmpChessFigurePosition.x;
                            move.srcY = tmpChessFigurePosition.y;

                            move.dstX = tmpChessFigurePosition.x + DX_DIRECTION[l] * p;
                            move.dstY = tmpChessFigurePosition.y;

                            // Same line-check walk as for the unmoved rook, without the figure
                            // change.
                            if ((CHECK_FIELDS[move.dstY - 2 + royalPositionTempY][move.dstX - 2 + royalPositionTempX] & 2) == 2) {
                                byte directionY = 0;
                                byte directionX = (move.dstX > royalPositionTemp.x) ? (DX_DIRECTION[0]) : (move.dstX < royalPositionTemp.x) ? (DX_DIRECTION[1]) : 0;
                                if (move.dstY > royalPositionTemp.y)
                                    directionY = DY_DIRECTION[0];
                                else if (move.dstY < royalPositionTemp.y)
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
                            move.dstY = tmpChessFigurePosition.y + DY_DIRECTION[l] * p;

                            if ((CHECK_FIELDS[move.dstY - 2 + royalPositionTempY][move.dstX - 2 + royalPositionTempX] & 2) == 2) {
                                byte directionY = 0;
                                byte directionX = (move.dstX > royalPositionTemp.x) ? (DX_DIRECTION[0]) : (move.dstX < royalPositionTemp.x) ? (DX_DIRECTION[1]) : 0;
                                if (move.dstY > royalPositionTemp.y)
                                    directionY = DY_DIRECTION[0];
                                else if (move.dstY < royalPositionTemp.y)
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
                case 32: {
                    for (int v = 0; v < 2; ++v)
                        for (int l = 0; l < 2; ++l) {

                            // The moved king uses the same eight steps as case 24, but keeps its
                            // code and has no castling.
                            if (currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v]][tmpChessFigurePosition.x + DX_DIRECTION[l]] == 0 || (currentPosition[tmpChessFigurePosition.y + DY_DIRECTION[v]][tmpChessFigurePosition.x + DX_DIRECTION[l]] & enemyFigure) != 0) {
                                move = new Move();
                                move.srcX = tmpChessFigurePosition.x;
                                move.srcY = tmpChessFigurePosition.y;

                                move.dstX = tmpChessFigurePosition.x + DX_DIRECTION[l];
                                move.dstY = tmpChessFigurePosition.y + DY_DIRECTION[v];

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

                            move.dstX = tmpChessFigurePosition.x + DX_DIRECTION[l];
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
                            move.dstY = tmpChessFigurePosition.y + DY_DIRECTION[l];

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

        // Read-out in a fixed order. First come captures of a queen by pawn, knight, bishop and
        // rook. Then pawn takes rook, pawn takes minor, minor takes rook, equal trades, rook takes
        // minor, minor takes pawn and rook takes pawn. Then queen takes rook, minor and pawn, and
        // king captures come last.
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
        // Equal trades sit mid-list, after every capture of a more valuable figure and before any
        // capture of a lighter one.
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

        // Quiet moves come last and only in the full mode; with isCaptures true, posCaptures is
        // null and this block is skipped.
        if (!isCaptures)
            for (int i = 0; i < posCaptures.size(); ++i)
                moves.add(posCaptures.get(i));
        return moves;
    }

    /**
     * Returns a fresh 12 by 12 map in which 255 marks every cell that the figures of side attack.
     * One list entry may be treated as moved: the entry at (srcX, srcY) is read at (dstX, dstY) as
     * figure newFigure. That cell must already hold the figure, as kingInCapturedField arranges,
     * because an entry is used only if its cell still carries the side's colour bit. Sliders pass
     * through the other side's king; occupied cells are marked but end the ray.
     */
    @Override
    public int[][] getCapturedFields(byte srcX, byte srcY, byte dstX, byte dstY, byte newFigure, int side)
    {
        // Zero means not attacked, and only the value 255 is ever written.
        int[][] attacks = new int[12][12];
        int[][] pos = currentPosition;

        // ax is the other side. Its king codes ax + 24 and ax + 32 are treated as transparent for
        // sliders, so that king cannot retreat along the line that attacks it.
        int ax = side == 1 ? 2 : 1;
        // Side 1 attacks with the white list, side 2 with the black one.
        List<Field> lst = side == 1 ? whitePieces : blackPieces;

        int ix, iy;
        int y, x;
        int i;
        byte p;

        // Each attacking entry adds its marks independently, and the map is the union of them.
        for(int m = 0; m < lst.size(); m++) // перебираем фигуры атакующей стороны
        {
            Field f = lst.get(m);
            x = f.x;
            y = f.y;
            p = f.figure;

            // This substitution lets a caller ask about the position after one of this side's
            // figures moves, without editing the list.
            if(f.x == srcX && f.y == srcY) // для анализа
            {
                x = dstX;
                y = dstY;

                p = newFigure;
            }

            if(f.enable)
            {
                // Skips an entry whose cell no longer holds this side's colour, such as a figure
                // just captured on the trial board, so it contributes no attacks.
                if((pos[y][x] & side) == side)
                {
                    // Keeps bits 2 to 5 (60 = 0x3C) to get the figure code without the colour.
                    p = (byte) (p & 60); // выделяем, чтобы узнать ФИГУРУ

                    switch(p)
                    {
                        case 4: // пешка

                            // Side 1 pawns attack one row up (y - 1) and side 2 pawns one row
                            // down. Only the two diagonal cells are marked, never the push cell.
                            i = side == 1 ? y - 1 : y + 1;

                            // A cell is left unmarked when bits 2 to 7 (mask 252) are all set. No
                            // figure code here reaches that pattern (the largest, 32 plus colour,
                            // gives 34 & 252 = 32), so only cells holding such a marker value are
                            // excluded.
                            if((pos[i][x + 1] & 252) != 252) attacks[i][x + 1] = 255;

                            if((pos[i][x - 1] & 252) != 252) attacks[i][x - 1] = 255;

                        break;
                        case 8: // конь

                            // Stepping ky and kx visits (+2, +1), (+2, -1), (-2, +1), (-2, -1),
                            // (+1, +2), (+1, -2), (-1, +2) and (-1, -2) relative to (y, x).
                            // Example from (5, 5): first (7, 6); kx -= 2 gives (7, 4); ky -= 4
                            // with kx += 2 gives (3, 6); and so on.
                            int ky = y + 2, kx = x + 1;

                            if((pos[ky][kx] & 252) != 252) attacks[ky][kx] = 255; kx -= 2;

                            if((pos[ky][kx] & 252) != 252) attacks[ky][kx] = 255; ky -= 4; kx += 2;

                            if((pos[ky][kx] & 252) != 252) attacks[ky][kx] = 255; kx -= 2;

                            if((pos[ky][kx] & 252) != 252) attacks[ky][kx] = 255; ky += 3; kx += 3;

                            if((pos[ky][kx] & 252) != 252) attacks[ky][kx] = 255; kx -= 4;

                            if((pos[ky][kx] & 252) != 252) attacks[ky][kx] = 255; ky -= 2; kx += 4;

                            if((pos[ky][kx] & 252) != 252) attacks[ky][kx] = 255; kx -= 4;

                            if((pos[ky][kx] & 252) != 252) attacks[ky][kx] = 255;

                            break;
                        case 12: // слон

                            for(iy = 0; iy < 2; iy++)
                            {
                                for(ix = 0; ix < 2; ix++)
                                {
                                    // Each diagonal ray marks every cell up to and including the
                                    // first figure. Empty cells and the other side's king let it
                                    // continue, and any other figure ends it.
                                    i = 1;

                                    while((pos[y + i * DY_DIRECTION[iy]][x + i * DX_DIRECTION[ix]] & 252) != 252)
                                    {
                                        attacks[y + i * DY_DIRECTION[iy]][x + i * DX_DIRECTION[ix]] = 255;

                                        if(pos[y + i * DY_DIRECTION[iy]][x + i * DX_DIRECTION[ix]] == 0
                                                || pos[y + i * DY_DIRECTION[iy]][x + i * DX_DIRECTION[ix]] == ax + 24
                                                    || pos[y + i * DY_DIRECTION[iy]][x + i * DX_DIRECTION[ix]] == ax + 32)
                                                        i++;
                                            else
                                                        break;
                                    }
                                }
                            }
                        break;
                        case 16: // ладья
                        case 28: // ходит как ладья

                            // Moved and unmoved rooks attack alike: horizontal rays first, then
                            // vertical ones.
                            for(ix = 0; ix < 2; ix++)
                            {
                                i = 1;

                                // An empty or king cell is marked, advances i and loops through
                                // continue. Anything else reaches the break, including a marker
                                // cell, which is left unmarked.
                                do
                                {
                                    if((pos[y][x + i * DX_DIRECTION[ix]] & 252) != 252)
                                    {
                                        attacks[y][x + i * DX_DIRECTION[ix]] = 255;

                                        if(pos[y][x + i * DX_DIRECTION[ix]] == 0
                                                || pos[y][x + i * DX_DIRECTION[ix]] == ax + 24
                                                    || pos[y][x + i * DX_DIRECTION[ix]] == ax + 32) { i++; continue; }
                                    }

                                    break;

                                } while(true);
                            }

                            // Vertical rays under the same rules.
                            for(iy = 0; iy < 2; iy++)
                            {
                                i = 1;

                                do
                                {
                                    if((pos[y + i * DY_DIRECTION[iy]][x] & 252) != 252)
                                    {
                                        attacks[y + i * DY_DIRECTION[iy]][x] = 255;

                                        if(pos[y + i * DY_DIRECTION[iy]][x] == 0
                                                || pos[y + i * DY_DIRECTION[iy]][x] == ax + 24
                                                    || pos[y + i * DY_DIRECTION[iy]][x] == ax + 32) { i++; continue; }
                                    }

                                    break;

                                } while(true);
                            }

                        break;
                        case 20: // ферзь

                            // Queen rays combine the bishop's diagonal loop with the rook's two
                            // line loops, using the same stop rules.
                            for(iy = 0; iy < 2; iy++)
                            {
                                for(ix = 0; ix < 2; ix++)
                                {
                                    i = 1;

                                    while((pos[y + i * DY_DIRECTION[iy]][x + i * DX_DIRECTION[ix]] & 252) != 252)
                                    {
                                        attacks[y + i * DY_DIRECTION[iy]][x + i * DX_DIRECTION[ix]] = 255;

                                        if(pos[y + i * DY_DIRECTION[iy]][x + i * DX_DIRECTION[ix]] == 0
                                                || pos[y + i * DY_DIRECTION[iy]][x + i * DX_DIRECTION[ix]] == ax + 24
                                                    || pos[y + i * DY_DIRECTION[iy]][x + i * DX_DIRECTION[ix]] == ax + 32)
                                                        i++;
                                            else
                                                        break;
                                    }
                                }
                            }

                            for(ix = 0; ix < 2; ix++)
                            {
                                i = 1;

                                do
                                {
                                    if((pos[y][x + i * DX_DIRECTION[ix]] & 252) != 252)
                                    {
                                        attacks[y][x + i * DX_DIRECTION[ix]] = 255;

                                        if(pos[y][x + i * DX_DIRECTION[ix]] == 0
                                                || pos[y][x + i * DX_DIRECTION[ix]] == ax + 24
                                                    || pos[y][x + i * DX_DIRECTION[ix]] == ax + 32) { i++; continue; }
                                    }

                                    break;

                                } while(true);
                            }

                            for(iy = 0; iy < 2; iy++)
                            {
                                i = 1;

                                do
                                {
                                    if((pos[y + i * DY_DIRECTION[iy]][x] & 252) != 252)
                                    {
                                        attacks[y + i * DY_DIRECTION[iy]][x] = 255;

                                        if(pos[y + i * DY_DIRECTION[iy]][x] == 0
                                                || pos[y + i * DY_DIRECTION[iy]][x] == ax + 24
                                                    || pos[y + i * DY_DIRECTION[iy]][x] == ax + 32) { i++; continue; }
                                    }

                                    break;

                                } while(true);
                            }

                        break;
                        case 24: // король
                        case 32:

                            // Kings mark their eight neighbours, so the other king cannot step
                            // next to this one.
                            for(iy = 0; iy < 2; iy++)
                            {
                                for(ix = 0; ix < 2; ix++)
                                {
                                    if((pos[y + DY_DIRECTION[iy]][x + DX_DIRECTION[ix]] & 252) != 252)
                                    {
                                        attacks[y + DY_DIRECTION[iy]][x + DX_DIRECTION[ix]] = 255;
                                    }
                                }
                            }

                            // Orthogonal neighbours follow the diagonal ones.
                            for(ix = 0; ix < 2; ix++)
                                if((pos[y][x + DX_DIRECTION[ix]] & 252) != 252) attacks[y][x + DX_DIRECTION[ix]] = 255;

                            for(iy = 0; iy < 2; iy++)
                                if((pos[y + DY_DIRECTION[iy]][x] & 252) != 252) attacks[y + DY_DIRECTION[iy]][x] = 255;

                        break;
                    }
                }
            }
        }

        return attacks;
    }

    /**
     * Tells whether the king of the side opposite to side is attacked by side after move is
     * played: side 1 looks up blackKingPosition, side 2 whiteKingPosition. The move is written
     * into currentPosition and getCapturedFields builds side's map on that trial board. Both
     * touched cells are then restored, and the answer is read from the map at the king Field's
     * coordinates.
     */
    public boolean kingInCapturedField(Move move, int side)
    {
        // Saved before writing, since the destination may hold a figure that the move captures.
        int pd = currentPosition[move.dstY][move.dstX]; //сохраняем
        // A move with initFigure 4 and a different finalFigure is a promotion. The destination
        // gets finalFigure plus the source's colour bits (& 3), e.g. 20 + 1 = 21 for a side 1
        // queen; any other move copies the source code.
        int ps = currentPosition[move.srcY][move.srcX]; //сохраняем

        // Делаем ход..., в след.блоке кода будем проверять обстрел
        if(move.initFigure == 4 && move.initFigure != move.finalFigure) // было превращение фигуры
            currentPosition[move.dstY][move.dstX] = move.finalFigure + (currentPosition[move.srcY][move.srcX] & 3);
        else
            currentPosition[move.dstY][move.dstX] = currentPosition[move.srcY][move.srcX];

        currentPosition[move.srcY][move.srcX] = 0; // очищаем

        // Side 1 as the attacker means the side 2 (black) king is tested, and the reverse.
        Field f = side == 1 ? blackKingPosition : whiteKingPosition;

        // The code now at the destination is passed on as newFigure, so a trial move by one of
        // side's own figures would be scanned with its new figure.
        byte p = (byte) currentPosition[move.dstY][move.dstX];

        // The map is built while the trial move is on the board, so rays that the move blocks or
        // opens are reflected in it.
        int[][] attacks = getCapturedFields((byte) move.srcX, (byte) move.srcY, (byte) move.dstX, (byte) move.dstY, p, side);

        // Восстанавливаем
        currentPosition[move.srcY][move.srcX] = ps;
        // The destination is restored last, undoing the two writes in reverse order.
        currentPosition[move.dstY][move.dstX] = pd;

        // Any non-zero mark, always 255, means attacked.
        return attacks[f.y][f.x] != 0; // 0 - поле не под боем
    }

    /**
     * Tells whether the figures of side attack the other side's king once move is made; this flags
     * moves that give check. The move is written into currentPosition and the target king is
     * located. Each of side's figures is then tested against CHECK_FIELDS centred on that king,
     * with a walk toward the king for sliders, and the board is restored before returning. A
     * castling move whose moving figure has the target colour first has the king's crossing cell
     * tested recursively.
     */
    @Override
    public boolean checkDetect(Move move, int side)
    {
        int ax = side == 1 ? 2 : 1; // сторона, которая нам нужна

        // Attackers: the white list for side 1, the black list for side 2.
        List<Field> lst = side == 1 ? whitePieces : blackPieces;

        int[][] pos = currentPosition;

        int ix, iy;
        int y, x;
        int i;

        byte p;

        // A null move becomes Types.getEmptyMove(), so the trial writes below still have
        // coordinates to use.
        if(move == null) move = Types.getEmptyMove();

        if(move.castling)
        {
            // Runs only when the castling figure has colour ax, the side whose king is tested. The
            // king's step onto the cell next to it is then tested on its own.
            if((pos[move.srcY][move.srcX] & ax) == ax)
            {
                // проверяем промежуточное поле рокировки

                Move rook = Types.getEmptyMove(); // здесь мы должны: переместить короля в клетку рокировки

                // A plain king step from the same source to the crossing cell on the same row.
                rook.srcX = move.srcX;
                rook.srcY = move.srcY;

                rook.dstY = move.dstY;

                    // The crossing cell is column 7 when the king lands on 8, otherwise column 5.
                    // For example, a king on column 6 castling to column 4 is first tested on
                    // column 5.
                    if(move.dstX == 8) rook.dstX = 7;
                    else rook.dstX = 5;

                // A check on the crossing cell already answers true, before the castling move
                // itself is played.
                if(checkDetect(rook, side)) // просто рекурсивно проверяем
                        return true;
            }
        }

        int pd = pos[move.dstY][move.dstX]; //сохраняем
        int ps = pos[move.srcY][move.srcX]; //сохраняем

        // Делаем ход..., в след.блоке кода будем проверять обстрел
        if(move.initFigure == 4 && move.initFigure != move.finalFigure) // было превращение фигуры
            pos[move.dstY][move.dstX] = move.finalFigure + (pos[move.srcY][move.srcX] & 3);
        else
            pos[move.dstY][move.dstX] = pos[move.srcY][move.srcX];

        pos[move.srcY][move.srcX] = 0; // очищаем

        // попробуем узнать местоположение короля
        if(side == 2)
        {
            // Side 2 attacks, so the white king is the target; side 1 targets the black king. The
            // king field is reloaded from entry 0 of its list.
            whiteKingPosition = whitePieces.get(0);

            // The coordinates are copied into the scratch kingPosition, so a moved king can
            // override them below without touching the Field.
            kingPosition.x = (byte) whiteKingPosition.x;
            kingPosition.y = (byte) whiteKingPosition.y;
        }
        else
        {
            blackKingPosition = blackPieces.get(0);

            kingPosition.x = (byte) blackKingPosition.x;
            kingPosition.y = (byte) blackKingPosition.y;
        }

        // если мы сходили королём
        if(((pos[move.dstY][move.dstX] & 60) == 24 || (pos[move.dstY][move.dstX] & 60) == 32)
                && (pos[move.dstY][move.dstX] & ax) == ax)
        {
            // указываем его координаты, по этим координатам нужно всех проверить...
            kingPosition.x = (byte) move.dstX;
            // If the move was made by the target king itself, with either king code, check is
            // tested at its destination.
            kingPosition.y = (byte) move.dstY;
        }

        // смещение таблицы CHECK_FIELDS относительно короля
        byte jx = (byte) (7 - (kingPosition.y - 2));
        // jx offsets rows and jy columns. CHECK_FIELDS[y - 2 + jx][x - 2 + jy] is CHECK_FIELDS[y -
        // king's y + 7][x - king's x + 7], which puts the king at the centre. Board indices 2 to 9
        // keep both differences within -7 to 7, inside the 15 by 15 table.
        byte jy = (byte) (7 - (kingPosition.x - 2));

        // Set by the first figure found giving check, which also ends the scan early.
        boolean b = false;

        // The figure at the destination after the trial write. It stands in for the moved list
        // entry, whose Field still has its old coordinates and code.
        byte movedFigure = (byte) pos[move.dstY][move.dstX]; // храним фигуру

        // Figures are scanned in list order until one gives check.
        for(int m = 0; m < lst.size(); m++) // перебираем фигуры атакующей стороны
        {
            Field f = lst.get(m);
            x = f.x;
            y = f.y;
            p = f.figure;

            if(f.x == move.srcX && f.y == move.srcY) // для анализа
            {
                // The list entry of the moving figure is examined at its destination and with its
                // possibly promoted code.
                x = move.dstX;
                y = move.dstY;

                p = movedFigure;
            }

            if(f.enable)
            {
                // An entry is tested only if its cell still holds side's colour, which drops a
                // figure that the trial move just captured.
                if((pos[y][x] & side) == side)
                {
                    p = (byte) (p & 60); // выделяем, чтобы узнать ФИГУРУ

                    switch(p)
                    {
                        case 4: // пешка

                            // A side 1 pawn checks a king on the row above (y - 1), a side 2 pawn
                            // one on the row below, on either neighbouring column.
                            i = side == 1 ? y - 1 : y + 1;

                            if(kingPosition.y == i) if(kingPosition.x == x + 1 || kingPosition.x == x - 1) { b = true; }

                        break;
                        case 8: // конь

                            // A knight check needs no walk, since it cannot be blocked; bit 8 sits
                            // on the eight knight offsets around the table centre.
                            if((CHECK_FIELDS[y - 2 + jx][x - 2 + jy] & 8) == 8) b = true;

                        break;
                        case 12: // слон

                            // Bit 4 limits the test to the king's diagonals. The walk from the
                            // figure toward the king then stops at the first non-empty cell, which
                            // is the king only if the line is clear.
                            if((CHECK_FIELDS[y - 2 + jx][x - 2 + jy] & 4) == 4)
                            {
                                // если между фигурой и королём есть другая фигура, то направление уже не подходит

                                ix = x > kingPosition.x ? DX_DIRECTION[0] : DX_DIRECTION[1];

                                iy = y > kingPosition.y ? DY_DIRECTION[0] : DY_DIRECTION[1];


                                // ходим по диагоналям
                                i = 1;

                                // Stops at the king's cell at the latest, since that cell is
                                // non-zero.
                                while(pos[y + i * iy][x + i * ix] == 0) // пока не найден объект
                                {
                                    i++;
                                }

                                // Either king code of the target colour, 24 or 32, counts as
                                // check.
                                if(pos[y + i * iy][x + i * ix] == ax + 24 || pos[y + i * iy][x + i * ix] == ax + 32) b = true;
                            }

                        break;
                        case 16: // ладья
                        case 28: // ходит как ладья

                            // Bit 2 limits the test to the king's row and column, so one of ix and
                            // iy is zero and the walk follows that line.
                            if((CHECK_FIELDS[y - 2 + jx][x - 2 + jy] & 2) == 2)
                            {
                                // если между фигурой и королём есть другая фигура, то направление уже не подходит

                                ix = x == kingPosition.x ? 0  // ходим только по горизонали и вертикали
                                        : (byte) (x > kingPosition.x ? DX_DIRECTION[0] : DX_DIRECTION[1]);

                                iy = y == kingPosition.y ? 0
                                        : (byte) (y > kingPosition.y ? DY_DIRECTION[0] : DY_DIRECTION[1]);


                                // ходим по линиям
                                i = 1;

                                while(pos[y + i * iy][x + i * ix] == 0) // пока не найден объект
                                {
                                    i++;
                                }

                                if(pos[y + i * iy][x + i * ix] == ax + 24 || pos[y + i * iy][x + i * ix] == ax + 32) b = true;
                            }

                        break;
                        case 20: // ферзь

                            // Bit 1 marks both the lines and the diagonals, so a zero step on one
                            // axis turns the walk into a rook walk, otherwise it is a bishop walk.
                            if((CHECK_FIELDS[y - 2 + jx][x - 2 + jy] & 1) == 1)
                            {
                                // если между фигурой и королём есть другая фигура, то направление уже не подходит

                                ix = x == kingPosition.x ? 0
                                        : (byte) (x > kingPosition.x ? DX_DIRECTION[0] : DX_DIRECTION[1]);

                                iy = y == kingPosition.y ? 0
                                        : (byte) (y > kingPosition.y ? DY_DIRECTION[0] : DY_DIRECTION[1]);


                                // ходим по линиям и диагоналям
                                i = 1;

                                while(pos[y + i * iy][x + i * ix] == 0) // пока не найден объект
                                {
                                    i++;
                                }

                                if(pos[y + i * iy][x + i * ix] == ax + 24 || pos[y + i * iy][x + i * ix] == ax + 32) b = true;
                            }

                        break;
                        case 24: // король
                        case 32:

                            // Bit 32 is set only on the eight cells next to the king. The
                            // neighbouring cell in the king's direction is then checked for the
                            // king itself.
                            if((CHECK_FIELDS[y - 2 + jx][x - 2 + jy] & 32) == 32)
                            {
                                // соседнее поле в сторону короля
                                ix = x == kingPosition.x ? 0
                                        : (byte) (x > kingPosition.x ? DX_DIRECTION[0] : DX_DIRECTION[1]);

                                iy = y == kingPosition.y ? 0
                                        : (byte) (y > kingPosition.y ? DY_DIRECTION[0] : DY_DIRECTION[1]);

                                if(pos[y + iy][x + ix] == ax + 24 || pos[y + iy][x + ix] == ax + 32) b = true;
                            }

                        break;
                    }

                    // Stops scanning once a check is found; the restoration below still runs.
                    if(b) break;
                }
            }
        }


        // Восстанавливаем
        pos[move.srcY][move.srcX] = ps;
        // The destination is restored after the source, undoing both trial writes before b is
        // returned.
        pos[move.dstY][move.dstX] = pd;

        return b;
    }
}
