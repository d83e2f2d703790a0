/*
 * Carries one message to the log handler's thread, where it is appended to the log file.
 */
package unnamed;

final class LogMessageTask implements Runnable {
    final String message;

    LogMessageTask(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        Logger2.writeToFile(this.message);
    }
}
