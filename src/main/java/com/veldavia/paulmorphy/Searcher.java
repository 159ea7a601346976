package com.veldavia.paulmorphy;

/**
 * Search contract. depth and ply are set from the level; overtime is raised from another thread
 * to end the search early.
 */
public abstract class Searcher {

    public Generator generator;
    public Evaluater evaluater;
    public Board board;
    public byte depth;
    public byte ply;
    protected byte fSearchDepth;
    protected Move fBestMove;
    public volatile boolean overtime;

    public abstract Move search(int color);
}
