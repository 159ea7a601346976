package com.veldavia.paulmorphy;

/**
 * One side's clock: it counts the time between start() and stop(), over all its runs.
 */
public class ChessClock {

    /**
     * Milliseconds counted over the finished runs.
     */
    private long elapsed;
    private long startedAt = -1;

    public void start() {
        if (startedAt < 0)
            startedAt = System.currentTimeMillis();
    }

    public void stop() {
        if (startedAt >= 0) {
            elapsed += System.currentTimeMillis() - startedAt;
            startedAt = -1;
        }
    }
}
