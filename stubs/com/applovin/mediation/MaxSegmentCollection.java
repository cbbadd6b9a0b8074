// Stand-in for AppLovin MAX's MaxSegmentCollection (not served): the segments given to the SDK at init.
package com.applovin.mediation;

public class MaxSegmentCollection {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Segments are dropped, so the built collection is always empty.
         */
        public Builder addSegment(MaxSegment segment) {
            return this;
        }

        public MaxSegmentCollection build() {
            return new MaxSegmentCollection();
        }
    }
}
