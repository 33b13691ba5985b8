/*
 * Reads one file from the app's assets through the Context's AssetManager and returns its whole
 * text as a single string.
 */
package com.daldevik.Activity.sbkzzsl;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class GetJsonDataUtil {
    //从assets文件夹读取文件内容并转换为字符串
    public String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader br = null;
        try {
            AssetManager assetManager = context.getAssets();
            br = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are appended without separators, so line breaks are dropped from the
                // result.
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // On a read failure the text gathered so far is returned, which is empty if the asset
            // could not be opened.
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }
}
