package com.autonavi.dvr.bean.device;

public class DeviceLevel {
    /**
     * Kept as a string, and null until setDeviceLevel is called.
     */
    private String deviceLevel ;//设备等级
    
    /**
     * 设置设备等级
     * 
     * @param deviceLevel 设备等级
     */
    public void setDeviceLevel(String deviceLevel) {
        this.deviceLevel = deviceLevel;
    }
    /**
     * 得到设备等级
     * @return 设备等级
     */
    public String getDeviceLevel() {
        return deviceLevel;
    }

}
