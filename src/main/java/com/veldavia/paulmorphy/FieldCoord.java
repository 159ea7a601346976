/*
 * Mutable pair of byte board coordinates.
 */
package com.veldavia.paulmorphy;

public class FieldCoord {

    public byte x, y;
}
