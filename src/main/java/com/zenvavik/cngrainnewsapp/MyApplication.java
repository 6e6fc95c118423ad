package com.zenvavik.cngrainnewsapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenvavik.cngrainnewsapp.utils.Constants;
import com.zenvavik.cngrainnewsapp.utils.DataBaseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the open activities for exit() and a static session map shared by every caller. Both are
 * created in onCreate.
 */
public class MyApplication extends Application
{
    private List<Activity> activitys = null;
    private SharedPreferences sp;
    private static ConcurrentHashMap<String, Object> map = null;

    @Override
   	public void onCreate() {
    	super.onCreate();
    	activitys = new LinkedList<Activity>();
    	map = new ConcurrentHashMap<String, Object>();
		sp = getApplicationContext().getSharedPreferences("com_zenvavik_androidnews_preferenc", Context.MODE_PRIVATE);
    }
    
    /**
	 * 结束前一个活动页面
	 */
    public void finishCurrentActivity () {
        // Treats the list as a stack and finishes the most recently added activity that is not
        // already finishing. At least one activity must be registered.
        synchronized (activitys) {
            Activity activity = activitys.remove(activitys.size()-1);
            while (activity.isFinishing() && !activitys.isEmpty()) activity = activitys.remove(activitys.size()-1);
            activity.finish();
        }
    }

    /**
     * 添加新打开的页面
     * 
     * @param activity
     */
    public void addActivity (Activity activity) {
        synchronized (activitys) {
            // An activity already in the list is not added twice.
            if (activitys != null && activitys.size() > 0) {
                if (!activitys.contains(activity)) {
                    activitys.add(activity);
                }
            } else {
                activitys.add(activity);
            }
        }
    }

    /** Drops a destroyed page, so the list holds only live ones. */
    public void removeActivity (Activity activity) {
        synchronized (activitys) {
            activitys.remove(activity);
        }
    }

    public void addSessionMap(String key,  Object object){
    	// Null or empty keys are ignored. ConcurrentHashMap rejects null values, so a null object
    	// throws.
    	if(key == null || "".equals(key)) return;
    	map.put(key, object);
    }
    
    public Object getSessionValue(String key){
    	// Returns "" instead of null for a bad or missing key, so callers can call toString() on
    	// the result.
    	if(key == null || "".equals(key)) return "";
    	
    	if(map.containsKey(key)){
    		return map.get(key);
    	}
    	
        return "";
    }

	/**
	 * Reads from the preferences file, not the session map. A null or empty key gives "".
	 */
	public String getSessionValue(String key,String Default){
		if(key == null || "".equals(key)) return "";

		if(key.contains(key)){
			return sp.getString(key,Default);
		}

		return "";
	}
    
    public void clearSession(){
    	map.clear();
    }
    
    /**
     * 关闭程序
     */
    public void exit () {
    	// The session is cleared first. Then every tracked activity is finished and the list
    	// emptied.
    	clearSession();
    	
        if (activitys != null && activitys.size() > 0) {
            Log.e(getClass().getSimpleName(), "exit()、activitys.size():"+activitys.size());
            
            for (Activity activity : activitys) {
                activity.finish();
            }
            activitys.clear();
        }
    }
    
    // 添加数据库,将数据库文件，添加到设备中
    public void addDataBase(){
    	try {
    		String dbfilePath = DataBaseManager.databasePath();
			dbfilePath += "/" + "androidnews.db";
			
			Log.i("SQLite", "dbfilePath:"+dbfilePath);
			
			File dbfile = new File(dbfilePath);
			// Copies the bundled database only when the file is absent, so an existing database
			// and its data are kept. The copy goes to a temporary file that takes the name only
			// once it is whole, so a copy that fails midway is made again on the next try.
			if (!dbfile.exists()) {
				InputStream is = this.getResources().openRawResource(
						R.raw.androidnews);

				FileOutputStream fos = new FileOutputStream(dbfilePath + ".tmp");
				byte[] buffer = new byte[1024];
				int count = 0;// 读取的长度
				
				// Copies in 1024-byte chunks. read returns -1 at end of stream, which ends the
				// loop.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				
				Log.i("SQLite", "androidnews.db 复制文件");
				
				if (fos != null) {
					fos.close();
					fos = null;
				}
				if (is != null) {
					is.close();
					is = null;
				}
				new File(dbfilePath + ".tmp").renameTo(dbfile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    // 删除数据库文件
    public void delDataBase(){
    	try {
			File file=new File(Constants.DatabasePath+"/"+"androidnews.db");
			
			deldata(file);
			
			Log.i("SQLite","删除文件目录："+Constants.DatabasePath+"/androidnews.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    // 删除文件夹  
    private static void deldata(File file)
    {
        if(file.isFile())
        {
            file.delete();
        }
        else if(file.isDirectory())
        {
            File[] childFile = file.listFiles();
            if(childFile==null || childFile.length==0)
            {
                file.delete();
            }
            else 
            {
            	for (File f : childFile){
                   deldata(f);
                }
                file.delete();
            }
        }
    }
}
