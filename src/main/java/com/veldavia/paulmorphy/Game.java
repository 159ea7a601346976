/*
 * Coordinates the chess board view, the engine objects (generator, evaluater, NegaScout searcher,
 * computer player), the user settings kept in SharedPreferences and the games table in SQLite. The
 * board reports moves and game endings through listeners. Those paths end in finishGame, which
 * stops the search and, when autosave is on, inserts the finished game. Browsing reads stored
 * games by row id: loadGameFromDB shows one and records it as currentId, and loadPrevGame and
 * loadNextGame step through the same filter as the game list. Autoplay runs a Timer whose ticks
 * are posted to the main looper to step through the loaded game move by move.
 */
package com.veldavia.paulmorphy;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class Game
{
    /**
     * Starts false, so the first newGame passes an empty game to finishGame, where saveInDB skips
     * it for having no moves.
     */
    private boolean gameOver = false;
    
    private Generator generator;
    private Evaluater evaluater;
    private NegaScoutSearcher searcher;
    private Player player;
    private ChessGraphBoard board;
    
    private TextView whitePlayerView;
    private TextView blackPlayerView;
    private ImageButton playButton;
    private ImageButton favoriteButton;
    
    private SQLiteDatabase db;
    private SharedPreferences preferences;
    /**
     * Row id of the game shown; it is saved with the settings under "currentId" and used by
     * favoriteGame and by the previous, next and current game loads.
     */
    private long currentId = 1;
    
    public static final String APP_PREFERENCES = "settings";
    
    private Context context;
    private GameResult result;
    private String[] drawText;
    private OpeningsBookReader bookReader;
    private AssetManager assetManager;
    
    private GameSettings settings;
    private boolean autoplay = false;
    private Timer autoplayTimer;
    private TimerTask autoplayTimerTask;
    private int autoplaySpeed = 2000;
    
    public Game(ChessGraphBoard graphBoard, SharedPreferences preferences, Context context, AssetManager assetManager) {
        this.assetManager = assetManager;
        
        // The order is required: createSearcher reads generator and evaluater, and createPlayer
        // reads searcher and generator, so a reordering would store null references.
        createGenerator();
        createEvaluater();
        createSearcher();
        createPlayer();
        
        board = graphBoard;
        // initBoard needs both board and player, so it runs after the board is assigned.
        initBoard(BoardMode.History);
        board.setOnMoveListener(new OnMoveListener() {
            @Override
            public void onMove() {
                onMoveHandler();
            }
        });
        board.setOnGameOverListener(new OnGameOverListener() {
            @Override
            public void onGameOver(int color, GameResult result) {
                onGameOverHandler(color, result);
            }
        });
        
        Hash.stringKeysToLongKeys();

        this.preferences = preferences;
        // Defaults come first because loadSettings writes into that settings object and uses its
        // values as fallbacks; applySettings then pushes the result to the board and player.
        setDefaultSettings();
        loadSettings();
        applySettings();

        this.context = context;
        ChessDBHelper sqlHelper = new ChessDBHelper(context);
        // The connection is writable because saveInDB inserts rows and favoriteGame updates them.
        db = sqlHelper.getWritableDatabase();
    }
    
    
    /**
     * Each sound is played from its own thread so that MediaPlayer.create does not block the
     * caller. The player is released when playback completes, and if create returns null nothing
     * plays.
     */
    private void playSound(final int resId) {
        if (settings.sounds) {
            Thread thread = new Thread() {
                private int id;
                // Stores the resource id and returns the thread, so it can be built and started in
                // one expression.
                public Thread setId(int id) {
                    this.id = id;
                    return this;
                }
                @Override public void run() {
                    MediaPlayer mp = MediaPlayer.create(context, id);
                    if (mp != null) {
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override public void onCompletion(MediaPlayer player) {
                                player.release();
                            }
                        });
                        mp.start();
                    }
                }
            }.setId(resId);

            thread.start();
        }
    }
    
    
    /**
     * Maps level 0 to 4 onto searcher depth, ply and player timeForMove; for example, level 2
     * gives depth 2, ply 6 and time 10. Any other level leaves the previous values, such as the
     * depth of 6 from createSearcher.
     */
    private void setLevel() {
        if (searcher != null && player != null) {
            switch (settings.level) {
                case 0: {
                    searcher.depth = 0;
                    searcher.ply = 4;
                    player.timeForMove = 1;
                    break;
                }
                case 1: {
                    searcher.depth = 1;
                    searcher.ply = 4;
                    player.timeForMove = 3;
                    break;
                }
                case 2: {
                    searcher.depth = 2;
                    searcher.ply = 6;
                    player.timeForMove = 10;
                    break;
                }
                case 3: {
                    searcher.depth = 4;
                    searcher.ply = 8;
                    player.timeForMove = 60;
                    break;
                }
                case 4: {
                    searcher.depth = 6;
                    searcher.ply = 10;
                    player.timeForMove = 180;
                    break;
                }
            }
        }
    }

    /**
     * This must run again after every createPlayer, because a new Player gets its level and
     * opening book only from here.
     */
    private void applySettings() {
        board.lastMove = settings.lastMove;
        board.legalMoves = settings.legalMoves;
        setLevel();
        player.openingsBookReader = settings.useOpeningsBook ? bookReader : null;
        board.setFieldsSkin(settings.fieldsSkin);
        board.setFiguresSkin(settings.figuresSkin);
    }

    /**
     * Each key is read only if present, so a missing key keeps the default. The skins and level
     * are stored as longs and cast back to int.
     */
    private void loadSettings() {
        if (preferences.contains("sounds")) {
            settings.sounds = preferences.getBoolean("sounds", settings.sounds);
        }
        if (preferences.contains("lastMove")) {
            settings.lastMove = preferences.getBoolean("lastMove", settings.lastMove);
        }
        if (preferences.contains("legalMoves")) {
            settings.legalMoves = preferences.getBoolean("legalMoves", settings.legalMoves);
        }

        if (preferences.contains("autosave")) {
            settings.autosave = preferences.getBoolean("autosave", settings.autosave);
        }

        if (preferences.contains("fieldsSkin")) {
            settings.fieldsSkin = (int)preferences.getLong("fieldsSkin", settings.fieldsSkin);
        }
        if (preferences.contains("figuresSkin")) {
            settings.figuresSkin = (int)preferences.getLong("figuresSkin", settings.figuresSkin);
        }

        if (preferences.contains("level")) {
            settings.level = (int)preferences.getLong("level", settings.level);
        }
        if (preferences.contains("book")) {
            settings.useOpeningsBook = preferences.getBoolean("book", settings.useOpeningsBook);
        }
        if (preferences.contains("currentId")) {
            currentId = preferences.getLong("currentId", 1L);
        }

        if (preferences.contains("autoplaySpeed")) {
            settings.autoplaySpeed = preferences.getInt("autoplaySpeed", settings.autoplaySpeed);
        }
    }

    /**
     * currentId is written along with the settings, which is why loadGameFromDB calls this to
     * remember the game shown.
     */
    private void saveSettings() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("sounds", settings.sounds);
        editor.putBoolean("lastMove", settings.lastMove);
        editor.putBoolean("legalMoves", settings.legalMoves);

         editor.putBoolean("autosave", settings.autosave);

        editor.putLong("fieldsSkin", settings.fieldsSkin);
        editor.putLong("figuresSkin", settings.figuresSkin);

        editor.putLong("level", settings.level);
        editor.putBoolean("book", settings.useOpeningsBook);
        editor.putLong("currentId", currentId);

        editor.putInt("autoplaySpeed", settings.autoplaySpeed);

        editor.apply();
    }

    private void setDefaultSettings() {
        settings = new GameSettings();
        settings.sounds = true;
        settings.lastMove = true;
        settings.legalMoves = false;

        settings.autosave = true;

        settings.fieldsSkin = 0;
        settings.figuresSkin = 0;

        settings.level = 0;
        settings.useOpeningsBook = true;

        // The value is in seconds: playGame multiplies it by 1000 to get the timer period, so 2
        // means a move every 2000 ms.
        settings.autoplaySpeed = 2;
    }
    
    private void createGenerator() {
        generator = new ChessGenerator();
    }
    
    private void createEvaluater() {
        evaluater = new ChessEvaluater();
    }
    
    /**
     * The MIN_SCORE to MAX_SCORE window brackets every score. A depth of 6 is overwritten by
     * setLevel whenever a level 0 to 4 is set.
     */
    private void createSearcher() {
        searcher = new NegaScoutSearcher();
        searcher.generator = generator;
        searcher.evaluater = evaluater;
        searcher.alpha = Types.MIN_SCORE;
        searcher.beta = Types.MAX_SCORE;
        searcher.depth = 6;
    }
    
    private void createPlayer() {
        player = new Player(2);
        player.searcher = searcher;
        player.generator = generator;
    }
    
    private void initBoard(BoardMode mode) {
        board.reset();
        board.generator = generator;
        board.player1 = player;
        board.mode = mode;
        board.currentColor = 1;
        player.graphBoard = board;
    }
    
    private void setPosition(int[][] position) {
        board.setPosition(position);
        player.setPosition(position);
    }
    
    /**
     * An unfinished game is first closed with result None, which also saves it when autosave is on
     * and it has moves. A fresh Player then replaces the old one and settings are applied to it.
     * CompVsHuman gives the computer color 1, rotates the board and starts the search at once
     * because the computer moves first. HumanVsHuman removes player1, so the board has no computer
     * side.
     */
    private void newGame(BoardMode mode) {
        if (!gameOver) {
            finishGame(GameResult.None);
        }
        gameOver = false;
        createPlayer();
        initBoard(mode);
        applySettings();
        player.setPosition(Types.INIT_CHESS_POSITION);
        playSound(R.raw.new_game);
        switch (mode) {
            case HumanVsHuman:
                board.setRotate(false);
                board.player1 = null;
                break;
            case HumanVsComp:
                board.setRotate(false);
                player.color = 2;
                break;
            case CompVsHuman:
                board.setRotate(true);
                player.color = 1;
                player.search();
                break;
            default: break;
        }
    }

    private void saveInDB() {
        // Nothing is written when autosave is off or no move was made.
        if (settings.autosave && board.getCountMoves() > 0) {
            int userColor = getUserColor();
            String user = context.getResources().getString(R.string.my_name);
            String comp = context.getResources().getString(R.string.comp_name);
            // By default the user is listed as white and the computer as black; the names swap
            // when the user plays color 2.
            if (userColor == 2) {
                user = context.getResources().getString(R.string.comp_name);
                comp = context.getResources().getString(R.string.my_name);
            }

            long time = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

            ContentValues cv = new ContentValues();
            cv.put("games_white_player", user);
            cv.put("games_black_player", comp);
            cv.put("games_date", sdf.format(time));
            cv.put("games_result", gamesResultToString());
            cv.put("games_text", board.getMovesAsString());
            // games_name is the null-column hack that insert needs if the values were ever empty.
            db.insert("games", "games_name", cv);
        }
    }

    /**
     * Only WhiteWin, BlackWin and Draw have text; every other result, such as DrawStalemate, is
     * stored as an empty string.
     */
    private String gamesResultToString() {
        String result = "";
        switch (this.result) {
            case WhiteWin: result = "1 - 0"; break;
            case BlackWin: result = "0 - 1"; break;
            case Draw: result = "1/2 - 1/2"; break;
        }
        return result;
    }
    
    /**
     * A result other than None is a draw whose message comes from drawText: index 2 for stalemate,
     * 1 for repetition, 0 otherwise. With None, color is the winner: applause plays when it is the
     * user's color, and color 1 becomes WhiteWin.
     */
    private void onGameOverHandler(int color, GameResult result) {
        String text;
        GameResult gameResult;
        if (result != GameResult.None) {
            switch (result) {
                case DrawStalemate: text = drawText[2]; break;
                case DrawRepetitionPosition: text = drawText[1]; break;
                default: text = drawText[0]; break;
            }
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            gameResult = result;
        }
        else {
            int userColor = getUserColor();
            if (color == userColor) {
                playSound(R.raw.applause);
            }
            else {
                playSound(R.raw.game_over);
            }
            gameResult = color == 1 ? GameResult.WhiteWin : GameResult.BlackWin;
        }
        finishGame(gameResult);
    }

    private void onMoveHandler() {
        playSound(R.raw.move);
    }
    
    public int getUserColor() {
        // The user always has the other color than the computer player, so 2 gives 1 and anything
        // else gives 2.
        return player.color == 1 ? 2 : 1;
    }
    
    public int getCompColor() {
        return player.color;
    }
    
    /**
     * The search is stopped before currentColor is cleared to 0, and the game is saved last with
     * its result already set.
     */
    public void finishGame(GameResult result) {
        gameOver = true;
        this.result = result;
        player.stopSearch();
        board.currentColor = 0;
        saveInDB();
    }
    
    public void unmakeMove() {
        board.unmakeMove();
    }
    
    public void rotateBoard() {
        board.rotate();
    }
    
    public void setRotate(boolean value) {
        board.setRotate(value);
    }

    /**
     * Manual stepping is ignored while autoplay runs, so the user and the timer cannot both move
     * through the game at once.
     */
    public void firstMove() {
        if (!autoplay) {
            board.firstMove();
        }
    }

    public void lastMove() {
        if (!autoplay) {
            board.lastMove();
        }
    }

    public void nextMove() {
        if (!autoplay) {
            board.nextMove();
        }

    }

    public void prevMove() {
        if (!autoplay) {
            board.prevMove();
        }
    }

    public void stopGame() {
        autoplay = false;
        playButton.setImageResource(R.drawable.ic_play);
        // Clears the keep-screen-on flag that playGame set.
        MainActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (autoplayTimer != null) {
            try {
                // cancel ends the timer thread and purge drops the cancelled tasks; any exception
                // is ignored so that the stop still completes.
                autoplayTimer.cancel();
                autoplayTimer.purge();
            } catch (Exception ignored) {}
        }
        MainActivity.currentActivity.showInterstitial();
    }

    public void playGame() {
        if (autoplay) {
            stopGame();
        }
        else {
            autoplay = true;
            playButton.setImageResource(R.drawable.ic_pause);
            MainActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Timer tasks run on the timer's own thread, so each step is posted to the main looper
            // before it touches the board views.
            final Handler autoplayHandler = new Handler(context.getMainLooper());
            autoplayTimer = new Timer();
            autoplayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    autoplayHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (board.getCurrentMove() < board.getCountGameMoves()) {
                                board.nextMove();
                            }
                            else {
                                // On reaching the last move, autoplay stops itself, which also
                                // cancels this timer.
                                stopGame();
                            }
                        }
                    });
                }
            }, 1000, settings.autoplaySpeed * 1000);
        }
    }

    /**
     * Toggles games_favorite for currentId and returns true when the game is now a favorite. A
     * value of 0 becomes 1 and any other value becomes 0; a missing row changes nothing and gives
     * false.
     */
    public boolean favoriteGame() {
        Cursor cursor = db.rawQuery("select * from games where _id = " + Long.toString(currentId), null);
        boolean favorite = false;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int value = cursor.getInt(cursor.getColumnIndex("games_favorite"));
            ContentValues contentValues = new ContentValues();
            contentValues.put("games_favorite", value == 0 ? 1 : 0);
            db.update("games", contentValues, " _id = ?", new String[] {Long.toString(currentId)});
            favorite = value == 0;
        }
        cursor.close();
        return favorite;
    }

    /**
     * The fields are copied one by one, so the caller's object is not kept. They are saved before
     * being applied.
     */
    public void setSettings(GameSettings settings) {
        this.settings.autosave = settings.autosave;
        this.settings.fieldsSkin = settings.fieldsSkin;
        this.settings.figuresSkin = settings.figuresSkin;
        this.settings.lastMove = settings.lastMove;
        this.settings.legalMoves = settings.legalMoves;
        this.settings.level = settings.level;
        this.settings.sounds = settings.sounds;
        this.settings.useOpeningsBook = settings.useOpeningsBook;
        this.settings.autoplaySpeed = settings.autoplaySpeed;

        saveSettings();
        applySettings();
    }

    /**
     * Returns a copy, so the caller's edits have no effect until they are passed to setSettings.
     */
    public GameSettings getSettings() {
        GameSettings s = new GameSettings();
        s.autosave = settings.autosave;
        s.fieldsSkin = settings.fieldsSkin;
        s.figuresSkin = settings.figuresSkin;
        s.lastMove = settings.lastMove;
        s.legalMoves = settings.legalMoves;
        s.level = settings.level;
        s.sounds = settings.sounds;
        s.useOpeningsBook = settings.useOpeningsBook;
        s.autoplaySpeed = settings.autoplaySpeed;
        return s;
    }

    /**
     * Builds the same LIKE clauses from the same preference keys as the database list, but without
     * the leading where, so browsing follows the list's filter. It returns an empty string when no
     * filter is set.
     */
    private String getWhereByFilter() {
        String where = "";
        if (preferences.contains("white_player")) {
            String s = preferences.getString("white_player", "");
            if (!s.equals(""))
                where += "games_white_player like '%" + s.replace("'", "''") + "%'";
        }

        if (preferences.contains("black_player")) {
            String s = preferences.getString("black_player", "");
            if (!s.equals("")) {
                if (!where.equals("")) {
                    where += " and ";
                }
                where += "games_black_player like '%" + s.replace("'", "''") + "%'";
            }
        }

        if (preferences.contains("eco")) {
            String s = preferences.getString("eco", "");
            if (!s.equals("")) {
                if (!where.equals("")) {
                    where += " and ";
                }
                where += "games_eco like '%" + s.replace("'", "''") + "%'";
            }
        }
        return where;
    }

    public void loadPrevGame() {
        String where = getWhereByFilter();
        // For example, with currentId 10 and white filter a this runs: select * from games where
        // _id < 10 and games_white_player like '%a%' order by _id desc. The first row is the
        // nearest earlier match, and nothing loads if there is none.
        String query = "select * from games where _id < " + Long.toString(currentId) + (where.equals("") ? "" : (" and " + where)) + " order by _id desc";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            loadGameFromDB(id);
        }
        cursor.close();
    }

    public void loadNextGame() {
        String where = getWhereByFilter();
        String query = "select * from games where _id > " + Long.toString(currentId) + (where.equals("") ? "" : (" and " + where)) + " order by _id asc";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            loadGameFromDB(id);
        }
        cursor.close();
    }

    public void loadCurrentGame() {
        loadGameFromDB(currentId);
        // The saved move index is restored only when it lies between 1 and the number of moves in
        // the game; the game is replayed forward to it with nextMoveWithoutHandler.
        if (preferences.contains("currentMove")) {
            int count = preferences.getInt("currentMove", 0);
            if (count > 0 && count <= board.getCountGameMoves()) {
                while (count > board.getCurrentMove()) {
                    board.nextMoveWithoutHandler();
                }
            }
        }
    }

    /**
     * The board is reset first, then the FEN position is set, and the value it returns is passed
     * on to setMovesFromString. The header "white - black, date, result" goes into
     * whitePlayerView, and the favorite icon follows games_favorite.
     */
    public void loadGameFromDB(long id) {
        int position = 0;
        board.reset();
        Cursor cursor = db.rawQuery("select * from games where _id = " + Long.toString(id), null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String fen = cursor.getString(cursor.getColumnIndex("games_fen"));
            position = board.setPositionFromFEN(fen);
            String gameText = cursor.getString(cursor.getColumnIndex("games_text"));
            board.setMovesFromString(gameText, position);
            board.setRotate(false);

            String white = cursor.getString(cursor.getColumnIndex("games_white_player"));
            String black = cursor.getString(cursor.getColumnIndex("games_black_player"));
            String date = cursor.getString(cursor.getColumnIndex("games_date"));
            String result = cursor.getString(cursor.getColumnIndex("games_result"));
            String text = white + " - " + black + ", " + date + ", " + result;
            whitePlayerView.setText(text);

            int favorite = cursor.getInt(cursor.getColumnIndex("games_favorite"));
            if (favorite == 0)
                favoriteButton.setImageResource(R.drawable.ic_favorite);
            else
                favoriteButton.setImageResource(R.drawable.ic_favorite_yellow);
        }
        cursor.close();
        // currentId is updated and saved even when no row matched, leaving an empty board.
        currentId = id;
        saveSettings();
    }

    public void setGameTextView(TextView textView) {
        board.setGameTextView(textView);
    }

    public void setWhitePlayerView(TextView text) {
        whitePlayerView = text;
    }

    public void setBlackPlayerView(TextView text) {
        blackPlayerView = text;
    }

    public void setFavoriteButton(ImageButton favoriteButton) {this.favoriteButton = favoriteButton;}

    public void setPlayButton(ImageButton playButton) {
        this.playButton = playButton;
    }
    
    public void setAbbr(String[] array) {
        board.setAbbr(array);
    }

    public void setDrawText(String[] array) {
        drawText = array;
    }

    public boolean isAutoplay() {
        return autoplay;
    }
}
