/*
 * Public holder for a feedback user's id, display name and login type, all set by the constructor.
 */
package com.autonavi.dvr.feedback.bean;

public class FeedbackUserBean {
	public String id;
	/**用户姓名或昵称。*/
	public String name;
	/**用户登录类别*/
	public String loginType;
	
	public FeedbackUserBean(String id, String name, String loginType) {
		super();
		this.id = id;
		this.name = name;
		this.loginType = loginType;
	}
}
