/*
 * Receives either the loaded bitmap or an ErrorBean, with the image URL and caller tag;
 * ImageRequestManager calls it on the main thread.
 */
package com.autonavi.common.network.image;

import android.graphics.Bitmap;

import com.autonavi.common.network.api.ErrorBean;

/**
 * 图片请求回调
 */
public interface ImageResponseListener {
  void onFinish(Bitmap pBitmap, String url, Object tag);
  void onError(ErrorBean pErrorBean,String url,Object tag);
}
