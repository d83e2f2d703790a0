package com.autonavi.dvr.persistence;

/**
 * 提供数据获取完成，或者失败后的回调监听器
 *
 */
public interface IDataCallBack {
	/**
	 * 
	 * 获取完成后的回调方法
	 * @param result	是否成功获取数据
	 * @param dataType
	 */
	void onCallBack(boolean result, Object dataType);
}
