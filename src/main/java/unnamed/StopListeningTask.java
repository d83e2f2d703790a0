/*
 * Posted by ListenerDispatcher so the stop-listening callback runs on the main thread when the
 * event arrives on another thread.
 */
package unnamed;

class StopListeningTask implements Runnable {
    final VoiceWakeuper.ListenerDispatcher dispatcher;

    StopListeningTask(VoiceWakeuper.ListenerDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        this.dispatcher.listener.onWakeuperStopListening();
    }
}
