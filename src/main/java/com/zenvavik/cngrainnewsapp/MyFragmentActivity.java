/*
 * Base activity that swaps fragments into container views and keeps its own bounded back stack in
 * history, instead of using the FragmentManager back stack. changeOld, changeNew, changeDel and
 * addFragment each commit a transaction and then append the container id and fragment to history.
 * addHistory trims the oldest entry once more than deep are held. onBackPressed steps back through
 * popHistory and finishes the activity through the application when fewer than two entries remain.
 * The changeMenu variants replace content without touching history, and the class also registers
 * with MyApplication for its lifetime, forwards session lookups to it, shows toasts on the main
 * thread and sends a logout request in doExit.
 */
package com.zenvavik.cngrainnewsapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zenvavik.cngrainnewsapp.entity.ResultContent;
import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.widget.Entry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.nutz.json.Json;

/**
 * Fragment管理Activity基类
 */
public abstract class MyFragmentActivity extends FragmentActivity implements IBaseActivity{

	/**
	 * Set in onCreate and read by every transaction method, so none of them may run before
	 * onCreate.
	 */
	FragmentManager fragmentManager;
	private Toast toast;
	protected final String LOGTAG = LogUtil.makeLogTag(getClass());
	/** 最多缓存的历史记录数**/
	public static final int deep = 8;
	/**
	 * Ordered oldest first; each entry pairs a container view id (key) with the fragment shown in
	 * it, and the last entry is the current screen.
	 */
	protected ArrayList<Entry<Integer, MyFragment>> history = new ArrayList<Entry<Integer,MyFragment>>();//历史记录
	/**是否检测和上传百度SDK**/
	protected boolean BaiduSDK = false;

	/**
	 * Every change method sets this to true; nothing in this class clears it.
	 */
	protected AtomicBoolean front = new AtomicBoolean(true);//是否在前台


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉程序头部条
		fragmentManager = this.getSupportFragmentManager();
		// Paired with removeActivity in onDestroy, so the application's activity list drops this
		// instance when it is destroyed.
		getMyApplication().addActivity(this);

	}
	@Override
	protected void onDestroy() {
		getMyApplication().removeActivity(this);
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are reported to the statistics SDK only when a subclass has set
		// BaiduSDK to true.
		if(BaiduSDK) StatService.onPause(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		if(BaiduSDK)  StatService.onResume(this);
	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Because startActivity is overridden, every launch from this class or a subclass gets the
		// left-slide transition without each caller setting it.
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
	protected Fragment getCurrentFragment(){
		int size = history.size();
		// Returns null when nothing has been recorded yet.
		return size > 0? history.get(size - 1).value : null;
	}
	/**
	 * Called after the caller has already committed its own transaction. With deep = 8, the ninth
	 * add removes the entry at index 0 and commits a separate transaction that removes that
	 * fragment from the manager, leaving 8 entries.
	 */
	protected synchronized void addHistory(int root,MyFragment fragment){
		history.add(new Entry<Integer, MyFragment>(root, fragment));

		if(history.size() > deep){//判断是否缓存已满
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			Fragment rf = history.remove(0).value;//删除首个
			fragmentTransaction.remove(rf);//删除掉，清空内存空间
			fragmentTransaction.commit();
		}
		Log.e(LOGTAG,"history.size():"+history.size());
	}
	/**弹出上一个历史记录，如果为空或为1则返回false**/
	protected boolean popHistory(){
		Log.e(LOGTAG,"回退1");
		synchronized (history) {
		int size = history.size();
		// With 0 or 1 entries there is no earlier screen to go back to, so false tells
		// onBackPressed to finish the activity instead.
		if(size < 2) return false;
		Entry<Integer, MyFragment> entry = null;
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if(size > 0){
			// Example with entries A, B, C (size 3): B at index 1 is shown again in its recorded
			// container and C is dropped from the list, leaving A, B. The replace takes C out of
			// that container.
			entry = history.get(size - 2);
			history.remove(size - 1);
			fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.right_out);//淡入 淡出动画效果
			fragmentTransaction.replace(entry.key, entry.value);
		}
		fragmentTransaction.commit();
		Log.e(LOGTAG,"history:"+size);
		return true;
		}


	}
	/**
	 * Drops the newest entry and queues removal of its fragment on the caller's transaction, which
	 * the caller commits; on an empty list it does nothing.
	 */
	private void backHistory(FragmentTransaction fragmentTransaction){
		synchronized (history) {
			int size = history.size();
			Entry<Integer, MyFragment> entry = null;
			if(size > 0){
				entry = history.remove(size-1);  //从末开始删除
				fragmentTransaction.remove(entry.value);
			}
		}
	}
	/**
	 * 改变当前主界面,不做缓存
	 */
	public void changeMenu(int root,MyFragment fragment) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(root, fragment);
		fragmentTransaction.commit();
	}
	
	/**
	 * 改变当前主界面,不做缓存
	 */
	public void changeMenu(int root,MyFragment fragment,Bundle bundle) {
		if(bundle != null) fragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(root, fragment);
		fragmentTransaction.commit();
	}

	/**
	 * Unlike the other variants this commits with commitAllowingStateLoss, so it does not throw
	 * when called after the activity state has been saved, though the change may then be lost on
	 * restore.
	 */
	public void changeMenu(int root,MyFragment fragment,boolean isRight) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if(isRight) fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.right_out);//淡入 淡出动画效果
		else fragmentTransaction.setCustomAnimations(R.anim.left_in, R.anim.left_out);//淡入 淡出动画效果
		fragmentTransaction.replace(root, fragment);
		Log.e(LOGTAG,"changeMenu  root:"+root+"-->"+fragment.getId());
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * 加载给定的对象并加入历史记录
	 * @param root
	 * @param fragment
	 */
	public void changeOld(int root,MyFragment fragment) {
		front.set(true);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(root, fragment);
		fragmentTransaction.commit();
		Log.i(LOGTAG,"changeOld:"+root+"-->"+fragment.getClass().getName());
		// The given instance is recorded as is; passing the same fragment again adds a second
		// entry for it.
		addHistory(root,fragment);
		// Hook for subclasses; the base onChanged does nothing.
		onChanged(fragment);
	}

	public void changeNew(int root,Class<? extends MyFragment> clazz) {
		changeNew(root,clazz,null);
	}
	/**
	 * 加载新的界面,根据类型创建新对象
	 */
	public void changeNew(int root,Class<? extends MyFragment> clazz,Bundle bundle) {
		front.set(true);
		try {
			// newInstance needs an accessible no-argument constructor. Any exception is only
			// logged, and if it happens before addHistory, history stays unchanged.
			MyFragment newItem =	clazz.newInstance();
			if(bundle != null) newItem.setArguments(bundle);
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.left_in, R.anim.left_out);//淡入 淡出动画效果
			fragmentTransaction.replace(root, newItem);
			fragmentTransaction.commit();
			Log.i(LOGTAG,"changeNew:"+root+"-->"+clazz.getName()+" "+newItem.getId());
			addHistory(root,newItem);
			onChanged(newItem);
		} catch (Exception e) {
			Log.e(LOGTAG,"change:"+e.getMessage());
		}

	}

	public void changeDel(int root,Class<? extends MyFragment> clazz) {
		changeDel(root,clazz,null);
	}
	/**
	 * 加载新的界面,根据类型加载, 并销毁旧的对象, 此处无缓存旧对象
	 */
	public void changeDel(int root,Class<? extends MyFragment> clazz,Bundle bundle) {
		front.set(true);
		try {
			MyFragment newItem =  clazz.newInstance();
			if(bundle != null) newItem.setArguments(bundle);
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(root, newItem);
			// The newest entry's fragment is removed in the same transaction as the replace, and
			// the entry leaves the list before addHistory appends the new one, so the depth stays
			// the same: A, B becomes A, New.
			backHistory(fragmentTransaction);
			fragmentTransaction.commit();
			Log.i(LOGTAG,"changeNew:"+root+"-->"+clazz.getName() +" "+newItem.getId());
			addHistory(root,newItem);
			onChanged(newItem);
		} catch (Exception e) {
			Log.e(LOGTAG,"change:"+e.getMessage());
		}

	}
	public void onChanged(MyFragment newItem){}
	@Override
	public void onBackPressed() {
		Log.e(LOGTAG,"回退");
		// super.onBackPressed is never called, so back navigation depends only on history.
		if(!popHistory())  {//获取历史记录，如果为空
			Log.e(LOGTAG,"回退2");
			getMyApplication().finishCurrentActivity();
		}
	}
	/**
	 * 添加新的Fragment界面,用于初始化
	 */
	protected void addFragment(int root,MyFragment fragment) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Uses add rather than replace, so this is for filling an empty container at start-up; any
		// fragment already there stays.
		fragmentTransaction.add(root, fragment);
		fragmentTransaction.commit();
		Log.i(LOGTAG,"addFragment:"+fragment.getClass().getName());
        addHistory(root,fragment);
	}
	/**
	 * 提示用户是否退出场景
	 */
	protected void showQuitTips() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle("退出");
			builder.setMessage("您确定要退出服务？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirm finishes this activity and asks the application to exit; cancel only
					// closes the dialog.
					exitSystem();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.create();
			builder.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出系统
	 */
	public void exitSystem() {
		finish();
		getMyApplication().exit();

	}
	
	/**
	 * Builds the logout request from the session's ssoid and devicetoken and returns true only
	 * when the reply has key true, code "1", a non-empty content object and n0 "001". Every other
	 * outcome, including an exception such as a missing session value, shows the same failure
	 * toast and returns false. Because showToast posts to the UI thread, the toast still appears
	 * when this runs off the main thread.
	 */
	public boolean doExit() {
		boolean isSuccesed = false;
		List<Entry<String, String>> params;
		try {
			params = new ArrayList<>();
			params.add(new Entry<>("cmd", "sz051101"));
			params.add(new Entry<>("ssoid", getMyApplication().getSessionValue("ssoid").toString()));
			params.add(new Entry<>("devicetoken",getMyApplication().getSessionValue("devicetoken").toString()));
			params.add(new Entry<>("baseplatform","2"));
			Entry<Boolean,JSONObject> result = HttpClientUtil.getInstance(this).getJSONData(params,false,false);
	      	if(result.key)
	      	{
		      	if(result.value.getString("code").equals("1")){
		      		JSONObject jo = result.value.getJSONObject("content");
		      		if(jo != null && jo.length() > 0){
		      			// The content is parsed a second time, from its string form, into
		      			// ResultContent so that n0 can be read.
		      			ResultContent temploninfo = Json.fromJson(ResultContent.class, result.value.getString("content"));
		      			if(temploninfo.getN0().equals("001")){
		      				isSuccesed = true;
		      			}
		      			else
		      			{
		      				isSuccesed = false;
		      				showToast("退出失败，请检查网络设置并稍后重试退出");
		      			}
		      		}
		      		else
		      		{
		      			isSuccesed = false;
		      			showToast("退出失败，请检查网络设置并稍后重试退出");
		      		}
		      	}
		      	else {
		      		isSuccesed = false;
		      		showToast("退出失败，请检查网络设置并稍后重试退出");
		      	}
	      	}
	      	else
	      	{
	      		isSuccesed = false;
	      		showToast("退出失败，请检查网络设置并稍后重试退出");
	      	}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccesed = false;
			showToast("退出失败，请检查网络设置并稍后重试退出");
		}
      	return isSuccesed;
	}

	@Override
	public MyApplication getMyApplication(){
		// Throws ClassCastException if the application object is not a MyApplication.
		return (MyApplication)getApplication();
	}
	/**
	 * 动态添加数据到map中
	 * 
	 * @param key
	 * @param object
	 */
	public void addSessionMap(String key, String object) {
		getMyApplication().addSessionMap(key, object);
	}

	/**
	 * 根据键值获取map中的数据
	 * 
	 * @param key
	 * @return
	 */
	protected String getSessionValue(String key) {
		// Any exception from the lookup or from toString, such as one caused by a null value,
		// yields an empty string.
		String s = "";
		try{
			s = getMyApplication().getSessionValue(key).toString();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			s = "";
		}
		return s;
	}

	/**
	 * 根据键值获取map中的数据
	 * 
	 * @param key
	 * @return
	 */
	protected String getSessionValue(String key, String Default) {
		return getMyApplication().getSessionValue(key, Default);
	}

	/**
	 * 根据键值获取map中的数据
	 *
	 * @param key
	 * @return
	 */
	protected Object getObjectValue(String key) {
		return getMyApplication().getSessionValue(key);
	}

	/**
	 * 页面中提示
	 * 
	 * @param msg
	 */
	public void showToast(final String msg) {
		// A toast needs the main thread, so a call from a background task is posted there.
		runOnUiThread(new Runnable() {
			// Cancelling the previous toast first makes a new message replace the old one at once
			// instead of queueing behind it.
			public void run() {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(MyFragmentActivity.this, msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
	@Override
	public void handleMessage(Message msg) {
	}
	/**
	 * 获取版本号
	 *
	 * @return 返回应用程序版本号
	 * @throws Exception
	 */
	public String getVersion() throws Exception {
		PackageManager packageManager = getPackageManager();
		// Flag 0 requests no extra package data, since only versionName is read; a
		// NameNotFoundException passes to the caller through throws Exception.
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		String version = packInfo.versionName;

		return version;
	}
}
