/*
 * Drives the overlays MainActivity shows through its options menu: item 103 opens the games list,
 * 104 the settings screen and 107 the search dialog, while 105 and 106 step to the previous and
 * next game. The list and the settings are fragments found by the tags "db" and "settings", and
 * they are hidden rather than removed. Search filters and settings are written to the preferences
 * file named by Game.APP_PREFERENCES, and tests relaunch with App.launch() to check that they
 * survive.
 */
package com.veldavia.paulmorphy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 8, 9, 10 and 12: the games list, the search dialog, the settings screen and Back, all
 * shown over the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    /**
     * Not final because tests replace it with a relaunched activity; the preferences read below
     * stay valid since they are looked up by file name.
     */
    private MainActivity activity = App.launch().get();
    private final SharedPreferences preferences = activity.getSharedPreferences(Game.APP_PREFERENCES, 0);

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        App.idle();
    }

    private ListView list() {
        return activity.findViewById(R.id.list_view);
    }

    /**
     * Builds a fresh row view from the adapter for the given position, so it works whether or not
     * that row is laid out on screen.
     */
    private String cell(int row, int column) {
        ListView list = list();
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(column)).getText().toString();
    }

    private String header() {
        return App.text(activity, R.id.whitePlayerText);
    }

    /**
     * Fills the three filter fields of the latest dialog and presses its positive button; an empty
     * string clears that filter.
     */
    private void search(String white, String black, String eco) {
        menu(107);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.white_player_filter)).setText(white);
        ((EditText) dialog.findViewById(R.id.black_player_filter)).setText(black);
        ((EditText) dialog.findViewById(R.id.eco_filter)).setText(eco);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    @Test
    public void listShowsARowPerGameAndOpensTheTappedOneAtItsRowLater() {
        menu(103);
        assertEquals(3, list().getAdapter().getCount());
        // Row 1 is the second game in file order, and ss_column shows its site tag.
        assertEquals("Paulsen, Louis", cell(1, R.id.white_player_column));
        assertEquals("Morphy, Paul", cell(1, R.id.black_player_column));
        assertEquals("0-1", cell(1, R.id.result_column));
        assertEquals("C48", cell(1, R.id.eco_column));
        assertEquals("New York, NY USA", cell(1, R.id.ss_column));
        assertEquals("1857.11.08", cell(1, R.id.date_column));

        // Tapping a row opens that game and hides the list fragment.
        list().performItemClick(list().getChildAt(1), 1, list().getAdapter().getItemId(1));
        App.idle();
        assertTrue(header().startsWith("Paulsen, Louis - Morphy, Paul"));
        assertTrue(activity.getFragmentManager().findFragmentByTag("db").isHidden());

        // After a relaunch the list preselects row 1, the game that was opened last.
        activity = App.launch().get();
        menu(103);
        assertEquals(1, list().getSelectedItemPosition());
    }

    @Test
    public void searchNarrowsTheListAndTheNeighbourGames() {
        // The white name holds an apostrophe, so the filter value "O'K" must be matched as plain
        // text.
        ContentValues values = new ContentValues();
        values.put("games_white_player", "O'Kelly, Alberic");
        values.put("games_black_player", "Test");
        values.put("games_eco", "B20");
        new ChessDBHelper(activity).getWritableDatabase().insert("games", null, values);

        search("O'K", "", "");
        // Filters are stored as typed, and an empty one is stored as "" rather than left absent.
        assertEquals("O'K", preferences.getString("white_player", null));
        assertEquals("", preferences.getString("black_player", null));
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("O'Kelly, Alberic", cell(0, R.id.white_player_column));
        // With only one matching game, next and previous both stay on it, so the neighbour games
        // follow the filter.
        shadowOf(activity).clickMenuItem(106);
        assertTrue(header().startsWith("O'Kelly, Alberic - Test"));
        shadowOf(activity).clickMenuItem(105);
        assertTrue(header().startsWith("O'Kelly, Alberic - Test"));

        // Black "Morphy" and ECO "C4" apply together, and only the C48 game passes both.
        search("", "Morphy", "C4");
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("C48", cell(0, R.id.eco_column));

        // Clearing every filter restores four rows; previous from the O'Kelly game then reaches
        // the Schulten game, the last bundled one.
        search("", "", "");
        assertEquals(4, list().getAdapter().getCount());
        shadowOf(activity).clickMenuItem(105);
        assertTrue(header().startsWith("Schulten, John - Morphy, Paul"));
    }

    @Test
    public void settingsAreSavedAppliedAtOnceAndKeptOverARestart() {
        menu(104);
        CheckBox sounds = activity.findViewById(R.id.sounds_setting);
        CheckBox lastMove = activity.findViewById(R.id.last_move_setting);
        EditText speed = activity.findViewById(R.id.autoplay_speed);
        // Defaults on first start: sounds and last-move marking are on, and the speed is 2.
        assertTrue(sounds.isChecked());
        assertTrue(lastMove.isChecked());
        assertEquals("2", speed.getText().toString());

        // Changes are saved as soon as the widgets change, with no Back press, and the board's
        // lastMove flag follows at once.
        sounds.setChecked(false);
        lastMove.setChecked(false);
        ((Spinner) activity.findViewById(R.id.fields_skin_setting)).setSelection(5);
        ((Spinner) activity.findViewById(R.id.figures_skin_setting)).setSelection(2);
        App.idle();
        assertFalse(preferences.getBoolean("sounds", true));
        assertFalse(App.board(activity).lastMove);
        assertEquals(5, preferences.getLong("fieldsSkin", 0));
        assertEquals(2, preferences.getLong("figuresSkin", 0));
        // autosave and book are written as true along with the other settings.
        assertTrue(preferences.getBoolean("autosave", false));
        assertTrue(preferences.getBoolean("book", false));

        // Speed input is kept in range: 0 and an empty field give 2, 25 is capped at 20, and 7 is
        // kept as typed.
        speed.setText("0");
        assertEquals(2, preferences.getInt("autoplaySpeed", 0));
        speed.setText("25");
        assertEquals(20, preferences.getInt("autoplaySpeed", 0));
        speed.setText("");
        assertEquals(2, preferences.getInt("autoplaySpeed", 0));
        speed.setText("7");
        assertEquals(7, preferences.getInt("autoplaySpeed", 0));

        // A new launch reads the saved values back into GameSettings, the board and the settings
        // widgets.
        activity = App.launch().get();
        GameSettings settings = activity.game.getSettings();
        assertFalse(settings.sounds);
        assertFalse(settings.lastMove);
        assertEquals(5, settings.fieldsSkin);
        assertEquals(2, settings.figuresSkin);
        assertEquals(7, settings.autoplaySpeed);
        assertFalse(App.board(activity).lastMove);
        menu(104);
        assertFalse(((CheckBox) activity.findViewById(R.id.sounds_setting)).isChecked());
        assertEquals(5, ((Spinner) activity.findViewById(R.id.fields_skin_setting)).getSelectedItemPosition());
    }

    @Test
    public void firstBackHidesTheOverlaysAndTheNextClosesTheApp() {
        menu(104);
        // Opening the search after the settings leaves the "db" list fragment shown under the
        // dialog.
        menu(107);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Back on the dialog closes only the dialog, and the list stays visible.
        dialog.onBackPressed();
        App.idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.getFragmentManager().findFragmentByTag("db").isHidden());

        // The first Back on the activity hides both fragments without finishing; only the next
        // Back finishes the activity.
        activity.onBackPressed();
        App.idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("db").isHidden());
        assertTrue(activity.getFragmentManager().findFragmentByTag("settings").isHidden());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
