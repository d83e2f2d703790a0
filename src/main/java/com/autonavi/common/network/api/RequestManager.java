/*
 * Sends HTTP requests through NetworkManager and turns each JSON reply into a list of objects of
 * the requested class or an ErrorBean, then hands either one to the caller's ResponseListener.
 * Every public request method funnels into the seven-argument postRequest, which wraps a callback
 * in NetworkManager.Params. onSuccess reads those Params back from the response tag, so post knows
 * the listener, tag and sync flag. The last Context passed to getInstance is kept in a static
 * field and given to the TokenListener when the server reports a login problem.
 */
package com.autonavi.common.network.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.autonavi.cc_networklib.core.AnyResponse;
import com.autonavi.cc_networklib.core.IAnyAsyncCallback;
import com.autonavi.common.log.Logger;
import com.autonavi.common.network.NetworkManager;
import com.autonavi.common.utils.AES;
import com.autonavi.common.utils.GsonUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取网络数据请求管理
 */
public class RequestManager {
  private static RequestManager mInstance;
  static Context mContext;
  Logger logger = Logger.getLogger("RequestManager");

  private RequestManager() {
  }

  /**
   * 获取请求的实例
   *
   * @param context 上下文
   * @return RequestManager
   */
  public static RequestManager getInstance(Context context) {
    // Overwritten on every call, so relogin and logout receive whichever context was passed most
    // recently.
    mContext = context;
    if (null == mInstance) {
      mInstance = new RequestManager();
    }
    return mInstance;
  }

  /**
   * 发送Get请求
   *
   * @param url         请求链接
   * @param pListener   返回数据回调
   * @param pReturnType 返回数据格式
   * @param pTag        请求标志
   */
  public void getRequest(String url,
                         ResponseListener pListener,
                         Class pReturnType,
                         Object pTag) {
    // Passes no params and isJsonParams false, and runs with isSync false, so the listener is
    // called on the main thread.
    postRequest(url, null, false, pListener, pReturnType, pTag, false);

  }

  public void getRequest(String url,
                         ResponseListener pListener,
                         Class pReturnType,
                         Object pTag, boolean isSync) {
    postRequest(url, null, false, pListener, pReturnType, pTag, isSync);

  }

  /**
   * 发送Post请求
   *
   * @param url          请求链接
   * @param params       请求参数
   * @param isJsonParams 参数格式是Json字符串
   * @param pListener    返回数据回调
   * @param pReturnType  返回数据格式
   * @param pTag         请求标志
   */
  public void postRequest(String url, Map<String, String> params,
                          boolean isJsonParams,
                          ResponseListener pListener,
                          Class pReturnType, Object pTag) {
    postRequest(url, params, isJsonParams, pListener, pReturnType, pTag, false);
  }

  public void postRequest(String url, Map<String, String> params,
                          boolean isJsonParams,
                          ResponseListener pListener,
                          Class pReturnType, Object pTag, boolean isSync) {

    // Reply envelopes are recognized by which keys are present, checked in this order: success,
    // result, message with code, rtn. The first match decides how success and the error code are
    // read, and anything else becomes an undefined-format error. For example {"rtn":0,"desc":"x"}
    // yields ErrorBean("0","x"), while {"rtn":1,"data":[...]} is parsed from data.
    IAnyAsyncCallback iAnyAsyncCallback = new IAnyAsyncCallback() {
      @Override
      public void onSuccess(AnyResponse response) {
        final NetworkManager.Params params = (NetworkManager.Params) response.getTag();
        String json = (String) response.getData();
        try {
          Log.i("TAG","json: " + json);

          JSONObject object = new JSONObject(json);

          if (object.has("success")) {
            boolean successFlag = object.getBoolean("success");
            if (successFlag) {
              List retList = parseJsonData(object, pReturnType);
              post(retList, null, true, params);
            } else {
              //登录失败的处理
              if ("E2".equals(object.getString("code"))) {
                // An E2 code hands the original request Params to the TokenListener and posts
                // nothing, so the caller's listener hears about this request only if relogin
                // resends it.
                NetworkManager.getInstance().getTokenListener().relogin(mContext,
                        (NetworkManager.Params) response.getTag());
              } else {
                post(null, new ErrorBean(object.getString("code"),
                                object.getString("desc")),
                        false, params);
              }
            }
          } else if (object.has("result")) {
            boolean result = object.getBoolean("result");
            List retList = null;
            if (result) {
              // A profile key takes precedence and is parsed instead of data; the other two
              // branches both read data.
              if (object.has("profile")) {
                final String profile = "profile";
                retList = parseJsonByKeyword(object, profile, pReturnType);
              } else if (object.has("verifycode") || object.has("errorcount")) {
                retList = parseJsonData(object, pReturnType);
              } else {
                retList = parseJsonData(object, pReturnType);
              }
              post(retList, null, true, params);
            } else {

              // Code 16 also triggers logout; in every false-result case the error carries the
              // server code with a fixed wrong-credentials description.
              if ("16".equals(object.getString("code"))) {
                NetworkManager.getInstance().getTokenListener().logout(mContext);
              }
              post(null, new ErrorBean(object.getString("code"), "用户名或密码错误，请重新登录"),
                      false, params);
            }
          } else if (object.has("message") && object.has("code")) {
            if (object.getInt("code") == 1) {
              List retList = parseJsonData(object, pReturnType);
              post(retList, null, true, params);
            } else {
              post(null, new ErrorBean(object.getString("code"), object.getString("message")),
                      false, params);
            }
          } else if (object.has("rtn")) {
            if (object.getInt("rtn") == 1) {
              List retList = parseJsonData(object, pReturnType);
              post(retList, null, true, params);
            } else {
              post(null, new ErrorBean(object.getInt("rtn") + "", object.getString("desc")),
                      false, params);
            }
          } else
            post(null, new ErrorBean(ErrorBean.CODE_UNDEFINED_JSON_RESULT,
                    ErrorBean.DESC_UNDEFINED_JSON_RESULT), false, params);
        } catch (Exception e) {
          // Parse, decryption and missing-field failures all end here and are reported with
          // CODE_EXCEPTION and the exception message.
          if (Logger.DBG) {
            logger.i(params.url + pTag + ";解析数据:" + e.getMessage(), e);
          }
          e.printStackTrace();
          post(null,
                  new ErrorBean(ErrorBean.CODE_EXCEPTION,
                          e.getMessage()),
                  false, params);
        }
      }


      @Override
      public void onFailure(Throwable throwable) {
        if (Logger.DBG) {
          logger.i(url + "; " + pTag + ";网络异常;statusCode:0;Volley:" + throwable.getMessage(), null);
        }
        // On failure the response tag is not available, so the Params are rebuilt from the
        // original arguments only to route the error to pListener.
        NetworkManager.Params failParams = new NetworkManager.Params(url, params, isJsonParams, null, pTag,
                isSync, pListener);
        post(null,
                new ErrorBean(ErrorBean.CODE_VOLLEY_ERROR, "网络异常"),
                false, failParams);
      }
    };

    NetworkManager.Params pamas = new NetworkManager.Params(url, params, isJsonParams, iAnyAsyncCallback, pTag,
            isSync, pListener);
    NetworkManager.getInstance().request(pamas);
  }

  /***
   * 发送UrlEncoded Post请求
   *
   * @param url
   * @param params
   * @param pListener
   * @param pReturnType
   * @param pTag
   */
  public void postRequestUrlEncoded(String url, Map<String, String> params, ResponseListener pListener,
                                    Class pReturnType, Object pTag) {
    postRequestUrlEncoded(url, params, pListener, pReturnType, pTag, false);
  }

  public void postRequestUrlEncoded(String url, Map<String, String> params, ResponseListener pListener,
                                    Class pReturnType, Object pTag, boolean isSync) {
    postRequest(url, params, false, pListener, pReturnType, pTag, isSync);
  }

  /**
   * With isSync the listener runs on whichever thread delivered the network callback; otherwise it
   * is posted to the main looper. Failures are also logged with the prefixed description.
   */
  final void post(final List pList, final ErrorBean pErrorBean, final boolean pIsSuccess,
                  final NetworkManager.Params params) {
    if (params.isSync) {
      if (pIsSuccess)
        params.listener.onFinish(pList, params.tag);
      else {
        params.listener.onError(pErrorBean, params.tag);
        logger.i(params.url + params.tag + ";" + pErrorBean.getDescription(), null);
      }
    } else {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (pIsSuccess)
            params.listener.onFinish(pList, params.tag);
          else {
            params.listener.onError(pErrorBean, params.tag);
            logger.i(params.url + params.tag + ";" + pErrorBean.getDescription(), null);
          }
        }
      });
    }
  }

  final <T> List<T> parseJsonData(JSONObject jsonObject, Class<T> pClazz)
          throws UnsupportedEncodingException, InvalidKeyException,
          NoSuchAlgorithmException, BadPaddingException,
          IllegalBlockSizeException, NoSuchPaddingException {
    final String data = "data";
    return parseJsonByKeyword(jsonObject, data,pClazz);

  }

  /**
   * Returns an empty list, never null, when tClazz is null, the keyword is missing, or its value
   * is empty or the text null. Otherwise the value is normalized to UTF-8, decrypted if it is not
   * JSON, and parsed as a list for a JSON array or as a single element for anything else.
   */
  final <T> List<T> parseJsonByKeyword(JSONObject json,String keyword, Class<T> tClazz)
          throws UnsupportedEncodingException,
          InvalidKeyException,
          NoSuchAlgorithmException,
          BadPaddingException,
          IllegalBlockSizeException,
          NoSuchPaddingException {
    List<T> datas = new ArrayList<>();
    if (tClazz == null) {
      return datas;
    }
    //取得数据
    String profileStr = null;
    String dataStr = null;
    try {
      profileStr = json.getString(keyword);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String json0 = profileStr;
    if (TextUtils.isEmpty(json0) || "null".equals(json0)) {
      return datas;
    } else {
      //保持UTF-8一致
      String sa = new String(json0.getBytes("ISO-8859-1"), "ISO-8859-1");

      byte[] bytes;
      if (json0.equals(sa)) {
        bytes = json0.getBytes("ISO-8859-1");
      } else {
        bytes = json0.getBytes();
      }
      dataStr = new String(bytes, "UTF-8");
      //解密数据
      GsonUtil.JSON_TYPE type = GsonUtil.getJSONType(dataStr);
      // Text that GsonUtil does not classify as JSON is taken as Base64 AES-ECB ciphertext and
      // decrypted, then classified again. Decryption failures throw the declared crypto exceptions
      // up to the catch in onSuccess.
      if (type.equals(GsonUtil.JSON_TYPE.JSON_TYPE_ERROR)) {
        dataStr = AES.decECBBase64(dataStr, "REPLACE_WITH_KEY");
      }
      //取得数据
      type = GsonUtil.getJSONType(dataStr);
      if (type.equals(GsonUtil.JSON_TYPE.JSON_TYPE_ARRAY)) {
        datas = GsonUtil.jsonToList(dataStr, tClazz);
      } else {
        datas.add(GsonUtil.jsonObjToJava(dataStr, tClazz));
      }
      return datas;
    }
  }
}
