/*
 * The fields are boxed so that a key missing from the remote data stays null rather than 0.
 */
package com.qualavik.ad.data;

/**
 * Remote override of a unit's reload parameters (AD_MEDIATED_PLATFORM_DATA "splash" / "int" /
 * "reward"); a missing key keeps the unit's configured value.
 */
public class SKMAdRemoteData {
    public Integer LoadingTiming;
    public Integer Delay;
    public Integer CdTime;
}
