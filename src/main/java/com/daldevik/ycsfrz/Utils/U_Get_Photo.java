package com.daldevik.ycsfrz.Utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.daldevik.Activity.sbkzzsl.Activity_sbkzzsl;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class U_Get_Photo {

	/**
	 * The Activity overload shows no chooser and always opens the album.
	 */
	static public void Mode_Choice(final Activity activity) {
		Mode_SelectPictureFromAlbum(activity);
	}

	/**
	 * 使用照相机拍摄获得图片_Activity
	 *
	 */
	static public void Mode_PhotoGraph(Activity activity){
		PhotoUtil.photograph(activity);
	}

	/**
	 * 从相册选择获得图片_Activity
	 */
	static public void Mode_SelectPictureFromAlbum(Activity activity) {

		PhotoUtil.selectPictureFromAlbum(activity);
	}

	//选择拍照还是相册
	static public void Mode_Choice(final Fragment fragment) {

		// The dialog is built on Activity_sbkzzsl.activity, not on the fragment's host, so that
		// static must be set. It cannot be cancelled, so the user must pick one of the two items.
		ActionSheetDialog dialog = new ActionSheetDialog(Activity_sbkzzsl.activity)
				.builder();
		dialog.setTitle("选择");
		dialog.setCancelable(false);
		dialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Mode_PhotoGraph(fragment);
					}
				})
				.addSheetItem("从相册选取", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Mode_SelectPictureFromAlbum(fragment);
							}
						}).show();
	}
	static public void Mode_PhotoGraph(Fragment fragment) {

		PhotoUtil.photograph(fragment);
	}

	static public void Mode_SelectPictureFromAlbum(Fragment fragment) {

		PhotoUtil.selectPictureFromAlbum(fragment);
	}

	static public String imageName;
	static public String Get_path() {
		String SD_path;
		File Ye_File;
		// The directory is created on first use. The path is returned whether or not mkdirs
		// succeeds.
		SD_path = "/sdcard/andian/Photo";
		Ye_File = new File(SD_path);
		if (!Ye_File.exists()) {
			Ye_File.mkdirs();// 创建文件夹
		}
		return Ye_File.getPath();
	}
	public final static int PHOTOGRAPH = 1;
	public final static int PHOTOZOOM = 2;
	public final static int PHOTORESOULT = 3;
	public  final static String IMAGE_UNSPECIFIED="image/*";


	static public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Lossy JPEG at quality 70, so every call recompresses the image.
		bm.compress(Bitmap.CompressFormat.JPEG, 70, baos);
		return baos.toByteArray();
	}
}
