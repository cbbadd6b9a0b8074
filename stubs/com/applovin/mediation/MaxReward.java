// Stand-in for AppLovin MAX's MaxReward (not served): the reward handed to onUserRewarded.
package com.applovin.mediation;

public class MaxReward {
    public String getLabel() {
        return "reward";
    }
}
