/*
 * Wraps Retrofit's converter-gson factory and forwards both body directions to it. Request bodies
 * are serialized, and response bodies parsed, with the Gson instance given at creation. The
 * private constructor forces creation through the static methods, which reject a null Gson up
 * front.
 */
package com.cydetec.httpservice.converter;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson converter of the http service; converts through Retrofit's converter-gson.
 */
public final class GsonConverterFactory extends Converter.Factory {

    /**
     * Built once per factory; every converter lookup goes through it.
     */
    private final retrofit2.converter.gson.GsonConverterFactory delegate;

    private GsonConverterFactory(Gson gson) {
        delegate = retrofit2.converter.gson.GsonConverterFactory.create(gson);
    }

    public static GsonConverterFactory create() {
        // The no-argument form uses a Gson with default settings.
        return create(new Gson());
    }

    public static GsonConverterFactory create(Gson gson) {
        if (gson == null) {
            // Failing here reports a null Gson at setup rather than at the first conversion.
            throw new NullPointerException("gson == null");
        }
        return new GsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return delegate.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
