/*
 * Process-wide entry point for HTTP calls, and init must run first. It stores the context and
 * token listener, then installs a NetworkService as the library's global network. That service's
 * client carries an interceptor that saves a returned stoken cookie to shared preferences. request
 * turns a Params bundle into an AnyRequest with user-agent, version code and trace id headers,
 * then sends it asynchronously through that global network.
 */
package com.autonavi.common.network;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.autonavi.cc_networklib.core.AnyNetwork;
import com.autonavi.cc_networklib.core.AnyNetworkManager;
import com.autonavi.cc_networklib.core.AnyRequest;
import com.autonavi.cc_networklib.core.AnyRequest.REQUEST_CONTENT_TYPE;
import com.autonavi.cc_networklib.core.IAnyAsyncCallback;
import com.autonavi.cc_networklib.retrofitplugin.GDNetworkConfig;
import com.autonavi.common.log.Logger;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.network.api.TokenListener;
import com.autonavi.common.network.eagleeye.TraceIdGenerator;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Response;

public class NetworkManager {
    public final static String EAGLEEYE_TRACEID_HEADER_KEY = "EagleEye-TraceId";

    Context mContext;
    private Logger logger = Logger.getLogger("NetworkManager");
    private static NetworkManager mInstance;
    private TokenListener mTokenListener;

    private NetworkManager() {

    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static NetworkManager getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkManager();
        }
        return mInstance;
    }

    /**
     * Must run before request and before any response arrives, since the version helpers and the
     * cookie interceptor read mContext; a second call installs a new global network.
     */
    public void init(Context context, TokenListener tokenListener) {
        mContext = context;
        mTokenListener = tokenListener;
        GDNetworkConfig config = new GDNetworkConfig();
        config.baseUrl = "http://api.example";
        config.DEBUG = true;
        // Seconds; NetworkService applies it to connect, read and write timeouts.
        config.timeOut = 30;
        config.okhttpInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Response response = chain.proceed(chain.request());

                // 保存服务端返回的 stoken cookie
                if (!response.headers("set-cookie").isEmpty()) {
                    List<String> cookiesList = response.headers("set-cookie");
                    for (String cookie : cookiesList) {
                        // Only the name=value part before the first semicolon matters, for example
                        // 'stoken=abc; Path=/' gives pair 'stoken=abc', eq 6 and stored value
                        // 'abc'.
                        String pair = cookie.split(";")[0];
                        int eq = pair.indexOf('=');
                        // eq > 0 skips cookies with an empty name; only the first stoken cookie is
                        // saved, then the loop stops.
                        if (eq > 0 && "stoken".equals(pair.substring(0, eq).trim())) {
                            String tokens = pair.substring(eq + 1).trim();
                            SharedPreferences sharedPreferences = mContext.getSharedPreferences("configuration_file", Activity.MODE_PRIVATE);
                            // commit writes synchronously, so the token is stored before the
                            // response is returned.
                            sharedPreferences.edit().putString("stoken", tokens).commit();
                            break;
                        }
                    }
                }


                return response;
            }
        };

        AnyNetwork anyNetwork = new AnyNetwork();
        anyNetwork.setService(new NetworkService(config));
        AnyNetworkManager.getInstance().setGlobalAnyNetwork(anyNetwork);
    }

    /**
     * Returns the integer version code as text, or null if the package lookup fails.
     */
    private String getVersionCode() {
        String version = null;
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = String.valueOf(info.versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    private String getVersion() {
        String version = null;
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * A null Params or a missing callback drops the request silently, since there would be nowhere
     * to report the result.
     */
    public void request(Params params) {
        if (params == null || params.iAnyAsyncCallback == null) {
            return;
        }

        String buildDate = Build.ID;
        String sysVersion = Build.VERSION.RELEASE;//系统版本
        String phoneModel = Build.MODEL;//手机型号
        String versionName = getVersion();

        // Example: release 9, model X, build id Y and version 1.0 give 'Linux;Android 9;X Build
        // Y;VersionName 1.0'.
        String userAgent = String.format("Linux;Android %s;%s Build %s;VersionName %s", sysVersion, phoneModel, buildDate,versionName);
        logger.i("url: " + params.url + ", userAgent: " + userAgent);
        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("user-agent", userAgent);
        headersMap.put("versioncode", getVersionCode());
        headersMap.put(EAGLEEYE_TRACEID_HEADER_KEY, TraceIdGenerator.generate());

        AnyRequest request = new AnyRequest();
        REQUEST_CONTENT_TYPE content_type = params.isJsonRequest ? REQUEST_CONTENT_TYPE.JSON : REQUEST_CONTENT_TYPE.URLENCODED;
        request.setRequestContentType(content_type);
        request.setUrl(params.url);
        // A null parameter map means GET and any map, even an empty one, means POST.
        AnyRequest.Method method = params.params == null ? AnyRequest.Method.GET : AnyRequest.Method.POST;
        request.setRequestType(method);
        request.setHeadersMap(headersMap);
        // The whole Params is the tag, and NetworkService copies it onto a successful AnyResponse
        // for the callback.
        request.setTag(params);
        if (params.params != null) {
            request.addParams(params.params);
        }
        IAnyAsyncCallback iAnyAsyncCallback = params.iAnyAsyncCallback;
        AnyNetworkManager.getInstance().getGlobalAnyNetwork().asyncRequest(request, iAnyAsyncCallback);

    }

    public TokenListener getTokenListener() {
        return mTokenListener;
    }

    public static class Params {
        public String url;
        public Map<String, String> params;
        public boolean isJsonRequest;
        public IAnyAsyncCallback iAnyAsyncCallback;
        public Object tag;
        public boolean isSync;

        public Params(String url, Map<String, String> params, boolean isJsonRequest, IAnyAsyncCallback iAnyAsyncCallback, Object tag, boolean isSync,ResponseListener listener) {
            this.url = url;
            this.params = params;
            this.isJsonRequest = isJsonRequest;
            this.iAnyAsyncCallback = iAnyAsyncCallback;
            this.tag = tag;
            this.isSync = isSync;
            this.listener = listener;
        }

        public ResponseListener listener;

    }
}
