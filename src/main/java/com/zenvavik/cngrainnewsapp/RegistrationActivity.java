/*
 * Registration screen that collects a user name, the password twice, an email and a mobile number,
 * checks them locally and, when all checks pass, posts them to the server through
 * HttpClientUtil.sendforregedist from an AsyncTask. The reply arrives in a JSONResult callback.
 * The callback stores a message in messageToToast and sends SHOW_TOAST to handler, which shows the
 * message on the main thread, and a success code closes the activity. Buttons on the form open
 * LoginActivity or close the screen, and the soft keyboard is raised on the user-name field after
 * a short delay.
 */
package com.zenvavik.cngrainnewsapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.widget.Entry;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationActivity extends MyFragmentActivity {
	private EditText edit_id, edit_pwd, edit_pwd2,edit_email,edit_phonenum;
	ImageView ensureBtn,log_Btn;
	LinearLayout regis_backBtn;
	/**
	 * Copied from the input fields on each tap of the confirm button; seeifhaveTrim and
	 * sendRegistrationInfo read these copies, not the views.
	 */
	private String id, pwd, pwd2,email,phonenum;
	/**
	 * Written by the server callback and returned by sendRegistrationInfo; onPostExecute finishes
	 * the activity when the returned value is true.
	 */
	private boolean ifisDone;
	private final int SHOW_TOAST  = 0;
	/**
	 * Shared between the callback and handler: the callback sets it and then sends SHOW_TOAST so
	 * that handler shows it.
	 */
	private String messageToToast ="";
	/**
	 * Separate from the parent's private toast; it is used by this class's own showToast override.
	 */
	private Toast toast;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registration_activity);
		log_Btn = (ImageView) this.findViewById(R.id.log_Btn);
		log_Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegistrationActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});

		regis_backBtn = (LinearLayout)this.findViewById(R.id.regis_backBtn);
		regis_backBtn.setOnClickListener(new View.OnClickListener() {
            
			@Override
			public void onClick(View v) {
				RegistrationActivity.this.finish();
			}
		});

		// initContral must run before setRegistration, because setRegistration puts a listener on
		// ensureBtn, which initContral looks up.
		initContral();
		setRegistration();

		initSoftWareKeyBoard();
	}
	private void setRegistration() {
		ensureBtn.setClickable(true);
		ensureBtn.setOnClickListener(new View.OnClickListener() {
            
			@Override
			public void onClick(View v) {
				id = edit_id.getText().toString();
				pwd = edit_pwd.getText().toString();
				pwd2 = edit_pwd2.getText().toString();
				email = edit_email.getText().toString();
				phonenum = edit_phonenum.getText().toString();
				
				
				boolean ifIsPhoneNum = isMobileNO(phonenum);
				
				
				boolean ifIsEmail = isEmail(email);
				
				
				// The checks run in this order and only the first failure is shown: empty required
				// field, mismatched passwords, phone format, email format, then spaces. An empty
				// email is not caught here but fails isEmail below.
				if (id.equals("") || pwd.equals("") || pwd2.equals("") || phonenum.equals("")) {
				
					showToast("请将资料填写完整");

				} else if (!pwd.equals(pwd2)) {

					showToast("两次输入密码不一致");

				} else if(!ifIsPhoneNum){
					
					showToast("手机号码输入有误");
				}else if(!ifIsEmail) {
					
					showToast("邮箱输入错误");
					 
					} 
				else if(seeifhaveTrim()) {
					
					showToast("资料内容不得包含空格");
				}
				else {
					onRegistration();
				}
			}


			private boolean isMobileNO(String mobiles) {
				// Accepts exactly 11 digits starting with 1. The second digit is 3, 4 or 6 to 9
				// followed by any digit, or the number starts 15 followed by any digit but 4; for
				// example 13812345678 matches and 15412345678 does not.
				Pattern p = Pattern.compile("^((1[346-9][0-9])|(15[^4,\\D]))\\d{8}$"); 
				    Matcher m = p.matcher(mobiles); 
				    return m.matches(); 
			}
		});
	}
	
	@Override
	public void showToast(String msg) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Returns true for a space in any of the five copied values; tabs and other whitespace are not
	 * checked.
	 */
	protected boolean seeifhaveTrim() {
		boolean ifhaveTrim = false;
		if(id.contains(" "))
		{
			ifhaveTrim = true;
		}
		
		if(pwd.contains(" "))
		{
			ifhaveTrim = true;
		}
		
		if(pwd2.contains(" "))
		{
			ifhaveTrim = true;
		}
		
		if(email.contains(" "))
		{
			ifhaveTrim = true;
		}
		
		if(phonenum.contains(" "))
		{
			ifhaveTrim = true;
		}
		
		
		return ifhaveTrim;
	}
	protected void onRegistration() {
		// The network call runs in doInBackground, off the main thread, and the Boolean it returns
		// is unboxed in onPostExecute.
		new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {

				return sendRegistrationInfo();
			}

			@Override
			protected void onPostExecute(Object result) {
				// The reply arrives later, in the callback, which closes the form on success. On
				// failure the form stays open for another try.
				boolean ifisDone = (Boolean) result;
				if(ifisDone){
					RegistrationActivity.this.finish();
				}
				
			}

		}.execute();

	}
	

	private boolean sendRegistrationInfo() {
		List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
		params.add(new Entry<String, String>("username", id));
		params.add(new Entry<String, String>("pwd", pwd));
		params.add(new Entry<String, String>("mobile", phonenum));
		params.add(new Entry<String, String>("email", email));
		params.add(new Entry<String, String>("userfrom", "6"));

		// The reply is handled in onResult below; each branch sets messageToToast and ifisDone and
		// shows the message through handler.
		HttpClientUtil.getInstance(RegistrationActivity.this).sendforregedist(
				params, true, new HttpClientUtil.JSONResult() {
					@Override
					public void onResult(Entry<Boolean, JSONObject> result) {
						try {
							if (result.key) {
								if (result.value.getString("code").equals("1")) {

									String temp = result.value.getJSONObject("content").getString("n0");
									String ZCstate = result.value.getJSONObject("content").getString("n1");

									// An n0 of "001" counts as success: n1 is shown and the
									// activity finishes. Any other n0 is shown together with its
									// code; for example n0 "002" with n1 "x" gives "错误代码  002:x".
									if (temp.equals("001")) {

										messageToToast = ZCstate;
										handler.sendEmptyMessage(SHOW_TOAST);
										ifisDone = true;
										RegistrationActivity.this.finish();
										
									} else {

										messageToToast = "错误代码  " + temp+":"+ZCstate;
										handler.sendEmptyMessage(SHOW_TOAST);
										ifisDone = false;
									}
								} else {
									// A code other than "1" shows the reply's state text instead.
									messageToToast = result.value.getString("state");
									handler.sendEmptyMessage(SHOW_TOAST);
									ifisDone =false;

								}
							} else {
								messageToToast = "网络故障请检查网络";
								handler.sendEmptyMessage(SHOW_TOAST);
								ifisDone = false;

							}
						} catch (Exception e) {
							// Any exception, such as a missing content field, falls back to a
							// generic message.
							e.printStackTrace();
							messageToToast = "程序异常，请检查程序及网络设置";
							handler.sendEmptyMessage(SHOW_TOAST);
							ifisDone = false;
						}

					}
		});

		return ifisDone;

	}

	private boolean isEmail(String email) {
		 String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"; 
	        Pattern p = Pattern.compile(str); 
	        Matcher m = p.matcher(email); 
	    
	        return m.matches(); 
	}


	@SuppressLint("HandlerLeak")
	Handler handler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
            
			try {
			
			// Only SHOW_TOAST is handled; other what values are ignored.
			switch (msg.what) {
                  
				   case SHOW_TOAST:
					   showToast(messageToToast);
					   break;
                  
			}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
	};


	private void initContral() {
		ensureBtn = (ImageView) RegistrationActivity.this
		.findViewById(R.id.regis_ensureBtn);

		edit_id = (EditText) RegistrationActivity.this
		.findViewById(R.id.regis_id);

		edit_pwd = (EditText) RegistrationActivity.this
		.findViewById(R.id.regis_pwd);

		edit_pwd2 = (EditText) RegistrationActivity.this
		.findViewById(R.id.regis_pwd2);

		edit_email = (EditText) RegistrationActivity.this
		.findViewById(R.id.regis_email);

		edit_phonenum = (EditText) RegistrationActivity.this
		.findViewById(R.id.regis_phonenum);

	}
	
	private void initSoftWareKeyBoard() {
		try{
		// This local Handler hides the field of the same name and only delays the keyboard request
		// by 500 ms after onCreate, once the layout is set.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) edit_id
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edit_id, 0);
			}

		}, 500);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
