package anet.channel.request;

/**
 * Stand-in for the outside network library's cancel handle.
 */
public interface Cancelable {
    void cancel();
}
