/*
 * Callback taking a game-over code and a GameResult.
 */
package com.veldavia.paulmorphy;

public interface OnGameOverListener
{
	void onGameOver(int gameOver, GameResult gameResult);
}
