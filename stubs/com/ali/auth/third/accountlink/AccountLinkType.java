package com.ali.auth.third.accountlink;

/**
 * Stand-in for the Taobao sign-in SDK's account-link kinds.
 */
public class AccountLinkType {
    public static final int COOPERATION_TB_LOGIN = 1;
}
