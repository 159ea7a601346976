/*
 * Outcomes passed to finishGame; only WhiteWin, BlackWin and Draw get saved text.
 */
package com.veldavia.paulmorphy;

public enum GameResult
{
    None,
    WhiteWin,
    BlackWin,
    Draw,
    DrawRepetitionPosition,
    DrawStalemate,
    DrawInsufficientMaterial;

}
