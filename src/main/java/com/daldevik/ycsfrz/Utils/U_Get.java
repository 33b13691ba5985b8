package com.daldevik.ycsfrz.Utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class U_Get {
    //获取当前系统时间
    @SuppressLint("SimpleDateFormat")
    static public Return_Result Get_StringToday() {
        // Always Result_OK, with a 14-character yyyyMMddHHmmss stamp in the device's time zone.
        Date mDate = new Date();
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String str = mSimpleDateFormat.format(mDate);
        Return_Result rtl;
        rtl = new Return_Result(Return_Result.Result_OK, "获取当前系统时间并格式化成功", str);
        return rtl;
    }
}
