/*
 * Accepts raw audio chunks of a given byte size and switches listening on or off.
 */
package com.cyrano.voicewakeuper.core;

public interface AudioFeeder {
	public void feedAudio(int sampleRate, byte[] data, int size);

	public void setListening(boolean listening);

}
