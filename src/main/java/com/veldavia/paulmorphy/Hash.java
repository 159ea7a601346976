package com.veldavia.paulmorphy;

import java.util.List;

/**
 * Position keys: one key for each figure code on each square of the 12x12 board, and one for each
 * colour, XORed together.
 */
public class Hash {

    private static long[][] figureKeys;
    private static long[] colorKeys;

    /**
     * Builds the key tables once; later calls keep them. Each key is the SplitMix64 mix of its own
     * index, so a position has the same key in every run.
     */
    public static synchronized void stringKeysToLongKeys() {
        if (figureKeys != null)
            return;
        long[][] keys = new long[64][144];
        for (int figure = 0; figure < 64; figure++)
            for (int square = 0; square < 144; square++)
                keys[figure][square] = mix(figure * 144 + square + 1);
        colorKeys = new long[]{mix(-1), mix(-2), mix(-3)};
        figureKeys = keys;
    }

    private static long mix(long index) {
        long z = index * 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /**
     * The key of the enabled figures of both sides on their squares, with color (1 or 2) to move.
     */
    public static long getPositionKey(Board board, int color) {
        if (figureKeys == null)
            stringKeysToLongKeys();
        long key = colorKeys[color];
        key = addFigures(key, board.getWhiteFigures());
        return addFigures(key, board.getBlackFigures());
    }

    private static long addFigures(long key, List<Field> figures) {
        for (Field field : figures)
            if (field.enable)
                key ^= figureKeys[field.figure & 63][field.y * 12 + field.x];
        return key;
    }
}
