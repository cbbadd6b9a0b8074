/*
 * Abstract settings value holding name, URL, version, timeout and key. It is built through the
 * abstract SettingsBuilder, whose concrete type newBuilder() supplies from
 * AppSettingsValue.Builder, and a shared JSON DataEncoder is configured from
 * AppSettingsEncoder.CONFIG.
 */
package app.config;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

public abstract class AppSettings {
    public abstract String getName();
    public abstract String getUrl();
    public abstract String getVersion();

    public abstract long getTimeout();

    public abstract String getKey();

    public static SettingsBuilder newBuilder() {
        return new AppSettingsValue.Builder();
    }

    /**
     * Built once in the static initializer when the class loads, then shared by every caller.
     */
    public static final DataEncoder defaults;

    static {
        defaults = new JsonDataEncoderBuilder()
                .configureWith(AppSettingsEncoder.CONFIG)
                .build();
    }

    public abstract static class SettingsBuilder {
        public abstract AppSettings build();

        public abstract SettingsBuilder setName(String name);

        public abstract SettingsBuilder setUrl(String url);

        public abstract SettingsBuilder setVersion(String version);

        public abstract SettingsBuilder setTimeout(long timeout);

        public abstract SettingsBuilder setKey(String key);
    }
}
