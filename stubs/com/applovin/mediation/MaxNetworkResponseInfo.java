// Stand-in for AppLovin MAX's MaxNetworkResponseInfo (not served): the members the failure log reads.
package com.applovin.mediation;

import android.os.Bundle;

public interface MaxNetworkResponseInfo {
    Object getMediatedNetwork();

    long getLatencyMillis();

    Bundle getCredentials();

    MaxError getError();
}
