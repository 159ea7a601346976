/*
 * Negamax search with a null-window re-search, a transposition table, futility pruning and
 * razoring. search resets per-search state, attaches the shared board to the evaluator and
 * generator, and calls negaScout from the configured depth and ply. Each node makes and unmakes
 * moves on that one board. At the root, where depth equals fSearchDepth, the chosen move is stored
 * in fBestMove. Negative depth switches the generator flag and allows a stand-pat return.
 */
package com.veldavia.paulmorphy;

import java.util.ArrayList;

public class NegaScoutSearcher extends Searcher
{
	public float alpha, beta;
	public long posCount;
	/**
	 * 262144 is 2^18, so hash & (MAX_HASH_ITEM - 1) keeps the low 18 bits as the slot index.
	 */
	private int MAX_HASH_ITEM = 262144;
	private HashItem[] hashTable = new HashItem[MAX_HASH_ITEM];
	private int FUTILITY_MARGIN = 50;
	private int RAZORING_MARGIN = 900;

	@Override
	public Move search(int color)
	{
		// Fails fast when the evaluator or generator has not been set.
		if (evaluater == null || generator == null) throw new Error();

		fSearchDepth = depth;
		fBestMove = Types.getEmptyMove();
		overtime = false;
		posCount = 0L;

		evaluater.board = board;
		generator.setBoard(board);

		float score = negaScout(depth, ply, color, alpha, beta);

		fBestMove.score = score;

		return fBestMove;
	}

	private float negaScout(byte depth, byte ply, int color, float alpha, float beta)
	{
		// Leaf: the score is the static evaluation from color's side.
		if (ply == 0) return evaluater.evaluate(color);

		ArrayList<Move> moves = generator.generate(color, depth < 0);

		int size = moves.size();
		// No generated moves at all scores as the worst result for the side to move.
		if (size == 0) return Types.MIN_SCORE;

		Move move = null;
		int opponentColor;
		if (color == 1) opponentColor = 2;
		else opponentColor = 1;

		byte i = 0;
		// ищем нормальный ход
		while (i < size)
		{
			move = moves.get(i);
			i++;
			if ((generator.checkDetect(move, opponentColor) == false) &&
					!(move.castling && (generator.checkDetect(null, opponentColor))))
				break;
			else move = null;
		}

		// At negative depth with no acceptable move, it regenerates with the flag off and looks
		// for a quiet move that neither checks nor captures.
		if ((depth < 0) && (move == null))
		{
			moves = generator.generate(color, false);
			size = moves.size();

			move = null;
			i = 0;
			while (i < size)
			{
				move = moves.get(i);
				i++;
				if ((move.check == false) && (move.capture == false) &&
						(generator.checkDetect(move, opponentColor) == false) &&
								!(move.castling && (generator.checkDetect(null, opponentColor))))
					break;
				else move = null;
			}
		}

		// ход не найден значит либо мат либо пат
		if (move == null)
		{
			// No move found: in check or positive evaluation gives MIN_SCORE, otherwise MAX_SCORE.
			if ((generator.checkDetect(null, opponentColor)) || (evaluater.evaluate(color) > 0))
				return Types.MIN_SCORE;
			else return Types.MAX_SCORE;
		}

		float score;

		// At negative depth, a quiet first move returns the static evaluation instead of searching
		// further.
		if ((ply == 0) || ((depth < 0) && (move.check == false) && (move.capture == false)))
			return evaluater.evaluate(color);

		int moveIndex;

		moveIndex = (int) (board.hash & (MAX_HASH_ITEM - 1));
		HashItem item = hashTable[moveIndex];
		// Use only an entry with the same full key searched at least this deep; a stored score can
		// raise alpha, and a cutoff returns beta (at the root, with the stored move).
		if ((item != null) && (item.key == board.hash) && (item.depth >= depth))
		{
			if (generator.checkDetect(null, opponentColor) == false)
			{
				if (item.score > alpha) alpha = item.score;
				if (alpha >= beta)
				{
					if (depth == fSearchDepth)
						fBestMove = item.move;
					return beta;
				}
			}
		}

		int newDepth = depth - 1;

		if (depth == fSearchDepth)
			fBestMove = move;

		board.makeMove(move);
		posCount++;

		// Futility: near the leaves, a quiet non-checking move is given alpha unsearched when eval
		// + 50 <= alpha and the mover is not in check. Example: alpha 200, eval 140 gives 190 <=
		// 200, so it is pruned.
		if ((newDepth <= 2) && (Types.moveIsCapture(move) == false) && (move.check == false) &&
				(evaluater.evaluate(color) + FUTILITY_MARGIN <= alpha) && (generator.checkDetect(null, opponentColor) == false))
		{
			score = alpha;
		}
		else if ((newDepth <= 4) && (Types.moveIsCapture(move) == false) && (move.check == false) &&
				(evaluater.evaluate(color) + RAZORING_MARGIN <= alpha) && (generator.checkDetect(null, opponentColor) == false))
		{
			newDepth -= 1;
			score = alpha;
		}
		else score = -negaScout((byte) newDepth, (byte) (ply - 1), opponentColor, -beta, -alpha);

		board.unmakeMove();

		// Replacement keeps the deeper entry: an empty slot is filled, an occupied one is
		// overwritten only when its depth is not greater.
		if (score > alpha)
		{
			fBestMove.score = score;

			item = hashTable[moveIndex];
			if (item == null)
			{
				item = new HashItem();
				item.key = board.hash;
				item.depth = depth;
				item.score = score;
				item.move = move;
				hashTable[moveIndex] = item;
			}
			else if (item.depth <= depth)
			{
				hashTable[moveIndex].key = board.hash;
				hashTable[moveIndex].depth = depth;
				hashTable[moveIndex].score = score;
				hashTable[moveIndex].move = move;
			}

			alpha = score;
		}

		while (i < size)
		{
			// Stops on a beta cutoff, or when overtime is set.
			if ((alpha >= beta) || (overtime)) break;

			move = moves.get(i);
			i++;
			// A razored move lowers newDepth for itself alone, not for the moves after it.
			newDepth = depth - 1;

			if ((generator.checkDetect(move, opponentColor) == false) &&
					!(move.castling && (generator.checkDetect(null, opponentColor))))
			{
				board.makeMove(move);
				posCount++;

				if ((newDepth <= 2) && (Types.moveIsCapture(move) == false) && (move.check == false) &&
						(evaluater.evaluate(color) + FUTILITY_MARGIN <= alpha) &&
						(generator.checkDetect(null, opponentColor) == false))
					score = alpha;
				else if ((newDepth <= 4) && (Types.moveIsCapture(move) == false) && (move.check == false) &&
						(evaluater.evaluate(color) + RAZORING_MARGIN <= alpha) &&
						(generator.checkDetect(null, opponentColor) == false))
				{
					newDepth -= 1;
					score = alpha;
				}
				else score = -negaScout((byte) newDepth, (byte) (ply - 1), opponentColor, -(alpha + 1), -alpha);

				// A probe landing strictly between alpha and beta is re-searched with the window
				// (score, beta) for its exact value.
				if ((score > alpha) && (score < beta))
					score = -negaScout((byte) newDepth, (byte) (ply - 1), opponentColor, -beta, -score);

				board.unmakeMove();

				if (score > alpha)
				{
					if (depth == fSearchDepth)
					{
						fBestMove = move;
						fBestMove.score = score;
					}

					item = hashTable[moveIndex];
					if (item == null)
					{
						item = new HashItem();
						item.key = board.hash;
						item.depth = depth;
						item.score = score;
						item.move = move;
						hashTable[moveIndex] = item;
					}
					else if (item.depth <= depth)
					{
						hashTable[moveIndex].key = board.hash;
						hashTable[moveIndex].depth = depth;
						hashTable[moveIndex].score = score;
						hashTable[moveIndex].move = move;
					}
					alpha = score;
				}
			}
		}
		return alpha;
	}
}
