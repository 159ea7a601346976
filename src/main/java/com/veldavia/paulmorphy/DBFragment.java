/*
 * Lists the stored games from the games table in a ListView, filtered by the white player, black
 * player and eco values kept in the "settings" preferences. onStart opens the database and
 * onResume loads the preferences and builds the list, so both must have run before any query. The
 * activity, database and preferences are kept in static fields so that the static
 * updateListViewByFilter can rebuild the list from elsewhere with the current filter. Tapping a
 * row saves its list position and has MainActivity load that game by row id. The next resume
 * scrolls back to that saved position.
 */
package com.veldavia.paulmorphy;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class DBFragment extends Fragment {
    public static final String DB_PREFERENCES = "settings";
    /**
     * Set on every onStart and used only by the static updateListViewByFilter, which has no
     * fragment instance of its own.
     */
    private static Activity activity;
    private static SQLiteDatabase db;
    /**
     * Assigned in onResume; getQuery, savePosition and loadPosition all read it, so they need a
     * resume to have happened first.
     */
    private static SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_db, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        activity = getActivity();

        // A read-only connection is opened again each time the fragment starts, and the one of the
        // earlier start is closed.
        if (db != null)
            db.close();
        ChessDBHelper sqlHelper = new ChessDBHelper(getActivity().getApplicationContext());
        db = sqlHelper.getReadableDatabase();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The file name matches Game.APP_PREFERENCES, so the filter keys and "position" share one
        // store with the game settings.
        preferences = getActivity().getSharedPreferences(DB_PREFERENCES, Context.MODE_PRIVATE);

        updateListView();
    }

    private void updateListView() {
        // The column names map in order to the six view ids. The select * query also returns _id,
        // which CursorAdapter requires and which arrives as id in onItemClick.
        String[] from = new String[]{"games_white_player", "games_black_player", "games_result", "games_eco", "games_site", "games_date"};
        Cursor cursor = db.rawQuery(getQuery(), null);
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.db_row, cursor, from, new int[]{R.id.white_player_column, R.id.black_player_column, R.id.result_column, R.id.eco_column, R.id.ss_column, R.id.date_column}, 0);
        ListView listView = getActivity().findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is saved before the game loads so that the next onResume can scroll
                // the list back to this row.
                savePosition(position);
                ((MainActivity) getActivity()).loadGameFromDB(id);
            }
        });
        // The new adapter is set before loadPosition, because setSelection indexes into the rows
        // of the adapter currently attached.
        setAdapter(listView, adapter);
        loadPosition(listView);
    }

    /**
     * Rebuilds the list with the current filter but neither restores the position nor sets a click
     * listener; the listener set by updateListView stays on the same ListView.
     */
    public static void updateListViewByFilter() {
        String[] from = new String[]{"games_white_player", "games_black_player", "games_result", "games_eco", "games_site", "games_date"};
        Cursor cursor = db.rawQuery(getQuery(), null);
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(activity.getApplicationContext(), R.layout.db_row, cursor, from, new int[]{R.id.white_player_column, R.id.black_player_column, R.id.result_column, R.id.eco_column, R.id.ss_column, R.id.date_column}, 0);
        ListView listView = activity.findViewById(R.id.list_view);
        setAdapter(listView, adapter);
    }

    /**
     * Shows adapter in listView and closes the cursor of the adapter it replaces.
     */
    private static void setAdapter(ListView listView, SimpleCursorAdapter adapter) {
        // The old cursor is taken before it is replaced and closed only afterwards, so the list
        // never reads from a closed cursor.
        Cursor old = listView.getAdapter() == null ? null : ((SimpleCursorAdapter) listView.getAdapter()).getCursor();
        listView.setAdapter(adapter);
        if (old != null)
            old.close();
    }

    /**
     * Each non-empty filter adds a LIKE clause with doubled single quotes. For example, white a'b
     * with eco C gives: select * from games where games_white_player like '%a''b%' and games_eco
     * like '%C%'.
     */
    private static String getQuery() {
        String query = "select * from games where ";
        String where = "";
        if (preferences.contains("white_player")) {
            String s = preferences.getString("white_player", "");
            if (!s.equals(""))
                where += "games_white_player like '%" + s.replace("'", "''") + "%'";
        }

        if (preferences.contains("black_player")) {
            String s = preferences.getString("black_player", "");
            if (!s.equals("")) {
                // The " and " is added only when an earlier clause exists, so a black filter on
                // its own starts the condition directly.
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

        if (!where.equals("")) {
            query += where;
        } else {
            // With no filter the query has no where clause at all, because a bare where would be
            // invalid SQL.
            query = "select * from games";
        }

        return query;
    }

    private void savePosition(int position) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("position", position);
        // apply writes asynchronously, but later reads through the same preferences object already
        // see the new value.
        editor.apply();
    }

    private void loadPosition(ListView listView) {
        // The selection is left alone when no position has been saved.
        if (preferences.contains("position")) {
            int position = preferences.getInt("position", 0);
            listView.setSelection(position);
        }
    }
}
