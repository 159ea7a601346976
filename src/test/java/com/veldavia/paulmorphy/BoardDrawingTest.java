package com.veldavia.paulmorphy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * What the board draws: job 4's rotation, job 3's last-move highlight and job 10's skins, read from
 * the pixels of the drawn board.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardDrawingTest {

    private final MainActivity activity = App.launch().get();
    private final ChessGraphBoard board = App.board(activity);

    /**
     * The pixel drawn at (fx, fy) of the view field (column, row), fx and fy as shares of a field.
     */
    private int pixel(int column, int row, double fx, double fy) {
        Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        int field = board.getFieldSize();
        return bitmap.getPixel((int) ((column + fx) * field), (int) ((row + fy) * field));
    }

    private int centre(int column, int row) {
        return pixel(column, row, 0.5, 0.5);
    }

    private int art(int drawable, int x, int y) {
        return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(x, y);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        App.idle();
    }

    @Test
    public void rotateButtonTurnsTheDrawnBoard() {
        int whiteRook = art(R.drawable.default_white_rook, 32, 32);
        int blackRook = art(R.drawable.default_black_rook, 32, 32);
        assertTrue(board.getWidth() > 0);
        assertEquals(whiteRook, centre(0, 7));
        assertEquals(blackRook, centre(0, 0));

        click(R.id.buttonRotate);
        assertTrue(board.getRotate());
        assertEquals(whiteRook, centre(7, 0));
        assertEquals(blackRook, centre(7, 7));
        assertEquals(art(R.drawable.default_white_king, 32, 32), centre(3, 0));

        click(R.id.buttonRotate);
        assertEquals(whiteRook, centre(0, 7));
    }

    @Test
    public void lastMoveSquaresAreHighlightedWhenTheSettingIsOn() {
        int field = centre(4, 4);
        click(R.id.buttonNextMove);
        int from = centre(4, 6);
        assertNotEquals(field, from);
        assertTrue(Color.green(from) > Color.red(from) + 60 && Color.green(from) > Color.blue(from) + 60);
        assertEquals(from, pixel(4, 4, 0.05, 0.05));

        shadowOf(activity).clickMenuItem(104);
        App.idle();
        activity.findViewById(R.id.last_move_setting).performClick();
        activity.onBackPressed();
        App.idle();
        click(R.id.buttonPrevMove);
        click(R.id.buttonNextMove);
        assertEquals(field, centre(4, 6));
    }

    @Test
    public void skinsChosenInTheSettingsAreDrawnAtOnce() {
        shadowOf(activity).clickMenuItem(104);
        App.idle();
        ((Spinner) activity.findViewById(R.id.fields_skin_setting)).setSelection(3);
        ((Spinner) activity.findViewById(R.id.figures_skin_setting)).setSelection(1);
        App.idle();
        // a8 is a light field, b8 a dark one; the e4 field is empty.
        assertEquals(art(R.drawable.green, 48, 16), centre(4, 4));
        assertEquals(art(R.drawable.green, 16, 16), centre(3, 4));
        assertEquals(art(R.drawable.modern_white_pawn, 32, 32), centre(0, 6));
        assertEquals(art(R.drawable.modern_white_pawn, 14, 14), pixel(0, 6, 0.2, 0.2));
    }
}
