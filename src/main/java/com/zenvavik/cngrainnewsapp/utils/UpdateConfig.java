/*
 * Checks a server for a newer app version, offers to download it, checks the downloaded package's
 * signing certificates against the installed app's, and opens the system installer.
 * checkForNewVersion runs check on an AsyncTask worker thread. check compares the local
 * versionName with the server's version and stores the result in static fields. It then posts the
 * message codes below to the static handler, which opens and closes the dialogs. Accepting the
 * offer leads to downFile, which saves the file as filePath/news.apk and then calls update. All
 * state is static and shared by every instance, so the constructor must run before any other call
 * to set context.
 */
package com.zenvavik.cngrainnewsapp.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvavik.cngrainnewsapp.myjson.JSONArray;
import com.zenvavik.cngrainnewsapp.myjson.JSONException;
import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.widget.Entry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateConfig {

	private static final String LOGTAG = "UpdateConfig";
	
    // 文件保存路径
    private static String filePath = Constants.DataPath;
    // 下载更新文件
    public static final String UPDATE_SAVENAME = "news.apk";
    // 更新进度条
    private static ProgressDialog progressDialog;
    
    /**
     * Set by the constructor and used by every dialog, package lookup and startActivity call; a
     * later instance replaces it for all callers.
     */
    private static Context context;
    
    /**
     * The local versionName parsed by Float.parseFloat in check, so it must be a plain decimal
     * such as "1.5".
     */
    private static float vercode;
    /**
     * Message codes that check and the download task send to handler; each maps to one case in
     * handleMessage.
     */
    private static final int beginProgressDialog = 1;
    private static final int cancelProgressDialog = 2;
    private static final int haveNew = 3;
    private static final int nothingNew = 4;
    
    /**
     * Filled from the server reply in check; they keep their earlier values if a later reply has
     * an empty content array.
     */
    private static String newVersionCode;
    private static String newVersionBrief;
    private static String updateAddress;
    
    public UpdateConfig(Context context) {
    	UpdateConfig.context = context;
    }
    
	/**
	 * Returns the versionName of the hard-coded package name, or "" after logging when that
	 * package is not found.
	 */
	private String getVerCode(){
		String verName = "";
		
		try {
			verName = context.getPackageManager().
					getPackageInfo("com.zenvavik.cngrainnewsapp", 0).versionName;
			Log.e("verName", verName);
			
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOGTAG, e.getMessage());
		}
		return verName;
	}
    
    public static void startProgressDialog(){
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("检查更新");
        progressDialog.setMessage("版本检查中，请稍候...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        // Makes the dialog cancelable before cancelling it; with setCancelable(false) above, this
        // button is the only way to close the spinner.
        progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "取消", new DialogInterface.OnClickListener(){
        	public void onClick(DialogInterface dialog, int which) {
        		progressDialog.setCancelable(true);
        		cancelProgressDialog();
        	}
        });
        progressDialog.show();        
    }
    
    public static void cancelProgressDialog(){
        if(progressDialog != null && progressDialog.isShowing()){
        	progressDialog.cancel();
        }
    }
    
    public static void nothingUpdate(){
    	new AlertDialog.Builder(context)
    	.setTitle("检查更新")
    	.setMessage("目前已是最新版本，无需更新.")
    	.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create().show();
    }
    
    /**
     * Created when the class loads, so its messages run on the Looper of that thread; this lets
     * background code trigger dialogs indirectly.
     */
    static Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		switch(msg.what) 
    		{
    		case beginProgressDialog: startProgressDialog();
    			break;
    		case cancelProgressDialog: cancelProgressDialog();
    			break;
    		// The update offer is shown only when a download address arrived; the spinner was
    		// already cancelled by check.
    		case haveNew: 
    			if(updateAddress != null && !updateAddress.isEmpty()) 
    				doNewVersionUpdate();
    			break;
    		case nothingNew: 
    			cancelProgressDialog();
    			nothingUpdate(); 
    			break;
    		}
    		super.handleMessage(msg);
    	}
    };
    
    /**
     * isActive true means a user-started check: it shows the spinner and reports "no update",
     * failures and JSON errors by closing the spinner. False stays silent unless a newer version
     * is found.
     */
    public void checkForNewVersion(final boolean isActive){
		AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				check(isActive);
				return null;
			}
		};
		asyncTask.execute();
    }
    
    /**
     * Runs on the AsyncTask worker thread, so all UI work goes through handler messages rather
     * than direct calls.
     */
    private void check(boolean isActive){
		if(isActive) handler.sendEmptyMessage(beginProgressDialog);
		vercode = Float.parseFloat(getVerCode());
		Log.e(LOGTAG, "localVercode:"+vercode);
			
		List<Entry<String, String>> params2 = new ArrayList<Entry<String, String>>();
		params2.add(new Entry<String, String> ("cmd", "sz050402"));
		params2.add(new Entry<String, String> ("settingname", "AndroidVersion"));
		try {
			Entry<Boolean, JSONObject> result = 
				HttpClientUtil.getInstance(context).getJSONData(params2,false,false);
			// result.key is the request's success flag and code "1" a successful reply; any other
			// outcome counts as nothing new.
			if(result.key) {
				if(result.value.getString("code").equals("1")) {
					JSONArray ja = result.value.getJSONArray("content") ;
					if (ja!=null&&ja.length() > 0 )
					{
						// The first entry gives the version (n2) and brief (n3), the second the
						// download address (n2).
						JSONObject jo1= ja.getJSONObject(0) ;  //版本号和更新说明
						JSONObject jo2= ja.getJSONObject(1) ;  //更新地址
						newVersionCode = jo1.getString("n2");
						newVersionBrief = jo1.getString("n3");
						updateAddress = jo2.getString("n2");
					}
					if(isActive) handler.sendEmptyMessage(cancelProgressDialog);

					// Versions compare as floats, e.g. local "1.5" and server "1.6" gives 1.5 <
					// 1.6, so an update is offered. No version given means nothing new.
					if(newVersionCode != null && vercode < Float.parseFloat(newVersionCode)){
						handler.sendEmptyMessage(haveNew);
					}
					else{
						if(isActive) handler.sendEmptyMessage(nothingNew);
					}
				}else{
					if(isActive) handler.sendEmptyMessage(nothingNew);
				}
			}else{
				if(isActive) handler.sendEmptyMessage(nothingNew);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			if(isActive) handler.sendEmptyMessage(cancelProgressDialog);
		}
    }
	
	/**
	 * Asks the user to confirm. On "update" it replaces progressDialog with a horizontal 0–100
	 * bar, which downFile's task shows before downloading.
	 */
	public static void doNewVersionUpdate(){
		StringBuffer sb = new StringBuffer();
		sb.append("\r\n发现新版本!");
		sb.append("\r\n是否更新?");
		
		new AlertDialog.Builder(context)
		.setTitle("软件更新")
		.setMessage(sb.toString())
		.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		        progressDialog = new ProgressDialog(context);    
		        progressDialog.setTitle("正在下载");    
		        progressDialog.setMessage("请稍候...");    
		        progressDialog.setIndeterminate(false);
		        progressDialog.setCancelable(false);
		        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		        progressDialog.setMax(100); 
				downFile(updateAddress);
			}
		})
		.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create().show();
	}
		
	/**
	 * The client and GET request are built when the task object is created. The task writes the
	 * whole response body to filePath/news.apk and reports a percentage after each chunk.
	 */
	public static void downFile(final String url) {
		try {
			Log.e(LOGTAG, "url:"+url);
			
			AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>(){
				HttpResponse response;
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				
				@Override
				protected void onPreExecute() {
					progressDialog.show();
					super.onPreExecute();
				}
				
				@Override
				protected String doInBackground(String... params) {
					try {
						Log.d(LOGTAG, "beginToDownLoad");
				        response = client.execute(get);
				        HttpEntity entity = response.getEntity();
				        // Declared size from Content-Length, used only to turn bytes read into a
				        // percentage.
				        long length = entity.getContentLength();
				        InputStream is = entity.getContent();
				        FileOutputStream fileOutputStream = null;
				        if(is != null) {
				           File file = new File(filePath, UPDATE_SAVENAME);
				           fileOutputStream = new FileOutputStream(file);
	                       byte[] buf = new byte[1024];
	                       int ch = -1;
	                       long count = 0;
	                       while((ch = is.read(buf)) != -1) {
	                           count += ch;
	                           // Multiplying by 100 before dividing in long arithmetic keeps
	                           // partial progress from truncating to 0; e.g. 512 KB read of 2048
	                           // KB gives 100*512/2048 = 25.
	                           int precent = (int) ( 100*count/length);
	                           publishProgress(precent);
	                           fileOutputStream.write(buf, 0, ch);
	                       }
				        }
				        if(fileOutputStream != null) {
				           fileOutputStream.flush();
				           fileOutputStream.close();
				        }
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onProgressUpdate(Integer... values) {
					// Runs on the UI thread, so it can move the bar directly.
					progressDialog.setProgress(values[0]);
					super.onProgressUpdate(values);
				}
				
				@Override
				protected void onPostExecute(String result) {
					// Closes the download bar through the handler, then hands the saved file to
					// update.
					handler.sendEmptyMessage(cancelProgressDialog);
					update();
					super.onPostExecute(result);
				}
				
				
			}; task.execute();			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the file and stops if the signature check fails. Otherwise it opens the file with
	 * ACTION_VIEW and the package-archive MIME type so the system installer handles it.
	 */
	public static void update(){
		File apk = new File(filePath,UPDATE_SAVENAME);
		if(!hasInstalledSignature(apk)) {
			Log.e(LOGTAG, "downloaded package does not match installed package signature");
			apk.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	/**
	 * True only if the file exists and parses as an archive, both packages report at least one
	 * signature, the package names match, and the signature sets are equal.
	 */
	private static boolean hasInstalledSignature(File apk) {
		if(!apk.isFile()) return false;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			if(archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			if(!installed.packageName.equals(archive.packageName)) return false;
			// Compared as sets, so order and repeats in either array do not matter.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			// String.valueOf turns a null message into the text "null" before logging.
			Log.e(LOGTAG, String.valueOf(e.getMessage()));
			return false;
		}
	}
}
