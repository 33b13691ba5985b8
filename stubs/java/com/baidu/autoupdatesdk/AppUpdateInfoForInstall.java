package com.baidu.autoupdatesdk;

/** Stand-in for Baidu's update SDK: an already downloaded package (never made). */
public class AppUpdateInfoForInstall {
    private String installPath = "";

    public String getInstallPath() { return installPath; }
}
