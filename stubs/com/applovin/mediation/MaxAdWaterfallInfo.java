// Stand-in for AppLovin MAX's MaxAdWaterfallInfo (not served): the members the failure log reads.
package com.applovin.mediation;

import java.util.List;

public interface MaxAdWaterfallInfo {
    String getName();

    String getTestName();

    long getLatencyMillis();

    List<MaxNetworkResponseInfo> getNetworkResponses();
}
