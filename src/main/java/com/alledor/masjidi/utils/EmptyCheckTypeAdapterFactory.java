/*
 * Lets Gson read an empty JSON object as a null MasjidPreferences instead of an object with unset
 * fields. The factory wraps Gson's normal adapter for that type. Writing passes straight through,
 * while reading first parses the value as a tree and hands only non-empty objects to the normal
 * adapter.
 */
package com.alledor.masjidi.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.alledor.masjidi.rest.model.MasjidPreferences;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class EmptyCheckTypeAdapterFactory implements TypeAdapterFactory {


    @Override
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
        // Returning null for other types lets Gson use its other factories for them.
        if (!MasjidPreferences.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        // getDelegateAdapter skips this factory, so the wrapped adapter never calls back into
        // itself.
        final TypeAdapter<T> delegateAdapter = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);


        // nullSafe reads a JSON null as null, and writes a null value as null, without reaching
        // this adapter.
        return new EmptyCheckTypeAdapter<>(delegateAdapter, elementAdapter).nullSafe();
    }

    public static class EmptyCheckTypeAdapter<T> extends TypeAdapter<T> {


        private final TypeAdapter<T> delegate;
        private final TypeAdapter<JsonElement> elementAdapter;

        public EmptyCheckTypeAdapter(TypeAdapter<T> delegate, TypeAdapter<JsonElement> elementAdapter) {

            this.delegate = delegate;
            this.elementAdapter = elementAdapter;

        }


        @Override
        public void write(JsonWriter out, T value) throws IOException {
            delegate.write(out, value);
        }

        // an empty JSON object is read as null
        @Override
        public T read(JsonReader in) throws IOException {
            JsonElement tree = elementAdapter.read(in);
            // A value that is not an object, such as an array, makes getAsJsonObject throw
            // IllegalStateException.
            JsonObject object = tree.getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> iqamah_times = object.entrySet();
            if (iqamah_times.isEmpty()) {
                return null;
            } else {
                return delegate.fromJsonTree(object);
            }

        }

    }
}
