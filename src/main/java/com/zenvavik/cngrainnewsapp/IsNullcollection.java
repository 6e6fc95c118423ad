/*
 * Checks whether the user's collection holds any item by asking the server for one item and
 * converting the reply into ArticleList objects. getArtCollectionData runs getArtDetailData in an
 * AsyncTask and waits on get() for its list. It returns true when that list is null or empty.
 * onPostExecute later copies the same answer into the static isnullflag. The request identifies
 * the user by ids read from the shared preferences file also used by Feedback.
 */
package com.zenvavik.cngrainnewsapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zenvavik.cngrainnewsapp.entity.ArticleList;
import com.zenvavik.cngrainnewsapp.entity.CommenEntity;
import com.zenvavik.cngrainnewsapp.entity.ResultContent;
import com.zenvavik.cngrainnewsapp.myjson.JSONArray;
import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.widget.Entry;

import java.util.ArrayList;
import java.util.List;

import org.nutz.json.Json;

/*
 * 收藏是否为空
 *
 */
public class IsNullcollection extends MyFragmentActivity{
	private SharedPreferences sp;
	/**
	 * This is static, so any code can read the last answer. It is written on the main thread in
	 * onPostExecute, and is true when the list was null or empty.
	 */
	public static boolean isnullflag ;//是否为空
	/**
	 * Runs the lookup in the background and waits for its result, so the answer is this lookup's;
	 * onPostExecute stores the same value in isnullflag later.
	 */
	public boolean getArtCollectionData()
	{
		Object artData = null;
		try {
		// get() blocks the calling thread until doInBackground finishes and then returns its list,
		// while onPostExecute runs afterwards on the main thread.
		artData = new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
              	 return getArtDetailData();
            }

            protected void onPostExecute(Object result) {
                @SuppressWarnings("unchecked")
				List<ArticleList> artData = (List<ArticleList>) result;
                if (artData != null && artData.size() > 0) {
                	 isnullflag=false;

                }
                else{
                	isnullflag=true;
                }
                
            };

        }.execute().get();
		} catch (Exception e) {
			// If get() throws, artData stays null and the method reports the collection as empty.
			e.printStackTrace();
		}
		// A one-item list gives false, while null from a failed lookup gives true.
		return artData == null || ((List<?>) artData).isEmpty();
	}
    public List<ArticleList> getArtDetailData()
    {
    	// Same preferences file as Feedback; missing ssoid, phoneNumber or devicetoken are sent as
    	// empty strings.
    	sp = getSharedPreferences("com_zenvavik_androidnews_preferenc", Context.MODE_PRIVATE);
    	List<CommenEntity> artGroupList = new ArrayList<CommenEntity>();
    	 List<ArticleList> artfinallist = new ArrayList<ArticleList>();
        try {
            List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
            params.add(new Entry<String, String>("platform", "android"));// 安卓平台编号android
            params.add(new Entry<String, String>("cmd", "YH060201"));
            params.add(new Entry<String, String>("memberID",sp.getString("ssoid", "")));// 用户id
            params.add(new Entry<String, String>("MobileNum",sp.getString("phoneNumber", "")));// 手机号
           
            params.add(new Entry<String, String>("deviceID",sp.getString("devicetoken", "")));// 设备标识
            // A page size of one is enough for the emptiness check, because any returned item
            // makes the result false.
            String artcount="1";  
            params.add(new Entry<String, String>("pageSize",artcount+""));
            params.add(new Entry<String, String>("endPosition","0"));//翻页标识
            Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(this)
                    .getJSONData(params, false, false);
            if (result.key) {
                if (result.value.getString("code").equals("1")) {
                 JSONArray ja = result.value.getJSONArray("content");
                    if (ja != null && ja.length() > 0) {
                     	// Nutz Json parses the array text into ResultContent objects; the list
                     	// holds them as CommenEntity, and the loop casts them back.
                     	artGroupList.addAll(Json.fromJsonAsList(ResultContent.class, ja.toString()));
                    	
                    	if (artGroupList != null && artGroupList.size() > 0) {
                       	       
                   	   // This first instance is replaced on the first pass and never read.
                   	   ResultContent groupModel = new ResultContent();
                	    for (int i = 0; i < artGroupList.size(); i++) {
                	    	  ArticleList  artsingle= new ArticleList();
                           CommenEntity commenentity=  artGroupList.get(i);
                           groupModel = (ResultContent)commenentity;
                    
                            // The positional fields n0 to n4 are copied in order into the
                            // ArticleList id, title, pic-num, time and permission setters.
                            String ID =groupModel.getN0();
                            String title = groupModel.getN1();
                            String picnum = groupModel.getN2();
                            String time = groupModel.getN3();
                            String perssion=groupModel.getN4();
               	    	    
                            artsingle.setArtID(ID);
                            artsingle.setArtTitle(title);
                            artsingle.setArtPicNum(picnum);
                            artsingle.setArtTime(time);
                            artsingle.setArtpermission(perssion);
                            artfinallist.add(artsingle);
                		}
                    	}else{artfinallist = null;}
                    }
                    else {
                    	 artfinallist = null;
                    }
                }
                else {
                	 artfinallist = null;
                }
            }
            else {
            	 artfinallist = null;
            }
        } catch (Exception e) {
        	// After an exception the list keeps any items added before it, so the result can be
        	// empty or partial but not null.
        	e.printStackTrace();
        }
        return artfinallist;
    }
}
