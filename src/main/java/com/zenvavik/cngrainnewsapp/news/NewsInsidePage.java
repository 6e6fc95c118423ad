/*
 * Shows one news article, or one advertisement when the "Channel" extra is "ADV", on a single
 * screen, and lets the user share it and add it to or remove it from a collection. onCreate reads
 * the preferences, then starts AsyncTasks whose doInBackground calls server commands through
 * HttpClientUtil, or the local DataBaseManager in downloaded-data mode, and whose onPostExecute
 * fills the views. Results cross threads through fields: detailToSend feeds the share popup, and
 * addresses and titles feed the photo gallery intent. Background failures put text in
 * messageToToast and send SHOW_TOAST to handler, which shows the toast on the main thread.
 */
package com.zenvavik.cngrainnewsapp.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvavik.cngrainnewsapp.MyFragmentActivity;
import com.zenvavik.cngrainnewsapp.R;
import com.zenvavik.cngrainnewsapp.entity.CommenEntity;
import com.zenvavik.cngrainnewsapp.entity.NewsImages;
import com.zenvavik.cngrainnewsapp.entity.NewsInsidePageData;
import com.zenvavik.cngrainnewsapp.myjson.JSONArray;
import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.utils.ACache;
import com.zenvavik.cngrainnewsapp.utils.Constants;
import com.zenvavik.cngrainnewsapp.utils.DataBaseManager;
import com.zenvavik.cngrainnewsapp.utils.DataFormat;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.widget.Entry;
import com.zenvavik.cngrainnewsapp.widget.MyImageView;
import com.zenvavik.cngrainnewsapp.widget.SharePopupWindow;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * HandlerLint is suppressed because handler is an anonymous Handler subclass held in a field,
 * which keeps a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class NewsInsidePage extends MyFragmentActivity {
	/**
	 * Made visible by the online picture task when the article has at least one photo, and hidden
	 * when it has none.
	 */
	public RelativeLayout nosee;
	/**
	 * Read from preferences in onCreate and passed to every image loader; when false, an image
	 * missing from the cache is never downloaded.
	 */
	private boolean isOnline=false;
	/**
	 * Written by background methods just before they send SHOW_TOAST; the handler reads it only
	 * when it handles the message.
	 */
	private String messageToToast="";
	private final int SHOW_TOAST=0;
	/**
	 * Share text built once the article or advertisement has loaded; stays "" until then, so a
	 * share opened earlier gets an empty body.
	 */
	private String detailToSend="";
	/**
	 * When true, article text and pictures come from the local database, and the share button,
	 * collect button and bottom advertisement are not set up.
	 */
	private boolean ifSeeDownLoadData=false;
	private SharedPreferences sp;
	/**
	 * Photo addresses and captions for the gallery screen, filled in the same order by getphotos
	 * on a background thread and read by the picture's click listener.
	 */
	private String[] addresses;
	private String[] titles;
	@Override
	public void onDestroy() {
		// Requests a garbage collection before the activity is torn down, which may help with the
		// bitmaps this screen decoded.
		System.gc();
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_insidepage);
		nosee=(RelativeLayout) findViewById(R.id.NoShanping);
		sp = getSharedPreferences("com_zenvavik_androidnews_preferenc", MODE_PRIVATE);
		isOnline=sp.getBoolean("isOnline", false);
		final String newsID=getIntent().getStringExtra("newsID");
		final String channel=getIntent().getStringExtra("Channel");
		// Read before the branch below, because getData and InitPicture consult this flag when
		// they run.
		ifSeeDownLoadData=sp.getBoolean("ifSeeDownLoadData", false);
		// Advertisements use a separate command and layout path; each other channel name loads a
		// regular article.
		if(!channel.equals("ADV"))
			getInsidePageData(newsID,channel);
		else
			getADVData(newsID);
		// Both collect calls start in this order, but they run asynchronously, so a click can
		// arrive before the state lookup has tagged the button.
		if (!ifSeeDownLoadData) {
            setShareBtn();
            ImageView collectBtn=(ImageView) findViewById(R.id.news_inside_collect);
            getCollectState(collectBtn,newsID);
            setCollectBtn(collectBtn,newsID);
		}
	}
	/**
	 * Loads an advertisement and renders it on the article layout, with the collect button and its
	 * divider hidden since an ad cannot be collected.
	 */
	private void getADVData(final String newsID) {
		new AsyncTask<Object, Object, NewsInsidePageData>() {

			private NewsInsidePageData data=new NewsInsidePageData();
			private TextView title;
			private TextView detail;
			private TextView authorAndDate;
			private ImageView back;
			private MyImageView picture;
			private ImageView collect;
			private ImageView shuxian;
			@Override
			protected void onPreExecute() {
				title=(TextView) findViewById(R.id.newsInside_title);
				detail=(TextView) findViewById(R.id.newsInside_Detail);
				authorAndDate=(TextView) findViewById(R.id.newsInside_authorAndDate);
				back=(ImageView) findViewById(R.id.newsInside_back);
				picture=(MyImageView) findViewById(R.id.newsInside_firstPic);
				collect=(ImageView) findViewById(R.id.news_inside_collect);
				shuxian=(ImageView) findViewById(R.id.shuxian);
				collect.setVisibility(View.INVISIBLE);
				shuxian.setVisibility(View.INVISIBLE);
				int textSize = 0;
		    	String size = sp.getString("textSize", "中");
		    	if(size.equals("特大"))
		    		textSize=30;
		    	else if(size.equals("大"))
		    		textSize=25;
		    	else if(size.equals("中"))
		    		textSize=20;
		    	else if(size.equals("小"))
		    		textSize=15;
		    	title.setTextSize(textSize);
				detail.setTextSize(textSize-4);
				authorAndDate.setTextSize(textSize-5);
				back.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
			
			@Override
			protected NewsInsidePageData doInBackground(Object... params) {
				data=getAdvertiseData(newsID);
				return data;
			}

			@Override
			protected void onPostExecute(NewsInsidePageData result) {
				// data is the same object as result here, because doInBackground stored its return
				// value in that field; the ad is shown only if all five fields are non-empty.
				if(result!=null){
					if(!result.getNewsID().equals("")&&!result.getNewsTitle().equals("")
							&&!result.getNewsDetail().equals("")&&!result.getNewsDate().equals("")
							&&!result.getNewsFirstPic().equals("")){
						title.setText(data.getNewsTitle());
						detail.setText(data.getNewsDetail());
						// Detail text over 56 characters is cut to its first 56 and followed by a
						// fixed promotional suffix and the app string resource; shorter text is
						// used whole with the same suffix.
						if(data.getNewsDetail().length()>56)
				    		detailToSend=data.getNewsDetail().substring(0, 56)+"...\n欢迎关注示例资讯!我们的网址是:http://www.news.example  天下粮事，尽在示例资讯!"
				    				+"\n更多信息请下载示例资讯客户端:"+getResources().getString(R.string.Zenvavik_APP);
				    	else
				    		detailToSend=data.getNewsDetail()+"...\n欢迎关注示例资讯!我们的网址是:http://www.news.example  天下粮事，尽在示例资讯!"
				    				+"\n更多信息请下载示例资讯客户端:"+getResources().getString(R.string.Zenvavik_APP);
						authorAndDate.setText(data.getNewsDate());	
						// Display style "W" hides the picture; the default "P&W" loads it through
						// HttpClientUtil.
						if(sp.getString("DisplayStyle", "P&W").equals("W"))
							picture.setVisibility(View.GONE);
						else if(data.getNewsFirstPic().equals(""))
							picture.setVisibility(View.GONE);
					else{
							HttpClientUtil.getInstance(NewsInsidePage.this).setADVImageView(NewsInsidePage.this, data.getNewsFirstPic(), picture, isOnline);
						}
					}	
				}
			}
			
		}.execute();
		
	}
	
	/**
	 * Runs on a background thread. It sends command gg010101 with the ad id and device token, and
	 * maps content fields n0 to n4 onto id, title, detail, date and picture address. It returns
	 * null after queuing a toast when the request fails, the code is not "1", the content is
	 * empty, or an exception is thrown.
	 */
	protected NewsInsidePageData getAdvertiseData(String newsID) {
		NewsInsidePageData data = new NewsInsidePageData(); 
		try {
			List<Entry<String, String>> params=new ArrayList<Entry<String,String>>();
			params.add(new Entry<String, String>("cmd", "gg010101"));
			params.add(new Entry<String, String>("platform", "3"));
			params.add(new Entry<String, String>("adid", newsID));
			params.add(new Entry<String, String>("devicetoken", sp.getString("devicetoken", "")));
			Entry<Boolean, JSONObject> result=HttpClientUtil.getInstance(this).getADVJSONData(params, false, true);
			// result.key tells whether the request succeeded and result.value holds the parsed
			// JSON; when the code is not "1", the server's "state" text becomes the toast.
			if(result.key){
				if(result.value.getString("code").equals("1")){
					JSONObject jo=result.value.getJSONObject("content");
							if(jo!=null&&jo.length()>0){
								String ID=jo.getString("n0");
								String Title=jo.getString("n1");
								String Detail=jo.getString("n2");
								String Date=jo.getString("n3");
								String PicAddress=jo.getString("n4");
								data.setNewsID(ID);
								data.setNewsTitle(Title);
								data.setNewsDetail(Detail);
								data.setNewsDate(Date);
								data.setNewsFirstPic(PicAddress);
							}
							else{
								messageToToast="广告内容获取失败，请检查网络设置并稍后重试";
								handler.sendEmptyMessage(SHOW_TOAST);
								return null;
							}
				}
				else{
					messageToToast=result.value.getString("state");
					handler.sendEmptyMessage(SHOW_TOAST);
					return null;
				}
			}
			else{
				messageToToast="网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageToToast="程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST);
			return null;
		}
		return data;
	}
	
	/**
	 * Sets the collect icon and stores "yes" or "no" in the button's tag, which the click handler
	 * later reads as the current state; a null result leaves the icon and tag untouched.
	 */
	private void getCollectState(final ImageView collectBtn,final String newsID) {
		new AsyncTask<Object, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... arg0) {
				return ifisCollected(newsID);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if(result!=null){
					if(result){
						collectBtn.setImageResource(R.drawable.a_info_ico1_check_cut);
						collectBtn.setTag("yes");
					}
					else{
						collectBtn.setImageResource(R.drawable.a_info_ico1_cut);
						collectBtn.setTag("no");
					}
				}
			}
			
		}.execute();
	}
	
	/**
	 * Runs on a background thread and sends command YH060203 for this member and device with
	 * collection type 1. It returns true only when n0 is "1" and n1 is "已收藏", false for any other
	 * content, and null after queuing a toast on failure.
	 */
	protected Boolean ifisCollected(String newsID) {
        boolean ifisCollected=false;
		try {
			List<Entry<String, String>> params=new ArrayList<Entry<String,String>>();
			params.add(new Entry<String, String>("cmd", "YH060203"));
			// Without a stored login the member id defaults to "-1" and the phone number to "".
			params.add(new Entry<String, String>("memberid", sp.getString("ssoid", "-1")));
			params.add(new Entry<String, String>("mobileNum", sp.getString("phoneNumber", "")));
			params.add(new Entry<String, String>("deviceID", sp.getString("devicetoken", "")));
			params.add(new Entry<String, String>("collectionTypeID", "1"));
			params.add(new Entry<String, String>("objectid", newsID));
			Entry<Boolean, JSONObject> result=HttpClientUtil.getInstance(this).getJSONData(params, false, false);
			if(result.key){
				if(result.value.getString("code").equals("1")){
					JSONObject jo=result.value.getJSONObject("content");
							if(jo!=null&&jo.length()>0){
								if(jo.getString("n0").equals("1")&&jo.getString("n1").equals("已收藏"))
									ifisCollected=true;
							}
							else{
								messageToToast="收藏操作失败，请检查网络设置并稍后重试";
								handler.sendEmptyMessage(SHOW_TOAST);
								return null;
							}
				}
				else{
					messageToToast=result.value.getString("state");
					handler.sendEmptyMessage(SHOW_TOAST);
					return null;
				}
			}
			else{
				messageToToast="网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageToToast="程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST);
			return null;
		}
		return ifisCollected;
	}
	
	@SuppressWarnings("deprecation")
	private void setCollectBtn(final ImageView collectBtn,final String newsID) {
		// Each click sends the same request, and the server's reply decides the action: code "1"
		// with "收藏成功" marks the article collected, "2" with "收藏失败" reports failure, and "3" with
		// "取消收藏" un-collects it.
		collectBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AsyncTask<Object, Object, Entry<String,String>>() {
					@Override
					protected Entry<String,String> doInBackground(Object... arg0) {
						return collectNews(newsID);
					}
					@Override
					protected void onPostExecute(Entry<String, String> isSuccess) {
						// The tag holds "yes" or "no", as set by getCollectState or by an earlier
						// click; with no tag yet (the state lookup failed) it counts as "no".
						String isCollected=collectBtn.getTag()==null?"no":collectBtn.getTag().toString();
						if(isSuccess!=null){
							// Example: if the tag is "no" and the reply is "1"/"收藏成功", the tag
							// becomes "yes", the icon switches to the checked drawable and "收藏成功"
							// is shown; if the tag is already "yes", only "已收藏" is shown.
							if(isSuccess.key.equals("1")&&isSuccess.value.equals("收藏成功")){
								if(isCollected.equals("yes"))
									showToast("已收藏");
								else if(isCollected.equals("no")){
									collectBtn.setTag("yes");
									collectBtn.setImageResource(R.drawable.a_info_ico1_check_cut);
									showToast("收藏成功");
								}
							}
							else if(isSuccess.key.equals("2")&&isSuccess.value.equals("收藏失败")){
								showToast("操作失败");	
							}
							else if(isSuccess.key.equals("3")&&isSuccess.value.equals("取消收藏")){
									if(isCollected.equals("yes")){
										collectBtn.setTag("no");
										collectBtn.setImageResource(R.drawable.a_info_ico1_cut);
										showToast("取消收藏成功");
									}
									else if(isCollected.equals("no")){
										showToast("已取消收藏");
									}
							}
						}
					}
					
					
				}.execute();
			}


		});
	}
	
	/**
	 * Background half of a collect click: sends YH060202 with the same member, device and type
	 * parameters as ifisCollected, and returns the content's n0 as key and n1 as value. It returns
	 * null after queuing a toast on any failure, so onPostExecute then does nothing.
	 */
	private Entry<String,String> collectNews(String newsID) {
		    Entry<String,String> isSuccess=new Entry<String,String>();
		    try {
				List<Entry<String, String>> params=new ArrayList<Entry<String,String>>();
				params.add(new Entry<String, String>("cmd", "YH060202"));
				params.add(new Entry<String, String>("memberid", sp.getString("ssoid", "-1")));
				params.add(new Entry<String, String>("mobileNum", sp.getString("phoneNumber", "")));
				params.add(new Entry<String, String>("deviceID", sp.getString("devicetoken", "")));
				params.add(new Entry<String, String>("collectionTypeID", "1"));
				params.add(new Entry<String, String>("objectid", newsID));
				
				Entry<Boolean, JSONObject> result=HttpClientUtil.getInstance(this).getJSONData(params, false, false);
				if(result.key){
					if(result.value.getString("code").equals("1")){
						JSONObject jo=result.value.getJSONObject("content");
								if(jo!=null&&jo.length()>0){
									isSuccess.key=jo.getString("n0");
									isSuccess.value=jo.getString("n1");
								}
								else{
									messageToToast="收藏操作失败，请检查网络设置并稍后重试";
									handler.sendEmptyMessage(SHOW_TOAST);
									return null;
								}
					}
					else{
						messageToToast=result.value.getString("state");
						handler.sendEmptyMessage(SHOW_TOAST);
						return null;
					}
				}
				else{
					messageToToast="网络故障请检查网络";
					handler.sendEmptyMessage(SHOW_TOAST);
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				messageToToast="程序异常，请检查程序及网络设置";
				handler.sendEmptyMessage(SHOW_TOAST);
				return null;
			}
		return isSuccess;
	}
	
	private void setShareBtn() {
		final ImageView shareBtn=(ImageView) findViewById(R.id.news_inside_share);
		shareBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // detailToSend is read at click time, so the popup shares whichever text has
			    // loaded by then.
			    SharePopupWindow mPopWindow = new SharePopupWindow(NewsInsidePage.this, detailToSend);
	        	mPopWindow.showAtLocation(v, Gravity.BOTTOM, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
		});
	}
	/**
	 * InitView runs only when the load returned an object whose news id is non-empty; otherwise
	 * the layout stays empty and any toast has already been queued.
	 */
	private void getInsidePageData(final String newsID,final String channel){
		new AsyncTask<Object, Object, NewsInsidePageData>() {

			@Override
			protected NewsInsidePageData doInBackground(Object... arg0) {
				return getData(newsID);
			}

			@Override
			protected void onPostExecute(NewsInsidePageData result) {
				if(result!=null&&!result.getNewsID().equals(""))
					InitView(result,channel);
			}
			
		}.execute();
	}
	/**
	 * Fills the article views on the main thread, applying the same size mapping as the
	 * advertisement path; then it loads the picture, shows the apply button for the "调研" channel,
	 * and requests the bottom advertisement when not in downloaded-data mode.
	 */
	protected void InitView(final NewsInsidePageData data,final String channel) {
		TextView title=(TextView) findViewById(R.id.newsInside_title);
		TextView detail=(TextView) findViewById(R.id.newsInside_Detail);
		TextView authorAndDate=(TextView) findViewById(R.id.newsInside_authorAndDate);
		ImageView back=(ImageView) findViewById(R.id.newsInside_back);	
		MyImageView picture=(MyImageView) findViewById(R.id.newsInside_firstPic);
		ImageView sign=(ImageView) findViewById(R.id.newsInside_ifisnew);
		ImageView apply=(ImageView) findViewById(R.id.apply);
		int textSize = 0;
    	String size = sp.getString("textSize", "中");
    	if(size.equals("特大"))
    		textSize=30;
    	else if(size.equals("大"))
    		textSize=25;
    	else if(size.equals("中"))
    		textSize=20;
    	else if(size.equals("小"))
    		textSize=15;
    	title.setTextSize(textSize);
		detail.setTextSize(textSize-4);
    	title.setText(data.getNewsTitle());
    	detail.setText(data.getNewsDetail());
    	if(data.getNewsDetail().length()>56)
    		detailToSend=data.getNewsDetail().substring(0, 56)+"...\n欢迎关注示例资讯!我们的网址是:http://www.news.example  天下粮事，尽在示例资讯!"
    				+"\n更多信息请下载示例资讯客户端:"+getResources().getString(R.string.Zenvavik_APP);
    	else
    		detailToSend=data.getNewsDetail()+"...\n欢迎关注示例资讯!我们的网址是:http://www.news.example  天下粮事，尽在示例资讯!"
    				+"\n更多信息请下载示例资讯客户端:"+getResources().getString(R.string.Zenvavik_APP);
    	authorAndDate.setTextSize(textSize-5);
		// Author and date share one line, separated by two spaces.
		authorAndDate.setText(data.getNewsAuthor()+"  "+data.getNewsDate());
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if(sp.getString("DisplayStyle", "P&W").equals("W"))
			picture.setVisibility(View.GONE);
		else
			InitPicture(sign,picture,data.getNewsID(),data.getNewsTitle());
		// The apply button is shown only for the "调研" channel and opens ApplyActivity with the
		// same news id and channel.
		if(channel!=null&&!channel.equals("调研"))
			apply.setVisibility(View.INVISIBLE);
		else if(channel!=null&&channel.equals("调研")){
			apply.setVisibility(View.VISIBLE);
			apply.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(NewsInsidePage.this,ApplyActivity.class);
					intent.putExtra("newsID", data.getNewsID());
					intent.putExtra("Channel", channel);
					startActivity(intent);
				}
			});
		}
		if(!ifSeeDownLoadData)
			SetAdvertise(channel);
	}
	/**
	 * Turns the channel's display name into the numeric subclass code the advertisement server
	 * expects. For example "期货" gives "14"; a name not in the table leaves "", and the request is
	 * still sent. channel is non-null here because onCreate has already called equals on it.
	 */
	private void SetAdvertise(String channel) {
		String appsubclasstype = "";
		List <Entry<String,String>> channels=new ArrayList<Entry<String,String>>();
		channels.add(new Entry<String, String>("1", "重点"));
		channels.add(new Entry<String, String>("2", "会员"));
		channels.add(new Entry<String, String>("3", "拍卖"));
		channels.add(new Entry<String, String>("4", "解读"));
		channels.add(new Entry<String, String>("5", "调研"));
		channels.add(new Entry<String, String>("14", "期货"));
		channels.add(new Entry<String, String>("15", "视点"));
		channels.add(new Entry<String, String>("16", "分析"));
		channels.add(new Entry<String, String>("17", "遥感"));
		channels.add(new Entry<String, String>("18", "必读"));
		channels.add(new Entry<String, String>("19", "政策"));
		for(Entry<String,String> temp:channels){
			if(channel.equals(temp.value))
				appsubclasstype=temp.key;
		}
		getBottomAVDPic(appsubclasstype);
		
	}
	/**
	 * Fills the bottom advertisement image only when both the ad id and the image address are
	 * non-empty. A click opens a new NewsInsidePage with Channel "ADV", so that instance takes the
	 * getADVData path.
	 */
	private void getBottomAVDPic(final String appsubclasstype) {
		new AsyncTask<Object, Object, Entry<String, String>>() {

			@Override
			protected Entry<String, String> doInBackground(Object... params) {
				return getBottomADVData(appsubclasstype);
			}

			@Override
			protected void onPostExecute(final Entry<String, String> result) {
				if(result!=null&&!result.key.equals("")&&!result.value.equals("")){
					MyImageView bottomImg=(MyImageView) findViewById(R.id.newsInside_ADV);
					HttpClientUtil.getInstance(NewsInsidePage.this).setADVImageView(NewsInsidePage.this, result.value, bottomImg, isOnline);
					bottomImg.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(NewsInsidePage.this,NewsInsidePage.class);
							intent.putExtra("newsID", result.key);
							intent.putExtra("Channel", "ADV");
							startActivity(intent);
						}
					});
				}
			}
			
		}.execute();
	}
	/**
	 * Requests command gg010103 for position 2, platform 3 and app site 1, and returns n0 as the
	 * ad id and n2 as the image address. Failures return null without a toast, so a missing
	 * advertisement is silent.
	 */
	protected Entry<String, String> getBottomADVData(String appsubclasstype) {
		Entry<String, String> data=new Entry<String, String>();
		try {
			List<Entry<String, String>> params=new ArrayList<Entry<String,String>>();
			params.add(new Entry<String, String>("cmd", "gg010103"));
			params.add(new Entry<String, String>("position", "2"));
			params.add(new Entry<String, String>("platform", "3"));
			params.add(new Entry<String, String>("appsubclasstype", appsubclasstype));
			params.add(new Entry<String, String>("appsite", "1"));
			Entry<Boolean, JSONObject> result=HttpClientUtil.getInstance(this).getADVJSONData(params, false,true);
			if(result.key){
				if(result.value.getString("code").equals("1")){
					JSONObject jo=result.value.getJSONObject("content");
							if(jo!=null&&jo.length()>0){
								data.key=jo.getString("n0");
								data.value=jo.getString("n2");
							}
							else{
								return null;
							}
				}
				else{
					return null;
				}
			}else
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return data;
	}

	/**
	 * Online, this fetches the photo list from the server, shows the first photo, and makes the
	 * picture open the gallery when there is more than one. In downloaded-data mode it runs on the
	 * calling main thread and decodes the first stored image from the NewsImages table.
	 */
	private void InitPicture(final ImageView sign,final MyImageView picture,final String ID,final String title) {
		if(!ifSeeDownLoadData)
			new AsyncTask<Object, Object, List<String>>() {

				@Override
				protected void onPreExecute() {
					// Clears the shared temp.jpg before this article's photos are requested.
					deleltePic();
				}
				
				@Override
				protected List<String> doInBackground(Object... arg0) {
					return getphotos(ID);
				}

				@Override
				protected void onPostExecute(List<String> address) {
					if(address!=null&&address.size()>0){
						nosee.setVisibility(View.VISIBLE);
						// More than one photo shows the multi-image sign and makes the picture
						// open NewsInsidePagePhotos with the arrays getphotos filled.
						if(address.size()>1){
							sign.setVisibility(View.VISIBLE);
							picture.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent=new Intent(NewsInsidePage.this,NewsInsidePagePhotos.class);
									intent.putExtra("addresses", addresses);
									intent.putExtra("titles", titles);
									startActivity(intent);
									overridePendingTransition(R.anim.scale_in, R.anim.scale_out);
								}
							});
						}
						else if(address.size()==1&&address.get(0).equals(""))
							picture.setVisibility(View.GONE);
						else 
							sign.setVisibility(View.GONE);
						
						try {
							setImageView(NewsInsidePage.this,address.get(0), picture, isOnline);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					else{
						nosee.setVisibility(View.GONE);
					}
				}
				// First looks up the bitmap in ACache under its address; on a miss, and only when
				// online, a nested AsyncTask downloads it.
				private void setImageView(final Context context,final String address,final MyImageView imageView,boolean isOnline) throws IOException{
					final ACache mcache = ACache.get(context);
					final String key=address;
					Bitmap bitmap=mcache.getAsBitmap(key);
					final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
					if (bitmap != null) {
							BitmapDrawable bitmapDrawable=new BitmapDrawable(bitmap);
							imageView.setBackgroundDrawable(bitmapDrawable);
							bitmaps.add(bitmap);
					}else
					if(isOnline){
						new AsyncTask<Object, Object, Bitmap>() {

							@Override
							protected Bitmap doInBackground(Object... params) {
								Bitmap bp = null;
								InputStream inputStream = null;
								try {
									if (address.trim() != null
											&& address.trim().length() > 0) {
										// The download URL is the trimmed image_title string
										// resource followed by the trimmed address, then passed
										// through DataFormat.encodeURL before it is opened.
										String temp = context.getResources()
												.getString(R.string.image_title)
												.trim()
												+ address.trim();
										temp = DataFormat.getInstants().encodeURL(
												temp);
										URL url = new URL(temp);
										HttpURLConnection con = (HttpURLConnection) url
												.openConnection();
										con.setRequestMethod("GET");
										con.setDoInput(true);
										con.connect();
										inputStream = con.getInputStream();
										bp = BitmapFactory.decodeStream(inputStream);
										inputStream.close();
									}

								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
								}
								return bp;
							}

							@Override
							protected void onPostExecute(final Bitmap result) {
								if(result!=null){
									// Stores the downloaded bitmap under the same address key with
									// a lifetime argument of 60*30 = 1800, so later views of this
									// article can skip the download.
									mcache.put(key, result,60*30);
									BitmapDrawable bitmapDrawable=new BitmapDrawable(result);
									imageView.setBackgroundDrawable(bitmapDrawable);
									bitmaps.add(result);
								}
			
							}
						}.execute();
					}
				}
			}.execute();
		else
			try {
				// single quotes are doubled so the ID stays inside the SQL literal
				List<CommenEntity> temp=DataBaseManager.getInstants().queryList(NewsImages.class, "select * from NewsImages where newsID='"+String.valueOf(ID).replace("'", "''")+"' and imageType='INSIDEIMAGES'");
				
				// The address and title arrays are sized here to the number of stored images; the
				// first image's stored bytes are decoded and set as the picture background.
				if(temp!=null&&temp.size()>0){
					List<NewsImages> images=new ArrayList<NewsImages>();
					for(CommenEntity a:temp)
						images.add((NewsImages) a);
					addresses=new String[images.size()];
					titles=new String[images.size()];
					if(images.size()>1){
						sign.setVisibility(View.VISIBLE);
						picture.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(NewsInsidePage.this,NewsInsidePagePhotos.class);
								intent.putExtra("addresses", addresses);
								intent.putExtra("titles", titles);
								// Unlike the online gallery intent, this one also passes the news
								// id and title.
								intent.putExtra("newsID", ID);
								intent.putExtra("title", title);
								startActivity(intent);
								overridePendingTransition(R.anim.scale_in, R.anim.scale_out);
							}
						});
					}else
						sign.setVisibility(View.GONE);
					
					BitmapDrawable drawable=new BitmapDrawable(DataFormat.getInstants().Bytes2Bimap(images.get(0).getImage()));
					picture.setBackgroundDrawable(drawable);
				}
								
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	 /**
	  * Creates Constants.ImagePath if it is missing, with mkdir making only the last directory
	  * level, then deletes temp.jpg there if it is a regular file.
	  */
	 protected void deleltePic() {
		 File dirFile=new File(Constants.ImagePath);
		 if(!dirFile.exists())
			 dirFile.mkdir();
		 File myCaptureFile=new File(Constants.ImagePath+"/temp.jpg");
		if(myCaptureFile.exists()&&myCaptureFile.isFile()){
			 myCaptureFile.delete();
		 }
		
	}
	/**
	 * Runs on a background thread and sends command ZX010112 for the article. For each entry of
	 * the content array it adds n3 to the returned list and to addresses, and n1 to titles, at the
	 * same index. It returns null after queuing a toast when the array is empty or the request
	 * fails.
	 */
	protected List<String> getphotos(String ID) {
		List<String> photos=new ArrayList<String>();
		try {
			List<Entry<String, String>> params=new ArrayList<Entry<String,String>>();
			params.add(new Entry<String, String>("platform", "android"));
			params.add(new Entry<String, String>("cmd", "ZX010112"));
			params.add(new Entry<String, String>("articleid", ID));
			Entry<Boolean, JSONObject> result=HttpClientUtil.getInstance(this).getJSONData(params, false,true);
			if(result.key){
				if(result.value.getString("code").equals("1")){
					JSONArray ja=result.value.getJSONArray("content");
					if(ja!=null&&ja.length()>0){
						// The arrays are replaced only on success, so a failed request leaves
						// those from any earlier call.
						addresses=new String[ja.length()];
						titles=new String[ja.length()];
						for(int i=0;i<ja.length();i++){
							JSONObject jo=ja.getJSONObject(i);
							String address=jo.getString("n3");
							photos.add(address);
							addresses[i]=address;
							titles[i]=jo.getString("n1");
						}
					}
					else{
						messageToToast="内容获取失败，请检查网络设置并稍后重试";
						handler.sendEmptyMessage(SHOW_TOAST);
						return null;
					}
				}
				else{
					messageToToast=result.value.getString("state");
					handler.sendEmptyMessage(SHOW_TOAST);
					return null;
				}
			}
			else{
				messageToToast="网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageToToast="程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST);
			return null;
		}
		return photos;
	}
	
	/**
	 * Online, this sends command ZX010107 with readMode 1 and maps content fields n0 to n6 onto
	 * id, title, detail, author, date, comment count and first picture. In downloaded-data mode it
	 * reads the NewsInsidePageData row for this id from the local database instead.
	 */
	protected NewsInsidePageData getData(String newsID) {
		NewsInsidePageData data=new NewsInsidePageData();
		try {
			if(!ifSeeDownLoadData){
				List<Entry<String, String>> params=new ArrayList<Entry<String,String>>();
				params.add(new Entry<String, String>("platform", "android"));
				params.add(new Entry<String, String>("cmd", "ZX010107"));
				params.add(new Entry<String, String>("articleid", newsID));
				params.add(new Entry<String, String>("readMode", "1"));
				Entry<Boolean, JSONObject> result=HttpClientUtil.getInstance(this).getJSONData(params, false,true);
				if(result.key){
					if(result.value.getString("code").equals("1")){
						JSONObject jo=result.value.getJSONObject("content");
								if(jo!=null&&jo.length()>0){
									String ID=jo.getString("n0");
									String Title=jo.getString("n1");
									String Detail=jo.getString("n2");
									String Author=jo.getString("n3");
									String Date=jo.getString("n4");
									String CommentNum=jo.getString("n5");
									String PicAddress=jo.getString("n6");
									data.setNewsID(ID);
									data.setNewsTitle(Title);
									data.setNewsDetail(Detail);
									data.setNewsAuthor(Author);
									data.setNewsDate(Date);
									data.setNewsCommentNum(CommentNum);
									data.setNewsFirstPic(PicAddress);
								}
								else{
									messageToToast="内容获取失败，请检查网络设置并稍后重试";
									handler.sendEmptyMessage(SHOW_TOAST);
									return null;
								}
					}
					else{
						messageToToast=result.value.getString("state");
						handler.sendEmptyMessage(SHOW_TOAST);
						return null;
					}
				}
				else{
					messageToToast="网络故障请检查网络";
					handler.sendEmptyMessage(SHOW_TOAST);
					return null;
				}
			}else{
				// A failure in the local query is only logged and gives no toast; data then stays
				// the empty object created at the top of the method.
				try {
					// single quotes are doubled so the ID stays inside the SQL literal
					CommenEntity temp=DataBaseManager.getInstants().query(NewsInsidePageData.class, "select * from NewsInsidePageData where newsID='"+String.valueOf(newsID).replace("'", "''")+"'");
					data=(NewsInsidePageData) temp;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageToToast="程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST);
			return null;
		}
		return data;
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so its messages are
	 * handled there and it can show toasts that background threads request.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			try {
				switch (msg.what) {
				// Shows messageToToast as it stands when the message is handled, not when it was
				// sent.
				case SHOW_TOAST:
					showToast(messageToToast);
					break;
				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
