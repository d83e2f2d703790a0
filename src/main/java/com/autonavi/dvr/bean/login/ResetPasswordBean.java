package com.autonavi.dvr.bean.login;

/**
 * 登录接口的回应
 */
public class ResetPasswordBean {

}
