package com.veldavia.paulmorphy;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Imports a PGN file of the assets into the games table.
 */
public class PGNLoader {

    private final SQLiteDatabase db;
    private final AssetManager assetManager;

    public PGNLoader(Context context, AssetManager assetManager) {
        this.assetManager = assetManager;
        db = new ChessDBHelper(context).getWritableDatabase();
    }

    /**
     * True when the games table holds any game.
     */
    public boolean isLoaded() {
        return DatabaseUtils.queryNumEntries(db, "games") > 0;
    }

    public void load(String fileName) {
        for (PGNGame game : PGNReader.read(assetManager, fileName))
            db.insert("games", "games_name", values(game));
    }

    /**
     * The row of the games table for game.
     */
    public static ContentValues values(PGNGame game) {
        ContentValues values = new ContentValues();
        values.put("games_white_player", game.white);
        values.put("games_black_player", game.black);
        values.put("games_date", game.date);
        values.put("games_result", game.result);
        values.put("games_name", game.event);
        // Both games_name and games_event take the event tag.
        values.put("games_event", game.event);
        values.put("games_eco", game.eco);
        values.put("games_fen", game.fen);
        values.put("games_site", game.site);
        values.put("games_round", game.round);
        values.put("games_text", game.text);
        return values;
    }
}
