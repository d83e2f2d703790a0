/*
 * Posted by ListenerDispatcher so the begin-of-speech callback runs on the main thread when the
 * event arrives on another thread.
 */
package unnamed;

class BeginOfSpeechTask implements Runnable {
    final VoiceWakeuper.ListenerDispatcher dispatcher;

    BeginOfSpeechTask(VoiceWakeuper.ListenerDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        this.dispatcher.listener.onWakeuperBeginOfSpeech();
    }
}
