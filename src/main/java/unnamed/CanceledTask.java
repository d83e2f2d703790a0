/*
 * Posted by ListenerDispatcher so the canceled callback runs on the main thread when the event
 * comes from another thread.
 */
package unnamed;

class CanceledTask implements Runnable {
    final VoiceWakeuper.ListenerDispatcher dispatcher;

    CanceledTask(VoiceWakeuper.ListenerDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        this.dispatcher.listener.onWakeuperCanceled();
    }
}
