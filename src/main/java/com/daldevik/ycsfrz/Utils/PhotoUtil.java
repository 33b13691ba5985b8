package com.daldevik.ycsfrz.Utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * 拍照(请求码1)、相册(2)、裁剪(3)
 */
public class PhotoUtil {
    // 拍照文件: 有SD卡时在外部存储根目录下, 否则在应用files目录下
    public static String imageName = "/ycsfrz_photo.jpg";

    private static File baseDir(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return context.getFilesDir();
    }

    private static Intent cameraIntent(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriPathUtils.getUri(context, baseDir(context) + imageName));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    private static Intent albumIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, U_Get_Photo.IMAGE_UNSPECIFIED);
        return intent;
    }

    public static void photograph(Activity activity) {
        activity.startActivityForResult(cameraIntent(activity), U_Get_Photo.PHOTOGRAPH);
    }

    public static void photograph(Fragment fragment) {
        fragment.startActivityForResult(cameraIntent(fragment.getActivity()), U_Get_Photo.PHOTOGRAPH);
    }

    public static void selectPictureFromAlbum(Activity activity) {
        activity.startActivityForResult(albumIntent(), U_Get_Photo.PHOTOZOOM);
    }

    public static void selectPictureFromAlbum(Fragment fragment) {
        fragment.startActivityForResult(albumIntent(), U_Get_Photo.PHOTOZOOM);
    }

    // 新建裁剪结果文件, 返回其路径, 失败时返回""
    public static String getPath(Activity activity) {
        try {
            File file = new File(baseDir(activity), "crop_" + System.currentTimeMillis() + ".jpg");
            file.createNewFile();
            return file.getPath();
        } catch (Exception e) {
            return "";
        }
    }

    // 系统裁剪, 结果写入out
    public static void startPhotoZoom(Activity activity, Uri src, Uri out) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, U_Get_Photo.IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, out));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, U_Get_Photo.PHOTORESOULT);
    }

    // 读取图片, 失败时返回null
    public static Bitmap convertToBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
