package com.autonavi.dvr.bean;

public class UpgradeBean {
	private int ver;//版本号
	private String myAppLink;//下载链接
	private String desc;//更新条目
	/**
	 * Stored as an int flag rather than a boolean; this class gives no meaning to any particular
	 * value.
	 */
	private int forceUpgrade;//是否强制升级
		
	
	public int getVer() {
		return ver;
	}
	public void setVer(int ver) {
		this.ver = ver;
	}
	public String getMyAppLink() {
		return myAppLink;
	}
	public void setMyAppLink(String myAppLink) {
		this.myAppLink = myAppLink;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public int getForceUpgrade() {
		return forceUpgrade;
	}
	public void setForceUpgrade(int forceUpgrade) {
		this.forceUpgrade = forceUpgrade;
	}
	
	

}
