package com.veldavia.paulmorphy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules that the board and the replay of stored games rest on, through ChessGenerator,
 * Board and Types as ChessGraphBoard uses them.
 */
public class ChessRulesTest {

    private final ChessGenerator generator = new ChessGenerator();

    private static int x(String square) {
        return square.charAt(0) - 'a' + 2;
    }

    private static int y(String square) {
        return 10 - (square.charAt(1) - '0');
    }

    private static int at(Board board, String square) {
        return board.getPosition()[y(square)][x(square)];
    }

    /**
     * A board with the given figures, as pairs of square and code, on an empty position.
     */
    private static Board board(Object... figures) {
        int[][] position = Types.copyPosition(Types.EMPTY_CHESS_POSITION);
        for (int i = 0; i < figures.length; i += 2)
            position[y((String) figures[i])][x((String) figures[i])] = (Integer) figures[i + 1];
        Board board = new Board();
        board.setPosition(position);
        return board;
    }

    private List<Move> moves(Board board, int side, String from) {
        List<Move> found = new ArrayList<>();
        for (Move move : generator.generateLegalMoves(board, side))
            if (move.srcX == x(from) && move.srcY == y(from))
                found.add(move);
        return found;
    }

    private Move move(Board board, int side, String from, String to) {
        for (Move move : moves(board, side, from))
            if (move.dstX == x(to) && move.dstY == y(to))
                return move;
        return null;
    }

    /**
     * The moves of the search's generator, with the attack tables set as Player sets them.
     */
    private List<Move> searchMoves(Board board, int side) {
        generator.setBoard(board);
        generator.setWhiteCapturedFields(generator.getCapturedFields((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 1));
        generator.setBlackCapturedFields(generator.getCapturedFields((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 2));
        return generator.generate(side, false);
    }

    private Move san(Board board, int side, String text) {
        return Types.strToMove(text, board.getPosition(), side, generator.generateLegalMoves(board, side));
    }

    @Test
    public void initialPositionGivesTwentyMovesToEachSide() {
        Board board = new Board();
        assertEquals(20, generator.generateLegalMoves(board, 1).size());
        assertEquals(20, generator.generateLegalMoves(board, 2).size());
    }

    @Test
    public void castlingMovesTheRookAndIsTakenBackWhole() {
        Board board = board("e1", 25, "a1", 17, "h1", 17, "e8", 26);
        int[][] before = Types.copyPosition(board.getPosition());
        long hash = board.hash;

        Move shortCastling = move(board, 1, "e1", "g1");
        assertTrue(shortCastling.castling);
        board.makeMove(shortCastling);
        assertEquals(33, at(board, "g1"));
        assertEquals(29, at(board, "f1"));
        assertEquals(0, at(board, "h1"));
        assertTrue(board.getLastMove().castling);
        assertEquals("o-o", board.getMovesAsString());
        board.unmakeMove();
        assertArrayEquals(before, board.getPosition());
        assertEquals(hash, board.hash);
        assertEquals(0, board.getCountMoves());

        board.makeMove(move(board, 1, "e1", "c1"));
        assertEquals(33, at(board, "c1"));
        assertEquals(29, at(board, "d1"));
        assertEquals(0, at(board, "a1"));
        board.unmakeMove();
        assertArrayEquals(before, board.getPosition());
    }

    @Test
    public void noCastlingThroughAnAttackedSquareOrOutOfCheck() {
        Board attacked = board("e1", 25, "a1", 17, "h1", 17, "e8", 26, "f8", 18);
        assertNull(move(attacked, 1, "e1", "g1"));
        assertNotNull(move(attacked, 1, "e1", "c1"));
        int searchCastlings = 0;
        for (Move move : searchMoves(attacked, 1))
            if (move.castling) {
                assertEquals(x("c1"), move.dstX);
                searchCastlings++;
            }
        assertEquals(1, searchCastlings);

        Board checked = board("e1", 25, "a1", 17, "h1", 17, "g8", 26, "a8", 18);
        Move check = move(checked, 2, "a8", "e8");
        assertTrue(check.check);
        checked.makeMove(check);
        assertNull(move(checked, 1, "e1", "g1"));
        assertNull(move(checked, 1, "e1", "c1"));
    }

    @Test
    public void enPassantTakesThePawnBeside() {
        Board board = board("e1", 25, "e8", 26, "e5", 5, "d7", 6);
        board.makeMove(move(board, 2, "d7", "d5"));
        Move enPassant = move(board, 1, "e5", "d6");
        assertTrue(enPassant.enpassant);
        board.makeMove(enPassant);
        assertEquals(5, at(board, "d6"));
        assertEquals(0, at(board, "d5"));
        assertFalse(board.getBlackFigures().get(1).enable);
        board.unmakeMove();
        assertEquals(6, at(board, "d5"));
        assertEquals(0, at(board, "d6"));
        assertTrue(board.getBlackFigures().get(1).enable);
    }

    @Test
    public void promotionOffersEachFigureAndPutsIt() {
        Board board = board("e1", 25, "h8", 26, "b7", 5);
        List<Move> promotions = moves(board, 1, "b7");
        assertEquals(4, promotions.size());
        int[] figures = new int[4];
        for (int i = 0; i < 4; i++)
            figures[i] = promotions.get(i).finalFigure;
        java.util.Arrays.sort(figures);
        assertArrayEquals(new int[]{Types.KNIGHT, Types.BISHOP, Types.QUEEN, Types.ROOK_M}, figures);
        for (Move promotion : promotions) {
            board.makeMove(promotion);
            assertEquals(promotion.finalFigure + 1, at(board, "b8"));
            board.unmakeMove();
            assertEquals(5, at(board, "b7"));
        }

        // Taking the checking rook while promoting is legal, for the board and for the search.
        Board checked = board("h8", 33, "a1", 34, "a8", 18, "b7", 5);
        Move takesChecker = move(checked, 1, "b7", "a8");
        assertNotNull(takesChecker);
        assertFalse(generator.checkDetect(takesChecker, 2));
    }

    @Test
    public void searchMovesOntoTheKingsRowOrColumnAreFlaggedAsCheck() {
        for (int figure : new int[]{17, 21}) {
            int checks = 0;
            for (Move move : searchMoves(board("e3", 33, "a1", figure, "g8", 26), 1))
                if ((move.dstX == x("a8") && move.dstY == y("a8")) || (move.dstX == x("g1") && move.dstY == y("g1"))) {
                    assertTrue(move.check);
                    checks++;
                }
            assertEquals(2, checks);
        }
    }

    @Test
    public void pinnedFigureStaysAndKingKeepsOutOfCheck() {
        Board board = board("e1", 25, "e2", 9, "e8", 18, "a8", 26, "d8", 22);
        assertTrue(moves(board, 1, "e2").isEmpty());
        for (Move move : moves(board, 1, "e1"))
            assertFalse(move.dstX == x("d1") || move.dstX == x("e1"));
        assertEquals(2, moves(board, 1, "e1").size());
    }

    @Test
    public void mateAndStalemateLeaveNoMove() {
        Board board = new Board();
        for (String[] step : new String[][]{{"f2", "f3"}, {"e7", "e5"}, {"g2", "g4"}, {"d8", "h4"}}) {
            int side = board.getCountMoves() % 2 == 0 ? 1 : 2;
            board.makeMove(move(board, side, step[0], step[1]));
        }
        assertTrue(board.getLastMove().check);
        assertEquals(0, generator.generateLegalMoves(board, 1).size());

        Board stalemate = board("h8", 26, "g6", 21, "a1", 25);
        assertEquals(0, generator.generateLegalMoves(stalemate, 2).size());
    }

    @Test
    public void sanTokensFindTheirMoves() {
        Board board = new Board();
        Move knight = san(board, 1, "Nf3");
        assertEquals(x("g1"), knight.srcX);
        assertEquals(y("f3"), knight.dstY);
        board.makeMove(san(board, 1, "e4"));
        board.makeMove(san(board, 2, "d5"));
        Move capture = san(board, 1, "exd5");
        assertTrue(capture.capture);
        assertEquals(x("e4"), capture.srcX);

        Board knights = board("e1", 25, "e8", 26, "b8", 10, "f6", 10);
        assertEquals(x("b8"), san(knights, 2, "Nbd7").srcX);
        assertEquals(x("f6"), san(knights, 2, "Nfd7").srcX);

        Board bishop = board("e1", 25, "e8", 26, "f1", 13);
        assertEquals(y("b5"), san(bishop, 1, "Bb5+").dstY);

        Board castling = board("e1", 25, "a1", 17, "h1", 17, "e8", 26);
        assertEquals(x("g1"), san(castling, 1, "O-O").dstX);
        assertEquals(x("c1"), san(castling, 1, "O-O-O").dstX);
        assertEquals(x("g1"), san(board("e1", 25, "h1", 17, "f8", 26), 1, "O-O+").dstX);

        Board promotion = board("e1", 25, "h8", 26, "b7", 5, "a8", 10);
        assertEquals(Types.QUEEN, san(promotion, 1, "b8=Q").finalFigure);
        assertEquals(Types.QUEEN, san(promotion, 1, "b8=Q+").finalFigure);
        Move underPromotion = san(promotion, 1, "bxa8=N");
        assertEquals(Types.KNIGHT, underPromotion.finalFigure);
        assertTrue(underPromotion.capture);
        assertNull(san(promotion, 1, "$1"));
    }
}
