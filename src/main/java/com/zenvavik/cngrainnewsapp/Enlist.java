/*
 * Shows a sign-up form for name, phone, company, job and sex, and sends it to the server when the
 * confirm image is tapped. onCreate finds the views and then wires the back and confirm listeners.
 * The confirm listener copies the form into string fields and starts an AsyncTask that calls
 * sentEnlist off the main thread. Server messages are passed through handler so the toast appears
 * on the main thread. The page closes only when the server confirms the sign-up.
 */
package com.zenvavik.cngrainnewsapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvavik.cngrainnewsapp.entity.ResultContent;
import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.widget.Entry;

import java.util.ArrayList;
import java.util.List;

/*
 * 报名页面
 */

public class Enlist extends MyFragmentActivity {
	// 返回按钮
	private TextView backBtn;
	// 姓名
	private TextView enlistname;
	// 联系电话
	private TextView enlistphone;
	// 单位
	private TextView enlistfirm;
	// 职务
	private TextView enlistpost;
	// 性别
	private RadioGroup sex;
	// 确认
	private ImageView enlistensure;
	// 性别按钮
	private RadioButton sexbtn;
	// 主线程更新变量
	protected static final int SHOW_TOAST = 0;
	/**
	 * Written by sentEnlist on the worker thread just before SHOW_TOAST is posted, and read by
	 * handler on the main thread.
	 */
	private String messageToToast = "";
	/**
	 * These strings are copied from the views on each confirm tap, so sentEnlist reads plain
	 * strings on the worker thread instead of touching views.
	 */
	private String enlistnames;
	private String enlistphones;
	private String enlistfirms;
	private String enlistposts;
	private String sexnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.enlist);

		backBtn = (TextView) findViewById(R.id.cancle);
		// intEnlist looks up enlistensure again with the same id, so both assignments give the
		// same view.
		enlistensure = (ImageView) findViewById(R.id.enlist);

		setOnBackPressed();
		// intEnlist must run before intDate, because the confirm listener dereferences the text
		// views and the radio group that intEnlist fills.
		intEnlist();
		intDate();
	}

	private void sendthreadEnlist() {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {

				// The network call runs here, off the main thread, and its boolean becomes result
				// in onPostExecute.
				return sentEnlist();
			}

			protected void onPostExecute(Object result) {
				// Only true, meaning the server's n0 was "001", closes the page; false leaves the
				// form filled in so it can be sent again.
				if ((Boolean) result) {
					Enlist.this.finish();
				}
			};
		}.execute();
	}

	/**
	 * 获取报名内容并提交
	 */
	private void intDate() {

		enlistensure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					enlistnames = enlistname.getText().toString();
					enlistphones = enlistphone.getText().toString();
					enlistfirms = enlistfirm.getText().toString();
					enlistposts = enlistpost.getText().toString();
					// The checked button decides: "女" is sent as 0, anything else as 1.
					sexbtn = (RadioButton) findViewById(sex.getCheckedRadioButtonId());
					sexnum = sexbtn != null && sexbtn.getText().toString().equals("女") ? "0" : "1";
					// The form values are already copied above, so the task sends the text that
					// was shown when the user tapped.
					sendthreadEnlist();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取报名信息控件
	 */
	private void intEnlist() {
		enlistname = (TextView) findViewById(R.id.enlistname);
		enlistphone = (TextView) findViewById(R.id.enlistphone);
		enlistfirm = (TextView) findViewById(R.id.enlistfirm);
		enlistpost = (TextView) findViewById(R.id.enlistpost);
		sex = (RadioGroup) findViewById(R.id.radiogroup1);
		enlistensure = (ImageView) findViewById(R.id.enlist);
		// intDate looks up the checked button again on every tap, so this lookup only reflects the
		// state when the page opens.
		sexbtn = (RadioButton) findViewById(sex.getCheckedRadioButtonId());

	}

	/**
	 * 与服务器进行交互报名
	 * 
	 */
	private boolean sentEnlist() {
		// A reply with key true, code "1" and a non-empty content object shows the server's n1
		// text as a toast; only its n0 "001" counts as done and closes the page.
		List<ResultContent> artList = new ArrayList<ResultContent>();
		try {
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("platform", "2"));// 安卓平台编号
			params.add(new Entry<String, String>("cmd", "ZX010502"));
			params.add(new Entry<String, String>("ArticleID", "1680"));// 报名的id
			params.add(new Entry<String, String>("UserName", enlistnames));
			params.add(new Entry<String, String>("MobileNum", enlistphones));
			params.add(new Entry<String, String>("sex", sexnum));
			params.add(new Entry<String, String>("Company", enlistfirms));
			params.add(new Entry<String, String>("job", enlistposts));
			// key is tested as the success flag before value, the parsed body, is read.
			Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(this)
					.getJSONData(params, false, false);
			if (result.key) {

				if (result.value.getString("code").equals("1")) {
					JSONObject jo = result.value.getJSONObject("content");
					if (jo != null && jo.length() > 0) {
						messageToToast = jo.getString("n1");
						// The text goes through handler so the toast is shown on the main thread.
						handler.sendEmptyMessage(SHOW_TOAST);
						return jo.getString("n0").equals("001");
					}
				} else {
					showToast("报名失败");
				}

			} else {
				showToast("报名失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("报名失败");
		}
		// Reached on every failure path, and also when code is "1" but content is missing or
		// empty, in which case no toast is shown.
		return false;
	}

	/**
	 * 返回按钮点击后关闭页面
	 */
	private void setOnBackPressed() {
		backBtn.setClickable(true);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Enlist.this.finish();
			}
		});

	}

	// 创建信息提示处理者
	Handler handler = new Handler() {
		// A Handler created as an activity field is bound to the main thread, so showToast runs
		// there with the text stored just before the message was sent.
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SHOW_TOAST:
					showToast(messageToToast);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

}
