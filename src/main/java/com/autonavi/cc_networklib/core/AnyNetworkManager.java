/*
 * Keeps one process-wide AnyNetwork in an eagerly created singleton. Callers must call
 * setGlobalAnyNetwork before getGlobalAnyNetwork, which throws IllegalArgumentException while
 * nothing has been set.
 */
package com.autonavi.cc_networklib.core;

/**
 * 全局AnyNetwrok管理者。如果模块想直接使用AnyNetwork，直接从manager中获取即可
 */
public class AnyNetworkManager {

    private static AnyNetworkManager ourInstance = new AnyNetworkManager();

    public static AnyNetworkManager getInstance() {
        return ourInstance;
    }

    private AnyNetworkManager() {
    }

    private AnyNetwork globalAnyNetwork;

    public AnyNetwork getGlobalAnyNetwork() {
        // This stays null until a setter call, and passing null to the setter brings this failing
        // state back.
        if(globalAnyNetwork == null) {
            throw new IllegalArgumentException("globalAnyNetwork == null");
        }
        return globalAnyNetwork;
    }

    public void setGlobalAnyNetwork(AnyNetwork anyNetwork) {
        globalAnyNetwork = anyNetwork;
    }

}
