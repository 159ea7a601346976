/*
 * Draws an 8x8 chess board as an Android View and runs play on it. Taps become legal moves through
 * generator, and each move is applied to fBoard either at once or after a timer-driven slide.
 * After a move the view checks for the end of the game, passes the turn, swaps the clocks and
 * starts a computer player's search. Positions come from the standard start or a FEN string, and a
 * space-separated move list can be parsed into gameMoves and stepped through in History mode. The
 * position array stores the board at indices 2..9 while the selection lists use 0..7, so
 * conversions add or subtract 2 throughout, and a rotation flag turns both drawing and tap mapping
 * by 180 degrees.
 */
package com.veldavia.paulmorphy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The view holds the game state (fBoard, currentColor, gameMoves) next to the drawing state. Most
 * public mutators call invalidate, so onDraw repaints from these fields.
 */
public class ChessGraphBoard extends View {

    /**
     * Set at the start of each onDraw and used by the draw helpers, so those helpers only make
     * sense while onDraw runs.
     */
    private Canvas canvas;

    // battle

    public int currentColor;
    /**
     * Decides who may tap. userTapped accepts input in HumanVsHuman, in HumanVsComp only when
     * currentColor is 1, and in CompVsHuman only when it is 2. setMovesFromString switches to
     * History. setPositionFromFEN maps "b" to 2 and anything else to 1, and currentColor 0 blocks
     * taps.
     */
    public BoardMode mode;
    /**
     * Optional clocks; switchClocks only touches them when both are non-null.
     */
    public ChessClock whiteClock;
    public ChessClock blackClock;

    // settings

    public boolean animation;
    /**
     * legalMoves turns on the dots drawn by drawLegalMoves. lastMove makes selectMove highlight
     * the source and destination of each played move. Both are read at move or draw time, so a
     * change applies to the next move or repaint.
     */
    public boolean legalMoves;
    public boolean lastMove;

    // players

    public Player player1;
    /**
     * player1 is asked to search in any computer mode when its colour is to move; player2 only in
     * CompVsComp (see playerSearch).
     */
    public Player player2;
    /**
     * ARGB colours with partial alpha, so highlighted fields and dots blend over the field skin
     * drawn beneath them.
     */
    private final int SELECTION_COLOR = 0xBB00FF00;
    private final int LEGAL_MOVES_COLOR = 0xDDFFFF00;

    // objects

    private Board fBoard;
    /**
     * userTapped and setMovesFromString do nothing while this is null, but selectLegalMoves,
     * simpleMove and updateCapturedFields call it directly, so it has to be set before play
     * starts.
     */
    public Generator generator;
    /**
     * The move in flight: drawAnimationFigure reads its source square and AnimationTimerTask its
     * destination. It holds the empty move when nothing is moving.
     */
    private Move currentMove;

    // timer

    private Timer animationTimer;
    /**
     * A cancelled java.util.Timer cannot take new tasks, and a TimerTask cannot be scheduled
     * twice, so createAnimationTimer builds a fresh timer, task and handler before each slide.
     */
    private AnimationTimerTask animationTimerTask;
    private Handler animationHandler;
    /**
     * animationSpeed is the timer delay and period in milliseconds, and animationStep is the
     * number of pixels moved per tick on each axis. The two fields below hold the sliding figure's
     * current top-left pixel.
     */
    private int animationSpeed = 10;
    private int animationFigureLeft = 0;
    private int animationFigureTop = 0;
    private int animationStep = 10;
    private int currentField;


    // other

    private boolean isAnimation;
    /**
     * currentGameMove is the index in gameMoves of the next move nextMove will play: 0 is the
     * start position, and gameMoves.size() means every move is shown. isAnimation, just above,
     * blocks taps and rotation while a figure slides.
     */
    private int currentGameMove = 0;
    private boolean isRotation = false;
    /**
     * Filled only by setMovesFromString and null before that, which is why the stepping methods
     * check it. getCountGameMoves does not check, so call it only after setMovesFromString.
     */
    private List<Move> gameMoves;
    private TextView gameTextView;

    // one skin have all fields type, size field = fSkinSizeField
    private Bitmap currentFieldsSkin;
    /**
     * The field skin bitmap holds two square tiles side by side. fSkinSizeField is one tile's
     * edge, half the bitmap width, measured once in loadSkins.
     */
    private int fSkinSizeField;

    // black & white figures skins, size field (w x h)= fFiguresSizeFieldWidth x fFiguresSizeFieldHeight
    private Bitmap blackPawnSkin;
    private Bitmap blackKnightSkin;
    private Bitmap blackBishopSkin;
    private Bitmap blackRookSkin;
    private Bitmap blackQueenSkin;
    private Bitmap blackKingSkin;
    private Bitmap whitePawnSkin;
    private Bitmap whiteKnightSkin;
    private Bitmap whiteBishopSkin;
    private Bitmap whiteRookSkin;
    private Bitmap whiteQueenSkin;
    private Bitmap whiteKingSkin;

    /**
     * Reused by drawFigures and drawAnimationFigure for the bitmap of the piece being drawn. The
     * two size fields are that bitmap's size and serve as the full source rectangle.
     */
    private Bitmap currentFiguresSkin;
    private int fFiguresSizeFieldWidth;
    private int fFiguresSizeFieldHeight;

    // size of field
    private int fieldSize;

    // select fields coord
    private ArrayList<SelectFieldCoord> selectFields;

    // legal moves
    private ArrayList<SelectFieldCoord> legalMovesFields;

    // hidden figures coord
    private ArrayList<FieldCoord> hiddenFigures;

    /**
     * Piece letters for the move text, by index: 0 king, 1 queen, 2 rook, 3 bishop, 4 knight, as
     * setGameTextFromMoves reads them. It needs at least five entries before a non-pawn move is
     * written.
     */
    private String[] abbr;
    /**
     * The last position parsed from FEN, so reset and firstMove return to it; null means the
     * standard start.
     */
    private int[][] fenPosition;

    // game over and move listeners
    private OnGameOverListener gameOverListener;
    /**
     * Both listeners are optional. moveListener fires after each completed move in play and on
     * nextMove, but not on nextMoveWithoutHandler.
     */
    private OnMoveListener moveListener;

    /**
     * Position keys recorded for each side after that side moves, used to detect repetition. Each
     * array has 255 slots; the counts point at the next free slot, and reset sets them back to
     * zero.
     */
    private long[] whiteKeys = new long[255];
    private long[] blackKeys = new long[255];
    private int whiteRepeatCount = 0;
    private int blackRepeatCount = 0;

    /**
     * Loads the bitmaps first, then sets the default settings, creates the empty overlay lists and
     * builds the animation timer on the context's main looper.
     */
    public ChessGraphBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadSkins();
        initBoard();
    }

    /**
     * Returns true for every event so the view keeps getting the rest of the gesture. Only
     * ACTION_DOWN acts, and it is ignored while a figure slides.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isAnimation) {
                userTapped(event);
            }
        }
        return true;
    }

    /**
     * Replaces the shown position without touching the side to move, the move history or
     * fenPosition.
     */
    public void setPosition(int[][] position) {
        fBoard.setPosition(position);
        invalidate();
    }

    public void setAbbr(String[] abbr) {
        this.abbr = abbr;
    }

    public String getMovesAsString() {
        return fBoard.getMovesAsString();
    }

    /**
     * Field 0 of the FEN gives the placement, field 1 the side to move and field 2 the castling
     * rights, so a non-empty string needs at least three space-separated fields. Returns 2 when
     * field 1 is "b" and 1 otherwise. An empty string also returns 1, clears fenPosition and
     * leaves the board as it is. The remaining FEN fields are not read.
     */
    public int setPositionFromFEN(String fen) {
        int color = 1;
        if (fen.length() > 0) {
            String[] parts = fen.split(" ");
            color = parts[1].equals("b") ? 2 : 1;
            // Row and column both start at 2 because the array keeps the board at indices 2..9.
            // The first FEN row, the eighth rank, lands in row 2.
            int[][] position = Types.copyPosition(Types.EMPTY_CHESS_POSITION);
            String[] rows = parts[0].split("/");
            int row = 2;
            int col;
            for (int i = 0; i < rows.length; i++) {
                col = 2;
                for (int j = 0; j < rows[i].length(); j++) {
                    switch(rows[i].charAt(j)) {
                        case 'r': position[row][col++] = Types.BLACK_ROOK_M; break;
                        case 'n': position[row][col++] = Types.BLACK_KNIGHT; break;
                        case 'b': position[row][col++] = Types.BLACK_BISHOP; break;
                        case 'q': position[row][col++] = Types.BLACK_CHESS_QUEEN; break;
                        case 'k': position[row][col++] = Types.BLACK_KING_M; break;
                        case 'p': position[row][col++] = Types.BLACK_PAWN; break;
                        case 'R': position[row][col++] = Types.WHITE_ROOK_M; break;
                        case 'N': position[row][col++] = Types.WHITE_KNIGHT; break;
                        case 'B': position[row][col++] = Types.WHITE_BISHOP; break;
                        case 'Q': position[row][col++] = Types.WHITE_CHESS_QUEEN; break;
                        case 'K': position[row][col++] = Types.WHITE_KING_M; break;
                        case 'P': position[row][col++] = Types.WHITE_PAWN; break;
                        // Any other character is read as a count of empty squares. For "3p4" the
                        // column goes from 2 to 5, the pawn is placed at 5, and the '4' moves the
                        // column from 6 to 10, past the last square at 9. A non-digit gives -1
                        // from Character.digit and moves the column back one.
                        default: col += Character.digit(rows[i].charAt(j), 10); break;
                    }
                }
                row++;
            }
            // castling
            if (position[2][6] == Types.BLACK_KING_M && (parts[2].indexOf("k") != -1 || parts[2].indexOf("q") != -1)) {
                // Kings and rooks are first placed with the _M codes. The king on its home square
                // (row 2 or 9, col 6) gets the plain code if its side has either castling letter.
                // A corner rook gets the plain code only with its own letter. For example, "Kk"
                // turns both kings and the col-9 rooks plain but leaves the col-2 rooks as _M.
                position[2][6] = Types.BLACK_KING;
            }
            if (position[9][6] == Types.WHITE_KING_M && (parts[2].indexOf("K") != -1 || parts[2].indexOf("Q") != -1)) {
                position[9][6] = Types.WHITE_KING;
            }
            if (position[2][2] == Types.BLACK_ROOK_M && parts[2].indexOf("q") != -1) {
                position[2][2] = Types.BLACK_ROOK;
            }
            if (position[2][9] == Types.BLACK_ROOK_M && parts[2].indexOf("k") != -1) {
                position[2][9] = Types.BLACK_ROOK;
            }
            if (position[9][2] == Types.WHITE_ROOK_M && parts[2].indexOf("Q") != -1) {
                position[9][2] = Types.WHITE_ROOK;
            }
            if (position[9][9] == Types.WHITE_ROOK_M && parts[2].indexOf("K") != -1) {
                position[9][9] = Types.WHITE_ROOK;
            }
            // setPosition repaints; fenPosition is kept so a later reset starts from this
            // position.
            setPosition(position);
            fenPosition = position;
        }
        else {
            fenPosition = null;
        }
        return color;
    }

    /**
     * Parses the moves against a copy of the position shown now, so call setPositionFromFEN first
     * if one is needed. Tokens ending in '.' (such as "1.") or starting with '$' are skipped.
     * color flips after each remaining non-empty token, even when Types.strToMove returns null or
     * a move with a zero coordinate; such moves are dropped. Afterwards the view rewinds to the
     * start, mode is History and the raw text goes to gameTextView. Returns false when generator
     * is null or the split yields no tokens.
     */
    public boolean setMovesFromString(String gameText, int color) {
        String[] moves = gameText.split(" ");
        String strMove;
        Move move;
        boolean result = false;
        if (moves.length > 0 && generator != null) {
            gameMoves = new LinkedList<Move>();
            mode = BoardMode.History;
            currentColor = color;
            Board board = new Board();
            // Parsing happens on a separate Board so fBoard is untouched. Legal moves are
            // regenerated for each token because strToMove picks the move from them.
            board.setPosition(fBoard.getPosition());
            for (int i = 0; i < moves.length; i++) {
                if (moves[i].length() > 0) {
                    if (moves[i].charAt(moves[i].length() - 1) == '.') {
                        continue;
                    }
                    if (moves[i].charAt(0) == '$') {
                        continue;
                    }
                    List<Move> allMoves = generator.generateLegalMoves(
                            board,
                            color
                    );
                    strMove = moves[i];
                    move = Types.strToMove(strMove, board.getPosition(), color, allMoves);
                    if (move != null)
                        if (move.srcX != 0 && move.srcY != 0 && move.dstX != 0 && move.dstY != 0) {
                            board.makeMove(move);
                            gameMoves.add(move);
                        }
                    if (color == 1) {
                        color = 2;
                    }
                    else {
                        color = 1;
                    }
                }
            }
            // firstMove calls reset, which rebuilds fBoard from fenPosition or the standard start
            // with currentGameMove at 0.
            firstMove();
            invalidate();
            result = true;
        }
        if (gameTextView != null) {
            gameTextView.setText(gameText);
        }
        return result;
    }

    // set game text view
    public void setGameTextView(TextView textView) {
        gameTextView = textView;
    }

    public TextView getGameTextView() {
        return gameTextView;
    }

    /**
     * Besides rewinding, reset also clears the overlays and the repetition counts.
     */
    public void firstMove() {
        currentGameMove = 0;
        reset();
        invalidate();
    }

    /**
     * Plays every remaining move without firing moveListener for each one.
     */
    public void lastMove() {
        if (gameMoves != null) {
            while (currentGameMove < gameMoves.size()) {
                nextMoveWithoutHandler();

            }
            invalidate();
        }
    }

    /**
     * Applies gameMoves[currentGameMove], advances the index, highlights the move if lastMove is
     * on and notifies moveListener. At the end of the list it does nothing.
     */
    public void nextMove() {
        if (gameMoves != null) {
            if (currentGameMove < gameMoves.size()) {
                clearSelectFields();
                Move move = gameMoves.get(currentGameMove++);
                fBoard.makeMove(move);
                selectMove(move);
                invalidate();
                if (moveListener != null) {
                    moveListener.onMove();
                }
            }
        }
    }

    /**
     * Same as nextMove but without the moveListener call.
     */
    public void nextMoveWithoutHandler() {
        if (gameMoves != null) {
            if (currentGameMove < gameMoves.size()) {
                clearSelectFields();
                Move move = gameMoves.get(currentGameMove++);
                fBoard.makeMove(move);
                selectMove(move);
                invalidate();
            }
        }
    }

    /**
     * Steps back by undoing fBoard's last move. The highlight of the move before it is not
     * redrawn.
     */
    public void prevMove() {
        if (gameMoves != null && gameMoves.size() > 0) {
            if (currentGameMove > 0 && currentGameMove <= gameMoves.size()) {
                clearSelectFields();
                fBoard.unmakeMove();
                currentGameMove--;
                invalidate();
            }
        }
    }

    /**
     * Counts the moves held by fBoard; getCountGameMoves below returns the length of the parsed
     * list instead.
     */
    public int getCountMoves() {
        return fBoard.getCountMoves();
    }

    public int getCountGameMoves() {
        return gameMoves.size();
    }

    public int getCurrentMove() {
        return currentGameMove;
    }

    /**
     * Ignored while a figure slides, because hiddenFigures and the slide's pixel position were
     * computed for the old orientation.
     */
    public void rotate() {
        if (!isAnimation) {
            isRotation = !isRotation;
            invalidate();
        }
    }

    public boolean getRotate() {
        return isRotation;
    }

    /**
     * Unlike rotate, this is not blocked during a slide.
     */
    public void setRotate(boolean state) {
        isRotation = state;
        invalidate();
    }

    /**
     * Clears the move in flight, the overlays and the repetition counters, and rebuilds fBoard
     * from fenPosition or the standard start. currentColor, mode, gameMoves and the clocks keep
     * their values.
     */
    public void reset() {
        currentMove = Types.getEmptyMove();
        currentField = 0;
        whiteRepeatCount = 0;
        blackRepeatCount = 0;
        clearSelectFields();
        clearHiddenFigures();
        clearLegalMovesFields();
        fBoard = new Board();
        fBoard.setPosition(
                fenPosition == null
                ? Types.INIT_CHESS_POSITION
                : fenPosition
        );
    }

    /**
     * Applies a move in play, both from taps and from outside. An empty move only clears the
     * overlays. With animation on, the piece slides first and simpleMove runs when it arrives;
     * otherwise simpleMove runs at once.
     */
    public void makeMove(Move move) {
        clearSelectFields();
        clearLegalMovesFields();
        clearHiddenFigures();
        if (!Types.moveIsEmpty(move)) {
            if (animation) {
                animationMove(move);
            }
            else {
                simpleMove(move);
            }
        }
    }

    /**
     * Takes back one ply. In a computer mode, if it is player1's turn, its search is stopped
     * first; then fBoard undoes the move, the overlays clear and the side to move flips. The
     * clocks and the repetition keys are left as they are.
     */
    public void unmakeMove() {
        if (mode != BoardMode.HumanVsHuman) {
            if (currentColor == player1.color) {
                player1.stopSearch();
            }
        }
        fBoard.unmakeMove();
        clearSelectFields();
        clearLegalMovesFields();
        clearHiddenFigures();
        currentMove = Types.getEmptyMove();
        currentField = 0;
        currentColor = currentColor == 1 ? 2 : 1;
        invalidate();
    }

    /**
     * Selection coordinates are 0..7 in board orientation; drawSelectFields flips them when the
     * board is rotated.
     */
    public void addSelectField(SelectFieldCoord field) {
        selectFields.add(field);
        invalidate();
    }

    public void addSelectField(byte x, byte y, int color) {
        SelectFieldCoord field = new SelectFieldCoord();
        field.x = x;
        field.y = y;
        field.color = color;
        selectFields.add(field);
        invalidate();
    }

    public void clearSelectFields() {
        selectFields.clear();
        invalidate();
    }

    /**
     * Adds a dot for each legal move of currentColor whose source is (x, y) in 0..7 coordinates,
     * generating the moves from fBoard on every call. The list is not cleared here, so callers
     * clear it first.
     */
    public void selectLegalMoves(byte x, byte y, int color) {
        List<Move> moves = generator.generateLegalMoves(fBoard, currentColor);
        for (int i = 0; i < moves.size(); i++) {
            Move move = moves.get(i);
            if (x == move.srcX - 2 && y == move.srcY - 2) {
                SelectFieldCoord field = new SelectFieldCoord();
                field.x = (byte)(move.dstX - 2);
                field.y = (byte)(move.dstY - 2);
                field.color = color;
                legalMovesFields.add(field);
            }
        }
        invalidate();
    }

    public void clearLegalMovesFields() {
        legalMovesFields.clear();
        invalidate();
    }

    /**
     * Numbers 0 to 5 pick a field skin, and any other number keeps the current one. fSkinSizeField
     * is not measured again here.
     */
    public void setFieldsSkin(int number) {
        switch (number) {
            case 0:
                currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_field_skin);
                break;
            case 1:
                currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.red);
                break;
            case 2:
                currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.blue);
                break;
            case 3:
                currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.green);
                break;
            case 4:
                currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.gray);
                break;
            case 5:
                currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.maple);
                break;
        }
        invalidate();
    }

    /**
     * Numbers 0 to 2 pick a piece set; other numbers leave the bitmaps unchanged.
     */
    public void setFiguresSkin(int number) {
        switch (number) {
            case 0: loadDefaultSkin();
                break;
            case 1: loadModernSkin();
                break;
            case 2: loadNewSkin();
                break;
        }
        invalidate();
    }

    private void loadDefaultSkin() {
        blackPawnSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_black_pawn);
        blackKnightSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_black_knight);
        blackBishopSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_black_bishop);
        blackRookSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_black_rook);
        blackQueenSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_black_queen);
        blackKingSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_black_king);
        whitePawnSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_white_pawn);
        whiteKnightSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_white_knight);
        whiteBishopSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_white_bishop);
        whiteRookSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_white_rook);
        whiteQueenSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_white_queen);
        whiteKingSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_white_king);
    }

    private void loadModernSkin() {
        blackPawnSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_black_pawn);
        blackKnightSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_black_knight);
        blackBishopSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_black_bishop);
        blackRookSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_black_rook);
        blackQueenSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_black_queen);
        blackKingSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_black_king);
        whitePawnSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_white_pawn);
        whiteKnightSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_white_knight);
        whiteBishopSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_white_bishop);
        whiteRookSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_white_rook);
        whiteQueenSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_white_queen);
        whiteKingSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_white_king);
    }

    private void loadNewSkin() {
        blackPawnSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_black_pawn);
        blackKnightSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_black_knight);
        blackBishopSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_black_bishop);
        blackRookSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_black_rook);
        blackQueenSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_black_queen);
        blackKingSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_black_king);
        whitePawnSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_white_pawn);
        whiteKnightSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_white_knight);
        whiteBishopSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_white_bishop);
        whiteRookSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_white_rook);
        whiteQueenSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_white_queen);
        whiteKingSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_white_king);
    }

    // set game text to gameTextView
    private void setGameText() {
        // In History mode the text lists all parsed moves, not only those up to currentGameMove;
        // in play it lists the moves recorded on fBoard.
        getMovesAsString();
        if (mode == BoardMode.History) {
            setGameTextFromMoves(gameMoves);
        }
        else {
            setGameTextFromMoves(fBoard.getMoves());
        }
    }

    /**
     * Numbers the moves in pairs: an even index starts with "n. " and an odd index bumps the
     * counter. Tokens of four or more characters lose their first two, so "e2e4 e7e5" becomes "1.
     * e4 e5 ". "o-o" and "o-o-o" pass unchanged, and shorter tokens are dropped.
     */
    private void setGameTextFromText(String text) {
        if (gameTextView != null && text.length() > 0) {
            String[] moves = text.split(" ");
            String strMove;
            String gameText = "";
            int hCount = 1;
            for (int i = 0; i < moves.length; i++) {
                if (i % 2 == 0) {
                    if (i != 0) {
                        gameText += " ";
                    }
                    gameText += Integer.toString(hCount) + ". ";
                }
                else {
                    hCount++;
                }
                strMove = moves[i];
                if (strMove.equals("o-o") || strMove.equals("o-o-o")) {
                    gameText += strMove + " ";
                }
                else if (strMove.length() >= 4) {
                    gameText += strMove.substring(2) + " ";
                }
            }
            gameTextView.setText(gameText);
        }
    }

    /**
     * Replays the moves on a new Board so the piece on each destination is known, then writes that
     * piece's letter from abbr followed by the move string minus its first two characters. Pawns
     * and unmatched codes get no letter. After a castling string the next list entry is skipped
     * and not numbered. Does nothing without a text view or moves.
     */
    private void setGameTextFromMoves(List<Move> moves) {
        if (gameTextView != null && moves != null && moves.size() > 0) {
            Move move;
            String strMove;
            String gameText = "";
            Board board = new Board();
            int hCount = 1;
            int moveCount = 0;
            int next = 0;
            for (int i = 0; i < moves.size(); i++) {
                if (next != 0) {
                    next = 0;
                    continue;
                }
                move = moves.get(i);
                board.makeMove(move);
                strMove = Types.moveToStr(move);
                if (moveCount % 2 == 0) {
                    if (moveCount != 0) {
                        gameText += " ";
                    }
                    gameText += Integer.toString(hCount) + ". ";
                } else {
                    hCount++;
                }
                if (strMove.equals("o-o") || strMove.equals("o-o-o")) {
                    gameText += strMove + " ";
                    next = 1;
                }
                else if (strMove.length() >= 4) {
                    // The mask 0xFC drops the two lowest bits before matching against the Types
                    // piece constants.
                    int figure = board.getPosition()[move.dstY][move.dstX] & 0xFC;
                    switch(figure) {
                        case Types.KNIGHT: gameText += abbr[4]; break;
                        case Types.BISHOP: gameText += abbr[3]; break;
                        case Types.ROOK: gameText += abbr[2]; break;
                        case Types.QUEEN: gameText += abbr[1]; break;
                        case Types.KING: gameText += abbr[0]; break;
                        case Types.ROOK_M: gameText += abbr[2]; break;
                        case Types.KING_M: gameText += abbr[0]; break;
                    }
                    gameText += strMove.substring(2) + " ";
                }
                moveCount++;
            }
            gameTextView.setText(gameText);
        }
    }

    /**
     * Rounds up so eight fields cover the full width: 1000 px gives 125 and 1001 gives 126.
     */
    public int getFieldSize() {
        return (int)Math.ceil((double)getWidth() / 8);
    }

    /**
     * getLayoutParams has to return non-null, which holds once the view sits in a parent layout.
     */
    public void setSize(int size) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = size;
        params.height = size;
        setLayoutParams(params);
    }

    public void setOnMoveListener(OnMoveListener listener) {
        moveListener = listener;
    }

    public void setOnGameOverListener(OnGameOverListener listener) {
        gameOverListener = listener;
    }

    // ================================================================================ PRIVATE

    private void initBoard() {
        // Defaults: human against human, animation and last-move highlight on, legal-move dots
        // off, side 1 to move.
        selectFields = new ArrayList<SelectFieldCoord>();
        legalMovesFields = new ArrayList<SelectFieldCoord>();
        hiddenFigures = new ArrayList<FieldCoord>();
        mode = BoardMode.HumanVsHuman;
        animation = true;
        legalMoves = false;
        lastMove = true;
        currentColor = 1;
        fBoard = new Board();
        createAnimationTimer();
    }

    /**
     * The field skin is two tiles wide, so half its width is one tile's edge.
     */
    private void loadSkins() {
        currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_field_skin);
        loadDefaultSkin();
        fSkinSizeField = currentFieldsSkin.getWidth() / 2;
    }

    /**
     * Keeps the view square by requesting the larger side for both dimensions, so 720x1000 becomes
     * 1000x1000. The current frame is still drawn at the old size.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();
        if (width != height) {
            width = width < height ? height : width;
            setSize(width);
        }
        this.canvas = canvas;
        draw();
    }

    /**
     * Highlights are drawn under the pieces, legal-move dots over them, and the sliding figure
     * last so it is on top. Any exception while drawing the sliding figure is caught and ignored.
     */
    private void draw() {
        fieldSize = getFieldSize();
        canvas.drawColor(Color.WHITE);

        drawBoard();
        drawSelectFields();
        drawFigures();
        if (legalMoves) {
            drawLegalMoves();
        }
        if (isAnimation) {
            try {
                drawAnimationFigure();
            } catch (Exception e) {}
        }
    }

    /**
     * Uses tile 1 (the right half of the skin) where row and column share parity and tile 0
     * elsewhere. The pattern looks the same after a 180-degree turn, so isRotation is not read.
     * The ++p inside the dst rectangle is what advances the column loop.
     */
    private void drawBoard() {
        for (byte l = 0; l < 8; l++) {
            for (byte p = 0; p < 8; ) {
                int t = (l % 2 == 0 && p % 2 == 0) || (l % 2 != 0 && p % 2 != 0) ? 1 : 0;
                Rect src = new Rect(
                        t * fSkinSizeField,
                        0,
                        (t + 1) * fSkinSizeField,
                        fSkinSizeField
                );
                Rect dst = new Rect(
                        p * fieldSize,
                        l * fieldSize,
                        ++p * fieldSize,
                        (l + 1) * fieldSize
                );
                canvas.drawBitmap(currentFieldsSkin, src, dst, null);
            }
        }
    }

    /**
     * Walks array indices 2..9, maps each square to display coordinates (9 minus the index when
     * rotated) and draws its bitmap scaled to one field. A hidden square gets its field tile
     * instead, so a sliding piece does not also show on its source. Empty or unknown codes are
     * skipped.
     */
    private void drawFigures() {
        FieldCoord coord;
        int[][] position = fBoard.getPosition();
        for (byte l = 2; l < 10; l++) {
            for (byte p = 2; p < 10; p++) {
                int figure = position[l][p];
                switch (figure) {
                    case Types.WHITE_PAWN: currentFiguresSkin = whitePawnSkin; break;
                    case Types.BLACK_PAWN: currentFiguresSkin = blackPawnSkin; break;
                    case Types.WHITE_KNIGHT: currentFiguresSkin = whiteKnightSkin; break;
                    case Types.BLACK_KNIGHT: currentFiguresSkin = blackKnightSkin; break;
                    case Types.WHITE_BISHOP: currentFiguresSkin = whiteBishopSkin; break;
                    case Types.BLACK_BISHOP: currentFiguresSkin = blackBishopSkin; break;
                    case Types.WHITE_ROOK: currentFiguresSkin = whiteRookSkin; break;
                    case Types.BLACK_ROOK: currentFiguresSkin = blackRookSkin; break;
                    case Types.WHITE_CHESS_QUEEN: currentFiguresSkin = whiteQueenSkin; break;
                    case Types.BLACK_CHESS_QUEEN: currentFiguresSkin = blackQueenSkin; break;
                    case Types.WHITE_KING: currentFiguresSkin = whiteKingSkin; break;
                    case Types.BLACK_KING: currentFiguresSkin = blackKingSkin; break;
                    case Types.WHITE_ROOK_M: currentFiguresSkin = whiteRookSkin; break;
                    case Types.BLACK_ROOK_M: currentFiguresSkin = blackRookSkin; break;
                    case Types.WHITE_KING_M: currentFiguresSkin = whiteKingSkin; break;
                    case Types.BLACK_KING_M: currentFiguresSkin = blackKingSkin; break;
                    default: continue;
                }
                fFiguresSizeFieldWidth = currentFiguresSkin.getWidth();
                fFiguresSizeFieldHeight = currentFiguresSkin.getHeight();
                Rect src = new Rect(
                    0,
                    0,
                    fFiguresSizeFieldWidth,
                    fFiguresSizeFieldHeight
                );
                coord = new FieldCoord();
                if (isRotation) {
                    coord.x = (byte)(11 - p - 2);
                    coord.y = (byte)(11 - l - 2);
                }
                else {
                    coord.x = (byte)(p - 2);
                    coord.y = (byte)(l - 2);
                }
                Rect dst = new Rect(
                        coord.x * fieldSize,
                        coord.y * fieldSize,
                        (coord.x + 1) * fieldSize,
                        (coord.y + 1) * fieldSize
                );
                if (fieldIsHidden(coord)) {
                    // Same parity rule as drawBoard. The offset of 2 and the paired flip keep row
                    // and column parity equality the same as on the display square.
                    int t = (l % 2 == 0 && p % 2 == 0) || (l % 2 != 0 && p % 2 != 0) ? 1 : 0;
                    Rect newSrc = new Rect(
                        t * fSkinSizeField,
                        0,
                        (t + 1) * fSkinSizeField,
                        fSkinSizeField
                    );
                    canvas.drawBitmap(currentFieldsSkin, newSrc, dst, null);
                }
                else {
                    canvas.drawBitmap(currentFiguresSkin, src, dst, null);
                }
            }
        }
    }

    /**
     * Converts each 0..7 coordinate to display space and fills that field. The ++x and ++y give
     * the far corner one field further.
     */
    private void drawSelectFields() {
        if (selectFields.size() > 0) {
            for (int i = 0; i < selectFields.size(); i++) {
                SelectFieldCoord field = selectFields.get(i);
                byte x;
                byte y;
                if (isRotation) {
                    x = (byte)(7 - field.x);
                    y = (byte)(7 - field.y);
                }
                else {
                    x = field.x;
                    y = field.y;
                }
                Rect src = new Rect(
                    x * fieldSize,
                    y * fieldSize,
                    ++x * fieldSize,
                    ++y * fieldSize
                );
                Paint paint = new Paint();
                paint.setColor(field.color);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(src, paint);
            }
        }
    }

    private void drawLegalMoves() {
        if (legalMovesFields.size() > 0) {
            for (int i = 0; i < legalMovesFields.size(); i++) {
                SelectFieldCoord field = legalMovesFields.get(i);
                byte x;
                byte y;
                if (isRotation) {
                    x = (byte)(7 - field.x);
                    y = (byte)(7 - field.y);
                }
                else {
                    x = field.x;
                    y = field.y;
                }
                // Integer division applies: with fieldSize 125 the centre is x*125 + 62 and the
                // radius is 125/2*0.5 = 31.
                float cX = x * fieldSize + fieldSize / 2;
                float cY = y * fieldSize + fieldSize / 2;
                Paint paint = new Paint();
                paint.setColor(field.color);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cX, cY, (float)(fieldSize / 2 * 0.5), paint);
            }
        }
    }

    /**
     * The moving piece is still on its source square in fBoard, since the move is applied only
     * when the slide ends, so its code picks the bitmap. It is drawn one field in size at the
     * slide's pixel position.
     */
    private void drawAnimationFigure() {
        int[][] position = fBoard.getPosition();
        switch(position[currentMove.srcY][currentMove.srcX]) {
            case Types.WHITE_PAWN: currentFiguresSkin = whitePawnSkin; break;
            case Types.BLACK_PAWN: currentFiguresSkin = blackPawnSkin; break;
            case Types.WHITE_KNIGHT: currentFiguresSkin = whiteKnightSkin; break;
            case Types.BLACK_KNIGHT: currentFiguresSkin = blackKnightSkin; break;
            case Types.WHITE_BISHOP: currentFiguresSkin = whiteBishopSkin; break;
            case Types.BLACK_BISHOP: currentFiguresSkin = blackBishopSkin; break;
            case Types.WHITE_ROOK: currentFiguresSkin = whiteRookSkin; break;
            case Types.BLACK_ROOK: currentFiguresSkin = blackRookSkin; break;
            case Types.WHITE_CHESS_QUEEN: currentFiguresSkin = whiteQueenSkin; break;
            case Types.BLACK_CHESS_QUEEN: currentFiguresSkin = blackQueenSkin; break;
            case Types.WHITE_KING: currentFiguresSkin = whiteKingSkin; break;
            case Types.BLACK_KING: currentFiguresSkin = blackKingSkin; break;
            case Types.WHITE_ROOK_M: currentFiguresSkin = whiteRookSkin; break;
            case Types.BLACK_ROOK_M: currentFiguresSkin = blackRookSkin; break;
            case Types.WHITE_KING_M: currentFiguresSkin = whiteKingSkin; break;
            case Types.BLACK_KING_M: currentFiguresSkin = blackKingSkin; break;
            default: currentFiguresSkin = null; break;
        }
        if (currentFiguresSkin != null) {
            fFiguresSizeFieldWidth = currentFiguresSkin.getWidth();
            fFiguresSizeFieldHeight = currentFiguresSkin.getHeight();
            Rect src = new Rect(
                    0,
                    0,
                    fFiguresSizeFieldWidth,
                    fFiguresSizeFieldHeight
            );
            Rect dst = new Rect(
                    animationFigureLeft,
                    animationFigureTop,
                    animationFigureLeft + fieldSize,
                    animationFigureTop + fieldSize
            );
            canvas.drawBitmap(currentFiguresSkin, src, dst, null);
        }
    }

    /**
     * Compares display coordinates, which is how animationMove stores them.
     */
    private boolean fieldIsHidden(FieldCoord coord) {
        boolean hidden = false;
        for (int i = 0; i < hiddenFigures.size(); i++) {
            if (hiddenFigures.get(i).x == coord.x && hiddenFigures.get(i).y == coord.y) {
                hidden = true;
                break;
            }
        }
        return hidden;
    }

    /**
     * Maps the tap to a 0..7 field, then scans the legal moves of currentColor. With nothing
     * selected, tapping the source of a legal move selects it and shows its targets. With a
     * selection, selectFields.get(0) is taken as the source, and a move from it to the tapped
     * field is played. For moves that are not captures from that source, tapping another legal
     * source switches the selection. A capture also needs every later selection entry to equal its
     * destination.
     */
    private void userTapped(MotionEvent event) {
        if (!isAnimation
                && (mode == BoardMode.HumanVsHuman ||
                mode == BoardMode.HumanVsComp && currentColor == 1 ||
                mode == BoardMode.CompVsHuman && currentColor == 2)) {
            if (generator != null && currentColor != 0) {
                List<Move> moves;
                // Pixels to field index: with fieldSize 125, a tap at x = 300 gives column 2.
                byte X = (byte)Math.floor(event.getX() / fieldSize);
                byte Y = (byte)Math.floor(event.getY() / fieldSize);
                if (isRotation) {
                    X = (byte) (7 - X);
                    Y = (byte) (7 - Y);
                }
                moves = generator.generateLegalMoves(fBoard, currentColor);
                if (moves.size() > 0) {
                    for (int i = 0; i < moves.size(); i++) {
                        Move move = moves.get(i);
                        if (selectFields.size() > 0) {
                            if (Types.moveIsCapture(move)
                                    && move.srcX == selectFields.get(0).x + 2 && move.srcY == selectFields.get(0).y + 2) {
                                // every further selected field must be the capture destination
                                boolean another = false;
                                for (int p = 0; p < selectFields.size() - 1; p++) {
                                    if (move.dstX != selectFields.get(p + 1).x + 2 || move.dstY != selectFields.get(p + 1).y + 2) {
                                        another = true;
                                        break;
                                    }
                                }
                                if (!another && move.dstX == X + 2 && move.dstY == Y + 2) {
                                    makeMove(moves.get(i));
                                }
                            } else {
                                if (moves.get(i).srcX == selectFields.get(0).x + 2 &&
                                        moves.get(i).srcY == selectFields.get(0).y + 2 &&
                                        moves.get(i).dstX == X + 2 &&
                                        moves.get(i).dstY == Y + 2) {
                                    makeMove(moves.get(i));
                                } else if (moves.get(i).srcX == X + 2 &&
                                        moves.get(i).srcY == Y + 2) {
                                    clearSelectFields();
                                    clearLegalMovesFields();
                                    addSelectField(X, Y, SELECTION_COLOR);
                                    selectLegalMoves(X, Y, LEGAL_MOVES_COLOR);
                                    break;
                                }
                            }
                        } else {
                            if (moves.get(i).srcX == X + 2 && moves.get(i).srcY == Y + 2) {
                                clearSelectFields();
                                clearLegalMovesFields();
                                addSelectField(X, Y, SELECTION_COLOR);
                                selectLegalMoves(X, Y, LEGAL_MOVES_COLOR);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the source square in display coordinates, puts the sliding figure's pixel position on
     * it and starts a new timer. isAnimation stays true until AnimationTimerTask reaches the
     * destination and calls simpleMove.
     */
    private void animationMove(Move move) {
        currentMove = move;
        currentField = 0;
        FieldCoord coord = new FieldCoord();
        if (isRotation) {
            coord.x = (byte)(11 - move.srcX - 2);
            coord.y = (byte)(11 - move.srcY - 2);
        }
        else {
            coord.x = (byte)(move.srcX - 2);
            coord.y = (byte)(move.srcY - 2);
        }

        addHiddenFigure(coord);
        fieldSize = getFieldSize();
        // fieldSize is read fresh from the width so the start pixel matches the current size.
        animationFigureLeft = coord.x * fieldSize;
        animationFigureTop = coord.y * fieldSize;
        createAnimationTimer();
        startAnimation();
    }

    /**
     * Applies the move to fBoard unless it is a castling move that already equals fBoard's last
     * move, then highlights it. If it is castling and the piece on the destination has bit 0x20
     * set, fBoard's last move goes back through makeMove, and the end-of-move work is left to that
     * pass. Otherwise it notifies the listener, updates the text, tests for game end against the
     * opponent's legal moves and, if the game goes on, passes the turn.
     */
    private void simpleMove(Move move) {
        if (!Types.moveIsEmpty(move)) {
            if (!(move.castling && Types.movesIsEqual(move, fBoard.getLastMove())))
                fBoard.makeMove(move);
            clearSelectFields();
            clearHiddenFigures();
            clearLegalMovesFields();
            selectMove(move);
            invalidate();
            currentMove = Types.getEmptyMove();
            currentField = 0;
            if (move.castling && (fBoard.getPosition()[move.dstY][move.dstX] & 0x20) == 32) {
                makeMove(fBoard.getLastMove());
            }
            else {
                isAnimation = false;
                if (moveListener != null) {
                    moveListener.onMove();
                }
                setGameText();
                List<Move> moves = generator.generateLegalMoves(
                        fBoard,
                        currentColor == 1 ? 2 : 1
                );
                // The game ends when the opponent has no legal move or a draw rule fires.
                // onGameOver gets the side that just moved, with GameResult.None when no draw
                // applies, and currentColor is not switched.
                GameResult gameResult = isDraw(moves);
                if (moves.size() == 0 || gameResult != GameResult.None) {
                    if (gameOverListener != null) {
                        gameOverListener.onGameOver(currentColor, gameResult);
                    }
                    return;
                }
                // The next steps need currentColor to be the side to move: switchClocks starts its
                // clock and playerSearch asks its engine.
                currentColor = currentColor == 1 ? 2 : 1;
                updateCapturedFields();
                switchClocks();
                playerSearch();
            }
        }
    }

    /**
     * Stalemate needs no legal moves and no check on the last move. Otherwise the repetition test
     * runs, then the material test. isRepetitionPosition records a key on each call, so a key is
     * stored once per completed move except on stalemate.
     */
    private GameResult isDraw(List<Move> moves) {
        GameResult gameResult = GameResult.None;
        Move lastMove = fBoard.getLastMove();
        if (moves.size() == 0 && !lastMove.check) {
            gameResult = GameResult.DrawStalemate;
        }
        else if (isRepetitionPosition()) {
            gameResult = GameResult.DrawRepetitionPosition;
        }
        else if (isInsufficientMaterial()) {
            gameResult = GameResult.DrawInsufficientMaterial;
        }
        return gameResult;
    }

    /**
     * Stores the key for the side that just moved, then compares its newest key with the ones two
     * and four entries earlier in that side's list. With five keys, keys[4], keys[2] and keys[0]
     * must match.
     */
    private boolean isRepetitionPosition() {
        boolean repetition = false;

        long pKey = Hash.getPositionKey(fBoard, currentColor);
        if (currentColor == 1) {
            whiteKeys[whiteRepeatCount] = pKey;
            whiteRepeatCount++;
        }
        else {
            blackKeys[blackRepeatCount] = pKey;
            blackRepeatCount++;
        }
        // check position
        long[] keys = currentColor == 1 ? whiteKeys : blackKeys;
        int count = currentColor == 1 ? whiteRepeatCount : blackRepeatCount;
        if (count >= 5) {
            if (keys[count - 1] == keys[count - 3] && keys[count - 1] == keys[count - 5]) {
                repetition = true;
            }
        }
        return repetition;
    }

    /**
     * Scores each side's enabled pieces: knight or bishop 1, king 0, anything else 2. It is a draw
     * when both sides score at most 1, as with king and bishop against king and knight; a single
     * pawn scores 2 and prevents it.
     */
    private boolean isInsufficientMaterial() {
        boolean insufficient = false;
        int count = 0;
        List<Field> fields = fBoard.getWhiteFigures();
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            if (field.enable) {
                int figure = field.figure & 0x3C;
                switch (figure) {
                    case Types.KING: break;
                    case Types.KING_M: break;
                    case Types.KNIGHT: count++; break;
                    case Types.BISHOP: count++; break;
                    default: count += 2; break;
                }
            }
        }
        int count2 = 0;
        List<Field> fields2 = fBoard.getBlackFigures();
        for (int i = 0; i < fields2.size(); i++) {
            Field field = fields2.get(i);
            if (field.enable) {
                int figure = field.figure & 0x3C;
                switch (figure) {
                    case Types.KING: break;
                    case Types.KING_M: break;
                    case Types.KNIGHT: count2++; break;
                    case Types.BISHOP: count2++; break;
                    default:count2 += 2; break;
                }
            }
        }
        if (count <= 1 && count2 <= 1) {
            insufficient = true;
        }
        return insufficient;
    }

    /**
     * Points the generator at the new fBoard, then recomputes and stores its captured-field tables
     * for side 1 and side 2.
     */
    private void updateCapturedFields() {
        generator.setBoard(fBoard);
        int[][] wCaptured = generator.getCapturedFields((byte)0, (byte)0, (byte)0, (byte)0, (byte)0, 1);
        generator.setWhiteCapturedFields(wCaptured);
        int[][] bCaptured = generator.getCapturedFields((byte)0, (byte)0, (byte)0, (byte)0, (byte)0, 2);
        generator.setBlackCapturedFields(bCaptured);
    }

    private void switchClocks() {
        // Does nothing unless both clocks are set. currentColor is already the side to move, whose
        // clock starts.
        if (currentColor == 2) {
            if (whiteClock != null && blackClock != null) {
                whiteClock.stop();
                blackClock.start();
            }
        }
        else {
            if (whiteClock != null && blackClock != null) {
                blackClock.stop();
                whiteClock.start();
            }
        }
    }

    /**
     * player1 searches in any of the three computer modes when its colour is to move, and the
     * return stops player2 from starting too. player2 is asked only in CompVsComp.
     */
    private void playerSearch() {
        if ((mode == BoardMode.CompVsComp || mode == BoardMode.HumanVsComp || mode == BoardMode.CompVsHuman) &&
            (player1 != null) && (currentColor == player1.color)) {
            player1.setPosition(fBoard.getPosition(), currentColor);
            player1.search();
            return;
        }
        if (mode == BoardMode.CompVsComp && player2 != null && currentColor == player2.color) {
            player2.setPosition(fBoard.getPosition(), currentColor);
            player2.search();
        }
    }

    /**
     * Array coordinates minus 2 give the 0..7 selection coordinates.
     */
    private void selectMove(Move move) {
        if (lastMove) {
            addSelectField((byte) (move.srcX - 2), (byte) (move.srcY - 2), SELECTION_COLOR);
            addSelectField((byte) (move.dstX - 2), (byte) (move.dstY - 2), SELECTION_COLOR);
        }
    }

    /**
     * Also clears isAnimation; startAnimation sets it again.
     */
    private void createAnimationTimer() {
        animationTimer = new Timer();
        animationTimerTask = new AnimationTimerTask();
        animationHandler = new Handler(this.getContext().getMainLooper());
        isAnimation = false;
    }

    /**
     * The first tick comes after animationSpeed ms, then one every animationSpeed ms.
     */
    private void startAnimation() {
        isAnimation = true;
        animationTimer.schedule(animationTimerTask, animationSpeed, animationSpeed);
    }

    /**
     * cancel ends the timer thread and purge drops its cancelled tasks. The timer cannot be
     * scheduled again, which is why animationMove creates a new one.
     */
    private void stopAnimation() {
        animationTimer.cancel();
        animationTimer.purge();
    }

    private void addHiddenFigure(FieldCoord coord) {
        hiddenFigures.add(coord);
    }

    private void clearHiddenFigures() {
        hiddenFigures.clear();
    }

    /**
     * Runs on the timer thread and posts each step to the main-looper handler, so the view fields
     * and invalidate are touched on the UI thread.
     */
    class AnimationTimerTask extends TimerTask {
        public void run() {
            animationHandler.post(new Runnable() {
                public void run() {
                    fieldSize = getFieldSize();

                    int sX = currentMove.srcX;
                    int sY = currentMove.srcY;
                    int dX = currentMove.dstX;
                    int dY = currentMove.dstY;
                    // Both axes always move, because neither step is ever zero. When source and
                    // destination share a column, the first step overshoots and the clamp below
                    // snaps it back, so the piece travels only vertically. Rotation reverses the
                    // screen direction. For e2 to e4 with fieldSize 125, the piece moves up 10 px
                    // per tick and reaches the target on tick 25.
                    int xStep = 1;
                    int yStep = 1;

                    if (isRotation) {
                        xStep = dX < sX ? 1 : -1;
                        yStep = dY < sY ? 1 : -1;
                    }
                    else {
                        xStep = dX < sX ? -1 : 1;
                        yStep = dY < sY ? -1 : 1;
                    }

                    animationFigureLeft += animationStep * xStep;
                    animationFigureTop += animationStep * yStep;

                    double animationBoundX, animationBoundY;
                    if (isRotation) {
                        // Destination in display pixels, using 9 minus the index when rotated.
                        animationBoundX = (11 - dX - 2) * fieldSize;
                        animationBoundY = (11 - dY - 2) * fieldSize;
                    }
                    else {
                        animationBoundX = (dX - 2) * fieldSize;
                        animationBoundY = (dY - 2) * fieldSize;
                    }

                    if ((xStep > 0 && animationFigureLeft >= animationBoundX) ||
                            (xStep < 0 && animationFigureLeft <= animationBoundX)) {
                        animationFigureLeft = (int) animationBoundX;
                    }
                    if ((yStep > 0 && animationFigureTop >= animationBoundY) ||
                            (yStep < 0 && animationFigureTop <= animationBoundY)) {
                        animationFigureTop = (int) animationBoundY;
                    }
                    invalidate();

                    // Both coordinates have reached the target, so the timer stops and simpleMove
                    // finishes the move.
                    if (animationFigureLeft == animationBoundX && animationFigureTop == animationBoundY) {
                        currentField++;
                        stopAnimation();
                        simpleMove(currentMove);
                    }
                }
            });
        }
    }

}
