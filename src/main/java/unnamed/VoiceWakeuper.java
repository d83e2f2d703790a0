/*
 * Process-wide entry point for voice wake-up. create builds a single instance around a
 * WakeuperEngine and a ListenerDispatcher, and startListening opens an AudioRecordController
 * session that feeds the engine. stopListening, cancel or destroy end the session. The engine
 * reports events through the dispatcher, which calls the app's listener on the main thread,
 * posting a task when the event comes from another thread. startListening throws once destroy has
 * run.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyrano.voicewakeuper.CyranoVoiceWakeuperListener;
import com.cyrano.voicewakeuper.core.WakeuperEngine;

public class VoiceWakeuper {
    /**
     * Once set, create returns this unchanged and ignores the new context and listener.
     */
    private static VoiceWakeuper instance;
    private boolean listening;
    private VoiceWakeuper.ListenerDispatcher listenerProxy;
    /**
     * Default in milliseconds, replaced by pendingTimeout when that is positive. It sets the
     * engine buffer size: 300 ms gives 300 * 32000 / 1000 = 9600 bytes.
     */
    private int timeoutMs = 300;
    /**
     * Static, so it is read when an instance is built and again at each startListening.
     */
    private static int pendingTimeout = 0;
    private AudioRecordController session;
    private WakeuperEngine engine;

    private VoiceWakeuper(Context context, CyranoVoiceWakeuperListener listener) {
        if(listener == null) {
            // Thrown before anything is built, so create leaves instance null and can be called
            // again.
            throw new IllegalArgumentException("CyranoVoiceWakeuperListener cannot be null");
        } else {
            this.listenerProxy = new VoiceWakeuper.ListenerDispatcher(listener);
            this.timeoutMs = pendingTimeout > 0?pendingTimeout:this.timeoutMs;
            // bytes of audio for the timeout at 32000 bytes per second
            int bufferSize = this.timeoutMs * 32000 / 1000;
            this.engine = new WakeuperEngine();
            this.engine.initialize(context, this.listenerProxy, bufferSize);
        }
    }

    public static synchronized VoiceWakeuper create(Context context, CyranoVoiceWakeuperListener listener) {
        Logger2.verbose("\n\n*************************  CyranoVoiceWakeuper::create  **************************\n\n ", new Object[0]);
        if(instance == null) {
            instance = new VoiceWakeuper(context, listener);
        }

        return instance;
    }

    public synchronized void destroy() {
        Logger2.verbose("--------------------------CyranoVoiceWakeuper::destroy------------------------", new Object[0]);
        if(instance != null) {
            // Cleared first, so a later create builds a fresh instance.
            instance = null;
            // Ends any session as a cancel rather than a stop before the engine is released.
            this.finish(false);
            this.engine.release();
            // The null engine is what makes startListening reject calls after destroy.
            this.engine = null;
        }
    }

    public synchronized void startListening() {
        Logger2.verbose("\n\n\n\n===============================CyranoVoiceWakeuper::startListening=================================\n\n  ", new Object[0]);
        if(this.engine == null) {
            throw new IllegalStateException("Cannot call startListening after destroy got called");
        } else {
            // Any running session is cancelled first, so back-to-back starts do not leave two
            // sessions recording.
            this.finish(false);
            this.listening = true;
            // Passes the static pendingTimeout rather than the instance's timeoutMs.
            this.engine.setAudioDurationMs(pendingTimeout);
            this.engine.pauseListening();
            this.session = new AudioRecordController(this.listenerProxy, this.engine);
            // The session is sized from the engine's reported buffer size.
            this.session.start(this.engine.getBufferSize());
        }
    }

    public synchronized void stopListening() {
        Logger2.verbose("CyranoVoiceWakeuper::stopListening", new Object[0]);
        this.finish(true);
    }

    public synchronized void cancel() {
        Logger2.verbose("CyranoVoiceWakeuper::cancel", new Object[0]);
        this.finish(false);
    }

    /**
     * stop is true only from stopListening; cancel, destroy and a restart pass false. With no
     * session running, the call does nothing, so repeated stop or cancel calls have no effect.
     */
    private void finish(boolean stop) {
        if(!this.listening) {
            return;
        } else {
            if(this.session != null) {
                this.session.stop(stop);
                this.session = null;
            }

            this.listening = false;
        }
    }

    /**
     * Inner class, so getWakeuper and dispatchError can reach the owning VoiceWakeuper. Each
     * dispatch method calls the listener directly when on the main thread and otherwise posts a
     * task to a main-looper Handler, so callbacks always run on the main thread.
     */
    public class ListenerDispatcher {
        CyranoVoiceWakeuperListener listener;
        private Handler handler;

        ListenerDispatcher(CyranoVoiceWakeuperListener listener) {
            this.listener = listener;
            this.handler = new Handler(Looper.getMainLooper());
        }

        VoiceWakeuper getWakeuper() {
            return VoiceWakeuper.this;
        }

        public void dispatchBeginOfSpeech() {
            Logger2.verbose("CyranoVoiceWakeuper::onWakeuperBeginOfSpeech", new Object[0]);
            if(Looper.myLooper() == Looper.getMainLooper()) {
                this.listener.onWakeuperBeginOfSpeech();
            } else {
                this.handler.post(new BeginOfSpeechTask(this));
            }
        }

        public void dispatchStopListening() {
            Logger2.verbose("CyranoVoiceWakeuper::onWakeuperStopListening", new Object[0]);
            if(Looper.myLooper() == Looper.getMainLooper()) {
                this.listener.onWakeuperStopListening();
            } else {
                this.handler.post(new StopListeningTask(this));
            }
        }

        public void dispatchError(int errorCode) {
            Logger2.verbose("CyranoVoiceWakeuper::onWakeuperError errorCode = " + errorCode, new Object[0]);
            if(Looper.myLooper() == Looper.getMainLooper()) {
                this.listener.onWakeuperError(errorCode);
                // Listening stops only after the listener has seen the code; ErrorTask keeps the
                // same order when the error comes from another thread.
                VoiceWakeuper.this.stopListening();
            } else {
                this.handler.post(new ErrorTask(this, errorCode));
            }
        }

        public void dispatchResult(WakeupResult result) {
            Logger2.verbose("CyranoVoiceWakeuper::onWakeuperResult", new Object[0]);
            if(Looper.myLooper() == Looper.getMainLooper()) {
                this.listener.onWakeuperResult(result);
            } else {
                this.handler.post(new ResultTask(this, result));
            }
        }

        public void dispatchCanceled() {
            Logger2.verbose("CyranoVoiceWakeuper::onWakeuperCanceled", new Object[0]);
            if(Looper.myLooper() == Looper.getMainLooper()) {
                this.listener.onWakeuperCanceled();
            } else {
                this.handler.post(new CanceledTask(this));
            }
        }
    }
}
