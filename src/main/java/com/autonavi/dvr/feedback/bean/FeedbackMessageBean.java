package com.autonavi.dvr.feedback.bean;

import java.util.List;

/**
 * The feedback report posted as JSON: who sent it, what they wrote, where the screenshot and the
 * log were uploaded, and the state of the device and the app at that time.
 */
public class FeedbackMessageBean {

    private FeedbackUserBean user;
    private String desc;
    private String screenshotUrl;
    private String logUrl;
    private String date;
    private String network;
    private int versionCode;
    private String versionName;
    private String deviceId;
    private String userAgent;
    private LocationBean location;
    private String[] offlineCityRoads;
    private List<Long> offlineTaskData;
    private String currentTrackFile;
    private int type;

    public void setUser(FeedbackUserBean user) {
        this.user = user;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setScreenshotUrl(String screenshotUrl) {
        this.screenshotUrl = screenshotUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setLocation(LocationBean location) {
        this.location = location;
    }

    public void setOfflineCityRoads(String[] offlineCityRoads) {
        this.offlineCityRoads = offlineCityRoads;
    }

    public void setOfflineTaskData(List<Long> offlineTaskData) {
        this.offlineTaskData = offlineTaskData;
    }

    public void setCurrentTrackFile(String currentTrackFile) {
        this.currentTrackFile = currentTrackFile;
    }

    public void setType(int type) {
        this.type = type;
    }
}
