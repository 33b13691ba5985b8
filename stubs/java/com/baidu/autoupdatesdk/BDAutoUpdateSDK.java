package com.baidu.autoupdatesdk;

import android.content.Context;

/** Stand-in for Baidu's update SDK: the check answers that there is no newer version. */
public class BDAutoUpdateSDK {
    /** No newer version: both infos are null. */
    public static void cpUpdateCheck(Context context, CPCheckUpdateCallback callback) {
        callback.onCheckUpdateCallback(null, null);
    }

    /** Nothing to download: the download fails at once. */
    public static void cpUpdateDownload(Context context, AppUpdateInfo info, CPUpdateDownloadCallback callback) {
        callback.onFail(null, "无新版本");
    }

    /** Nothing to download. */
    public static void cpUpdateDownloadByAs(Context context) {
    }

    /** Nothing to install. */
    public static void cpUpdateInstall(Context context, String installPath) {
    }
}
