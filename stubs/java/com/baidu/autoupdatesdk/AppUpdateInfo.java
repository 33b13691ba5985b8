package com.baidu.autoupdatesdk;

/** Stand-in for Baidu's update SDK: a newer version's details (never made, as there is none). */
public class AppUpdateInfo {
    private long appPathSize, appSize;
    private int appVersionCode, forceUpdate;
    private String appChangeLog = "";

    public long getAppPathSize() { return appPathSize; }
    public long getAppSize() { return appSize; }
    public int getAppVersionCode() { return appVersionCode; }
    public String getAppChangeLog() { return appChangeLog; }
    public int getForceUpdate() { return forceUpdate; }
}
