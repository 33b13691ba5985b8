package com.daldevik.Activity;

import android.os.Handler;

/**
 * 身份证补人力(模块16): 与 Activity_getsfz_BR 同一读卡界面。
 * uiHandler 是两个蓝牙读卡界面共用的读卡器回调 Handler, 由当前界面设置。
 */
public class Activity_sfz_BR extends Activity_getsfz_BR {
    public static Handler uiHandler;
}
