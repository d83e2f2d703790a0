package com.ali.auth.third.accountlink;

/**
 * Stand-in for the Taobao sign-in SDK's bind hook: supplies the bind parameters.
 */
public interface BindCallback {
    IbbParams getBindIbb();
}
