/*
 * Plays raw sound resources one at a time through a single MediaPlayer, using mResIdList as a
 * first-in-first-out queue. toStartPlay adds a sound and starts playback if nothing is being
 * played. startPlay plays the head of the queue and removes it. The completion listener then calls
 * startPlay again for the next entry until the queue is empty. startPriceSound turns a fee into a
 * resource through soundMap, which is filled once on the first getInstance call.
 */
package com.autonavi.dvr.manager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;

import com.autonavi.common.log.Logger;
import com.autonavi.dvr.R;
import com.autonavi.dvr.components.CEApplication;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaPlayManager {
	private static final Logger log = Logger.getLogger(MediaPlayManager.class
			.getSimpleName());

	private static MediaPlayManager mInstance;
	private MediaPlayer mp = null;
	private List<Sound> mResIdList = new ArrayList<Sound>();
	private Resources mRes;
	/**
	 * Tracks whether the queue is being drained, which is separate from isPlaying(), which asks
	 * the player itself.
	 */
	boolean isPlaying = false;
	/**
	 * Keys are the fee multiplied by 100 (2.1 becomes 210); key 0 holds the fallback sound for
	 * fees with no entry.
	 */
	private static Map<Integer, Integer> soundMap = new HashMap<Integer, Integer>();
	private MediaPlayer.OnCompletionListener mListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer player) {
			isPlaying = false;
			startPlay();
		}
	};

	private MediaPlayManager() {
		if (mp == null) {
			mp = new MediaPlayer();
		}
		// Resources come from the application's static context, not from the Context passed to
		// getInstance.
		mRes = CEApplication.mContext.getResources();
	}

	private static void init() {
		soundMap.put(0, R.raw.default_price);
		soundMap.put(200, R.raw.a200);
		soundMap.put(210, R.raw.a210);
		soundMap.put(260, R.raw.a260);
		soundMap.put(300, R.raw.a300);
		soundMap.put(350, R.raw.a350);
		soundMap.put(400, R.raw.a400);
		soundMap.put(450, R.raw.a450);
		soundMap.put(460, R.raw.a460);
		soundMap.put(500, R.raw.a500);
		soundMap.put(550, R.raw.a550);
		soundMap.put(600, R.raw.a600);
		soundMap.put(650, R.raw.a650);
		soundMap.put(660, R.raw.a660);
		soundMap.put(700, R.raw.a700);
		soundMap.put(750, R.raw.a750);
		soundMap.put(800, R.raw.a800);
		soundMap.put(850, R.raw.a850);
		soundMap.put(900, R.raw.a900);
		soundMap.put(950, R.raw.a950);
		soundMap.put(1000, R.raw.a1000);
		soundMap.put(1050, R.raw.a1050);
		soundMap.put(1060, R.raw.a1060);
		soundMap.put(1100, R.raw.a1100);
		soundMap.put(1150, R.raw.a1150);
		soundMap.put(1200, R.raw.a1200);
		soundMap.put(1250, R.raw.a1250);
		soundMap.put(1300, R.raw.a1300);
		soundMap.put(1350, R.raw.a1350);
		soundMap.put(1400, R.raw.a1400);
		soundMap.put(1450, R.raw.a1450);
		soundMap.put(1500, R.raw.a1500);
		soundMap.put(1550, R.raw.a1550);
		soundMap.put(1600, R.raw.a1600);
	}

	public static synchronized MediaPlayManager getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new MediaPlayManager();
			// Runs only under the class lock and only on first creation, so the map is filled
			// exactly once.
			init();
		}
		return mInstance;
	}

	public synchronized void startPlay() {
		int index = -1;
		try {
			if (mp == null) {
				if (Logger.DBG) {
					log.e("MediaPlay is null!!");
				}
				return;
			}
			if (mResIdList.size() <= 0) {
				return;
			}
			// index becomes 0 only once an entry is taken, so the catch blocks can tell from -1
			// that nothing was dequeued.
			Sound sound = mResIdList.get(index = 0);
			isPlaying = true;
			AssetFileDescriptor fileDescriptor = mRes
					.openRawResourceFd(sound.soundResid);
			mp.reset();
			mp.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(),
					fileDescriptor.getLength());
			// The player has already taken the descriptor range in setDataSource, so the asset
			// descriptor can be closed before prepare.
			fileDescriptor.close();
			mp.prepare();
			mp.start();
			if (mResIdList.size() > 0) {
				// The head is removed only after start succeeds; if any step throws first,
				// resetList removes it instead, so a failing sound cannot block the queue.
				mResIdList.remove(index);
			}
			mp.setOnCompletionListener(mListener);
		} catch (IllegalArgumentException e) {
			resetList(index);
			if (Logger.DBG) {
				log.e("MediaPlay IllegalArgumentException", e);
			}
			return;
		} catch (IllegalStateException e) {
			resetList(index);
			if (Logger.DBG) {
				log.e("MediaPlay IllegalStateException", e);
			}
			return;
		} catch (IOException e) {
			resetList(index);
			if (Logger.DBG) {
				log.e("MediaPlay IOException", e);
			}
		} catch (Exception e) {
			resetList(index);
			if (Logger.DBG) {
				log.e("MediaPlay Exception", e);
			}
		}
	}

	/**
	 * Clears isPlaying so that the next toStartPlay call starts playback again, and drops the
	 * entry that failed if it is still in the list.
	 */
	private void resetList(int index) {
		isPlaying = false;
		if (index == -1) {
			return;
		}
		if (index < mResIdList.size()) {
			mResIdList.remove(index);
		}
	}

	public synchronized void toStartPlay(Integer soundResid) {

		if (soundResid == null) {
			return;
		}
		boolean isNewReference = true;
		for (int i = 0; i < mResIdList.size(); i++) {
			Sound ref = mResIdList.get(i);
			// The Integer is unboxed, so this compares resource ids by value; only pending entries
			// are checked, because the sound now playing has already been removed.
			if (soundResid == ref.soundResid) {
				isNewReference = false;
				break;
			}
		}

		if (isNewReference) {
			Sound sound = new Sound();
			sound.soundResid = soundResid;
			mResIdList.add(sound);
		}
		// While a sound is playing, the new entry just waits; the completion listener will reach
		// it.
		if (!isPlaying) {
			startPlay();
		}
	}

	public boolean isPlaying() {
		return mp != null ? mp.isPlaying() : false;
	}

	public void startPriceSound(float fee) {
		try {
			// Going through the float's decimal string avoids binary rounding: 2.1f becomes "2.1"
			// and then 210. intValue truncates, so 2.155 gives 215, which has no entry and falls
			// back to the default sound.
			int feeCode = new BigDecimal("" + fee).multiply(new BigDecimal(100))
					.intValue();
			Integer soundResid = soundMap.get(feeCode);
			if (soundResid != null) {
				// The mileper sound is queued first, so it plays before the amount.
				toStartPlay(R.raw.mileper);
				toStartPlay(soundResid);
			} else {
				toStartPlay(soundMap.get(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static class Sound {
		int soundResid;
	}
}
