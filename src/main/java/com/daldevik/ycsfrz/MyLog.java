/*
 * Sends each message to Android Logcat, using a level filter, and then appends it to a file for
 * the current day in a fixed directory. Writes, and the date formats that all methods share, run
 * under one write lock. Further methods delete the dated file, delete every undated file, or empty
 * the directory. Every file operation first calls verifyStoragePermissions on
 * Activity_Main.main_Activity.
 */
package com.daldevik.ycsfrz;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 可选包含日志类型有：warn,error,debug,info,verbose<br>
 * <p>
 * 默认MYLOG_SWITCH为true为日志开关，为false是关闭日志<br>
 * 同时会在sdcard上生成日志文件，放在rclog文件夹里面<br>
 */
public class MyLog {

    //读锁与写锁
    static ReadWriteLock rwLock = new ReentrantReadWriteLock();

    // 日志文件总开关
    private static Boolean MYLOG_SWITCH = true;
    // 日志写入文件开关
    private static Boolean MYLOG_WRITE_TO_FILE = true;
    // 日志等级：v的等级最低，e的等级最高
    private static char MYLOG_TYPE = 'v';
    // sdcard中日志文件夹名称
    private static String MYLOG_PATH_SDCARD_DIR = "/sdcard/rclog/";
    // 日志保存天数
    private static int SDCARD_LOG_FILE_SAVE_DAYS = 0;
    // 日志文件名后缀
    private static String MYLOGFILEName = "rclog.txt";
    //日志的输出格式
    private static SimpleDateFormat myLogSdf = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss SSSS]");
    /**
     * Produces the date part of every log file name. delFile and deleteDirWihtFile build names
     * with the same pattern so that they match the files written.
     */
    private static SimpleDateFormat logfile = new SimpleDateFormat("yyyy-MM-dd");

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Passed together to requestPermissions. Request code 1 identifies this request in the
     * activity's result callback.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The Object overloads call toString, so a null msg throws before anything is logged. The
     * String overloads pass the text on unchanged.
     */
    public static void w(String tag, Object msg) { // 警告信息
        log(tag, msg.toString(), 'w');
    }

    public static void e(String tag, Object msg) { // 错误信息
        log(tag, msg.toString(), 'e');
    }

    public static void d(String tag, Object msg) {// 调试信息
        log(tag, msg.toString(), 'd');
    }

    public static void i(String tag, Object msg) {
        log(tag, msg.toString(), 'i');
    }

    public static void v(String tag, Object msg) {
        log(tag, msg.toString(), 'v');
    }

    public static void w(String tag, String text) {
        log(tag, text, 'w');
    }

    public static void e(String tag, String text) {
        log(tag, text, 'e');
    }

    public static void d(String tag, String text) {
        log(tag, text, 'd');
    }

    public static void i(String tag, String text) {
        log(tag, text, 'i');
    }

    public static void v(String tag, String text) {
        log(tag, text, 'v');
    }

    /**
     * 根据tag, msg和等级，输出日志
     *
     * @param tag
     * @param msg
     * @param level
     */
    private static void log(String tag, String msg, char level) {
        // With MYLOG_TYPE 'v', every level reaches its matching Log call. A level that fails its
        // check is not dropped: it falls through to Log.v. For example, with MYLOG_TYPE 'e', a 'w'
        // message is still printed through Log.v. 'i' passes when the type is 'd' or 'v'.
        if (MYLOG_SWITCH) {
            if ('e' == level && ('e' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) { // 输出错误信息
                Log.e(tag, msg);
            } else if ('w' == level && ('w' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                Log.w(tag, msg);
            } else if ('d' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                Log.d(tag, msg);
            } else if ('i' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                Log.i(tag, msg);
            } else {
                Log.v(tag, msg);
            }

            // The file copy is written for every level, whichever Log branch ran above.
            if (MYLOG_WRITE_TO_FILE)
                writeLogtoFile(String.valueOf(level), tag, msg);
        }
    }

    /**
     * 将内容写入文件名日期为"yyyy-MM-dd"的文件中
     *
     * @param mylogtype
     * @param tag
     * @param text
     */
    private static void writeLogtoFile(String mylogtype, String tag, String text) {
        // This only asks for the permission and does not wait for an answer, so the write goes
        // ahead anyway. A refused write ends in the IOException handler below.
        verifyStoragePermissions(Activity_Main.main_Activity);
        // SimpleDateFormat keeps internal state, so both shared formatters are used only while
        // this lock is held.
        rwLock.writeLock().lock();
        try {

            Date nowtime = new Date();

            //当前日期为文件名
            String needWriteFiel = logfile.format(nowtime);
            // Each line is the bracketed timestamp, level letter, tag and text, joined by four
            // spaces.
            String needWriteMessage = myLogSdf.format(nowtime) + "    " + mylogtype + "    " + tag + "    " + text;

            // The name is the yyyy-MM-dd date followed by rclog.txt, so each calendar day gets its
            // own file.
            File file = new File(MYLOG_PATH_SDCARD_DIR, needWriteFiel
                    + MYLOGFILEName);
            FileWriter filerWriter = null;
            BufferedWriter bufWriter = null;
            try {

                File pathfile = new File(MYLOG_PATH_SDCARD_DIR);
                if (!pathfile.exists()) {
                    pathfile.mkdirs();
                }
                // Append mode true adds to the day's file instead of overwriting it.
                filerWriter = new FileWriter(file, true);
                bufWriter = new BufferedWriter(filerWriter);

                bufWriter.write(needWriteMessage);
                bufWriter.newLine();

                // Closing the BufferedWriter also closes the FileWriter. The finally block repeats
                // the close, which has no effect once closed, and closes the FileWriter alone when
                // the BufferedWriter was never built.
                bufWriter.close();
                filerWriter.close();


            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bufWriter != null)
                        bufWriter.close();
                    else if (filerWriter != null)
                        filerWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } finally {

            rwLock.writeLock().unlock();
        }
    }

    /**
     * 删除指定的日志文件
     */
    public static void delFile() {// 删除日志文件
        // With SDCARD_LOG_FILE_SAVE_DAYS at 0, getDateBefore returns today, so this deletes
        // today's file.
        verifyStoragePermissions(Activity_Main.main_Activity);
        String needDelFile = formatLogDate(getDateBefore());
        File file = new File(MYLOG_PATH_SDCARD_DIR, needDelFile + MYLOGFILEName);
        if (file.exists())
            file.delete();
    }

    /**
     * Takes the same lock as writeLogtoFile because both use the shared logfile formatter.
     */
    private static String formatLogDate(Date date) {
        rwLock.writeLock().lock();
        try {
            return logfile.format(date);
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * 得到现在时间前的几天日期，用来得到需要删除的日志文件名
     */
    private static Date getDateBefore() {
        Date nowtime = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(nowtime);
        // Calendar is lenient, so subtracting more days than the day of the month rolls back into
        // the previous month. For example, day 3 minus 5 gives the 29th or 30th of the month
        // before.
        now.set(Calendar.DATE, now.get(Calendar.DATE) - SDCARD_LOG_FILE_SAVE_DAYS);
        return now.getTime();
    }

    /**
     * 删除文件
     */
    public static void deleteDir() {
        verifyStoragePermissions(Activity_Main.main_Activity);
        deleteDirWihtFile(new File(MYLOG_PATH_SDCARD_DIR));
    }

    /**
     * 删除目录下名称不含指定日期的文件
     */
    public static void deleteDirWihtFile(File dir) {
        // Keeps any entry whose name contains the cutoff date, which is today's file when the save
        // days are 0, and deletes every other file. It recurses into subfolders, but the folders
        // themselves are never deleted.
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.getName().contains(formatLogDate(getDateBefore())))
                continue;
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file); // 递规的方式删除文件夹
        }
    }

    public static void deleteFile() {
        verifyStoragePermissions(Activity_Main.main_Activity);
        deleteFile(new File(MYLOG_PATH_SDCARD_DIR));
    }

    /**
     * Deletes every file under dir with no date exception, recursing into subfolders. All folders,
     * including dir, are left in place.
     */
    public static void deleteFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteFile(file); // 递规的方式删除文件夹
        }

    }

    /**
     * Any exception from the check or the request is printed and swallowed, so logging is never
     * interrupted by it.
     */
    public static void verifyStoragePermissions(Activity activity) {
        try {

            int permission = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }
}
