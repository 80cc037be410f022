/*
 * Lets Retrofit turn a response body straight into a String. The factory hands out its single
 * shared converter only when the requested type is exactly String.class. The converter reads the
 * whole body as text and logs it.
 */
package com.cydetec.common.utils.ip;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * A {@linkplain Converter.Factory converter} which uses ResponseBody#string()
 * <p>
 * It assumes that response bodies are {@code String} . It can consume types
 * {@code String} and does not require annotation.
 */
public class LJIPStringRespConverterFactory extends Converter.Factory {

    /**
     * Built eagerly and returned by every create() call; the converter it holds keeps no
     * per-request state.
     */
    private static LJIPStringRespConverterFactory INSTANCE = new LJIPStringRespConverterFactory();

    private StringResponseConverter converter;

    private LJIPStringRespConverterFactory() {
        converter = new StringResponseConverter();
    }

    public static LJIPStringRespConverterFactory create() {
        return INSTANCE;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Parameterized and all other types get null, which tells Retrofit to try the next
        // registered factory.
        if (type instanceof Class<?>) {
            Class<?> rawType = (Class<?>) type;
            if (rawType == String.class) {
                return converter;
            }
        }
        return null;
    }

    public static class StringResponseConverter implements Converter<ResponseBody, String> {

        private StringResponseConverter() {
        }

        @Override
        public String convert(ResponseBody value) throws IOException {
            // string() reads the entire body into memory and closes it.
            String responseString = value.string();
            LJIPLog.e("StringResponseConverter>>response : " + responseString);
            return responseString;
        }
    }
}
