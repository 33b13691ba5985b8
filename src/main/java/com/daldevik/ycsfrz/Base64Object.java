package com.daldevik.ycsfrz;

import android.graphics.Bitmap;

import com.daldevik.Activity.Login_Activity;

public class Base64Object {

    // Base64转成图片
    public static Bitmap base64ToBitmap(String base64) {
        return Login_Activity.convertStringToIcon(base64);
    }
}
