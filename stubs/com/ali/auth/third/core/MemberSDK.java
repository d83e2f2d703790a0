package com.ali.auth.third.core;

import com.ali.auth.third.core.model.Session;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Taobao sign-in SDK's entry point: hands out one instance of each service and
 * keeps the stand-in's current session.
 */
public class MemberSDK {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    private static volatile Session session;

    public static synchronized <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            try {
                service = type.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException("no service " + type, e);
            }
            SERVICES.put(type, service);
        }
        return type.cast(service);
    }

    public static Session getSession() {
        return session;
    }

    public static void setSession(Session s) {
        session = s;
    }
}
