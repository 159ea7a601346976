/*
 * Shows a splash screen, fills the games database from the bundled Morphy.pgn asset when
 * loader.isLoaded() returns false, and then opens MainActivity. Either case posts one delayed task
 * on handler: the import after 2000 ms, or a plain start after 3000 ms. Each task starts
 * MainActivity and then finishes the splash activity, so Back does not return to it.
 */
package com.veldavia.paulmorphy;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class SplashActivity extends AppCompatActivity {

    /**
     * Runs the delayed import or start. When the activity is destroyed to be created again, as on
     * rotation, onDestroy drops what it has not run yet, so the games are not imported and
     * MainActivity is not started twice.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        PGNLoader loader = new PGNLoader(getApplicationContext(),
                getAssets());

        if (!loader.isLoaded()) {

            TextView status = findViewById(R.id.statusLabel);
            status.setText(getResources().getString(R.string.load_db_status));

            // The import runs inside the posted task, on the thread that created handler, which
            // here is the main thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    TextView gameLabel = findViewById(R.id.gameLabel);

                    SQLiteDatabase db;
                    ChessDBHelper dbHelper = new ChessDBHelper(getApplicationContext());

                    // getWritableDatabase creates or upgrades the database through the helper when
                    // needed.
                    db = dbHelper.getWritableDatabase();

                    List<PGNGame> games = PGNReader.read(
                            getAssets(), "Morphy.pgn");

                    for (PGNGame game : games) {
                        // Each game becomes one row of the games table; games_name is SQLite's
                        // nullColumnHack, used only when values is empty.
                        ContentValues values = PGNLoader.values(game);
                        gameLabel.setText(game.white + " - " + game.black);
                        db.insert("games",
                                "games_name", values);
                    }
                    dbHelper.close();

                    Intent mainActivityIntent = new Intent(SplashActivity.this,
                            MainActivity.class);
                    SplashActivity.this.startActivity(mainActivityIntent);
                    SplashActivity.this.finish();
                }
            }, 2000);
        } else {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent mainActivityIntent = new Intent(SplashActivity.this,
                            MainActivity.class);
                    SplashActivity.this.startActivity(mainActivityIntent);
                    SplashActivity.this.finish();
                }
            }, 3000);
        }
    }

    @Override
    protected void onDestroy() {
        if (isChangingConfigurations())
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
