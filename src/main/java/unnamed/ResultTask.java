/*
 * Posted by ListenerDispatcher so the wake-up result reaches the listener on the main thread when
 * it was produced on another thread.
 */
package unnamed;

class ResultTask implements Runnable {
    final VoiceWakeuper.ListenerDispatcher dispatcher;
    final WakeupResult result;

    ResultTask(VoiceWakeuper.ListenerDispatcher dispatcher, WakeupResult result) {
        this.dispatcher = dispatcher;
        this.result = result;
    }

    @Override
    public void run() {
        this.dispatcher.listener.onWakeuperResult(this.result);
    }
}
