package com.daldevik.ycsfrz.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class ImageUtils {

    // 读取本地图片, 文件不存在时返回null
    public static Bitmap getImageBitmap(String path) {
        if (!new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    // 拆分数据包: 每帧为4字节小端长度 + 图片数据
    public static ArrayList<byte[]> SplitDataPackage(byte[] data) {
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        int i = 0;
        while (i + 4 <= data.length) {
            int len = (data[i] & 0xff) | (data[i + 1] & 0xff) << 8 | (data[i + 2] & 0xff) << 16 | (data[i + 3] & 0xff) << 24;
            i += 4;
            byte[] frame = new byte[len];
            System.arraycopy(data, i, frame, 0, len);
            list.add(frame);
            i += len;
        }
        return list;
    }

    // 按目标宽高采样压缩图片
    public static Bitmap decodeSampledBitmapFromBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        int inSampleSize = 1;
        while (bitmap.getWidth() / (inSampleSize * 2) >= reqWidth && bitmap.getHeight() / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
