/*
 * Maps upper-case manufacturer names to an audio source; each of the four listed brands gets
 * VOICE_RECOGNITION. Keys match exactly, so an unlisted or differently spelled name yields null.
 * The record thread is only stored.
 */
package com.cyrano.voicewakeuper.core;

import android.media.MediaRecorder.AudioSource;

import java.util.HashMap;

import unnamed.AudioRecordController.RecordThread;

public class AudioSourceByManufacturerMap extends HashMap<String, Integer> {
	final RecordThread recordThread;

	public AudioSourceByManufacturerMap(RecordThread recordThread) {
		super();
		this.recordThread = recordThread;
		put("SAMSUNG",
				Integer.valueOf(AudioSource.VOICE_RECOGNITION));
		put("MEIZU", Integer.valueOf(AudioSource.VOICE_RECOGNITION));
		put("QIKU", Integer.valueOf(AudioSource.VOICE_RECOGNITION));
		put("HUAWEI",
				Integer.valueOf(AudioSource.VOICE_RECOGNITION));
	}
}
