package com.veldavia.paulmorphy;

/**
 * Who moves on the board: History replays a stored game, the others tell which sides the computer
 * plays.
 */
public enum BoardMode
{
    History,
    HumanVsHuman,
    HumanVsComp,
    CompVsHuman,
    CompVsComp
}
