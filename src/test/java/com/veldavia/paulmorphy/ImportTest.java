/*
 * Checks the game import under Robolectric. On a first SplashActivity start the "games" table is
 * filled from the bundled PGN asset, and then MainActivity opens. A start after App.launch() skips
 * the import and only waits, and MainActivity imports by itself when the table is empty. Each test
 * counts rows through storedGames(), so the import is expected to give exactly three rows, the
 * number of games PGNReader reports for Morphy.pgn.
 */
package com.veldavia.paulmorphy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Job 1: the bundled games are imported once, on the first start.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens a fresh ChessDBHelper on each call, so the count shows whatever the app has written up
     * to that moment.
     */
    private long storedGames() {
        return DatabaseUtils.queryNumEntries(new ChessDBHelper(app).getReadableDatabase(), "games");
    }

    /**
     * Reads the text of the TextView with the given id in the splash layout; the cast fails if
     * that id belongs to another kind of view.
     */
    private static String label(SplashActivity splash, int id) {
        return ((TextView) splash.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartImportsTheGamesThenOpensTheMainScreen() {
        // Right after setup the import must not have finished yet: the status label shows the
        // loading text and the table is still empty.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(app.getString(R.string.load_db_status), label(splash, R.id.statusLabel));
        assertEquals(0, storedGames());

        // After App.idleFor(2000) the test expects three stored games, the label showing the
        // players of the last game read, MainActivity started and the splash finishing.
        App.idleFor(2000);
        assertEquals(3, storedGames());
        assertEquals("Schulten, John - Morphy, Paul", label(splash, R.id.gameLabel));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashCreatedAgainDuringTheWaitImportsAndOpensTheMainScreenOnce() {
        // recreate() builds a second splash instance while the first one's wait is still pending;
        // three rows afterwards show that the import was not repeated.
        Robolectric.buildActivity(SplashActivity.class).setup().recreate();
        App.idleFor(2000);
        assertEquals(3, storedGames());
        // Starts are read from the application, which sees launches from both instances; one
        // Intent followed by null means MainActivity was opened exactly once.
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void laterStartOpensTheMainScreenAfterThreeSecondsWithoutImporting() {
        // App.launch() runs the app once beforehand, so this splash finds the games already stored
        // and leaves its status label empty.
        App.launch();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("", label(splash, R.id.statusLabel));
        // At 2900 ms nothing has started yet, and the extra 100 ms crosses the three-second mark.
        App.idleFor(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        App.idleFor(100);
        assertNotNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(3, storedGames());
    }

    @Test
    public void mainScreenImportsWhenNothingIsLoaded() {
        // Setting up MainActivity twice on an empty database leaves three rows, so the second
        // setup sees the games and does not import them again.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(3, storedGames());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(3, storedGames());
    }

    @Test
    public void readerGivesEachGameItsTagsAndWholeMovetext() {
        // Parses the asset directly, without the database; games come back in file order, with
        // index 1 being the Paulsen game.
        List<PGNGame> games = PGNReader.read(app.getAssets(), "Morphy.pgn");
        assertEquals(3, games.size());
        PGNGame game = games.get(1);
        assertEquals("1st American Chess Congress", game.event);
        assertEquals("New York, NY USA", game.site);
        assertEquals("1857.11.08", game.date);
        assertEquals("4.6", game.round);
        assertEquals("Paulsen, Louis", game.white);
        assertEquals("Morphy, Paul", game.black);
        assertEquals("0-1", game.result);
        assertEquals("C48", game.eco);
        assertEquals("", game.fen);
        assertTrue(game.text.startsWith("1. e4 e5 2. Nf3 Nc6 3. Nc3 Nf6 4. Bb5 Bc5"));
        assertTrue(game.text.endsWith("27. Ra1 Rh6 28. d4 Be3 0-1"));
        // The movetext holds no run of two spaces, so it is collapsed to single spaces however the
        // file lays it out.
        assertEquals(-1, game.text.indexOf("  "));
        assertEquals("Duke Karl / Count Isouard", games.get(0).black);
        assertTrue(games.get(2).text.endsWith("23. Kg5 Qh5# 0-1"));
        // An asset that does not exist gives an empty list rather than an exception.
        assertTrue(PGNReader.read(app.getAssets(), "missing.pgn").isEmpty());
    }
}
