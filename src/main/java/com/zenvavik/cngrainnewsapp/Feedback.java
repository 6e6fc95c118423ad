/*
 * Lets the user send feedback text together with a mobile number. The send listener checks the
 * number against a regex and rejects empty content, then starts an AsyncTask that calls goFeedback
 * off the main thread. goFeedback returns true, false or null, and onPostExecute closes the page
 * only on true. Each outcome puts its text in messageToToast and posts SHOW_TOAST, so handler
 * shows it on the main thread. The online flag comes from shared preferences and is read once in
 * onCreate.
 */
package com.zenvavik.cngrainnewsapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.widget.Entry;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 意见反馈页面
 */
public class Feedback extends MyFragmentActivity {
	// 返回按钮
	LinearLayout backBtn;
	// 反馈电话号码
	private EditText feedbackphone;
	// 反馈内容
	private EditText feedbackcontent;
	// 确定按钮
	private TextView fdsend;
	// 本地配置
	private SharedPreferences sp;
	// 判断是否联网
	private boolean isOnline = false;
	// 主线程更新变量
	protected static final int SHOW_TOAST = 0;
	/**
	 * Set on the worker thread in goFeedback before SHOW_TOAST is posted, and read by handler on
	 * the main thread.
	 */
	private String messageToToast = "";
	String fphone;// 意见反馈中的电话
	String fcontent;// 意见反馈中的内容
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.feedback);

		backBtn = (LinearLayout) findViewById(R.id.feedback_backBtn);
		feedbackcontent = (EditText) findViewById(R.id.feedbackcontent);
		feedbackphone = (EditText) findViewById(R.id.feedbackphone);
		fdsend = (TextView) findViewById(R.id.Feedbacksend_Btn);
		sp = getSharedPreferences("com_zenvavik_androidnews_preferenc",
				Context.MODE_PRIVATE);
		// Read once when the page opens. If it is false, goFeedback sends nothing, shows the
		// network message and returns false.
		isOnline = sp.getBoolean("isOnline", false);

		setOnBackPressed();
		// This only attaches the click listener; nothing is sent until the button is tapped.
		sendFeedback(fdsend);
	}

	/**
	 * 发送反馈内容
	 */
	private void sendFeedback(TextView sendBtn) {
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This local shadows the mobile field, and only the local value is validated and
				// sent.
				String mobile = feedbackphone.getText().toString().trim();
				final String fbcontent = feedbackcontent.getText().toString().trim();
				// The phone check runs first, so an invalid number shows the format message even
				// when the content is empty.
				if (isMobileNO(mobile)) {
					// This final copy lets the anonymous AsyncTask capture the number.
					final String mobiles = mobile;
					// Empty trimmed content triggers the "fill in completely" prompt; the request
					// encodes the text.
					if (fbcontent.equals("")
							|| feedbackphone.equals(""))
						showToast("请将内容填写完整");
					else {
						new AsyncTask<Object, Object, Boolean>() {
							@Override
							protected Boolean doInBackground(Object... params) {
								return goFeedback(mobiles,
										fbcontent);
							}

							protected void onPostExecute(Boolean result) {
								// goFeedback can return null, so the null check prevents a
								// NullPointerException on unboxing; only true closes the page.
								if (result != null && result) {
									Feedback.this.finish();
								}
							};
						}.execute();
					}
				} else {
					showToast("手机格式有误，请重新输入");
				}

			}
		});
	}

	/**
	 * 返回按钮点击后关闭页面
	 */
	private void setOnBackPressed() {
		backBtn.setClickable(true);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Feedback.this.finish();
			}
		});
	}

	/**
	 * @param fbphone
	 * @param fbcontent
	 * @return 把反馈内容传到服务器
	 */
	private Boolean goFeedback(String fbphone, String fbcontent) {
		// There are three outcomes. true means the server's n0 was "001". false means the server
		// gave another n0, or the page was offline. null means the reply failed, its code was not
		// "1", its content was empty, or an exception was thrown.
		Boolean isSucess = false;
		try {
			if (isOnline) {// 判断网络

				List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
				params.add(new Entry<String, String>("cmd", "sz050301"));
				params.add(new Entry<String, String>("platformid", "2"));
				params.add(new Entry<String, String>("mobile", fbphone));
				params.add(new Entry<String, String>("content", fbcontent));
				Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(
						this).getJSONData(params, false, false);
				if (result.key) {
					if (result.value.getString("code").equals("1")) {
						JSONObject jo = result.value.getJSONObject("content");
						if (jo != null && jo.length() > 0) {
							if (jo.getString("n0").equals("001")) {
								messageToToast = "发送意见成功";
								handler.sendEmptyMessage(SHOW_TOAST);
								isSucess = true;
							} else {
								messageToToast = jo.getString("n1");
								handler.sendEmptyMessage(SHOW_TOAST);
							}
						} else {
							messageToToast = "发送失败，请检查网络设置并稍后重试";
							handler.sendEmptyMessage(SHOW_TOAST);
							isSucess = null;
						}
					} else {
						// For any code other than "1", the reply's state text is shown as is.
						messageToToast = result.value.getString("state");
						handler.sendEmptyMessage(SHOW_TOAST);
						isSucess = null;
					}
				} else {
					messageToToast = "网络故障请检查网络";
					handler.sendEmptyMessage(SHOW_TOAST);
					isSucess = null;
				}

			} else {
				messageToToast = "网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageToToast = "程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST);
			isSucess = null;
		}

		return isSucess;
	}

	/**
	 * @param mobiles
	 * @return 判断电话合法性
	 */
	private boolean isMobileNO(String mobiles) {

		// Eleven digits with prefix 13x, 14x, 15x except 154, or 16x to 19x. For example
		// "13812345678" and "17712345678" match; "15412345678" does not.
		Pattern p = Pattern
				.compile("^((1[346-9][0-9])|(15[^4,\\D]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		// matches requires the whole string to fit the pattern, so "+8613812345678" or a number
		// with inner spaces is rejected; outer spaces are already trimmed.
		return m.matches();
	}

	// 创建信息提示处理者
	Handler handler = new Handler() {
		// Runs on the main thread because this field handler is created with the activity, and it
		// shows whichever message goFeedback stored last.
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
