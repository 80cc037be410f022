/*
 * Holds an integer code plus two strings and renders itself as JSON through Gson. Instances come
 * from the nested fluent Builder, whose private constructor leaves newBuilder() as the only entry
 * point, and build() copies the three builder values through the public setters, which stay usable
 * afterwards.
 */
package com.calroto.android.wsupload.bean;

import androidx.annotation.Keep;

import com.google.gson.Gson;

@Keep
public class ExtraDataBean {
    private int code;
    private String des;
    private String key;

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getCode() {
        return code;
    }

    public String getDes() {
        return des;
    }

    public String getKey() {
        return key;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        // A new Gson instance per call serializes the fields by their declared names, so renaming
        // a field changes the JSON key; a null string field is left out of the output.
        return new Gson().toJson(this);
    }

    private ExtraDataBean(Builder builder) {
        setCode(builder.code);
        setKey(builder.key);
        setDes(builder.des);
    }

    @Keep
    public static final class Builder {
        private int code;
        private String key;
        private String des;

        private Builder() {
        }

        public ExtraDataBean build() {
            return new ExtraDataBean(this);
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder des(String des) {
            this.des = des;
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }
    }
}
