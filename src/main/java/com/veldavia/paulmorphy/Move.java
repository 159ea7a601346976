/*
 * Plain record of one move: squares, pieces before and after, move flags and score.
 */
package com.veldavia.paulmorphy;

public class Move
{
	public int srcX, srcY;
	public int dstX, dstY;
	public byte initFigure;
	public byte finalFigure;
	public boolean enpassant;
	public boolean castling;
	public boolean transformation;
	public boolean capture;
	public boolean check;
	public float score;
}
