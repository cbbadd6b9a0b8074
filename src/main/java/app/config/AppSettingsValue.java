/*
 * Holds an immutable set of AppSettings values: name, url, version, timeout and key are fixed in
 * the private constructor and only read back through the getters. The nested Builder collects each
 * value through chained setters that return the builder. build copies the current values into a
 * new instance, so one Builder can produce several objects.
 */
package app.config;

/**
 * The one implementation of AppSettings, made by its Builder.
 */
final class AppSettingsValue extends AppSettings {
    private final String name;
    private final String url;
    private final String version;
    private final long timeout;
    private final String key;

    /**
     * Only Builder.build calls this. Nothing is checked, so strings that were never set arrive as
     * null.
     */
    private AppSettingsValue(String name, String url, String version, long timeout, String key) {
        this.name = name;
        this.url = url;
        this.version = version;
        this.timeout = timeout;
        this.key = key;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public long getTimeout() {
        return timeout;
    }

    @Override
    public String getKey() {
        return key;
    }

    static final class Builder extends SettingsBuilder {
        private String name;
        private String url;
        private String version;
        /**
         * Stays 0 when setTimeout is never called.
         */
        private long timeout;
        private String key;

        @Override
        public AppSettings build() {
            // Setter calls made after this don't change objects already built.
            return new AppSettingsValue(name, url, version, timeout, key);
        }

        @Override
        public SettingsBuilder setName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public SettingsBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        @Override
        public SettingsBuilder setVersion(String version) {
            this.version = version;
            return this;
        }

        @Override
        public SettingsBuilder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        @Override
        public SettingsBuilder setKey(String key) {
            this.key = key;
            return this;
        }
    }
}
