/*
 * Callbacks that RequestManager invokes when the server reports a login problem: relogin gets the
 * failed request's parameters, logout only a context.
 */
package com.autonavi.common.network.api;

import android.content.Context;

import com.autonavi.common.network.NetworkManager;

/***
 * 登录状态失效时的回调
 */
public interface TokenListener {
  void relogin(Context context, NetworkManager.Params params);

  void logout(Context context);
}
