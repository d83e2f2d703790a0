/*
 * Runs keyword wakeup detection in a native library: callers push audio through feedAudio, and a
 * background thread drains the queue into the native detector and reports hits through a listener
 * dispatcher. initialize must run first, because it builds the queue, buffer pool, config store
 * and uploader before it starts that thread. The thread copies two model assets, configures and
 * initialises the native wakeuper, then processes chunks until release requests a stop. A static
 * lock and running flag make a new engine thread wait until the previous one has destroyed the
 * native wakeuper.
 */
package com.cyrano.voicewakeuper.core;

import android.content.Context;
import android.content.res.AssetManager;

import com.cyrano.voicewakeuper.CyranoVoiceWakeuperConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import unnamed.AudioUploader;
import unnamed.AuroraConfigStore;
import unnamed.BufferPool;
import unnamed.Logger2;
import unnamed.VoiceWakeuper.ListenerDispatcher;
import unnamed.WakeupResult;

public class WakeuperEngine implements AudioFeeder {

	static{
		// If loading fails, nativeLoaded stays false, and configureWakeuper reports error 301
		// instead of calling any native method.
		try {
			System.loadLibrary("Aurora");
			nativeLoaded = true;
		} catch (Error e) {
			Logger2.error("load aurora.so error : " + e);
		}
		Logger2.verbose("CyranoEngine loaded...");
	}

	/**
	 * Shared by all instances; true from the moment an engine thread claims the native wakeuper
	 * until it has destroyed it.
	 */
	private static volatile boolean running;
	private static final Object lock = new Object();
	private Context context;
	private String vadModelPath;
	private String keywordModelPath;
	private BlockingQueue<byte[]> audioQueue;
	private WakeuperThread wakeuperThread;
	private volatile boolean stopRequested = false;
	private static boolean nativeLoaded;
	private BufferPool audioBuffer;
	private AuroraConfigStore recorder;
	/**
	 * Written by callers and read by the engine thread, hence volatile.
	 */
	private volatile boolean listening = false;
	private long wakeupCount;
	private AudioUploader eventHandler;
	private long audioDurationMs;
	private ListenerDispatcher listener;

	/**
	 * The listener and all helpers are set before the thread starts, since run reads them
	 * immediately; bufferSize fixes the length of every pooled chunk array.
	 */
	public void initialize(Context context, ListenerDispatcher listener, int bufferSize) {
		this.context = context;
		this.listener = listener;
		audioQueue = new LinkedBlockingQueue<byte[]>();
		recorder = new AuroraConfigStore(this.context);
		audioBuffer = new BufferPool(bufferSize);
		eventHandler = new AudioUploader(this.context, recorder, audioBuffer);
		recorder.setListener(eventHandler);
		wakeuperThread = new WakeuperThread();
		wakeuperThread.start();
	}

	class WakeuperThread extends Thread {

		private WakeuperThread() {
		}

		/**
		 * The interrupt wakes the thread if it is blocked in take, so it rechecks stopRequested
		 * and leaves the loop.
		 */
		void requestStop() {
			stopRequested = true;
			try {
				this.interrupt();
			} catch (Exception e) {
			}
		}

		@Override
		public void run() {
			setName("CyranoWakeuperEngineThread");
			// wait until a previous engine thread has destroyed the native wakeuper
			synchronized (lock) {
				// The loop rechecks after each wakeup; an interrupt while waiting is only logged,
				// so the thread keeps waiting for the previous engine to finish.
				while (running) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						Logger2.debug("another thread exit...");
					}
				}
				running = true;
			}
			if (!configureWakeuper()) {
				Logger2.error(" config wakeuper error ");
				// Without clearing running and notifying, the next engine thread would wait
				// forever.
				synchronized (lock) {
					running = false;
					lock.notify();
				}
				return;
			}
			startUtt();
			Logger2.verbose("Wakeup engine running...");
			while (!stopRequested) {
				try {
					// While listening, each pass that finds the queue empty dispatches a
					// stop-listening event before blocking.
					if (listening && audioQueue.isEmpty() && listener != null) {
						Logger2.verbose("Wakeup engine stopped");
						listener.dispatchStopListening();
					}
					byte[] audio = audioQueue.take();
					long start = System.currentTimeMillis();
					// Passes the pool's fixed buffer size as the length, not the size given to
					// feedAudio.
					int ret = processAudio(audio, audioBuffer.bufferSize);
					eventHandler.enqueue(audio);
					long usedTime = System.currentTimeMillis() - start;
					if (Logger2.enabled) {
						// Real-time factor is processing time over audio duration; with
						// audioDurationMs unset (0) it divides by 300, so 30 ms of work gives 0.1.
						Logger2.debug("using time = " + usedTime + " rtf = "
								+ ((float) usedTime)
								/ (audioDurationMs == 0 ? CyranoVoiceWakeuperConstant.AUDIO_SEND_BUFFER_IN_MILLIS
										: audioDurationMs));
					}
					// A return of 0 counts as a hit: the text is dispatched and the utterance
					// restarted. -1 restarts it without reporting, and any other value just
					// continues.
					if (ret == 0) {
						Logger2.verbose(">>>>>>>>>>> wakeup result = !"
								+ getResult() + " wakeup count = "
								+ (++wakeupCount) + " currTime="
								+ System.currentTimeMillis());
						WakeupResult result = new WakeupResult();
						result.setText(getResult());
						listener.dispatchResult(result);
						endUtt();
						startUtt();
						eventHandler.startUpload();
					} else if (ret == -1) {
						Logger2.error("processAudio return error");
						endUtt();
						startUtt();
					}
				} catch (InterruptedException e) {
					// An interrupt without a stop request is ignored and the loop keeps going.
					if (stopRequested) {
						break;
					}
				}
			}
			// The native wakeuper is destroyed before running is cleared, so the next thread's
			// createWakeuper cannot overlap it.
			destroyWakeuper();
			synchronized (lock) {
				running = false;
				lock.notify();
			}
			Logger2.debug("Wakeuper engine exit...");

		}
	}

	/**
	 * Only requests the stop: the thread exits and destroys the native wakeuper on its own time,
	 * after this returns. Null checks allow a call before initialize.
	 */
	public void release() {
		if (wakeuperThread != null) {
			wakeuperThread.requestStop();
		}
		if (recorder != null) {
			recorder.loadConfig();
		}
		if (eventHandler != null) {
			eventHandler.shutdown();
		}
	}

	/**
	 * Unlike setListening(false), this keeps queued audio; recorder must exist, so initialize must
	 * have run.
	 */
	public void pauseListening() {
		listening = false;
		recorder.refreshIfStale();
	}

	/**
	 * Used only in the debug real-time-factor log.
	 */
	public void setAudioDurationMs(long audioDurationMs) {
		this.audioDurationMs = audioDurationMs;
	}

	public int getBufferSize() {
		return audioBuffer.bufferSize;
	}

	@Override
	public void feedAudio(int sampleRate, byte[] data, int size) {
		try {
			// size must not exceed the pooled array or data length, or arraycopy throws.
			byte[] tmp = audioBuffer.acquire();
			// With 101 chunks pending the whole queue is dropped, then the new chunk is added,
			// leaving 1.
			if (audioQueue.size() > 100) {
				Logger2.error("too many item in audio queue and clear it");
				audioQueue.clear();
			}
			System.arraycopy(data, 0, tmp, 0, size);
			audioQueue.add(tmp);
			Logger2.verbose("There are " + audioQueue.size() + " item in Queue");
		} catch (OutOfMemoryError e) {
			// Under memory pressure all pending audio and the current chunk are dropped.
			audioQueue.clear();
		}
	}

	@Override
	public void setListening(boolean listening) {
		this.listening = listening;
		if (listening == false) {
			// Discards pending audio so stale chunks are not processed once listening resumes.
			audioQueue.clear();
		}
	}

	private boolean configureWakeuper() {
		// Models are copied first because this sets the two path fields used below.
		if (!copyModel("vflow.model") || !copyModel("kflow.model")) {
			Logger2.error("model or vad file does not exist!");
			return false;
		}
		if (!nativeLoaded) {
			listener.dispatchError(301);
			return false;
		}
		WakeuperEngine.createWakeuper();
		WakeuperEngine.setOptionString("workflows",
				"VadWorkFlow,KeywordWorkFlow,SignalWorkFlow");
		WakeuperEngine.setOptionString("vad_model", vadModelPath);
		WakeuperEngine.setOptionString("keyword_model", keywordModelPath);
		WakeuperEngine.setOptionInt("max_batch_frames", 10);
		// keys[i] pairs with vals[i] only because keySet and values iterate the same map in the
		// same order.
		Map<String, String> extraOptions = (Map<String, String>) recorder.getEngineConfig();
		if (extraOptions != null && extraOptions.isEmpty() == false) {
			int length = extraOptions.size();
			String[] keys = new String[extraOptions.size()];
			String[] vals = new String[extraOptions.size()];
			Iterator<String> it1 = extraOptions.keySet().iterator();
			Iterator<String> it2 = extraOptions.values().iterator();
			for (int i = 0; i < length; i++) {
				keys[i] = it1.next();
				vals[i] = it2.next();
			}
			WakeuperEngine.setOptions(keys, vals);
		}
		recorder.refreshIfStale();
		// Any options set above must be in place before this call; failure is reported as error
		// 1001.
		if (!WakeuperEngine.initWakeuper()) {
			listener.dispatchError(1001);
			return false;
		}
		return true;
	}

	/**
	 * Copies an asset once into the app-private cyrano_aurora directory and reuses an existing
	 * file as is. A path field is set only for the two known names.
	 */
	private boolean copyModel(String assetName) {

		File targetDir = context.getDir("cyrano_aurora", 0);
		File targetFile = new File(targetDir, assetName);
		boolean modelOK = false;
		if (!targetFile.isFile()) {
			// An asset that cannot be opened throws IOException, leaving modelOK false so the
			// method returns false.
			try {
				AssetManager assets = context.getAssets();
				InputStream is = assets.open(assetName);
				// Deleting the partial file makes the next call retry the copy instead of reusing
				// a truncated model.
				if (!copyStream(targetFile, is)) {
					targetFile.delete();
					return false;
				}
				modelOK = true;
			} catch (IOException e) {
			}

		} else {
			modelOK = true;
		}
		if (modelOK){
			if (assetName.equals("vflow.model")) {
				vadModelPath = targetFile.getAbsolutePath();
			} else if (assetName.equals("kflow.model")) {
				keywordModelPath = targetFile.getAbsolutePath();
			}
			return true;
		}else{
			return false;
		}

	}

	/**
	 * Streams in 2048-byte blocks and closes both streams; a failing close turns an otherwise
	 * complete copy into false, and if closing the input throws, the output is not closed.
	 */
	private static boolean copyStream(File dest, InputStream is) {
		boolean ret = false;
		OutputStream os = null;
		try {
			os = new FileOutputStream(dest);
			byte[] buffer = new byte[2048];
			int read;
			while ((read = is.read(buffer)) != -1) {
				os.write(buffer, 0, read);
			}
			ret = true;
		} catch (Exception e) {
			Logger2.errorWithException(e, "Save file failed.");
		} finally {
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (Exception e) {
				Logger2.errorWithException(e, "Close file failed.");
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * These take no handle, so every engine drives the same native state; the static lock keeps
	 * one engine thread at a time between createWakeuper and destroyWakeuper.
	 */
	public native static void createWakeuper();

	public native static boolean initWakeuper();

	public native static void setOptionString(String key, String value);

	public native static void setOptionInt(String key, int value);

	public native static void setOptions(String[] keys, String[] values);

	public native static void startUtt();

	public native static void endUtt();

	/**
	 * run treats 0 as a hit, -1 as an error and any other value as no result yet.
	 */
	public native static int processAudio(byte[] data, int len);

	public native static String getResult();

	public native static void destroyWakeuper();
}
