package app.remoteconfig;

import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

/**
 * Immutable settings that can only be built through Builder, which copies its current values at
 * build time.
 */
public class RemoteConfigSettings {
    public long getFetchTimeout() {
        return fetchTimeout;
    }

    public long getMinimumFetchInterval() {
        return minimumFetchInterval;
    }

    private final long fetchTimeout;
    private final long minimumFetchInterval;

    private RemoteConfigSettings(Builder builder) {
        this.fetchTimeout = builder.fetchTimeout;
        this.minimumFetchInterval = builder.minimumFetchInterval;
    }

    public static class Builder {
        /**
         * Default fetch timeout is 60 seconds, the unit named by setFetchTimeout.
         */
        private long fetchTimeout = 60L;
        private long minimumFetchInterval = ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS;

        public Builder() {
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(this);
        }

        public Builder setFetchTimeout(long fetchTimeoutInSeconds) {
            // Negative values are rejected, and zero is accepted. The builder keeps its previous
            // value when this throws.
            if (fetchTimeoutInSeconds < 0L) {
                throw new IllegalArgumentException(
                        String.format("Fetch connection timeout has to be a non-negative number. %d is an invalid argument",
                                Long.valueOf(fetchTimeoutInSeconds)));
            }
            this.fetchTimeout = fetchTimeoutInSeconds;
            return this;
        }

        public Builder setMinimumFetchInterval(long minimumFetchInterval) {
            // Negative values are rejected, and zero is accepted.
            if (minimumFetchInterval < 0L) {
                throw new IllegalArgumentException(
                        "Minimum interval between fetches has to be a non-negative number. " + minimumFetchInterval + " is an invalid argument");
            }
            this.minimumFetchInterval = minimumFetchInterval;
            return this;
        }


    }
}
