/*
 * Signs a user in, either automatically from credentials saved in preferences or from the typed
 * name and password, then records the device and login with the server before closing. Button
 * clicks and background steps send message codes through handler, and handleMessage switches on
 * those codes to start a login or show a toast. A successful login in onlogin runs a fixed chain.
 * SaveSession stores the session, then adddevice, addRecord and getService each run in an
 * AsyncTask whose onPostExecute starts the next step. The chain ends in saveSession2, which marks
 * the user as logged in and finishes the activity.
 */
package com.zenvavik.cngrainnewsapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvavik.cngrainnewsapp.entity.ResultContent;
import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.widget.Entry;
import com.zenvavik.cngrainnewsapp.widget.HandlerWidget;

import java.util.ArrayList;
import java.util.List;

import org.nutz.json.Json;

public class LoginActivity extends MyFragmentActivity implements IBaseActivity{
	private EditText loginId;
	private EditText loginPsw;
	private HandlerWidget handler;
	/**
	 * Message codes read by handleMessage: NLogin logs in with saved credentials, OnLogin with the
	 * typed ones, and SHOWMSG shows the text held in message.
	 */
	private final int NLogin =1;
	private final int OnLogin=2;
	private final int SHOWMSG=3;
	private SharedPreferences sp;
	ImageView loginBtn ;
	ImageView backBtn;
	ImageView registerclick;
	private SharedPreferences.Editor editor;
	/**
	 * Text for the next SHOWMSG toast; showtoast writes it just before sending the code.
	 */
	private String message="";
	private boolean isOnline =false ;
	@Override
	public void handleMessage(Message msg) {
		try {
		switch(msg.what){
		// Auto-login path started by startlogin. The form controls are looked up first so that
		// stopLoading and the retry path have a login button to use.
		case NLogin:
			initContral();
			onlogin(sp.getString("loginid", ""), sp.getString("pwd", ""));
			break;
		case OnLogin:
			String loginid = loginId.getText().toString();
			String loginpwd = loginPsw.getText().toString();
			// Both fields must be non-empty; otherwise no request is sent and the button is shown
			// again.
			if(!loginid.equals("")&&!loginpwd.equals("")){	
				onlogin(loginid,loginpwd);
			}else{
				Toast.makeText(this,"用户名或密码未填写", Toast.LENGTH_LONG).show();	
				stopLoading();
			}
			break;
		case SHOWMSG:
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			// Every toast sent through showtoast also rebuilds the form and reopens the keyboard,
			// so each failure leaves the user ready to type again.
			inlongin();
			break;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected void onResume() {
		// loginId is still null when onCreate skipped the form because alreadyLogin is "yes", or
		// when auto-login has not yet run initContral. The keyboard is only requested once the
		// field exists, 300 ms after focus is requested.
		if (loginId != null){
			loginId.requestFocus();
			try {
				Handler handlerIn = new Handler();
				handlerIn.postDelayed(new Runnable(){
				public void run(){
					InputMethodManager inputManager = 
				            (InputMethodManager)
				            loginId.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				        inputManager.showSoftInput(loginId, 0);
				}},300);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.login_activity);
		handler = new HandlerWidget(this);
		sp = getSharedPreferences("com_zenvavik_androidnews_preferenc", MODE_PRIVATE);
		registerclick = (ImageView) findViewById(R.id.registerclick);
		editor = sp.edit();
		// SaveSession later reads platform back from this session map, so these entries must be
		// set before any login completes.
		this.getMyApplication().addSessionMap("devicetoken", getDeviceid());
		this.getMyApplication().addSessionMap("platform", "android");
		isOnline =   sp.getBoolean("isOnline", false);
		//如果在线登录，之前没有登录
		if(isOnline && !sp.getString("alreadyLogin", "").equals("yes")){
			if(CheckLoginTAG()){
			startlogin();
			}else{
				inlongin();
			}
		}else if(!isOnline && !sp.getString("alreadyLogin", "").equals("yes")){
			inlongin();
		}
		registerclick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegistrationActivity.class);
				startActivity(intent);
				
			}
	});
		backBtn = (ImageView) findViewById(R.id.backclick);
		setOnBackPressed();
	}
	/**
	 * Sets up the form and opens the soft keyboard on loginId after 500 ms. It is the path taken
	 * whenever the user has to type credentials, including after a failed attempt.
	 */
	protected void inlongin() {
		initContral();
		try {
			Handler handlerIn = new Handler();
			handlerIn.postDelayed(new Runnable(){
			public void run(){
				InputMethodManager inputManager = 
			            (InputMethodManager)
			            loginId.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			        inputManager.showSoftInput(loginId, 0);
			}},500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Looks the controls up again on every call, so it can be called repeatedly; each call
	 * re-attaches a listener that sends OnLogin.
	 */
	private void initContral(){
		loginId = (EditText) findViewById(R.id.loginName_id);
		loginPsw = (EditText) findViewById(R.id.loginPas_id);
		loginBtn = (ImageView) findViewById(R.id.login_btn);
		try {
			loginId.setFocusable(true);
			loginId.setFocusableInTouchMode(true);
			loginId.requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("", "");
		loginBtn.setClickable(true);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(OnLogin);
			}
		});
		
	}
	/**
	 * Called only for state 001. Writes loginid, ssoid (n2 of the reply), pwd, platform, device
	 * token and line number to preferences, and mirrors loginid, pwd and ssoid into the session
	 * map. It then starts the server-side recording chain with the same ssoid.
	 */
	protected void SaveSession(ResultContent dL_result,String loginid,String loginpwd) {
		editor.putString("loginid", loginid);
		editor.putString("ssoid", dL_result.getN2());
		editor.putString("pwd", loginpwd);
		editor.putString("platform", getMyApplication().getSessionValue("platform").toString());
		editor.putString("devicetoken", getDeviceid());
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String Mytel = tm.getLine1Number(); 
		editor.putString("phoneNumber", Mytel);
		editor.commit();
		getMyApplication().addSessionMap("loginid", loginid);
		getMyApplication().addSessionMap("pwd", loginpwd);
		getMyApplication().addSessionMap("ssoid", dL_result.getN2());
		addLoginRecord(dL_result.getN2(),loginid);
	}
	
	/**
	 * The thread only sends NLogin, so the login itself starts from handleMessage.
	 */
	private void startlogin(){
		Runnable runnable = new Runnable() {
			public void run() {
			handler.sendEmptyMessage(NLogin);
		}
	};
	new Thread(runnable).start();}
	private void setOnBackPressed(){
		backBtn.setClickable(true);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Returns ANDROID_ID; it goes into the session map in onCreate and into preferences as
	 * devicetoken in SaveSession.
	 */
	public String getDeviceid(){
		 String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		 Log.i("getDeviceid", id);
		return id;
	}
	/**
	 * True only when both a saved loginid and pwd exist. saveSession2 removes pwd after a full
	 * login, so this stays false until SaveSession writes pwd again.
	 */
	private boolean CheckLoginTAG(){
		String userName = sp.getString("loginid", "");
		String password = sp.getString("pwd", "");
		if ("".equals(userName) || "".equals(password)) {
				return false;
		}
		return true;
	}
	/**
	 * Step one of the chain: onPostExecute starts loginrecord whatever adddevice returned, since
	 * the boolean is not read.
	 */
	private void addLoginRecord(final String ssoid,final String loginid){
		new AsyncTask<Object,Object,Boolean>(){
			@Override
			protected Boolean doInBackground(Object... arg0) {
				return adddevice(ssoid);
			}
			@Override
			protected void onPostExecute(Boolean l) {
					//加入登录记录
					loginrecord(ssoid,loginid);
				}
			}.execute();
	
	}
	/**
	 * Step two: addRecord runs in the background, then getNewsService follows regardless of its
	 * result.
	 */
	protected void loginrecord(final String ssoid,final String loginid) {
		new AsyncTask<Object,Object,Boolean>(){
			@Override
			protected Boolean doInBackground(Object... arg0) {
				return addRecord(ssoid);
			}
			@Override
			protected void onPostExecute(Boolean l) {
					getNewsService(loginid);
					}
			}.execute();
		
	}
	/**
	 * Step three: the level string from getService, empty on any failure, is passed to
	 * saveSession2.
	 */
	protected void getNewsService(final String loginid) {
		new AsyncTask<Object,Object,String>(){
			@Override
			protected String doInBackground(Object... arg0) {
				return getService(loginid);
			}
			@Override
			protected void onPostExecute(String l) {
					saveSession2(l);
				}
			}.execute();
	}
	/**
	 * Returns n2 of content only when code is "1" and n0 is "001". For example, n0 "001" with n2
	 * "3" yields "3". Any other n0 toasts n1 and returns "", and so does any exception.
	 */
	protected String getService(String loginid) {
	   String level="";
		try {
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("cmd", "sz050101"));
			params.add(new Entry<String, String>("username", loginid));
			Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(this)
					.getJSONData(params, false,false);
			if (result.key) {
				if(result.value.getString("code").equals("1")){	
				JSONObject jo = result.value.getJSONObject("content");
				if(jo!=null && jo.length() > 0){
					if (jo.getString("n0").equals("001")) {
						level=jo.getString("n2");
					}else{
						this.showtoast(jo.getString("n1"));
					}
				}else{
					this.showtoast(jo.getString("n1"));
				}
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return level;
	}
	
	/**
	 * True only when the request succeeds, code is "1", content is non-empty and n0 is "001". A
	 * rejected n0 toasts n1, and empty content, another code or an exception toast a generic
	 * failure. A failed request (key false) returns false with no toast.
	 */
	protected boolean addRecord(String ssoid){
		boolean isSuccesed =false;
		try {
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("cmd", "SZ051201"));
			params.add(new Entry<String, String>("ssoid", ssoid));
			params.add(new Entry<String, String>("devicetoken", sp.getString("devicetoken", "")));
			params.add(new Entry<String, String>("baseplatform","2"));
			Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(this)
					.getJSONData(params, false,false);
			if (result.key) {
				if(result.value.getString("code").equals("1")){	
				JSONObject jo = result.value.getJSONObject("content");
				if(jo!=null && jo.length() > 0){
					// The same content is parsed again into ResultContent, where n0 is the status
					// code and n1 the message.
					ResultContent resultContent = Json.fromJson(ResultContent.class, result.value.getString("content"));
					String stateCode = resultContent.getN0(); // 状态码
					String stateName = resultContent.getN1(); // 提示内容
					if (stateCode.equals("001")) {
						isSuccesed =true;
					}else{
						isSuccesed =false;
						this.showtoast(stateName);
					}
				}else{
					isSuccesed=false;
					this.showtoast("登录失败");
				}
			}else{
				isSuccesed=false;
				this.showtoast("登录失败");
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccesed =false;
			this.showtoast("登录失败");
		}
		return isSuccesed;
	}
	/**
	 * Applies the same checks as addRecord but shows no toasts: true only for code "1", non-empty
	 * content and n0 "001". It sends the OS release and a fixed app version.
	 */
	protected boolean adddevice(String ssoid){
		boolean isSuccesed =false;
		try {
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("cmd", "SZ051002"));
			params.add(new Entry<String, String>("baseplatform", "2"));
			params.add(new Entry<String, String>("ssoid", ssoid));
			params.add(new Entry<String, String>("devicetoken", sp.getString("devicetoken", "")));
			params.add(new Entry<String, String>("sysversion", getSystem()));
			params.add(new Entry<String, String>("appversion", "3.0"));
			
			Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(this)
					.getJSONData(params, false,false);
			if (result.key) {
				if(result.value.getString("code").equals("1")){	
				JSONObject jo = result.value.getJSONObject("content");
				if(jo!=null && jo.length() > 0){
					if (jo.getString("n0").equals("001")) {
						isSuccesed =true;
					}else{
						isSuccesed=false;
					}
				}else{
					isSuccesed =false;
				}
			}else{
				isSuccesed =false;
			}
			}
			} catch (Exception e) {
				e.printStackTrace();
				isSuccesed=false;
			}
			return isSuccesed;
	}
	

	private String getSystem() {
		return android.os.Build.VERSION.RELEASE;
	}
	/**
	 * Stores the text and sends SHOWMSG so that handleMessage shows it. It is called from
	 * doInBackground as well as from the login callback.
	 */
	protected void showtoast(String string) {
		message=string;
		handler.sendEmptyMessage(SHOWMSG);
	}
	/**
	 * Final step. The level is saved only when non-empty. alreadyLogin "yes" stops later
	 * auto-login in onCreate, and the saved pwd is removed before the activity finishes.
	 */
	protected void saveSession2(String level) {
		if(!level.equals("")){
			editor.putString("userLevel", level);
		}
		editor.putString("alreadyLogin", "yes");
		editor.remove("pwd");
		editor.commit();
	
		this.finish();
	}
	
	/**
	 * Sends the credentials with fixed userfrom and baseplatform values. The callback maps n0 of
	 * the reply: 001 saves the session and starts the recording chain, 002 to 005 each show a
	 * specific message, and a failed request shows a network hint.
	 */
	private void onlogin(final String loginid,final String loginpwd){
		List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
		params.add(new Entry<String, String>("username",loginid));
		params.add(new Entry<String, String>("pwd",loginpwd));
		params.add(new Entry<String, String>("userfrom","6"));
		params.add(new Entry<String, String>("baseplatform","2"));
		params.add(new Entry<String, String>("devicetoken", sp.getString("devicetoken", "")));
		HttpClientUtil.getInstance(this).sendforlogin(params,true,new HttpClientUtil.JSONResult(){
			@Override
			public void onResult(Entry<Boolean, JSONObject> result) {
				try {
					if (result.key) {
						ResultContent dL_result=Json.fromJson(ResultContent.class, result.value.toString());
						String state =dL_result.getN0();
						// Each listed code returns early; an unlisted code falls through to
						// inlongin without a toast.
						if(state.equals("001")){
							SaveSession(dL_result,loginid,loginpwd);
							return;
						}else if(state.equals("002")){
							stopLoading();
							showtoast("用户名不存在");
							return;
						}else if(state.equals("003")){
							stopLoading();
							showtoast("密码错误");
							return;
						}else if(state.equals("004")){
							stopLoading();
							showtoast("该用户已被禁用");
							return;
						}else if(state.equals("005")){
							stopLoading();
							showtoast("用户登录次数过多");
							return;
						}
				}else{
					stopLoading();
					showtoast("登录失败，请重试或检查网络设置");
				}
				//登录 不成功之后
				inlongin();
				} catch (Exception e) {
					stopLoading();
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Makes the login button visible again after a rejected or empty attempt.
	 */
	private void stopLoading(){
		loginBtn.setVisibility(View.VISIBLE);
	}
	
	
}
