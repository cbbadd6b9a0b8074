// Stand-in for firebase-encoders-json's JsonDataEncoderBuilder (not served): writes objects as JSON through the encoders it was configured with.
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

import org.json.JSONObject;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * The real builder also writes collections, maps, arrays and enums without registration; here
 * anything other than null, a string, a number, a boolean or a type with a registered object
 * encoder throws at encode time.
 */
public final class JsonDataEncoderBuilder implements EncoderConfig<JsonDataEncoderBuilder> {
    private final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();

    @Override
    public <U> JsonDataEncoderBuilder registerEncoder(Class<U> type, ObjectEncoder<? super U> encoder) {
        objectEncoders.put(type, encoder);
        return this;
    }

    @Override
    public <U> JsonDataEncoderBuilder registerEncoder(Class<U> type, ValueEncoder<? super U> encoder) {
        // The real builder keeps value encoders and writes such a type as one JSON value; this one
        // refuses every registration.
        throw new UnsupportedOperationException("value encoders are not written by this stand-in");
    }

    public JsonDataEncoderBuilder configureWith(Configurator config) {
        config.configure(this);
        return this;
    }

    public DataEncoder build() {
        final Map<Class<?>, ObjectEncoder<?>> objects = new HashMap<>(objectEncoders);
        return new DataEncoder() {
            @Override
            public void encode(Object obj, Writer writer) throws IOException {
                new JsonContext(writer, objects).value(obj);
                writer.flush();
            }

            @Override
            public String encode(Object obj) {
                StringWriter out = new StringWriter();
                try {
                    encode(obj, out);
                } catch (IOException ignored) {
                    // A StringWriter does not throw.
                }
                return out.toString();
            }
        };
    }

    private static final class JsonContext implements ObjectEncoderContext {
        private final Writer out;
        private final Map<Class<?>, ObjectEncoder<?>> objects;
        private boolean first;

        JsonContext(Writer out, Map<Class<?>, ObjectEncoder<?>> objects) {
            this.out = out;
            this.objects = objects;
        }

        @SuppressWarnings("unchecked")
        JsonContext value(Object o) throws IOException {
            if (o == null) {
                out.write("null");
            } else if (o instanceof String) {
                out.write(JSONObject.quote((String) o));
            } else if (o instanceof Number || o instanceof Boolean) {
                out.write(o.toString());
            } else if (objects.containsKey(o.getClass())) {
                out.write('{');
                JsonContext fields = new JsonContext(out, objects);
                fields.first = true;
                ((ObjectEncoder<Object>) objects.get(o.getClass())).encode(o, fields);
                out.write('}');
            } else {
                throw new EncodingException("Couldn't find encoder for type " + o.getClass().getCanonicalName());
            }
            return this;
        }

        private void name(String name) throws IOException {
            if (!first) {
                out.write(',');
            }
            first = false;
            out.write(JSONObject.quote(name));
            out.write(':');
        }

        @Override
        public ObjectEncoderContext add(String name, Object obj) throws IOException {
            name(name);
            return value(obj);
        }

        @Override
        public ObjectEncoderContext add(String name, double v) throws IOException {
            return add(name, (Object) v);
        }

        @Override
        public ObjectEncoderContext add(String name, int v) throws IOException {
            return add(name, (Object) v);
        }

        @Override
        public ObjectEncoderContext add(String name, long v) throws IOException {
            return add(name, (Object) v);
        }

        @Override
        public ObjectEncoderContext add(String name, boolean v) throws IOException {
            return add(name, (Object) v);
        }

        @Override
        public ObjectEncoderContext add(FieldDescriptor field, Object obj) throws IOException {
            return add(field.getName(), obj);
        }

        @Override
        public ObjectEncoderContext add(FieldDescriptor field, float v) throws IOException {
            return add(field.getName(), (Object) v);
        }

        @Override
        public ObjectEncoderContext add(FieldDescriptor field, double v) throws IOException {
            return add(field.getName(), (Object) v);
        }

        @Override
        public ObjectEncoderContext add(FieldDescriptor field, int v) throws IOException {
            return add(field.getName(), (Object) v);
        }

        @Override
        public ObjectEncoderContext add(FieldDescriptor field, long v) throws IOException {
            return add(field.getName(), (Object) v);
        }

        @Override
        public ObjectEncoderContext add(FieldDescriptor field, boolean v) throws IOException {
            return add(field.getName(), (Object) v);
        }

        @Override
        @SuppressWarnings("unchecked")
        public ObjectEncoderContext inline(Object obj) throws IOException {
            ((ObjectEncoder<Object>) objects.get(obj.getClass())).encode(obj, this);
            return this;
        }

        @Override
        public ObjectEncoderContext nested(String name) {
            // The real context opens a nested JSON object under this name and returns a context
            // for its fields; here every call throws.
            throw new UnsupportedOperationException("nested objects are not written by this stand-in");
        }

        @Override
        public ObjectEncoderContext nested(FieldDescriptor field) {
            return nested(field.getName());
        }
    }
}
