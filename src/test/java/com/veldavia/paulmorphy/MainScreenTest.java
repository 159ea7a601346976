/*
 * Exercises MainActivity after a normal App.launch(). It covers the game header and text, the
 * board array read through App.position, the step and play buttons, the favourite star, the
 * neighbour-game menu items and the state restored on relaunch. Games beyond the three bundled
 * ones are inserted straight into the "games" table with addGame() and opened with loadGameFromDB,
 * and App.idle() must run before the board is read. Squares are checked as the raw integer codes
 * the position array holds, compared between states rather than interpreted.
 */
package com.veldavia.paulmorphy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Jobs 2, 3, 5, 6, 7 and 11: the main screen shows a game, steps through it, autoplays it, marks
 * it as a favourite, browses to its neighbours and comes back where it was left.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The header is white, " - ", black, then date and result separated by commas; question marks
     * are kept as they stand in the PGN date.
     */
    private static final String FIRST_HEADER = "Morphy, Paul - Duke Karl / Count Isouard, 1858.??.??, 1-0";
    private static final String SECOND_HEADER = "Paulsen, Louis - Morphy, Paul, 1857.11.08, 0-1";

    /**
     * JUnit builds a new instance for each test, so each test gets its own freshly launched
     * activity.
     */
    private final ActivityController<MainActivity> controller = App.launch();
    private final MainActivity activity = controller.get();

    @After
    public void stopAutoplay() {
        if (activity.game.isAutoplay())
            activity.game.playGame();
    }

    /**
     * performClick runs the listener at once; App.idle() then lets any work the click posted run
     * before the test reads the screen.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        App.idle();
    }

    /**
     * The position array has two border cells on each side: rank r maps to row 10 - r and files a
     * to h map to columns 2 to 9. So "e4" reads row 6, column 6 and "a8" reads row 2, column 2.
     */
    private int square(String square) throws Exception {
        return App.position(activity)[10 - (square.charAt(1) - '0')][square.charAt(0) - 'a' + 2];
    }

    /**
     * Sets only the columns these tests need; insert returns the new row id, which loadGameFromDB
     * takes directly.
     */
    private long addGame(String white, String fen, String text) {
        ContentValues values = new ContentValues();
        values.put("games_white_player", white);
        values.put("games_black_player", "Test");
        values.put("games_date", "2026.12.17");
        values.put("games_result", "*");
        values.put("games_fen", fen);
        values.put("games_text", text);
        return new ChessDBHelper(activity).getWritableDatabase().insert("games", null, values);
    }

    @Test
    public void showsTheFirstGameAtItsStart() throws Exception {
        // The text view must show the movetext exactly as PGNReader returns it, and the board must
        // hold the initial position before any move.
        assertEquals(FIRST_HEADER, App.text(activity, R.id.whitePlayerText));
        assertEquals(PGNReader.read(activity.getAssets(), "Morphy.pgn").get(0).text,
                App.text(activity, R.id.game_text));
        assertArrayEquals(Types.INIT_CHESS_POSITION, App.position(activity));
        assertEquals(R.drawable.ic_favorite, App.image(activity, R.id.buttonFavorite));
    }

    @Test
    public void gameWithFenStartsFromItWithItsSideToMoveAndCastlingRights() throws Exception {
        // The FEN puts black to move with only white's king-side and black's queen-side castling
        // rights, so the movetext starts with black's 1... half-move.
        long id = addGame("Fen", "r3k2r/8/8/8/8/8/8/R3K2R b Kq - 0 1", "1... O-O-O 2. O-O");
        activity.loadGameFromDB(id);
        App.idle();
        // Before any move these six squares must hold the values placed from the FEN, not those of
        // the standard start.
        assertEquals(26, square("e8"));
        assertEquals(18, square("a8"));
        assertEquals(30, square("h8"));
        assertEquals(25, square("e1"));
        assertEquals(17, square("h1"));
        assertEquals(29, square("a1"));
        // After the last move black has castled queen-side (king to c8, rook to d8) and white
        // king-side (king to g1, rook to f1).
        click(R.id.buttonLastMove);
        assertEquals(34, square("c8"));
        assertEquals(30, square("d8"));
        assertEquals(33, square("g1"));
        assertEquals(29, square("f1"));
    }

    @Test
    public void stepButtonsMoveThroughTheGameAndPlayTheMoveSound() throws Exception {
        // Uses a thread-safe list because media players may be created off the test thread.
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Gives every data source empty media info so that the shadow player accepts the move
        // sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        click(R.id.buttonNextMove);
        assertEquals(0, square("e2"));
        assertEquals(5, square("e4"));
        // Polls for up to two seconds (200 × 10 ms) for a player to appear, then allows 100 ms
        // more for it to reach STARTED.
        for (int i = 0; i < 200 && players.isEmpty(); i++)
            Thread.sleep(10);
        Thread.sleep(100);
        assertFalse(players.isEmpty());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        click(R.id.buttonPrevMove);
        // One step back after one step must return exactly to the starting array.
        assertArrayEquals(Types.INIT_CHESS_POSITION, App.position(activity));
        click(R.id.buttonLastMove);
        // The last-move button jumps to the end of the first game, and d8 and b8 are compared
        // against that final position.
        assertEquals(29, square("d8"));
        assertEquals(10, square("b8"));
        click(R.id.buttonFirstMove);
        assertArrayEquals(Types.INIT_CHESS_POSITION, App.position(activity));

        // 12. O-O-O is the 23rd half-move.
        for (int i = 0; i < 23; i++)
            click(R.id.buttonNextMove);
        // After 12. O-O-O the king is on c1, the rook on d1 and a1 is empty. One step back
        // restores e1 and a1 and clears d1, so castling is undone as a single half-move.
        assertEquals(33, square("c1"));
        assertEquals(29, square("d1"));
        assertEquals(0, square("a1"));
        click(R.id.buttonPrevMove);
        assertEquals(25, square("e1"));
        assertEquals(17, square("a1"));
        assertEquals(0, square("d1"));
    }

    @Test
    public void enPassantRemovesTheTakenPawnAndPromotionPutsTheNewFigure() throws Exception {
        // These moves set up 3. exf6 en passant (black's f5 passing the pawn on e5) and 5. fxg8=Q,
        // a capture with promotion.
        activity.loadGameFromDB(addGame("Rules", "", "1. e4 d5 2. e5 f5 3. exf6 g6 4. f7+ Kd7 5. fxg8=Q"));
        App.idle();
        for (int i = 0; i < 5; i++)
            click(R.id.buttonNextMove);
        // Five half-moves end with 3. exf6: the pawn reaches f6, while the taken pawn's square f5
        // and the vacated e5 both read 0.
        assertEquals(5, square("f6"));
        assertEquals(0, square("f5"));
        assertEquals(0, square("e5"));
        click(R.id.buttonLastMove);
        // After 5. fxg8=Q, g8 holds the promoted figure's code and f7 is left empty.
        assertEquals(21, square("g8"));
        assertEquals(0, square("f7"));
    }

    @Test
    public void aMoveStartsTheClockOfTheSideToMove() {
        List<String> started = new ArrayList<>();
        // Both clocks are swapped for subclasses that only record start(), so the test sees which
        // one the board starts.
        ChessGraphBoard board = App.board(activity);
        board.whiteClock = new ChessClock() {
            @Override
            public void start() {
                started.add("white");
            }
        };
        board.blackClock = new ChessClock() {
            @Override
            public void start() {
                started.add("black");
            }
        };
        // Human-vs-human mode without animation makes makeMove apply e2e4 at once as white's move;
        // after it only black's clock may start.
        board.mode = BoardMode.HumanVsHuman;
        board.animation = false;
        board.makeMove(Types.strToMove("e2e4"));
        assertEquals(List.of("black"), started);
    }

    @Test
    public void playButtonStepsEachSecondAndStops() throws Exception {
        // Menu item 104 opens the settings screen, where the autoplay speed is set to 1 and Back
        // saves it.
        SharedPreferences preferences = activity.getSharedPreferences(Game.APP_PREFERENCES, 0);
        shadowOf(activity).clickMenuItem(104);
        App.idle();
        ((android.widget.EditText) activity.findViewById(R.id.autoplay_speed)).setText("1");
        activity.onBackPressed();
        App.idle();
        assertEquals(1, preferences.getInt("autoplaySpeed", 0));

        click(R.id.buttonPlay);
        assertEquals(R.drawable.ic_pause, App.image(activity, R.id.buttonPlay));
        // At speed 1, 1.6 s of real time must bring at least one step.
        Thread.sleep(1600);
        App.idle();
        assertTrue(App.board(activity).getCurrentMove() >= 1);
        click(R.id.buttonPlay);
        assertEquals(R.drawable.ic_play, App.image(activity, R.id.buttonPlay));
        assertFalse(activity.game.isAutoplay());

        // From the last move autoplay has nothing left to play, so within 1.6 s it switches itself
        // off and the icon returns to play.
        click(R.id.buttonLastMove);
        click(R.id.buttonPlay);
        Thread.sleep(1600);
        App.idle();
        assertFalse(activity.game.isAutoplay());
        assertEquals(R.drawable.ic_play, App.image(activity, R.id.buttonPlay));
    }

    /**
     * Reads the stored mark straight from the table for the row with that _id; the try block
     * closes the cursor.
     */
    private int favorite(long id) {
        SQLiteDatabase db = new ChessDBHelper(activity).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("select games_favorite from games where _id = ?",
                new String[]{Long.toString(id)})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void starTogglesTheFavouriteMarkAndShowsItWhenLoadedAgain() {
        // The first bundled game has _id 1; tapping the star writes 1 there and turns the icon
        // yellow.
        click(R.id.buttonFavorite);
        assertEquals(1, favorite(1));
        assertEquals(R.drawable.ic_favorite_yellow, App.image(activity, R.id.buttonFavorite));
        // Items 106 and 105 move to the next and previous game; the yellow star coming back shows
        // that the mark is read again on load.
        shadowOf(activity).clickMenuItem(106);
        assertEquals(R.drawable.ic_favorite, App.image(activity, R.id.buttonFavorite));
        shadowOf(activity).clickMenuItem(105);
        assertEquals(R.drawable.ic_favorite_yellow, App.image(activity, R.id.buttonFavorite));
        click(R.id.buttonFavorite);
        assertEquals(0, favorite(1));
        assertEquals(R.drawable.ic_favorite, App.image(activity, R.id.buttonFavorite));
    }

    @Test
    public void actionBarArrowsOpenTheNeighbourGamesAndStopAtTheEnds() {
        // Every half-move of the bundled games is replayed: 33, 56 and 46 of them.
        ChessGraphBoard board = App.board(activity);
        // At the first game 105 stays put, and at the third game a second 106 still shows the
        // third, so both ends stop the browsing.
        shadowOf(activity).clickMenuItem(105);
        assertEquals(FIRST_HEADER, App.text(activity, R.id.whitePlayerText));
        // getCountGameMoves counts the half-moves of the loaded game.
        assertEquals(33, board.getCountGameMoves());
        shadowOf(activity).clickMenuItem(106);
        assertEquals(SECOND_HEADER, App.text(activity, R.id.whitePlayerText));
        assertEquals(56, board.getCountGameMoves());
        shadowOf(activity).clickMenuItem(106);
        shadowOf(activity).clickMenuItem(106);
        assertEquals("Schulten, John - Morphy, Paul, 1857.??.??, 0-1", App.text(activity, R.id.whitePlayerText));
        assertEquals(46, board.getCountGameMoves());
        shadowOf(activity).clickMenuItem(105);
        assertEquals(SECOND_HEADER, App.text(activity, R.id.whitePlayerText));
    }

    @Test
    public void openGameAndMoveAreRestoredOnTheNextStart() throws Exception {
        // Opens the second game and steps three half-moves; pause and stop then give the activity
        // its chance to save before a new launch.
        shadowOf(activity).clickMenuItem(106);
        for (int i = 0; i < 3; i++)
            click(R.id.buttonNextMove);
        controller.pause().stop();

        MainActivity next = App.launch().get();
        assertEquals(SECOND_HEADER, App.text(next, R.id.whitePlayerText));
        assertEquals(3, App.board(next).getCurrentMove());
        int[][] position = App.position(next);
        // Under square()'s mapping, row 7, column 7 is f3 and row 9, column 8 is g1: the third
        // half-move, 2. Nf3, has left g1 and reached f3.
        assertEquals(9, position[7][7]);
        assertEquals(0, position[9][8]);
    }
}
