/*
 * Callback that reads the whole body into a String.
 */
package com.renrevio.walletsdk.basicnetwork.response;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Callback whose body is the response text.
 */
public abstract class StringCallback extends BKJFBasicNetWorkCallback<String> {

    @Override
    public String convert(okhttp3.Response response) {
        ResponseBody body = response.body();
        if (body == null) return null;
        try {
            return body.string();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // The response is closed after reading, on success or failure, so callers must not
            // read it again.
            response.close();
        }
    }
}
