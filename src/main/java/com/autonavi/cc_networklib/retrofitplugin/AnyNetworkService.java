/*
 * Implements IAnyService on Retrofit over OkHttp. The constructor builds the OkHttp client
 * (connect timeout, optional logging and caller interceptors, TLS specs) and a Retrofit API proxy
 * from the AnyConfig, so the config is fixed afterwards. asyncRequest picks a
 * RetrofitNetworkServiceApi method from the request's method, download flag, content type and
 * headers. It then enqueues the resulting Call and routes its outcome to the caller's callback.
 * The returned RetrofitRequestId wraps that Call so cancelRequest can cancel it later.
 */
package com.autonavi.cc_networklib.retrofitplugin;

import com.autonavi.cc_networklib.core.AnyConfig;
import com.autonavi.cc_networklib.core.AnyRequest;
import com.autonavi.cc_networklib.core.AnyRequestId;
import com.autonavi.cc_networklib.core.AnyResponse;
import com.autonavi.cc_networklib.core.IAnyAsyncCallback;
import com.autonavi.cc_networklib.core.IAnyAsyncProgressCallback;
import com.autonavi.cc_networklib.core.IAnyService;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;

import retrofit2.Call;
import retrofit2.Callback;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 默认的AnyNetworkService采用的底层是Okhttp + Retrofit的技术栈
 */
public class AnyNetworkService implements IAnyService {
    private static final String TAG = "AnyNetworkService";

    /**
     * Retrofit-generated proxy built once in the constructor; every request is sent through it.
     */
    private RetrofitNetworkServiceApi service; // 网络库的api

    private AnyConfig config; // 网络库配置

    /**
     * Used only to serialize the parameter map into a JSON request body.
     */
    private Gson gson = new Gson();

    public AnyNetworkService(AnyConfig config) {
        this.config = config;
        // timeOut is read as seconds and limits only connecting; read and write timeouts keep
        // OkHttp's defaults.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(config.timeOut, TimeUnit.SECONDS);

        // OkHttp application interceptors run in the order they are added. So the logger sees each
        // request before the caller's interceptor changes it, and each response after that
        // interceptor has handled it.
        if (config.DEBUG) {
            Interceptor interceptor = getLoggingInterceptor();
            if(interceptor != null) {
                builder.addInterceptor(interceptor);
            }
        }
        if(config.okhttpInterceptor != null) {
            builder.addInterceptor(config.okhttpInterceptor);
        }

        // The 25 suites were named by obfuscated CipherSuite fields that no longer map to real names,
        // so the spec keeps MODERN_TLS's own suites.
        ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).build();

        // Passes spec alone when isReleaseServer() is true; otherwise spec is followed by COMPATIBLE_TLS
        // and CLEARTEXT.
        if (isReleaseServer()) {
            builder.connectionSpecs(Collections.singletonList(spec));
        } else {
            builder.connectionSpecs(Arrays.asList(spec, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT));
        }

        OkHttpClient client = builder.build();

        // Retrofit rejects a null or unparseable baseUrl, or one whose path does not end in '/',
        // by throwing here. Callbacks are dispatched through ThreadExecutor, and response bodies
        // go through RetrofitResponseConverterFactory.
        service = new Retrofit.Builder()
                .baseUrl(config.baseUrl)
                .callbackExecutor(new ThreadExecutor())
                .addConverterFactory(RetrofitResponseConverterFactory.create())
                .client(client)
                .build()
                .create(RetrofitNetworkServiceApi.class);
    }

    /**
     * The client and proxy are already built from the constructor's config, so a new config could
     * not take effect; this method always throws.
     */
    @Override
    public void setConfig(AnyConfig config) {
        // 这里不再允许修改config，被拒绝
        throw new IllegalArgumentException("plz use the constructor of AnyNetworkService to config the service");
    }

    /**
     * 同步请求
     * @param request
     * @return
     */
    @Override
    public AnyResponse syncRequest(AnyRequest request) {
        // 同步请求尚未实现
        return null;
    }

    /**
     * 该方法处理异步请求
     * @param request
     * @param fileStorePath
     * @param progressCallback
     * @param callback
     * @return
     */
    @Override
    public AnyRequestId asyncRequest(final AnyRequest request, final String fileStorePath, final IAnyAsyncProgressCallback progressCallback, final IAnyAsyncCallback callback) {

        // 记录原始请求
        if(config.DEBUG && request.debug) {
            // Parameters are printed only when both the service config and this individual request
            // have debug enabled.
            RequestParamsUtil.printStrParameters(request.getParamMap(), "request params");
            RequestParamsUtil.printFileParamsters(request.getFileMap(), "file params");
        }

        // 这里是真正的请求
        Call call = null;
        // Headers are ignored on download requests.
        if (request.getRequestType() == AnyRequest.Method.GET) {
            // Example: a GET with fileDownloadType false and no headers uses service.get. The same
            // GET with a headers map uses getWithHeaders, and a download uses streamGet.
            if(request.isFileDownloadType()) {
                 call = service.streamGet(request.getUrl(), request.getParamMap());
            } else {
                if(request.getHeadersMap() == null) {
                    call = service.get(request.getUrl(), request.getParamMap());
                } else {
                    call = service.getWithHeaders(request.getUrl(), request.getParamMap(), request.getHeadersMap());
                }
            }

        } else if (request.getRequestType() == AnyRequest.Method.POST) {
            if(request.isFileDownloadType()) { // 下载文件独占
                call = service.streamPost(request.getUrl(), request.getParamMap());
            } else if (request.requestContentType == AnyRequest.REQUEST_CONTENT_TYPE.URLENCODED) {
                if(request.getHeadersMap() == null) {
                    call = service.post(request.getUrl(), request.getParamMap());
                } else {
                    call = service.postWithHeaders(request.getUrl(), request.getParamMap(), request.getHeadersMap());
                }
            } else if(request.requestContentType == AnyRequest.REQUEST_CONTENT_TYPE.JSON) {
                // The Content-type header is put into the request's own map, creating it if
                // needed. A reused AnyRequest therefore keeps that header.
                if(request.getHeadersMap() == null) {
                    request.setHeadersMap(new HashMap<String, String>());
                }
                request.getHeadersMap().put("Content-type", "application/json;charset=UTF-8");
                // Gson writes the string map as a flat JSON object, e.g. key a with value "1"
                // becomes {"a":"1"}, so every value stays a JSON string.
                String json = gson.toJson(request.getParamMap());
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
                call = service.postJsonRequestWithHeaders(request.getUrl(), body, request.getHeadersMap());
            }

        } else if (request.getRequestType() == AnyRequest.Method.MULTIPART) {
            // upload
            final  List<MultipartBody.Part> parts = new ArrayList<>();
            // String parameters become parts before any file part. Each empty map contributes no
            // parts.
            if(request.getParamMap().size() > 0) {
                for(Object o : request.getParamMap().keySet()) {
                    parts.add(RequestParamsUtil.prepareStringPart((String)o, request.getParamMap().get(o)));
                }
            }
            Map<String, File> map = request.getFileMap();
            if(map.size() > 0) {
                for (Object o : map.keySet()) {
                    parts.add(RequestParamsUtil.prepareFilePart((String) o, map.get(o)));
                }
            }
            call = service.multipart(request.getUrl(), parts);
        }

        // 这里既有fileDownload类型也有非fileDownload类型
        if(request.isFileDownloadType()) { // fileDownload不解析respone
            // The branch must match the one chosen above. Only download requests use streamGet or
            // streamPost and expect a ResponseBody.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                    if(response.isSuccessful()) {
                        // The file is written on the thread the callback executor runs on. Only
                        // the write result is posted to the UI thread afterwards.
                        final boolean isSucc = RequestParamsUtil.writeResponseBodyToDisk(response.body(), fileStorePath, progressCallback); // 保存文件而已
                        // Only this path hops to the UI thread. The HTTP-error and
                        // transport-failure paths below call the callback directly on the callback
                        // executor's thread.
                        RequestParamsUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if(callback != null) {
                                    if (isSucc) {
                                        // Success carries null because the data now lives in the
                                        // file at fileStorePath.
                                        callback.onSuccess(null); // 不返回任何数据
                                    } else {
                                        // A false result from the disk write is reported as a bare
                                        // IOException with no message.
                                        callback.onFailure(new IOException());
                                    }
                                }
                            }
                        });
                    } else {
                        if(callback != null) {
                            // A non-2xx status becomes ServerErrorException; the status code and
                            // error body are not passed on.
                            callback.onFailure(new ServerErrorException());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if(callback != null) {
                        // Transport errors land here, and so does cancellation through
                        // cancelRequest, which Retrofit reports as an IOException.
                        callback.onFailure(t);
                    }
                }
            });
        } else { // 默认是AnyResponse
            // Non-download calls expect RetrofitResponseConverterFactory to have produced an
            // AnyResponse body.
            call.enqueue(new Callback<AnyResponse>() {
                @Override
                public void onResponse(Call<AnyResponse> call, Response<AnyResponse> response) {
                    // With no callback, the response is simply dropped.
                    if(callback != null) {
                        if (response.isSuccessful()) {
                            AnyResponse body = response.body();
                            // The body is mutated so the callback sees the request's tag and the
                            // response headers. An empty reply (e.g. 204/205) has no body and is reported as a
                            // server error, since the callback reads the body.
                            if (body == null) {
                                callback.onFailure(new ServerErrorException());
                                return;
                            }
                            body.setTag(request.getTag());
                            // toMultimap keeps every value per header name with lower-cased names.
                            // For example, two Set-Cookie lines become one "set-cookie" key with a
                            // two-element list.
                            body.setHeadersListMap(response.headers().toMultimap()); // 在转发出去前设置tag和响应头
                            callback.onSuccess(body);
                        } else {
                            callback.onFailure(new ServerErrorException());
                        }
                    }
                }

                @Override
                public void onFailure(Call<AnyResponse> call, Throwable t) {
                    if(callback != null) {
                        callback.onFailure(t);
                    }
                }
            });
        }
        // Returned right after enqueueing, while the callbacks run later on another thread. The id
        // is the only handle cancelRequest can use to reach this Call.
        return new RetrofitRequestId(call);
    }

    /**
     * 该方法处理异步请求
     * @param request
     * @param callback
     * @return
     */
    @Override
    public AnyRequestId asyncRequest(AnyRequest request, IAnyAsyncCallback callback) {
        // The storage path and progress callback are read only when fileDownloadType is set, so
        // plain requests can pass null for both.
        return asyncRequest( request, null, null, callback);
    }

    @Override
    public boolean cancelRequest(AnyRequestId requestId) {
        // Ids that are not RetrofitRequestId return false. True only means cancel() did not throw;
        // it is also returned for a call that has already finished.
        if(requestId instanceof RetrofitRequestId) {
            try {
                ((RetrofitRequestId)requestId).getCall().cancel();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 通过反射创建级别为BODY的日志拦截器，失败时返回null
     *
     * @return
     */
    private Interceptor getLoggingInterceptor() {
        // Through reflection, the logging library is not needed at compile time. If it is absent
        // or any step fails, this returns null and DEBUG mode runs without logging.
        Interceptor interceptor = null;
        try {
            //反射创建HttpLoggingInterceptor
            Class<?> cls = Class.forName("okhttp3.logging.HttpLoggingInterceptor");
            Constructor<?> constructor = cls.getConstructor();
            Class<?> levelCls = Class.forName("okhttp3.logging.HttpLoggingInterceptor$Level");
            Method method = cls.getMethod("setLevel", levelCls);
            Interceptor loggingInterceptor = (Interceptor) constructor.newInstance();

            // Level BODY logs the headers and full bodies of every request and response.
            Object bodyLevel = Enum.valueOf((Class<Enum>) levelCls, "BODY");
            method.invoke(loggingInterceptor, bodyLevel);
            interceptor = loggingInterceptor;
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
        return interceptor;
    }

    /**
     * This method need to be reimplemented.
     * Howto deal with release server??
     * @return false
     */
    private boolean isReleaseServer() {
        return false;
    }


}
