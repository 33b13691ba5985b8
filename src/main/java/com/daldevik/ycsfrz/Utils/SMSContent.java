package com.daldevik.ycsfrz.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 对uri监听，当uri发生改变时将会使ContentObserver的onChange方法被调用
 *
 */
public class SMSContent extends ContentObserver {

	private Cursor cursor = null;
	Handler handler;
	private Activity activity;
	private String last_id="";
	private Uri uri;

	public SMSContent(Handler handler,Activity activity) {
		super(handler);
		this.handler=handler;
		this.activity=activity;

		// On API 23 and above, RECEIVE_SMS and READ_SMS are requested at runtime with request code
		// 1. The grant result goes to the activity's callback, not to this observer.
		if (Build.VERSION.SDK_INT > 22) {
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS)!= PackageManager.PERMISSION_GRANTED
					||ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
					) {
				ActivityCompat.requestPermissions(activity,
						new String[]{Manifest.permission.RECEIVE_SMS
								, Manifest.permission.READ_SMS
								}, 1);
			}
		}
	}

	@Override
	public void onChange(boolean selfChange) { // 当有短信到来时。获得查询结果
		super.onChange(selfChange);

		cursor = activity.managedQuery(Uri.parse("content://sms/inbox")
				, new String[]{"_id", "address", "read", "body"}
				, "read=?"
				, new String[]{"0"}, "date desc");

		String mobile = "";
		String body = "";
		String _id = "";

		if (cursor != null && cursor.moveToFirst()) {
			mobile = cursor.getString(cursor.getColumnIndex("address"));
			body = cursor.getString(cursor.getColumnIndex("body"));
			_id = cursor.getString(cursor.getColumnIndex("_id"));

			// last_id keeps repeated onChange calls for the same newest message from posting it
			// twice in a row. The handler gets what 1 with obj "address&body".
			if (!last_id.equals(_id)) {
				System.out.println("1111未接短信---->电话号码：" + mobile + "内容：" + body);
				last_id = _id;
				System.out.println(_id);

				ContentValues cv = new ContentValues();
				cv.put("read", "1");

				//发送消息
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = mobile + "&" + body;
				handler.sendMessage(msg);
			}
		}

		if (cursor != null) {
			cursor.close();
		}
	}
}
