package com.ali.auth.third.accountlink;

/**
 * Stand-in for the Taobao sign-in SDK's bind parameters.
 */
public class IbbParams {
    public int code;
    public String ibb;
}
