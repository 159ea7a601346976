package com.veldavia.paulmorphy;

import java.util.List;

/**
 * Scores board for color: its material less the opponent's, in pawns of 100, plus a small bonus
 * for figures near the centre unless onlyMaterial is set.
 */
public class ChessEvaluater extends Evaluater {

    @Override
    public float evaluate(int color) {
        float white = score(board.getWhiteFigures());
        float black = score(board.getBlackFigures());
        return color == 1 ? white - black : black - white;
    }

    private float score(List<Field> figures) {
        float score = 0;
        for (Field field : figures) {
            if (!field.enable)
                continue;
            switch (field.figure & 0x3C) {
                case Types.PAWN: score += 100; break;
                case Types.KNIGHT:
                case Types.BISHOP: score += 300; break;
                case Types.ROOK:
                case Types.ROOK_M: score += 500; break;
                case Types.QUEEN: score += 900; break;
                default: continue;
            }
            // Up to 12 for the four centre squares, 0 on the edge files and ranks.
            if (!onlyMaterial)
                score += 2 * (6 - (Math.abs(2 * field.x - 11) + Math.abs(2 * field.y - 11)) / 2);
        }
        return score;
    }
}
