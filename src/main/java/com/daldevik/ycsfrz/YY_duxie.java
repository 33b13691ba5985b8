/*
 * Saves and restores three kinds of app data as binary records built with DataOutputStream and
 * read back with DataInputStream. The three are the login and selection settings, a guide-page
 * image with its two ids, and a list of carousel entries with optional images. Each reader must
 * read fields in exactly the order its writer wrote them. Settings are written only to app-private
 * storage and read from there first, with /sdcard/andian/RCSFRZ/data as a fallback. Guide and
 * carousel files go to that /sdcard directory unless the storage state is MEDIA_REMOVED. The four
 * stream fields are shared by every method, so one instance should not run two of them at the same
 * time.
 */
package com.daldevik.ycsfrz;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import com.daldevik.Activity.Guide_Activity;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("SdCardPath")
public class YY_duxie{
	//获取权限
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * Both permissions are requested together, even though only the write permission is checked.
	 */
	private static String[] PERMISSIONS_STORAGE = {
	        Manifest.permission.READ_EXTERNAL_STORAGE,
	        Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	/**
	 * The request is asynchronous and the answer arrives through the activity's permission
	 * callback. Callers therefore go on to touch files without waiting, whether or not access is
	 * granted. Any exception is printed and swallowed.
	 */
	public static void verifyStoragePermissions(Activity activity) {
	    // 检查是否有写的权限
		try{
		    int permission = ActivityCompat.checkSelfPermission(activity,  Manifest.permission.WRITE_EXTERNAL_STORAGE);
		    if (permission != PackageManager.PERMISSION_GRANTED) {
		        // 没有写的权限，去申请写的权限，会弹出对话框
		        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Prefix for every private file name, and also the directory segment of every /sdcard path.
	 */
	String name = "RCSFRZ";
	/**
	 * Each call overwrites these stream fields, and each finally block closes whichever of them
	 * are non-null.
	 */
	FileOutputStream fos = null;
	FileInputStream fis = null;
	DataOutputStream dos = null;
	DataInputStream dis = null;
	String wenjian_shezhi = "settings.sm";//设置文件
	String wenjian_guide = "guide.sm";//引导页文件
	String wenjian_SowingMap = "SowingMap.sm";//轮播图文件
	
	/**
	 * Writes the settings in the order String, String, int, String, String, boolean, boolean,
	 * String. MODE_PRIVATE replaces any earlier private file.
	 */
	public void xieru_shezhi() {
		//获取权限
		try{
			verifyStoragePermissions(Activity_Main.main_Activity);
			fos = Activity_Main.main_Activity.openFileOutput(name+wenjian_shezhi, Context.MODE_PRIVATE);
			dos = new DataOutputStream(fos);
			dos.writeUTF(Activity_Main.MG.get_Login_name());
			dos.writeUTF(Activity_Main.MG.get_Login_Password());
			dos.writeInt(Activity_Main.MG.Select_n);
			dos.writeUTF(Activity_Main.MG.Select_city);
			dos.writeUTF(Activity_Main.MG.Select_city_id);
			dos.writeBoolean(Activity_Main.MG.CSI_Personnel);
			dos.writeBoolean(Activity_Main.MG.All_modules_b);
			dos.writeUTF(Activity_Main.MG.neararea);
			// Pushes the written bytes to fos before the finally block closes fos directly.
			dos.flush();
			// Once the private copy exists, the old /sdcard copy is removed so later reads find
			// only one source.
			final File oldFile = new File("/sdcard/andian/"+name+"/data/"+wenjian_shezhi);
			if(oldFile.isFile()) {
				oldFile.delete();
			}
			MyLog.i("写入资料", "身份证号码:"+Activity_Main.MG.get_Login_name());
		}catch(FileNotFoundException e){
			MyLog.i("文件储存"+wenjian_shezhi, "异常");
		}catch(IOException e){
			MyLog.i("文件储存"+wenjian_shezhi, "异常");
		}
		finally {
			try{
				if(fos!=null)
					fos.close();
				if(dos!=null)
					dos.close();
			}catch(IOException e){
				MyLog.i("文件储存"+wenjian_shezhi, "异常");
			}
		}
	}
	
	/**
	 * Looks in private storage first. If the private file is absent, it reads the /sdcard copy
	 * when storage is not MEDIA_REMOVED, or returns with nothing changed when that copy is absent
	 * too. A read that fails midway, for example with EOFException, leaves the fields read before
	 * the failure already set.
	 */
	public void duqu_shezhi() {
		// Any state other than MEDIA_REMOVED counts as present, so an unmounted card still takes
		// the /sdcard branch.
		boolean sdCardExist = Environment.getExternalStorageState() != null && !Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED);//判断sd卡是否存在
		try{
	    	final File internalFile = Activity_Main.main_Activity.getFileStreamPath(name+wenjian_shezhi);
	    	if(internalFile != null && internalFile.exists()) {
	    		fis = Activity_Main.main_Activity.openFileInput(name+wenjian_shezhi);
	    	}else if(sdCardExist) {
	    	    final File file = new File("/sdcard/andian/"+name+"/data/"+wenjian_shezhi);
	    	    if (!file.exists()) {
	    	    	return;
	    	    }
	    	    fis = new FileInputStream(file);
	    	}else {
	    		// Reached only when the private file does not exist, so this throws
	    		// FileNotFoundException, which is logged below.
	    		fis = Activity_Main.main_Activity.openFileInput(name+wenjian_shezhi);
	    	}
			dis = new DataInputStream(fis);
			
			Activity_Main.MG.set_Login_name(dis.readUTF());
			Activity_Main.MG.set_Login_Password(dis.readUTF());
			Activity_Main.MG.Select_n=dis.readInt();
			Activity_Main.MG.Select_city=dis.readUTF();
			Activity_Main.MG.Select_city_id=dis.readUTF();
			Activity_Main.MG.CSI_Personnel=dis.readBoolean();
			Activity_Main.MG.All_modules_b = dis.readBoolean();
			Activity_Main.MG.neararea = dis.readUTF();
			MyLog.i("读取资料", "身份证号码:"+Activity_Main.MG.get_Login_name());
	    	
		}catch(FileNotFoundException e){
			MyLog.i("文件读取"+wenjian_shezhi, "异常");
		}catch(IOException e){
			MyLog.i("文件读取"+wenjian_shezhi, "异常");
		}finally {
			try{
				if(fis!=null)
					fis.close();
				if(dis!=null)
					dis.close();
			}catch(IOException e){
				MyLog.i("文件读取"+wenjian_shezhi, "异常");
			}
		}
	}
	
	/**
	 * Deletes both the private and the /sdcard copy. Either may already be absent.
	 */
	public void delete_shezhi() {
		MyLog.i("删除资料", "用户退出登录");
		Activity_Main.main_Activity.deleteFile(name+wenjian_shezhi);
		final File file = new File("/sdcard/andian/"+name+"/data/"+wenjian_shezhi);
		if(file.isFile()&&file.exists()) {
			file.delete();
		}
	}

	/**
	 * Record layout is the city id as UTF, the page id as UTF, an int byte count, then the PNG
	 * bytes. Guide_Activity.Boot_page_img_bt must be non-null for Bitmap2Bytes to work.
	 */
	public void xieru_guide() {
		//获取权限
		try{
			verifyStoragePermissions(Activity_Main.main_Activity);
			boolean sdCardExist = Environment.getExternalStorageState() != null && !Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED);//判断sd卡是否存在
			
			if(sdCardExist) {
	    		final File dir = new File("/sdcard/andian/"+name+"/data");
	    	    final File file = new File("/sdcard/andian/"+name+"/data/"+wenjian_guide);
	    	    // mkdirs creates the whole andian/RCSFRZ/data chain if any part of it is missing.
	    	    if (!dir.exists()) {
	    	        dir.mkdirs();
	    	    }
	    	    if (!file.exists()) {
	    	        file.createNewFile();
	    	    }
	    	    fos = new FileOutputStream(file);
	    	}else {
	    		fos = Activity_Main.main_Activity.openFileOutput(name+wenjian_guide, Context.MODE_PRIVATE);
	    	}
			dos = new DataOutputStream(fos);
			byte[] bs = Bitmap2Bytes(Guide_Activity.Boot_page_img_bt); 
			dos.writeUTF(Guide_Activity.Boot_page_city_id);
			dos.writeUTF(Guide_Activity.Boot_page_id);
			// The length prefix lets the reader size its buffer. A 2048-byte PNG writes 2048 here,
			// and duqu_guide then allocates a 2048-byte array.
			dos.writeInt(bs.length);
			dos.write(bs);
			MyLog.i("写入资料", "身份证号码:"+Activity_Main.MG.get_Login_name());
		}catch(FileNotFoundException e){
			MyLog.i("文件储存"+wenjian_guide, "异常");
		}catch(IOException e){
			MyLog.i("文件储存"+wenjian_guide, "异常");
		}
		finally {
			try{
				if(fos!=null)
					fos.close();
				if(dos!=null)
					dos.close();
			}catch(IOException e){
				MyLog.i("文件储存"+wenjian_guide, "异常");
			}
		}
	}
	
	/**
	 * When the /sdcard directory or file is missing, it returns without touching the
	 * Guide_Activity statics. When storage is MEDIA_REMOVED, it reads the private file instead.
	 */
	public void duqu_guide() {
		boolean sdCardExist = Environment.getExternalStorageState() != null && !Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED);//判断sd卡是否存在
		try{
	    	if(sdCardExist) {
	    		final File dir = new File("/sdcard/andian/"+name+"/data");
	    	    final File file = new File("/sdcard/andian/"+name+"/data/"+wenjian_guide);
	    	    if (!dir.exists()) {
		        	return;
	    	    }
	    	    if (!file.exists()) {
	    	    	return;
	    	    }
	    	    fis = new FileInputStream(file);
	    	}else {
	    		fis = Activity_Main.main_Activity.openFileInput(name+wenjian_guide);
	    	}
			dis = new DataInputStream(fis);
			Guide_Activity.Boot_page_city_id = dis.readUTF();
			Guide_Activity.Boot_page_id = dis.readUTF();
			int length = dis.readInt();
			byte[] bs = new byte[length];
			dis.read(bs);
			// Bytes2Bimap returns null for a zero-length array, so an empty image reads back as
			// null.
			Guide_Activity.Boot_page_img_bt = Bytes2Bimap(bs);
			MyLog.i("读取资料", "身份证号码:"+Activity_Main.MG.get_Login_name());
		}catch(FileNotFoundException e){
			// On failure only the image is cleared. Ids already read stay in place.
			Guide_Activity.Boot_page_img_bt = null;
			MyLog.i("文件读取"+wenjian_guide, "异常");
		}catch(IOException e){
			Guide_Activity.Boot_page_img_bt = null;
			MyLog.i("文件读取"+wenjian_guide, "异常");
		}finally {
			try{
				if(fis!=null)
					fis.close();
				if(dis!=null)
					dis.close();
			}catch(IOException e){
				MyLog.i("文件读取"+wenjian_guide, "异常");
			}
		}
	}
	
	/**
	 * Only the /sdcard copy is removed. A private copy written while storage was MEDIA_REMOVED is
	 * kept.
	 */
	public void delete_guide() {
		MyLog.i("删除资料", "引导页");
		final File file = new File("/sdcard/andian/"+name+"/data/"+wenjian_guide);
		if(file.isFile()&&file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * The prefix keeps separate carousel files apart. With prefix "a", the file is
	 * /sdcard/andian/RCSFRZ/data/aSowingMap.sm, or RCSFRZaSowingMap.sm in private storage. Layout
	 * is an int count, then for each entry four UTF strings and an int length followed by that
	 * many image bytes.
	 */
	public void xieru_guide_SowingMap(String prefix) {
		//获取权限
		try{
			verifyStoragePermissions(Activity_Main.main_Activity);
			boolean sdCardExist = Environment.getExternalStorageState() != null && !Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED);//判断sd卡是否存在
			
			if(sdCardExist) {
	    		final File dir = new File("/sdcard/andian/"+name+"/data");
	    	    final File file = new File("/sdcard/andian/"+name+"/data/"+prefix+wenjian_SowingMap);
	    	    if (!dir.exists()) {
	    	        dir.mkdirs();
	    	    }
	    	    if (!file.exists()) {
	    	        file.createNewFile();
	    	    }
	    	    fos = new FileOutputStream(file);
	    	}else {
	    		fos = Activity_Main.main_Activity.openFileOutput(name+prefix+wenjian_SowingMap, Context.MODE_PRIVATE);
	    	}
			dos = new DataOutputStream(fos);
			dos.writeInt(Fragment_home.SowingMap_l.size());
			for(int i=0;i<Fragment_home.SowingMap_l.size();i++) {
				dos.writeUTF(Fragment_home.SowingMap_l.get(i).key);
				dos.writeUTF(Fragment_home.SowingMap_l.get(i).sort);
				dos.writeUTF(Fragment_home.SowingMap_l.get(i).href);
				dos.writeUTF(Fragment_home.SowingMap_l.get(i).ver);
				if(Fragment_home.SowingMap_l.get(i).bmp!=null) {
					byte[] bs = Bitmap2Bytes(Fragment_home.SowingMap_l.get(i).bmp); 
					dos.writeInt(bs.length);
					dos.write(bs);
				}else {
					// A length of 0 marks an entry with no bitmap, and the reader then skips the
					// image read.
					dos.writeInt(0);
				}
			}
			
			MyLog.i("写入资料轮播图", "身份证号码:"+Activity_Main.MG.get_Login_name());
		}catch(FileNotFoundException e){
			MyLog.i("文件储存"+prefix+wenjian_SowingMap, "异常");
		}catch(IOException e){
			MyLog.i("文件储存"+prefix+wenjian_SowingMap, "异常");
		}
		finally {
			try{
				if(fos!=null)
					fos.close();
				if(dos!=null)
					dos.close();
			}catch(IOException e){
				MyLog.i("文件储存"+prefix+wenjian_SowingMap, "异常");
			}
		}
	}
	
	/**
	 * A missing /sdcard directory or file returns early and leaves Fragment_home.SowingMap_l
	 * unchanged.
	 */
	public void duqu_guide_SowingMap(String prefix) {
		boolean sdCardExist = Environment.getExternalStorageState() != null && !Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED);//判断sd卡是否存在
		try{
	    	if(sdCardExist) {
	    		final File dir = new File("/sdcard/andian/"+name+"/data");
	    	    final File file = new File("/sdcard/andian/"+name+"/data/"+prefix+wenjian_SowingMap);
	    	    if (!dir.exists()) {
		        	return;
	    	    }
	    	    if (!file.exists()) {
	    	    	return;
	    	    }
	    	    fis = new FileInputStream(file);
	    	}else {
	    		fis = Activity_Main.main_Activity.openFileInput(name+prefix+wenjian_SowingMap);
	    	}
			dis = new DataInputStream(fis);
			// The list is cleared only after the stream has opened. A FileNotFoundException
			// therefore leaves the old list intact.
			Fragment_home.SowingMap_l.clear();
			int count = dis.readInt();
			for(int i=0;i<count;i++) {
				Fragment_home.SowingMap_Module sowing = new Fragment_home.SowingMap_Module();
				sowing.key = dis.readUTF();
				sowing.sort = dis.readUTF();
				sowing.href = dis.readUTF();
				sowing.ver = dis.readUTF();
				int length = dis.readInt();
				// With length 0, no bytes are consumed and bmp keeps its default.
				if(length>0){
					byte[] bs = new byte[length];
					dis.read(bs);
					sowing.bmp = Bytes2Bimap(bs);
				}
				Fragment_home.SowingMap_l.add(sowing);
			}
			MyLog.i("读取轮播图", "身份证号码:"+Activity_Main.MG.get_Login_name());
		}catch(FileNotFoundException e){
			MyLog.i("文件读取"+prefix+wenjian_SowingMap, "异常");
		}catch(IOException e){
			// An IOException partway through discards the entries already added, so no partial
			// list remains.
			Fragment_home.SowingMap_l.clear();
			MyLog.i("文件读取"+prefix+wenjian_SowingMap, "异常");
		}finally {
			try{
				if(fis!=null)
					fis.close();
				if(dis!=null)
					dis.close();
			}catch(IOException e){
				MyLog.i("文件读取"+prefix+wenjian_SowingMap, "异常");
			}
		}
	}
	
	/**
	 * Like delete_guide, this deletes only the /sdcard file for the given prefix.
	 */
	public void delete_guide_SowingMap(String prefix) {
		MyLog.i("删除资料", "轮播图");
		final File file = new File("/sdcard/andian/"+name+"/data/"+prefix+wenjian_SowingMap);
		if(file.isFile()&&file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * PNG is lossless, so the Bitmap API ignores the quality value of 100 here.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm){
 			// 实例化字节数组输出流
 			ByteArrayOutputStream baos = new ByteArrayOutputStream();
 			// 压缩位图
 			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
 			// 创建字节数组
 			byte[] bytes=baos.toByteArray();
 			return bytes;
	}
	
	/**
	 * Returns null for an empty array. BitmapFactory.decodeByteArray also returns null when the
	 * bytes cannot be decoded.
	 */
	public Bitmap Bytes2Bimap(byte[] bs) {
 			if (bs.length != 0) {
 				return BitmapFactory.decodeByteArray(bs, 0, bs.length);
 			}
 			else {
 				return null;
 			}
	}
}
