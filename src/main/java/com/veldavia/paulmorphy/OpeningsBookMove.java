/*
 * Holds a weighted opening-book move packed into bit fields; bookMoveToMove unpacks the source and
 * destination squares into a Move.
 */
package com.veldavia.paulmorphy;

public class OpeningsBookMove
{
	public int move;
	public int weight;

	public Move bookMoveToMove()
	{
		Move result = Types.getEmptyMove();
		result.srcX = ((move & 448) >> 6) + 2;
		result.srcY = (7 - ((move & 3584) >> 9)) + 2;
		result.dstX = (move & 7) + 2;
		result.dstY = (7 - ((move & 56) >> 3)) + 2;
		return result;
	}
}
