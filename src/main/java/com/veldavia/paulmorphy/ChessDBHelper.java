package com.veldavia.paulmorphy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The games database: one table, games, with a row per stored game.
 */
public class ChessDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "games.db";
    private static final int DATABASE_VERSION = 1;

    public ChessDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table games ("
                + "_id integer primary key autoincrement, "
                + "games_white_player text, "
                + "games_black_player text, "
                + "games_date text, "
                + "games_result text, "
                + "games_name text, "
                + "games_event text, "
                + "games_eco text, "
                + "games_fen text default '', "
                + "games_site text, "
                + "games_round text, "
                + "games_text text default '', "
                + "games_favorite integer default 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
