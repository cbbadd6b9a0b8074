// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (not served).
package com.google.firebase.remoteconfig;

import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

/**
 * Unlike the Firebase class, which also has toBuilder() to copy these settings back into a
 * Builder, this stub has only the two getters and the Builder.
 */
public class FirebaseRemoteConfigSettings {
    public long getFetchTimeoutInSeconds() {
        return fetchTimeout;
    }

    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchInterval;
    }

    private final long fetchTimeout;
    private final long minimumFetchInterval;

    private FirebaseRemoteConfigSettings(Builder builder) {
        this.fetchTimeout = builder.fetchTimeout;
        this.minimumFetchInterval = builder.minimumFetchInterval;
    }

    public static class Builder {
        /**
         * Default fetch timeout is 60 seconds, the unit named by setFetchTimeoutInSeconds.
         */
        private long fetchTimeout = 60L;
        private long minimumFetchInterval = ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS;

        public Builder() {
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }

        public Builder setFetchTimeoutInSeconds(long fetchTimeoutInSeconds) {
            if (fetchTimeoutInSeconds < 0L) {
                throw new IllegalArgumentException(
                        String.format("Fetch connection timeout has to be a non-negative number. %d is an invalid argument",
                                fetchTimeoutInSeconds));
            }
            this.fetchTimeout = fetchTimeoutInSeconds;
            return this;
        }

        public Builder setMinimumFetchIntervalInSeconds(long minimumFetchInterval) {
            if (minimumFetchInterval < 0L) {
                throw new IllegalArgumentException(
                        "Minimum interval between fetches has to be a non-negative number. " + minimumFetchInterval + " is an invalid argument");
            }
            this.minimumFetchInterval = minimumFetchInterval;
            return this;
        }


    }
}
