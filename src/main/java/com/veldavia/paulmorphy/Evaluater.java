/*
 * Base for position scoring: evaluate returns a float score for a color.
 */
package com.veldavia.paulmorphy;

public abstract class Evaluater {
    public Board board;
    public boolean onlyMaterial;

    public abstract float evaluate(int color);
}
