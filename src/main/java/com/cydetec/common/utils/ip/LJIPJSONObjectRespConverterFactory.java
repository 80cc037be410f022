/*
 * Retrofit converter factory that turns a response body into an org.json JSONObject. It declines
 * every other return type by returning null, which leaves those types to later factories. create()
 * always returns the one shared instance, which holds one stateless converter.
 */
package com.cydetec.common.utils.ip;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class LJIPJSONObjectRespConverterFactory extends Converter.Factory {

    private static LJIPJSONObjectRespConverterFactory INSTANCE = new LJIPJSONObjectRespConverterFactory();
    private LJIPJSONObjectRespConverterFactory.JSONObjectResponseConverter converter;

    private LJIPJSONObjectRespConverterFactory(){
        converter = new LJIPJSONObjectRespConverterFactory.JSONObjectResponseConverter();
    }

    public static LJIPJSONObjectRespConverterFactory create() {
        return INSTANCE;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The != comparison against JSONObject.class means subclasses and any other type are
        // declined as well.
        if(type == null || type != JSONObject.class) return null;
        return converter;
    }

    /**
     * 响应实体转换
     */
    public static class JSONObjectResponseConverter implements Converter<ResponseBody, JSONObject> {
        private JSONObjectResponseConverter() {
        }

        @Override
        public JSONObject convert(ResponseBody value) throws IOException {
            try {
                // The whole body is read into a string first. An IOException from reading
                // propagates unchanged, while malformed JSON is rethrown below as
                // IllegalArgumentException.
                String result = value.string();
                return new JSONObject(result);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
