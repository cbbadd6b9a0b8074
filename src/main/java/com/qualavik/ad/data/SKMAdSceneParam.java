/*
 * Maps one place id to the index of the unit that serves it, which is 1 by default.
 */
package com.qualavik.ad.data;

/**
 * One entry of the config's "AdScene" object: the place id (its key) and the placement index of
 * the ad unit that serves it.
 */
public class SKMAdSceneParam {
    public String palaceId;
    public int Idx = 1;
}
