/*
 * Record holding a long key, a depth, a float score and a move.
 */
package com.veldavia.paulmorphy;

public class HashItem {

    public long key;
    public byte depth;
    public float score;
    public Move move;
}
