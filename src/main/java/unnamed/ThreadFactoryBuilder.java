package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Builds a ThreadFactory whose threads carry the given name (the default factory's threads
 * otherwise). NamedThreadFactoryBuilder is this builder under another name.
 */
public class ThreadFactoryBuilder {

    private String name;

    public ThreadFactoryBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ThreadFactory build() {
        final String threadName = name;
        final ThreadFactory backing = Executors.defaultThreadFactory();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = backing.newThread(runnable);
                if (threadName != null) {
                    thread.setName(threadName);
                }
                return thread;
            }
        };
    }
}
