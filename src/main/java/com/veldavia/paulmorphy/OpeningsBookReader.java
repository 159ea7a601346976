package com.veldavia.paulmorphy;

/**
 * Opening book source for the computer player. Game and Player only hold a reference to it; no
 * book is read yet.
 */
public class OpeningsBookReader {
}
