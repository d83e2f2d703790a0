package unnamed;

import java.util.concurrent.ThreadFactory;

/** ThreadFactoryBuilder under a short name: a(String) is setName, a() is build. */
public class aoe extends ThreadFactoryBuilder {

    public aoe a(String name) {
        setName(name);
        return this;
    }

    public ThreadFactory a() {
        return build();
    }
}
