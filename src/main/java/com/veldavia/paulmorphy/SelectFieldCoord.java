package com.veldavia.paulmorphy;

/**
 * A highlighted square in field coordinates 0..7, with the ARGB colour it is drawn in.
 */
public class SelectFieldCoord extends FieldCoord {

    public int color;
}
