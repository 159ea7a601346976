/*
 * Mutable square record with an enable flag, coordinates, a figure byte and numInList.
 */
package com.veldavia.paulmorphy;

public class Field {

    public boolean enable;
    public byte x, y;
    public byte figure;
    public byte numInList;
}
