package com.veldavia.paulmorphy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Drives the app as it is launched: the splash screen, then the MainActivity it starts.
 */
final class App {

    private App() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Starts the splash screen, runs it past its delay and starts the activity it asked for.
     */
    static ActivityController<MainActivity> launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return main;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int image(MainActivity activity, int id) {
        Drawable drawable = ((ImageButton) activity.findViewById(id)).getDrawable();
        return shadowOf(drawable).getCreatedFromResId();
    }

    static ChessGraphBoard board(MainActivity activity) {
        return activity.findViewById(R.id.board);
    }

    /**
     * The board's position, read from its private model.
     */
    static int[][] position(MainActivity activity) throws Exception {
        return ((Board) field(board(activity), "fBoard")).getPosition();
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
