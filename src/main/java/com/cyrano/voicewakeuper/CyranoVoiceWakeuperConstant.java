/*
 * Fixes audio as 16 kHz mono 16-bit PCM and derives rates from it: 16000 samples times 2 bytes is
 * 32000 bytes per second, or 32 per millisecond.
 */
package com.cyrano.voicewakeuper;

import android.media.AudioFormat;

public interface CyranoVoiceWakeuperConstant {
	int SAMPLE_RATE = 16000;
	int CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	int SAMPLE_BYTES = 2;
	int AUDIO_BYTES_PER_SECOND = SAMPLE_RATE * SAMPLE_BYTES;
	int AUDIO_BYTES_PER_MS = AUDIO_BYTES_PER_SECOND / 1000;
	int AUDIO_SEND_BUFFER_IN_MILLIS = 300;
	int DEFAULT_READ_AUDIO_INTERVAL = 10;
	/**
	 * 32 bytes per millisecond times 300 ms gives 9600 bytes.
	 */
	int AUDIO_SEND_BUFFER_SIZE = AUDIO_BYTES_PER_MS * AUDIO_SEND_BUFFER_IN_MILLIS;
	int AUDIO_RECORD_BUFFER_IN_SECOND = 8;
}
