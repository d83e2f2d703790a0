/*
 * Implements the networking library's service on top of OkHttp and Retrofit. The constructor
 * builds one client from the AnyConfig and a Retrofit api on it, and the config cannot be changed
 * afterwards. The client setup covers timeouts, an optional reflective logging interceptor, the
 * caller's interceptor and TLS connection specs. asyncRequest maps each AnyRequest to one api call
 * by method, download flag, content type and headers, enqueues it, and reports the outcome through
 * the caller's callback. The returned id wraps the call so cancelRequest can cancel it.
 */
package com.autonavi.common.network;

import com.autonavi.cc_networklib.core.AnyConfig;
import com.autonavi.cc_networklib.core.AnyRequest;
import com.autonavi.cc_networklib.core.AnyRequest.REQUEST_CONTENT_TYPE;
import com.autonavi.cc_networklib.core.AnyRequestId;
import com.autonavi.cc_networklib.core.AnyResponse;
import com.autonavi.cc_networklib.core.IAnyAsyncCallback;
import com.autonavi.cc_networklib.core.IAnyAsyncProgressCallback;
import com.autonavi.cc_networklib.core.IAnyService;
import com.autonavi.cc_networklib.retrofitplugin.RequestParamsUtil;
import com.autonavi.cc_networklib.retrofitplugin.RetrofitNetworkServiceApi;
import com.autonavi.cc_networklib.retrofitplugin.RetrofitRequestId;
import com.autonavi.cc_networklib.retrofitplugin.RetrofitResponseConverterFactory;
import com.autonavi.cc_networklib.retrofitplugin.ServerErrorException;
import com.autonavi.cc_networklib.retrofitplugin.ThreadExecutor;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NetworkService implements IAnyService {
    private static final String TAG = "AnyNetworkService";
    private RetrofitNetworkServiceApi service;
    private AnyConfig config;
    /**
     * Serialises the parameter map into the JSON POST body.
     */
    private Gson gson = new Gson();
    public NetworkService(AnyConfig config) {
        this.config = config;
        // One timeout value in seconds bounds connecting, reading and writing alike.
        OkHttpClient.Builder builder = new OkHttpClient
                .Builder()
                .connectTimeout(config.timeOut, TimeUnit.SECONDS);
        builder.readTimeout(config.timeOut,TimeUnit.SECONDS);
        builder.writeTimeout(config.timeOut,TimeUnit.SECONDS);
        // Logging is added only in debug mode and only when the logging interceptor class can be
        // loaded.
        if(config.DEBUG){
            Interceptor loggingInterceptor = getLoggingInterceptor();
            if(loggingInterceptor != null){
                builder.addInterceptor(loggingInterceptor);
            }
        }
        // Added after the logging interceptor, so the logging interceptor wraps this one.
        if (config.okhttpInterceptor != null) {
            builder.addInterceptor(config.okhttpInterceptor);
        }


        // The 25 suites were named by obfuscated CipherSuite fields that no longer map to real names,
        // so the spec keeps MODERN_TLS's own suites.
        ConnectionSpec connSpec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).build();


        // isReleaseServer returns false, so the client accepts modern TLS, compatible TLS and
        // plain-text connections.
        if (isReleaseServer()) {
            // 正式环境使用强加密
            builder.connectionSpecs(Collections.singletonList(connSpec));
        } else {
            // 其它环境使用兼容性最好的加密方式
            builder.connectionSpecs(Arrays.asList(connSpec, ConnectionSpec.COMPATIBLE_TLS,
                    ConnectionSpec.CLEARTEXT));
        }


        OkHttpClient client = builder.build();
        // Retrofit delivers call results on the executor from ThreadExecutor and converts bodies
        // with RetrofitResponseConverterFactory.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(config.baseUrl)
                .callbackExecutor(new ThreadExecutor())
                .addConverterFactory(RetrofitResponseConverterFactory.create())
                .client(client)
                .build();

        service = retrofit.create(RetrofitNetworkServiceApi.class);
    }

    @Override
    public void setConfig(AnyConfig config) {
        // The config is fixed by the constructor, and any later attempt to set it throws.
        throw new IllegalArgumentException("plz use the constructor of AnyNetworkService to config the service");
    }

    @Override
    public AnyRequestId asyncRequest(final AnyRequest request,final String fileStorePath, final IAnyAsyncProgressCallback progressCallback,final IAnyAsyncCallback callback) {
        // Parameters are printed only when both the service config and the individual request
        // enable debugging.
        if(config.DEBUG){
            if(request.debug){
                RequestParamsUtil.printStrParameters(request.getParamMap(), "request params");
                RequestParamsUtil.printFileParamsters(request.getFileMap(), "file params");
            }
        }
        Call call = null;
        // GET picks a streaming call for downloads, and otherwise uses the header-carrying variant
        // only when a header map exists.
        if (request.getRequestType() == AnyRequest.Method.GET) {
            if(request.isFileDownloadType()){
                call = service.streamGet(request.getUrl(), request.getParamMap());
            }
            else if(request.getHeadersMap() == null){
                call = service.get(request.getUrl(), request.getParamMap());
            }else{
                call = service.getWithHeaders(request.getUrl(),request.getParamMap(),request.getHeadersMap());
            }
        } else if (request.getRequestType() == AnyRequest.Method.POST) {
            if(request.isFileDownloadType()){
                call = service.streamPost(request.getUrl(), request.getParamMap());
            } else {
                // Form POSTs follow the same rule as GET: headers are sent only when a header map
                // exists.
                if(request.requestContentType == REQUEST_CONTENT_TYPE.URLENCODED){
                    if(request.getHeadersMap() == null){
                        call = service.post(request.getUrl(), request.getParamMap());
                    } else{
                        call = service.postWithHeaders(request.getUrl(), request.getParamMap(),request.getHeadersMap());
                    }
                } else if(request.requestContentType == REQUEST_CONTENT_TYPE.JSON){
                    // The JSON branch always sends headers, creating a map if needed, and sets the
                    // content type on the request's own map, so that map is changed in place.
                    if(request.getHeadersMap() == null){
                        request.setHeadersMap(new HashMap<String, String>());
                    }
                    request.getHeadersMap().put("Content-type","application/json;charset=UTF-8");
                    // Example: a map holding a -> "1" becomes the body {"a":"1"}.
                    String jsonParams = gson.toJson(request.getParamMap());
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),jsonParams);
                    call =  service.postJsonRequestWithHeaders(request.getUrl(), body, request.getHeadersMap());
                }
            }
        } else if (request.getRequestType() == AnyRequest.Method.MULTIPART) {
            // Multipart sends every string parameter, then every file, as separate parts in the
            // maps' iteration order.
            List<MultipartBody.Part> parts = new ArrayList<>();
            if(request.getParamMap().size() > 0){
                for(String key : request.getParamMap().keySet()){
                    parts.add(RequestParamsUtil.prepareStringPart(key,request.getParamMap().get(key)));
                }
            }
            if(request.getFileMap().size() > 0){
                for(String key : request.getFileMap().keySet()){
                    parts.add(RequestParamsUtil.prepareFilePart(key,request.getFileMap().get(key)));
                }

            }
            call = service.multipart(request.getUrl(), parts);
        }

        // Downloads are handled as raw bodies written to disk; other calls expect an AnyResponse
        // already converted by Retrofit.
        if(request.isFileDownloadType()){
            call.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                    if(response.isSuccessful()){
                        // Writing runs on Retrofit's callback executor before switching to the UI
                        // thread. The UI thread then reports success with a null response, or an
                        // IOException when the write failed.
                        final boolean writeResult = RequestParamsUtil.writeResponseBodyToDisk(response.body(),fileStorePath,progressCallback);
                        RequestParamsUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if(callback != null){
                                    if (writeResult) {
                                        callback.onSuccess(null);
                                    } else {
                                        callback.onFailure(new IOException());
                                    }
                                }
                            }
                        });

                    }else{
                        // A non-2xx status reports ServerErrorException directly, without the
                        // UI-thread switch used on success.
                        if(callback != null){
                            callback.onFailure(new ServerErrorException());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network errors, cancellation and other failures pass the throwable through
                    // unchanged.
                    if(callback != null){
                        callback.onFailure(t);
                    }
                }
            });

        }else{
            call.enqueue(new Callback<AnyResponse>() {
                @Override
                public void onResponse(Call<AnyResponse> call, Response<AnyResponse> retrofitResponse) {
                    // On a 2xx status the converted body gets the request's tag and all response
                    // headers as a multimap before reaching the callback; other statuses become
                    // ServerErrorException.
                    if(callback != null){
                        if(retrofitResponse.isSuccessful()){
                            AnyResponse response = retrofitResponse.body();
                            response.setTag(request.getTag());
                            response.setHeadersListMap(retrofitResponse.headers().toMultimap());
                            callback.onSuccess(response);
                        }else{
                            callback.onFailure(new ServerErrorException());
                        }
                    }
                }

                @Override
                public void onFailure(Call<AnyResponse> call, Throwable t) {
                    if(callback != null){
                        callback.onFailure(t);
                    }
                }
            });
        }
        // The id holds the Retrofit call, so it can later be cancelled through cancelRequest.
        return new RetrofitRequestId(call);
    }


    @Override
    public AnyRequestId asyncRequest(AnyRequest request, IAnyAsyncCallback callback) {
        // Plain requests need no file path or progress callback.
        return asyncRequest(request,null,null,callback);
    }

    @Override
    public boolean cancelRequest(AnyRequestId requestId) {
        // Only ids made by this service can be cancelled, and any exception from cancel is
        // reported as false instead of being thrown.
        if (requestId instanceof RetrofitRequestId) {
            try {
                Call call = ((RetrofitRequestId) requestId).getCall();
                call.cancel();
            } catch (Exception e) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public AnyResponse syncRequest(AnyRequest request) {
        return null;
    }

    /**
     * 获取logging拦截器，不存在时返回null
     */
    private Interceptor getLoggingInterceptor(){

        // Reflection avoids a compile-time dependency on the logging library; a failure at any
        // reflective step prints its stack trace and leaves the result null.
        Interceptor loggingInterceptor = null;
        try {

            Class interceptorClass = Class.forName("okhttp3.logging.HttpLoggingInterceptor");
            Constructor constructor = interceptorClass.getConstructor();

            Class levelClass = Class.forName("okhttp3.logging.HttpLoggingInterceptor$Level");
            Method setLevelMethod = interceptorClass.getMethod("setLevel",levelClass);

            Interceptor interceptor = (Interceptor) constructor.newInstance();

            // BODY level logs the headers and full bodies of requests and responses.
            Enum bodyTypeEnum = Enum.valueOf(levelClass,"BODY");

            setLevelMethod.invoke(interceptor,bodyTypeEnum);

            loggingInterceptor = interceptor;

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return loggingInterceptor;
    }

    private boolean isReleaseServer(){
        return false;
    }
}
