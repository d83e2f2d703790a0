/*
 * Wraps a String-to-String map in a Serializable holder so it can travel in an Intent bundle,
 * where the upload activity reads it back under the key "map".
 */
package com.autonavi.dvr.mytaskpackages.upload;

import java.io.Serializable;
import java.util.Map;

/**
 * 用来封装Map集合，以便通过Intent传递
 */
public class SerializableMap implements Serializable {

    private static final long serialVersionUID = 4876060079926449172L;
    private Map<String, String> taskClassMap;

    public Map<String, String> getTaskClassMap() {
        return taskClassMap;
    }

    public void setTaskClassMap(Map<String, String> taskClassMap) {
        this.taskClassMap = taskClassMap;
    }
}
