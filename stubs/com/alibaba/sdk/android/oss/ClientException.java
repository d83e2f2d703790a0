package com.alibaba.sdk.android.oss;

/**
 * Stand-in for the storage SDK's local (client-side) failure.
 */
public class ClientException extends Exception {
    private final boolean canceled;

    public ClientException(String message, Throwable cause, boolean canceled) {
        super(message, cause);
        this.canceled = canceled;
    }

    public boolean isCanceledException() {
        return canceled;
    }
}
