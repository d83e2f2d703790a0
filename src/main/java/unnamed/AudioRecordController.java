package unnamed;

import android.media.AudioRecord;
import android.os.Build;
import android.os.Process;

import com.cyrano.voicewakeuper.core.AudioFeeder;
import com.cyrano.voicewakeuper.core.AudioSourceByManufacturerMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Runs one recording thread per start() call and pushes fixed-size PCM chunks to the sink; static
 * state makes a new thread wait while another instance is still recording.
 */
public class AudioRecordController {
    /**
     * Shared by all instances, so one controller's thread waits for another's to finish.
     */
    private static volatile boolean recordingActive = false;
    private static final Object lock = new Object();
    private AudioFeeder sink;
    private AudioChunkQueue chunkQueue;
    private VoiceWakeuper.ListenerDispatcher listener;
    private volatile boolean stopping = false;
    private volatile boolean cancelled;
    private RecordThread recordThread;

    public AudioRecordController(VoiceWakeuper.ListenerDispatcher listener, AudioFeeder sink) {
        this.listener = listener;
        this.sink = sink;
    }

    /**
     * chunkSize is the byte count handed to the sink per call; it also sizes the reused read
     * buffer.
     */
    public void start(int chunkSize) {
        Logger2.verbose("AudioRecordController::start");
        cancelled = false;
        stopping = false;
        recordThread = new RecordThread(chunkSize);
        recordThread.start();
    }

    /**
     * cancelled is later passed to sink.setListening; the thread stops only at its next loop
     * check, after the current read returns.
     */
    public void stop(boolean cancelled) {
        Logger2.verbose("AudioRecordController::stop");
        this.cancelled = cancelled;
        if (recordThread != null)
            recordThread.cancel();
    }

    /**
     * Wakes one thread blocked in run() that is waiting for the previous recording to finish.
     */
    private void signalRecordingDone() {
        synchronized (lock) {
            recordingActive = false;
            lock.notify();
        }
    }

    private static boolean isNotEmpty(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj instanceof String) {
            return ((String) obj).length() > 0;
        } else if (obj instanceof List) {
            return ((List) obj).size() > 0;
        } else {
            return !obj.getClass().isArray() || obj.getClass().isArray() && ((Object[]) obj).length > 0;
        }
    }

    public class RecordThread extends Thread {
        private AudioRecord recorder;
        private final HashMap<String, Integer> audioSourceByManufacturer = new AudioSourceByManufacturerMap(this);
        private int chunkSize;
        private final byte[] buffer;

        RecordThread(int chunkSize) {
            this.chunkSize = chunkSize;
            this.buffer = new byte[chunkSize];
        }

        /**
         * Sets the shared stopping flag that ends the read loop; the interrupt also ends a wait
         * for another recording thread.
         */
        void cancel() {
            AudioRecordController.this.stopping = true;

            try {
                this.interrupt();
            } catch (Exception e) {
            }

        }

        /**
         * stop and release are guarded separately so release still runs when stop throws; Errors
         * are swallowed as well.
         */
        private void releaseRecorder() {
            try {
                try {
                    if (recorder != null) {
                        recorder.stop();
                    }
                } catch (Exception e) {
                    Logger2.error("stop record error " + e);
                } catch (Error error) {

                }
            } finally {
                try {
                    if (recorder != null) {
                        recorder.release();
                    }
                } catch (Exception e) {

                } catch (Error error) {

                }
            }
        }

        public void run() {
            // -20 is the most favourable Linux nice value.
            Process.setThreadPriority(-20);
            this.setName("WakeuperRecordThread");
            // Checked and taken under the lock: the wait ends when the flag clears or on
            // interrupt, and the flag is then taken.
            synchronized (AudioRecordController.lock) {
                while (AudioRecordController.recordingActive) {
                    Logger2.verbose("another audio record thread running");
                    try {
                        AudioRecordController.lock.wait();
                    } catch (InterruptedException e) {
                        Logger2.debug("another audio record thread exit...");
                        break;
                    }
                }
                AudioRecordController.recordingActive = true;
            }
            Logger2.verbose("audio record thread running");
            // create recorder
            if (!createRecorder()) {
                Logger2.error("createAudioRecorder error");
                AudioRecordController.this.listener.dispatchError(101);
                AudioRecordController.this.signalRecordingDone();
                releaseRecorder();
                return;
            } else if (!AudioRecordController.isNotEmpty(recorder)) {
                Logger2.error("Insufficient permissions to create a recorder failed.");
                AudioRecordController.this.listener.dispatchError(102);
                AudioRecordController.this.signalRecordingDone();
                releaseRecorder();
                return;
            } else {
                try {
                    recorder.startRecording();
                } catch (RuntimeException e) {
                    Logger2.error("startRecording() in the main thread operation.");
                    AudioRecordController.this.listener.dispatchError(103);
                    AudioRecordController.this.signalRecordingDone();
                    releaseRecorder();
                    return;
                }

                // 3 is AudioRecord.RECORDSTATE_RECORDING; any other state means recording did not
                // start.
                if (recorder.getRecordingState() != 3) {
                    Logger2.error("recorder start failed, RecordingState=" + recorder.getRecordingState());
                    AudioRecordController.this.listener.dispatchError(105);
                    AudioRecordController.this.signalRecordingDone();
                    releaseRecorder();
                } else {
                    // Bytes filled in the current chunk, and the 1-based chunk number.
                    int chunkBufIndex = 0;
                    int chunkIndex = 1;
                    while (!AudioRecordController.this.stopping) {    // loop record audio data
                        // Reads only what the chunk still lacks, so partial reads accumulate: with
                        // chunkSize 640, reads of 400 then 240 complete chunk 1.
                        int readLen = recorder.read(buffer, chunkBufIndex, chunkSize - chunkBufIndex);
                        // A negative read aborts the recording at any point.
                        if (readLen < 0) {
                            AudioRecordController.this.listener.dispatchError(106);
                            AudioRecordController.this.stop(false);
                            AudioRecordController.this.signalRecordingDone();
                            releaseRecorder();
                            return;
                        }

                        if (readLen > 0) {
                            // Fires on every positive read until the first chunk completes, not
                            // just once.
                            if (null != AudioRecordController.this.listener && chunkIndex == 1) {
                                AudioRecordController.this.listener.dispatchBeginOfSpeech();
                            }

                            chunkBufIndex += readLen;
                            if (chunkBufIndex == chunkSize) {
                                AudioRecordController.this.sink.feedAudio(chunkIndex, buffer, chunkBufIndex);
                                if (AudioRecordController.this.chunkQueue != null)
                                    AudioRecordController.this.chunkQueue.feedAudio(chunkIndex, buffer, chunkBufIndex);
                                // The same array is passed for every chunk and cleared after
                                // delivery, so a sink must copy whatever it keeps.
                                Arrays.fill(buffer, (byte) 0);
                                chunkBufIndex = 0;
                                chunkIndex++;
                            }
                        }
                    }
                    releaseRecorder();
                    AudioRecordController.this.sink.setListening(AudioRecordController.this.cancelled);
                    // The canceled callback fires only after stop(false).
                    if (!AudioRecordController.this.cancelled && null != AudioRecordController.this.listener) {
                        AudioRecordController.this.listener.dispatchCanceled();
                    }

                    AudioRecordController.this.signalRecordingDone();
                    Logger2.debug("Audio Record Thread exit...");
                }
            }
        }

        private boolean createRecorder() {
            // 16000 Hz, 16 = CHANNEL_IN_MONO, 2 = ENCODING_PCM_16BIT: 32000 bytes per second.
            int minSize = AudioRecord.getMinBufferSize(16000, 16, 2);
            if (AudioRecord.ERROR_BAD_VALUE == minSize || AudioRecord.ERROR == minSize) {
                Logger2.error("AudioRecord.getMinBufferSize error:%d", minSize);
                return false;
            } else {
                // At 32000 bytes per second, 256000 bytes hold 8 seconds of audio unless the
                // device minimum is larger.
                int recordBufferByteSize = Math.max(minSize, 256000);
                Logger2.verbose("minBufferSize:%d, mRecordBufferSize:%d", minSize, recordBufferByteSize);
                int source = this.audioSource();
                Logger2.verbose("AudioSource:%d", source);

                try {
                    this.recorder = new AudioRecord(source, 16000, 16, 2, recordBufferByteSize);
                    Logger2.verbose("AudioRecord audioSource:%d, sampleRate:%d, channels:%d, audioEncoding:%d", source, 16000, 16, 2);
                    // 1 is AudioRecord.STATE_INITIALIZED.
                    if (1 == this.recorder.getState()) {
                        return true;
                    } else {
                        Logger2.error("Initialize audio device error with state:%d", this.recorder.getState());
                        return false;
                    }
                } catch (IllegalArgumentException e) {
                    Logger2.errorWithException(e, "Initialize audio error");
                    return false;
                }
            }
        }

        private int audioSource() {
            String manufacturer = Build.MANUFACTURER.toUpperCase();
            // Falls back to source 1 for manufacturers not in the map.
            return this.audioSourceByManufacturer.containsKey(manufacturer) ? this.audioSourceByManufacturer.get(manufacturer) : 1;
        }
    }
}
