/*
 * Loads images through a Volley ImageLoader that shares CERequestQueue's queue, with bitmaps kept
 * in a small in-memory LRU cache under whatever key ImageLoader supplies. getInstance must run
 * first with a context, since it sets up the static queue and loader that setImageView and
 * getImage use. getImage reports each outcome through post, which hands it to the listener on the
 * main thread.
 */
package com.autonavi.common.network.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.autonavi.common.network.api.ErrorBean;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class ImageRequestManager {

  private static ImageRequestManager instance;
  private static RequestQueue mRequestQueue;
  private static ImageLoader mImageLoader;

  static LruCache<String, Bitmap> lruCache;

  static {
    // LruCache's default sizeOf counts each entry as one, so this holds at most 20 bitmaps
    // whatever their byte size.
    lruCache = new LruCache<String, Bitmap>(20);
  }

  private ImageRequestManager() {
  }

  /**
   * 单例
   *
   * @param context
   * @return
   */
  public static ImageRequestManager getInstance(Context context) {
    // The queue and loader are only built on the first call; the context from later calls is not
    // used.
    if (null == instance) {
      instance = new ImageRequestManager();

      mRequestQueue = CERequestQueue.getInstance().getRequestQueue(context);

      mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
        @Override
        public void putBitmap(String key, Bitmap bitmap) {
          lruCache.put(key, bitmap);
        }

        @Override
        public Bitmap getBitmap(String url) {
          return lruCache.get(url);
        }
      });
    }
    return instance;
  }

  /**
   * Volley's stock listener shows the default image while loading and the error image on failure,
   * with no callback to the caller.
   */
  public void setImageView(String url, ImageView imageView, int defaultImageResId, int errorImageResId) {
    ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
            defaultImageResId, errorImageResId);
    mImageLoader.get(url, listener);
  }

  public void getImage(final String url, final ImageResponseListener listener, final Object tag) {
    try {
      mImageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean flag) {
                  Log.i("TAG", "bitmap: " + imageContainer.getBitmap() + ", flag:" + flag);
                  // ImageLoader can call back immediately with no bitmap while the fetch is still
                  // pending (flag true). That call is ignored, and only a later call with no
                  // bitmap and flag false is reported as a failure.
                  if (null != imageContainer.getBitmap()) {
                    post(listener, imageContainer.getBitmap(), null, url, true, tag);
                  } else if (null == imageContainer.getBitmap() && !flag) {
                    post(listener, null, new ErrorBean(ErrorBean.CODE_EXCEPTION,
                            "图片加载失败"), url, false, tag);
                  }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                  String errMsg = "请求出错";
                  // Uses an exact class comparison, so a subclass such as NoConnectionError
                  // matches only its own branch. Any unlisted error type keeps the default
                  // message.
                  Class<?> exceptionClass = error.getClass();
                  if (exceptionClass == AuthFailureError.class) {
                    //授权失败
                    errMsg = "授权失败";
                  } else if (exceptionClass == NetworkError.class) {
                    //网络连接错误
                    errMsg = "网络错误";
                  } else if (exceptionClass == NoConnectionError.class) {
                    //没有连接
                    errMsg = "没有连接";
                  } else if (exceptionClass == ServerError.class) {
                    //服务器错误
                    errMsg = "服务器错误";
                  } else if (exceptionClass == TimeoutError.class) {
                    //连接超时
                    errMsg = "连接超时";
                  } else if (exceptionClass == ParseError.class) {
                    //解析错误
                    errMsg = "解析错误";
                  } else if (exceptionClass == VolleyError.class) {
                    //请求出错
                    errMsg = "请求出错";
                  }

                  post(listener, null, new ErrorBean(ErrorBean.CODE_VOLLEY_ERROR, errMsg),
                          url, false, tag);
                }
              }
      );
    } catch (Exception e) {
      // Catches exceptions thrown synchronously by get and reports them the same way as a network
      // error.
      e.printStackTrace();
      post(listener, null, new ErrorBean(ErrorBean.CODE_VOLLEY_ERROR, "请求出错"),
              url, false, tag);
    }
  }

  final void post(final ImageResponseListener listener, final Bitmap bitmap, final ErrorBean pErrorBean,
                  final String url, final boolean pIsSuccess, final Object tag) {
    // Always posts, even when already on the main thread, so the listener runs in a later
    // message-loop turn rather than inside the loader callback.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (pIsSuccess)
          listener.onFinish(bitmap, url, tag);
        else
          listener.onError(pErrorBean, url, tag);
      }
    });
  }

}
