package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.cyrano.voicewakeuper.core.AudioFeeder;

/**
 * Wraps each fed chunk in an AudioChunk copy, because the recorder reuses and clears its buffer
 * after every feed.
 */
public class AudioChunkQueue implements AudioFeeder {
    private BlockingQueue<AudioChunk> queue = new LinkedBlockingQueue<AudioChunk>();

    @Override
    public void feedAudio(int index, byte[] data, int length) {
        AudioChunk chunk = new AudioChunk(index, data, length);
        queue.add(chunk);
    }

    @Override
    public void setListening(boolean cancelled) {

    }
}
