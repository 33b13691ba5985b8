package com.daldevik.ycsfrz.Utils;

import android.content.Context;

public class FileUtils {

    // 应用数据目录(以"/"结尾), 模块图片等缓存在其下
    public static String getXmlPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/";
    }
}
