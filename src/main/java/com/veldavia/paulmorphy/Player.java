package com.veldavia.paulmorphy;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The computer side. search() runs the searcher on a background thread over the position set last
 * and hands the move it finds to graphBoard on the main looper; the search is told to end after
 * timeForMove seconds.
 */
public class Player {

    public int color;
    public Searcher searcher;
    public Generator generator;
    public ChessGraphBoard graphBoard;
    public OpeningsBookReader openingsBookReader;
    public int timeForMove;

    private int[][] position = Types.copyPosition(Types.INIT_CHESS_POSITION);
    private Thread searchThread;
    private Timer overtimeTimer;

    public Player(int color) {
        this.color = color;
    }

    public void setPosition(int[][] position) {
        this.position = Types.copyPosition(position);
    }

    /**
     * color is the side to move, which the player searches for.
     */
    public void setPosition(int[][] position, int color) {
        this.color = color;
        setPosition(position);
    }

    public void search() {
        stopSearch();
        Board board = new Board();
        board.setPosition(position);
        generator.setBoard(board);
        generator.setWhiteCapturedFields(generator.getCapturedFields((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 1));
        generator.setBlackCapturedFields(generator.getCapturedFields((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 2));
        searcher.board = board;
        final int side = color;
        final Handler handler = new Handler(Looper.getMainLooper());
        searchThread = new Thread() {
            @Override
            public void run() {
                final Move move = searcher.search(side);
                final Thread thread = this;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A stopped or replaced search drops its move.
                        if (searchThread == thread) {
                            searchThread = null;
                            graphBoard.makeMove(move);
                        }
                    }
                });
            }
        };
        overtimeTimer = new Timer();
        overtimeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                searcher.overtime = true;
            }
        }, timeForMove * 1000L);
        searchThread.start();
    }

    /**
     * Ends a running search and waits for its thread, whose move is then dropped.
     */
    public void stopSearch() {
        if (overtimeTimer != null) {
            overtimeTimer.cancel();
            overtimeTimer = null;
        }
        Thread thread = searchThread;
        searchThread = null;
        while (thread != null && thread.isAlive()) {
            searcher.overtime = true;
            try {
                thread.join(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
