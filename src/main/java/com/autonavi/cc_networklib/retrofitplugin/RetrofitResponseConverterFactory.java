/*
 * A Retrofit converter factory that turns every response body, whatever return type is declared,
 * into an AnyResponse whose data is the body read as a string.
 */
package com.autonavi.cc_networklib.retrofitplugin;

import com.autonavi.cc_networklib.core.AnyResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;

/**
 * retrofit 请求响应转换器
 */

public class RetrofitResponseConverterFactory extends Converter.Factory {
    public static RetrofitResponseConverterFactory create() {
        return new RetrofitResponseConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Type and annotations are not consulted, and a new converter is returned on each lookup.
        return new RetrofitConverter();
    }

    public class RetrofitConverter implements Converter<ResponseBody, AnyResponse>{

        @Override
        public AnyResponse convert(ResponseBody value) throws IOException {
            AnyResponse response = new AnyResponse();
            // string() reads the entire body into memory and decodes it with the body's charset.
            response.setData(value.string());
            return response;
        }
    }
}
