/*
 * Parameterless callback invoked after a move.
 */
package com.veldavia.paulmorphy;

public interface OnMoveListener
{
	void onMove();
}
