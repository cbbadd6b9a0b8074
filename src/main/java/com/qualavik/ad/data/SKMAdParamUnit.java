/*
 * Holds one ad unit's id with its reload and pacing settings as parsed from config, and Idx
 * defaults to 1 when the key is absent.
 */
package com.qualavik.ad.data;

/**
 * One configured ad unit from the config's "Max" object: either a plain unit id string or an
 * object with these keys. Amazon is the optional second unit (the lib_amazon_* key).
 */
public class SKMAdParamUnit {
    /** The network's ad unit id. */
    public String Value;
    /** Placement index (1 for the first unit of a type). */
    public int Idx = 1;
    /** 0: the next ad is loaded after the current one closes; 1: as soon as it is displayed. */
    public int LoadingTiming;
    /** Milliseconds to wait before that reload. */
    public int Delay;
    /** Seconds that must pass between two shows. */
    public int CdTime;
    /** Seconds of play time before the first show. */
    public int NewUserTime;
    /**
     * Null when no second unit is configured, and it carries the same fields as this unit.
     */
    public SKMAdParamUnit Amazon;
}
