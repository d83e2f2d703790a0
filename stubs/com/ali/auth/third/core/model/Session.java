package com.ali.auth.third.core.model;

/**
 * Stand-in for the Taobao sign-in SDK's session: the open id of the signed-in account.
 */
public class Session {
    public String openSid;
}
