/*
 * Sign-up form for one news item, whose ID arrives in the intent. It collects four text fields and
 * a sex choice from a radio group whose buttons swap between two icons to mark the checked one.
 * When all four text fields are non-empty, goForApply runs in an AsyncTask to post the form
 * through HttpClientUtil, and the screen closes only on a true result. goForApply runs off the
 * main thread and reports each outcome by writing messageToToast and then sending SHOW_TOAST to
 * handler, which shows the toast on the main thread.
 */
package com.zenvavik.cngrainnewsapp.news;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvavik.cngrainnewsapp.MyFragmentActivity;
import com.zenvavik.cngrainnewsapp.R;
import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.widget.Entry;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ApplyActivity extends MyFragmentActivity {
	/**
	 * Stays empty until a button is checked; goForApply treats empty like any value other than
	 * "女".
	 */
	private String strSex = "";// 性别
	private String newsID = "";// 新闻ID
	/**
	 * Written by the background task just before each SHOW_TOAST message, and read by handler only
	 * when the message is handled.
	 */
	private String messageToToast = "";// 要Toast的messsage
	private final int SHOW_TOAST = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉Activity顶部的标题栏
		setContentView(R.layout.enlist);
		// Null if the intent carries no "newsID" extra; the value is sent as articleid.
		newsID = getIntent().getStringExtra("newsID");
		TextView cancel = (TextView) findViewById(R.id.cancle); // 取消
		final EditText phonetxt = (EditText) findViewById(R.id.enlistphone); // 手机号码
		final EditText nametxt = (EditText) findViewById(R.id.enlistname); // 姓名
		RadioGroup sex = (RadioGroup) findViewById(R.id.radiogroup1); // 性别
		final EditText firmtxt = (EditText) findViewById(R.id.enlistfirm); // 工作单位
		final EditText posttxt = (EditText) findViewById(R.id.enlistpost); // 职务
		ImageView ensure = (ImageView) findViewById(R.id.enlist); // 报名

		Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.bmb_ico1);
		Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.bmb_ico2);
		final BitmapDrawable drawable1 = new BitmapDrawable(bitmap1);
		final BitmapDrawable drawable2 = new BitmapDrawable(bitmap2);
		// setCompoundDrawables draws nothing unless bounds are set; these bounds double the
		// minimum size, so a 20x20 icon is drawn in a 40x40 box.
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth() * 2, drawable1.getMinimumHeight() * 2);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth() * 2, drawable2.getMinimumHeight() * 2);

		// Initial look: the first child gets drawable2 (the checked icon) and the rest get
		// drawable1. Every child is cast to RadioButton.
		for (int i = 0; i < sex.getChildCount(); i++) {
			if (i == 0) {
				((RadioButton) sex.getChildAt(i)).setCompoundDrawables(drawable2, null, null, null);
			} else {
				((RadioButton) sex.getChildAt(i)).setCompoundDrawables(drawable1, null, null, null);
			}
		}

		sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Resets every button to the unchecked icon, so that only the newly checked one
				// gets drawable2 below.
				for (int i = 0; i < group.getChildCount(); i++) {
					((RadioButton) group.getChildAt(i)).setCompoundDrawables(drawable1, null, null, null);
				}

				RadioButton rb = (RadioButton) findViewById(checkedId);
				// The button's visible text becomes the sex value, later compared with "女".
				strSex = rb.getText().toString().trim(); // 得到报名时性别值
				rb.setCompoundDrawables(drawable2, null, null, null);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() { // 取消按钮监听器
			@Override
			public void onClick(View arg0) {
				finish(); // 关闭报名页面
			}
		});

		ensure.setOnClickListener(new View.OnClickListener() { // 报名按钮监听器
			@Override
			public void onClick(View arg0) {
				final String phone = phonetxt.getText().toString().trim(); // 得到输入的电话号码
				final String name = nametxt.getText().toString().trim(); // 得到输入的姓名
				final String firm = firmtxt.getText().toString().trim(); // 得到输入的工作单位
				final String post = posttxt.getText().toString().trim(); // 得到输入的职务
				// 验证用户输入是否完整
				if (!phone.equals("") && !name.equals("") && !firm.equals("") && !post.equals("")) { // 用户输入完整
					// The network request runs on a background thread; onPostExecute runs back on
					// the main thread.
					new AsyncTask<Object, Object, Boolean>() {

						@Override
						protected Boolean doInBackground(Object... arg0) {
							return goForApply(phone, name, firm, post, strSex);
						}

						@Override
						protected void onPostExecute(Boolean result) {
							// Null means an error or network path and false means the server
							// refused; in both cases the form stays open for another try.
							if (result != null && result) {
								finish();
							}
						}

					}.execute();
				} else {
					showToast("请将资料填写完整");
					return;
				}
			}
		});
	}

	// 提交报名信息
	private Boolean goForApply(String phone, String name, String firm, String post, String strSex) {
		// Returns true only when content.n0 is "001". It returns false when content carries
		// another n0 (n1 is shown), and null for empty content, a code other than "1", a network
		// failure or any exception. Every path sets messageToToast and sends one SHOW_TOAST.
		boolean sex;
		Boolean temp = false;
		try {
			// Only "女" maps to false; an empty or any other value maps to true.
			if (strSex.equals("女")) {
				sex = false;
			} else {
				sex = true;
			}

			List<Entry<String, String>> requestParams = new ArrayList<Entry<String, String>>();
			requestParams.add(new Entry<String, String>("platform", "android")); // 平台名
			requestParams.add(new Entry<String, String>("cmd", "ZX010502")); // 接口号
			requestParams.add(new Entry<String, String>("articleid", newsID)); // 新闻ID
			requestParams.add(new Entry<String, String>("UserName", name)); // 用户名
			requestParams.add(new Entry<String, String>("MobileNum", phone)); // 手机号码
			// Encodes the flag as text: "女" gives "0" and anything else gives "1".
			requestParams.add(new Entry<String, String>("sex", (sex ? 1 : 0) + "")); // 性别
			requestParams.add(new Entry<String, String>("Company", firm)); // 工作单位
			requestParams.add(new Entry<String, String>("job", post)); // 职务
			// key reports whether the request got through, and value holds the parsed reply.
			Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(ApplyActivity.this).getJSONData(requestParams, false, false);
			if (result.key) { // 网络状况正常
				if (result.value.getString("code").equals("1")) { // JSON中返回code为1
					JSONObject jo = result.value.getJSONObject("content"); // 得到返回内容
					if (jo != null && jo.length() > 0) { // 返回的内容不为空
						if (jo.getString("n0").equals("001")) { // 报名成功
							messageToToast = "报名成功"; // 提示信息
							handler.sendEmptyMessage(SHOW_TOAST); // 发送提示消息
							temp = true;
						} else {
							messageToToast = jo.getString("n1"); // 提示信息
							handler.sendEmptyMessage(SHOW_TOAST); // 发送提示消息
						}
					} else { // 返回的内容为空
						messageToToast = "报名失败，请检查网络设置并稍后重试";
						handler.sendEmptyMessage(SHOW_TOAST); // 发送提示消息
						temp = null;
					}
				} else { // JSON中返回码不为1
					messageToToast = result.value.getString("state");
					handler.sendEmptyMessage(SHOW_TOAST); // 发送提示消息
					temp = null;
				}
			} else { // 网络故障
				messageToToast = "网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST); // 发送提示消息
				temp = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageToToast = "程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST); // 发送提示消息
			temp = null;
		}
		return temp;
	}

	/**
	 * Created during field initialisation on the thread that builds the activity, so handleMessage
	 * runs on that thread's looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SHOW_TOAST:
					showToast(messageToToast); // 显示信息
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
}
