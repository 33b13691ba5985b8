package com.baidu.autoupdatesdk;

/** Stand-in for Baidu's update SDK: progress of a download. */
public interface CPUpdateDownloadCallback {
    void onStart();
    void onPercent(int percent, long rcvLen, long fileSize);
    void onDownloadComplete(String installPath);
    void onFail(Throwable error, String content);
    void onStop();
}
