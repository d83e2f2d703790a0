package com.autonavi.dvr.bean.user;

/**
 * 登录返回的用户信息
 */
public class UserBean {

    private String id;
    private String uid;
    private String userName;
    private String email;
    private String nickName;
    private String avatar;
    private String gender;
    private String mobile1;
    private String source;
    private String adcode;
    private String cityName;
    private String credit;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getMobile1() {
        return mobile1;
    }

    public String getSource() {
        return source;
    }

    public String getAdcode() {
        return adcode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCredit() {
        return credit;
    }
}
