// Stand-in for AppLovin MAX's MaxSegment (not served): a segment key and its values.
package com.applovin.mediation;

import java.util.List;

public class MaxSegment {
    /**
     * The key and values are dropped, unlike the real segment, which keeps them.
     */
    public MaxSegment(int key, List<Integer> values) {
    }
}
