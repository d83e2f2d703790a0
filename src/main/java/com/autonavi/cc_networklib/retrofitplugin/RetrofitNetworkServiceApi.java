package com.autonavi.cc_networklib.retrofitplugin;

import com.autonavi.cc_networklib.core.AnyResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * 网络请求方法定义
 */

public interface RetrofitNetworkServiceApi {

    /**
     * GET请求
     * @param api 请求接口
     * @param params 参数
     * @return
     */
    @GET
    Call<AnyResponse> get(@Url String api,
                               @QueryMap Map<String, String> params
    );

    /**
     * post 请求
     * @param api 请求接口
     * @param params 参数
     * @return
     */
    @FormUrlEncoded
    @POST
    Call<AnyResponse> post(
            @Url String api,
            @FieldMap Map<String, String> params
    );

    /**
     * post json格式请求
     * @param url 请求接口
     * @param body 参数
     * @return
     */
    @POST
    Call<AnyResponse> postJsonRequestWithHeaders(@Url String url,
                                                      @Body RequestBody body, @HeaderMap Map<String, String> headers);

    /**
     * 以流的形式返回get请求
     * @param api
     * @param params
     * @return
     */
    @Streaming
    @GET
    Call<ResponseBody> streamGet(
            @Url String api,
            @QueryMap Map<String, String> params
    );

    /**
     * 以流的形式返回post请求
     * @param api
     * @param params
     * @return
     */
    @Streaming
    @FormUrlEncoded
    @POST
    Call<ResponseBody> streamPost(
            @Url String api,
            @FieldMap Map<String, String> params
    );

    /**
     * 支持文件形式提交的post请求
     * @param api
     * @param fileList
     * @return
     */
    @Multipart
    @POST
    Call<AnyResponse> multipart(
            @Url String api,
            @Part List<MultipartBody.Part> fileList
    );

    /**
     * 带header标记的 post请求
     * @param api
     * @param params
     * @param header
     * @return
     */
    @FormUrlEncoded
    @POST
    Call<AnyResponse> postWithHeaders(
            @Url String api,
            @FieldMap Map<String, String> params,
            @HeaderMap Map<String, String> header
    );

    /**
     * 带header标记的 get请求
     * @param api
     * @param params
     * @param header
     * @return
     */
    @GET
    Call<AnyResponse> getWithHeaders(
            @Url String api,
            @QueryMap Map<String, String> params,
            @HeaderMap Map<String, String> header
    );

}
