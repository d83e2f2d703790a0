/*
 * Main-thread form of ListenerDispatcher.dispatchError: reports the error code to the listener,
 * then stops listening on the owning VoiceWakeuper.
 */
package unnamed;

class ErrorTask implements Runnable {
    final VoiceWakeuper.ListenerDispatcher dispatcher;
    final int errorCode;

    ErrorTask(VoiceWakeuper.ListenerDispatcher dispatcher, int errorCode) {
        this.dispatcher = dispatcher;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        this.dispatcher.listener.onWakeuperError(this.errorCode);
        // Same order as dispatchError's direct path: the listener hears the error before listening
        // stops.
        this.dispatcher.getWakeuper().stopListening();
    }
}
