/*
 * Encodes AppSettings for Firebase encoders as five named fields: name, url, version, timeout and
 * key. configure registers one shared SettingsEncoder for both AppSettings and AppSettingsValue.
 * encode writes each getter's value under its FieldDescriptor, always in the same order.
 */
package app.config;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

import java.io.IOException;

/**
 * Registers the AppSettings encoder, for the abstract type and for its implementation, since
 * encoders are looked up by the object's own class.
 */
public final class AppSettingsEncoder implements Configurator {
    /**
     * The shared configurator; the private constructor keeps it the only instance.
     */
    public static final Configurator CONFIG = new AppSettingsEncoder();

    private AppSettingsEncoder() {
    }

    @Override
    public void configure(EncoderConfig<?> config) {
        config.registerEncoder(AppSettings.class, SettingsEncoder.INSTANCE);
        config.registerEncoder(AppSettingsValue.class, SettingsEncoder.INSTANCE);
    }

    /**
     * Holds no per-call state, so one INSTANCE serves both registrations.
     */
    private static final class SettingsEncoder implements ObjectEncoder<AppSettings> {
        static final SettingsEncoder INSTANCE = new SettingsEncoder();
        private static final FieldDescriptor NAME = FieldDescriptor.of("name");
        private static final FieldDescriptor URL = FieldDescriptor.of("url");
        private static final FieldDescriptor VERSION = FieldDescriptor.of("version");
        private static final FieldDescriptor TIMEOUT = FieldDescriptor.of("timeout");
        private static final FieldDescriptor KEY = FieldDescriptor.of("key");

        @Override
        public void encode(AppSettings settings, ObjectEncoderContext context) throws IOException {
            context.add(NAME, settings.getName());
            context.add(URL, settings.getUrl());
            context.add(VERSION, settings.getVersion());
            // timeout is a long and goes through the context's long overload of add.
            context.add(TIMEOUT, settings.getTimeout());
            context.add(KEY, settings.getKey());
        }
    }
}
