/*
 * Adapts a Future to the Cancelable interface so a submitted request can be cancelled. Cancelling
 * interrupts the task if it is running, and the request info is used only in the log line.
 */
package unnamed;

import anet.channel.request.Cancelable;
import anet.channel.util.ALog;

import java.util.concurrent.Future;

public class FutureCancelable implements Cancelable {
    private final Future<?> future;
    private final String requestInfo;
    /**
     * Shared instance with no future, for which cancel does nothing.
     */
    public static final FutureCancelable EMPTY = new FutureCancelable(null, null);

    public FutureCancelable(Future<?> future, String requestInfo) {
        this.future = future;
        this.requestInfo = requestInfo;
    }

    @Override
    public void cancel() {
        if(this.future != null) {
            ALog.b("awcn.FutureCancelable", "cancel request", this.requestInfo);
            this.future.cancel(true);
        }

    }
}
