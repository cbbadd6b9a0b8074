/*
 * Holds only the name of the counter that a condition reads.
 */
package com.qualavik.ad.data;

/**
 * A condition on one of the game's counters (EventKeys.GAME_COUNT, ROUND_COUNT or STAGE).
 */
public class SKMAdCondition {
    public String key;
}
