/*
 * Background service that, on each start, schedules a repeat ping and fetches the single newest
 * push for this device on a worker thread. If the push ID differs from the last one stored in
 * preferences, the ID is saved and a notification is posted; tapping it opens that news item. The
 * main-thread Handler holds the one pending ping, so each start replaces it and onDestroy clears
 * it.
 */
package com.zenvavik.cngrainnewsapp.pushservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zenvavik.cngrainnewsapp.R;
import com.zenvavik.cngrainnewsapp.myjson.JSONArray;
import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.news.NewsInsidePage;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.widget.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送服务：收到 NEWS.START 或 NEWS.KEEP_ALIVE 时向服务器取本设备最新的推送（YH060401），
 * 未显示过的推送以通知提示，点击打开该新闻；之后经 PushServiceManager.actionPing 定时再取。
 * 服务停止时取消定时。
 */
public class PushService extends Service {

	/** 两次取推送的间隔 */
	public static final long KEEP_ALIVE_INTERVAL = 15 * 60 * 1000L;
	/**
	 * One fixed ID, so a newer push notification replaces the previous one instead of stacking.
	 */
	static final int NOTIFICATION_ID = 1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable ping = new Runnable() {
		@Override
		public void run() {
			PushServiceManager.actionPing(PushService.this);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing first keeps at most one ping queued. With 15 × 60 × 1000 = 900000 ms, a start
		// at time t pings at t + 900000 ms even if an earlier start had left one pending.
		handler.removeCallbacks(ping);
		handler.postDelayed(ping, KEEP_ALIVE_INTERVAL);
		// The request runs in doInBackground. onPostExecute runs on the main thread and posts a
		// notification only for a non-null result.
		new AsyncTask<Object, Object, Entry<String, String>>() {
			@Override
			protected Entry<String, String> doInBackground(Object... params) {
				return getNewestPush();
			}

			@Override
			protected void onPostExecute(Entry<String, String> push) {
				if (push != null) showNotification(push.key, push.value);
			}
		}.execute();
		// START_STICKY asks the system to recreate the service after it is killed; the intent is
		// then null, which this method never reads.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Without this the queued ping would fire after the service is gone.
		handler.removeCallbacks(ping);
		super.onDestroy();
	}

	/** 最新一条未显示过的推送：新闻ID与标题，没有时为 null */
	private Entry<String, String> getNewestPush() {
		SharedPreferences sp = getSharedPreferences("com_zenvavik_androidnews_preferenc", MODE_PRIVATE);
		try {
			// Asks for one item starting at position 0; memberID falls back to "-1" when none is
			// saved.
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("platform", "android"));
			params.add(new Entry<String, String>("cmd", "YH060401"));
			params.add(new Entry<String, String>("memberID", sp.getString("ssoid", "-1")));
			params.add(new Entry<String, String>("deviceID", sp.getString("devicetoken", "")));
			params.add(new Entry<String, String>("pagesize", "1"));
			params.add(new Entry<String, String>("endposition", "0"));
			Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(this).getJSONData(params, false, false);
			// Returns null in five cases: the request failed (key false), the code is not "1",
			// content is empty, the ID equals lastPushID, or any exception is thrown.
			if (result.key && result.value.getString("code").equals("1")) {
				JSONArray ja = result.value.getJSONArray("content");
				if (ja.length() > 0) {
					JSONObject jo = ja.getJSONObject(0);
					String id = jo.getString("n0");
					if (!id.equals(sp.getString("lastPushID", ""))) {
						// The ID is stored before the notification is shown, so each push is
						// offered at most once even if showing it fails.
						sp.edit().putString("lastPushID", id).commit();
						return new Entry<String, String>(id, jo.getString("n1"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void showNotification(String newsID, String title) {
		Intent intent = new Intent(this, NewsInsidePage.class);
		intent.putExtra("newsID", newsID);
		// Always opens under the 重点 channel, whatever channel the push came from.
		intent.putExtra("Channel", "重点");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in the latest
		// extras. FLAG_ACTIVITY_NEW_TASK is needed because a Service is not an Activity context.
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.footbar_xw1)
				.setContentTitle("新推送")
				.setContentText(title)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}
}
