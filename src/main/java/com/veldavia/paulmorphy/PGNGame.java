package com.veldavia.paulmorphy;

/**
 * One game read from a PGN file: its tags and its movetext. A tag that the file lacks stays "".
 */
public class PGNGame {

    public String white = "";
    public String black = "";
    public String date = "";
    public String result = "";
    public String event = "";
    public String eco = "";
    public String fen = "";
    public String site = "";
    public String round = "";
    public String text = "";
}
