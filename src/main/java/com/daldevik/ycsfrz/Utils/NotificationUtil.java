package com.daldevik.ycsfrz.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.R;

/**
 * Every method requires Activity_Main.main_Activity to be non-null.
 */
public class NotificationUtil
{
    /**
     * Both methods post on this one channel.
     */
    public final static String YOUR_CHANNEL_ID="maosha_id_01";
    public final static String YOUR_CHANNEL_NAME="maosha_na_01";
    public final static int YOUR_NOTIFICATION_ID=2;

    //显示通知
    public static void Notification_show(String tikeTitle, String title, String mesText)
    {
        //获得系统管理器
        NotificationManager notiManager = (NotificationManager) Activity_Main.main_Activity.getSystemService(Activity_Main.main_Activity.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // On O and later, the channel's IMPORTANCE_HIGH decides how intrusive the notification
            // is, not setPriority(0). Below O, priority 0 (default) applies. Creating a channel
            // that already exists with the same id adds no duplicate.
            NotificationChannel NchannelId = new NotificationChannel(YOUR_CHANNEL_ID,YOUR_CHANNEL_NAME,NotificationManager.IMPORTANCE_HIGH);
            notiManager.createNotificationChannel(NchannelId);
        }
        //通知对象
        Notification notifyObj = new NotificationCompat.Builder(Activity_Main.main_Activity)
                .setLargeIcon(BitmapFactory.decodeResource(Activity_Main.main_Activity.getResources(), R.mipmap.icon))
                .setChannelId(YOUR_CHANNEL_ID)
                .setSmallIcon(R.mipmap.icon) //设置状态栏里面的图标（小图标）
                .setTicker(tikeTitle) //状态栏通知标题
                .setContentTitle(title) //通知栏内主显示标题（内容标题）
                .setContentText(mesText) //通知内容
                .setWhen(System.currentTimeMillis()) //通知产生的时间。。会在通知信息里显示
                .setPriority(0)  //设置该通知优先级
                .setAutoCancel(true) //点击后自动清除该通知
                .setOngoing(false) //设置不是正在运行的通知（里面有进度条的），比如正在下载，QQ在线等
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentIntent(PendingIntent.getActivity(Activity_Main.main_Activity, 1, new Intent(Activity_Main.main_Activity,Activity_Main.class), PendingIntent.FLAG_CANCEL_CURRENT))
                .build();

        //创建通知
        notiManager.notify(1000, notifyObj);
    }

    /**
     * Posts under id 1002, separate from the 1000 used by Notification_show, so both can be
     * visible at once. A repeat call replaces the earlier notification with the same id.
     */
    public static void Notification_FullScreen(String FTicker, String ContextTitle, String content)
    {
        NotificationManager notiManager = (NotificationManager) Activity_Main.main_Activity.getSystemService(Activity_Main.main_Activity.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel NchannelId = new NotificationChannel(YOUR_CHANNEL_ID,YOUR_CHANNEL_NAME,NotificationManager.IMPORTANCE_HIGH);
            notiManager.createNotificationChannel(NchannelId);
        }

        Intent Fk_Intent = new Intent();
        // When fired, the activity starts in a new task.
        Fk_Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Fk_Intent.setClass(Activity_Main.main_Activity, Activity_Main.class);
        // Request code 0 keeps this PendingIntent distinct from the content intent's code 1.
        // Intent flags don't count when matching, so sharing a code would let FLAG_CANCEL_CURRENT
        // cancel the other one.
        PendingIntent Fk_Panding = PendingIntent.getActivity(Activity_Main.main_Activity, 0, Fk_Intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification FullScreenObj = new NotificationCompat.Builder(Activity_Main.main_Activity)
                .setLargeIcon(BitmapFactory.decodeResource(Activity_Main.main_Activity.getResources(), R.mipmap.icon))
                .setChannelId(YOUR_CHANNEL_ID)
                .setSmallIcon(R.mipmap.icon) //设置状态栏里面的图标（小图标）
                .setTicker(FTicker) //状态栏通知标题
                .setContentTitle(ContextTitle) //通知栏内主显示标题（内容标题）
                .setContentText(content) //通知内容
                .setWhen(System.currentTimeMillis()) //通知产生的时间。。会在通知信息里显示
                .setPriority(0)  //设置该通知优先级
                .setAutoCancel(true) //点击后自动清除该通知
                .setOngoing(false) //设置不是正在运行的通知（里面有进度条的），比如正在下载，QQ在线等
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentIntent(PendingIntent.getActivity(Activity_Main.main_Activity, 1, new Intent(Activity_Main.main_Activity,Activity_Main.class), PendingIntent.FLAG_CANCEL_CURRENT))
                .setFullScreenIntent(Fk_Panding,true)
                .build();

        notiManager.notify(1002,FullScreenObj);
    }
}
