/*
 * Runs a singleton countdown from 60, one tick per second. Each tick sends the new value to the
 * caller's Handler as Integer obj with what MSG_COUNT. A new countdown starts only once the count
 * is negative again.
 */
package com.autonavi.dvr.manager;

import android.os.Handler;
import android.os.Message;

/**
 * 倒计时管理器
 * 
 */
public class CountDownManager {
	private static final int MSG_COUNT = 1;
	private static final int LOCK_TIME = 60;
	private static CountDownManager sInstance = new CountDownManager();
	private Handler mHandler;
	private int mCount = -1;
	private CountThread mCountThread = new CountThread();

	private CountDownManager() {
	}

	public static CountDownManager getInstance() {
		return sInstance;
	}

	public void startCountDown(Handler handler) {
		mHandler = handler;
		if (mCount < 0) {
			mCount = LOCK_TIME;
			mCountThread.run();
		}
	}

	public int getCountDown() {
		return mCount;
	}

	class CountThread implements Runnable {

		@Override
		public void run() {
			// A count of 0 still ticks once, sending -1, so the values 59 down to -1 are sent; the
			// next run sees -1 and stops.
			if (mCount >= 0) {
				mCount--;
				Message countMsg = new Message();
				countMsg.what = MSG_COUNT;
				countMsg.obj = mCount;
				mHandler.sendMessage(countMsg);
				mHandler.postDelayed(mCountThread, 1000);
			}
		}
	}
}
