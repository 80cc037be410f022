/*
 * Holds a Gson string adapter used for the device info report. It writes null as an empty string
 * and reads null, boolean or string tokens back as text.
 */
package com.ke.crashly.globalinfo.bean;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson adapters for the device info report: STRING writes a null string as "" so every field
 * is present.
 */
public final class TypeAdaptersRedefine {

    public static final TypeAdapter<String> STRING = new TypeAdapter<String>() {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            // Example: a null channel is written as "" rather than as null or being left out.
            out.value(value == null ? "" : value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            // A JSON null is consumed and read as "", matching how write turns null into "".
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return "";
            }
            // A boolean is read as its text, so true becomes "true". Other tokens go to
            // nextString, which also turns numbers into text.
            if (in.peek() == JsonToken.BOOLEAN) {
                return Boolean.toString(in.nextBoolean());
            }
            return in.nextString();
        }
    };

    private TypeAdaptersRedefine() {
    }
}
