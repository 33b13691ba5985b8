package com.baidu.autoupdatesdk;

/** Stand-in for Baidu's update SDK: result of the update check. */
public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
