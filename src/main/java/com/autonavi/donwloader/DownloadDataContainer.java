/*
 * Stores strings by save path in a concurrent in-memory map; DownloadService uses it as the
 * default container for the ETags that DownloadTask saves and later reads back when resuming.
 */
package com.autonavi.donwloader;

import com.autonavi.donwloader.interfaces.IDataContainer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载器-本地数据容器
 */
class DownloadDataContainer implements IDataContainer {

    private Map<String, String> map = new ConcurrentHashMap<>();

    @Override
    public void put(String savePath, String data) {
        map.put(savePath, data);
    }

    @Override
    public String get(String savePath) {
        return map.get(savePath);
    }

    @Override
    public void putAll(IDataContainer container) {
        // Copies every entry of the other container into this map, and its values replace any
        // already stored under the same path.
        map.putAll(container.getAll());
    }

    @Override
    public Map<String, String> getAll() {
        // Returns the backing map itself, so whoever changes it changes this container.
        return map;
    }

    @Override
    public void delete(String savePath) {
        map.remove(savePath);
    }
}
