/*
 * Shows one topic article, fetched by the id in the launching intent, along with its related
 * articles, its pictures, a favourite toggle, a share action and a bottom advert. Init starts one
 * AsyncTask per section. Each task's doInBackground calls a request method that builds
 * command/value pairs and sends them through HttpClientUtil. Each onPostExecute then fills the
 * views on the UI thread. Failures in the request methods store a message in messageToToast and
 * post SHOW_TOAST to the handler, which shows it on the main thread; each method then returns
 * null, which the post-execute steps treat as nothing to show.
 */
package com.zenvavik.cngrainnewsapp.topic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvavik.cngrainnewsapp.MyFragmentActivity;
import com.zenvavik.cngrainnewsapp.R;
import com.zenvavik.cngrainnewsapp.entity.NewsInsidePageData;
import com.zenvavik.cngrainnewsapp.entity.TopicCorrelation;
import com.zenvavik.cngrainnewsapp.myjson.JSONArray;
import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.news.NewsInsidePage;
import com.zenvavik.cngrainnewsapp.news.NewsInsidePagePhotos;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.widget.Entry;
import com.zenvavik.cngrainnewsapp.widget.MyImageView;
import com.zenvavik.cngrainnewsapp.widget.SharePopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Silences lint's warning about the anonymous Handler subclass below, which keeps a reference to
 * this activity.
 */
@SuppressLint("HandlerLeak")
public class TopicDetailActivity extends MyFragmentActivity{
    /**
     * Id of the article on this page, sent as "articleid" or "objectid" in every request that
     * concerns it.
     */
    private String newsID;
    /**
     * Passed unchanged to each related article this page opens, and sent as "topicID" when the
     * related list is requested.
     */
    private String articleID;
    /**
     * Text handed to the share popup; it stays empty until the article body has loaded.
     */
    private String detailToSend="";
    private SharedPreferences sp;
    private boolean isOnline=false;
    /**
     * Filled by getphotos on a background thread and read later by the picture's click listener,
     * which passes both arrays to the photo viewer.
     */
    private String[] addresses;
    private String[] titles;
    /**
     * Base font size from preferences; each view subtracts its own offset from it.
     */
    private int textSize=0;
    
	@Override
    public void onDestroy(){
		// Only asks the VM for a collection; the runtime may ignore the request.
		System.gc();
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Window features must be requested before setContentView, or Android throws when the
		// feature is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topic_text);
		newsID=getIntent().getStringExtra("newsID");
		articleID=getIntent().getStringExtra("articleID");
		sp=getSharedPreferences("com_zenvavik_androidnews_preferenc", MODE_PRIVATE);
		isOnline=sp.getBoolean("isOnline", false);
		// A missing preference defaults to the medium label, giving 20; a label outside the four
		// known ones leaves textSize at 0.
		String size=sp.getString("textSize", "中");
		if(size.equals("特大"))textSize=30;
		else if(size.equals("大"))textSize=25;
		else if(size.equals("中"))textSize=20;
		else if(size.equals("小"))textSize=15;
		Init();
	}
	/**
	 * Only the click listeners are wired synchronously. The page data, related list, favourite
	 * state and advert each run in their own AsyncTask, so their results may arrive in any order.
	 */
	private void Init() {
		ImageView backBtn=(ImageView) findViewById(R.id.topicdetail_back);
		LinearLayout contactNews=(LinearLayout) findViewById(R.id.topicdetail_correlation);
		ImageView collectBtn=(ImageView) findViewById(R.id.topicdetail_collect);
		ImageView shareBtn=(ImageView) findViewById(R.id.topicdetail_share);
		setBacnBtn(backBtn);
		getInsidePageData();
		setCorrelationList(contactNews);
		getCollectState(collectBtn);
		setCollectBtn(collectBtn);
		setShareBtn(shareBtn);
		SetAdvertise();
	}
	private void setShareBtn(ImageView shareBtn) {
		shareBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// detailToSend is read when the button is tapped, so a tap before the article
				// loads shares an empty string.
				SharePopupWindow share_pop=new SharePopupWindow(TopicDetailActivity.this,detailToSend);
				share_pop.showAtLocation(v,Gravity.BOTTOM, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}});
	}
	/**
	 * The server decides whether a tap adds or removes the favourite. This listener only mirrors
	 * the reply in the button's tag and icon.
	 */
	private void setCollectBtn(final ImageView collectBtn) {
		collectBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				new AsyncTask<Object, Object, Entry<String,String>>(){
 
					@Override
					protected Entry<String, String> doInBackground(
							Object... params) {
						return collectNews();
					}

					@Override
					protected void onPostExecute(Entry<String, String> isSuccess) {
						// a failed request has already shown its own toast
						if(isSuccess==null)return;
						// The tag is set to "yes" or "no" by getCollectState once its query
						// returns.
						String isCollected=collectBtn.getTag().toString();
				        // Reply pairs: "1" means collected, "2" means the operation failed, "3"
				        // means removed. If the tag already matches the reply, only an "already"
				        // toast is shown, for example "1" with tag "yes". Otherwise the tag and
				        // icon flip.
				        if(isSuccess.key.equals("1")&&isSuccess.value.equals("收藏成功")){
				        	if(isCollected.equals("yes"))
						    showToast("已收藏");
				        	else if(isCollected.equals("no"))
				        	{
				        		collectBtn.setTag("yes");
				        		collectBtn.setImageResource(R.drawable.a_info_ico1_check_cut);
				        		showToast("收藏成功");
				        	}
		        	   }
	                else if(isSuccess.key.equals("2")&&isSuccess.value.equals("收藏失败"))showToast("操作失败");
	                else if(isSuccess.key.equals("3")&&isSuccess.value.equals("取消收藏"))
	                	{
	                		if(isCollected.equals("yes"))
	                		{
	                			collectBtn.setTag("no");
	                			collectBtn.setImageResource(R.drawable.a_info_ico1_cut);
	                			showToast("取消收藏成功");
	                		}
	                		else if(isCollected.equals("no"))
	                        showToast("已取消收藏");
	                		
	                	}
                     
					}}.execute();
			}});
	}
	/**
	 * Created during field initialisation on the main thread, so it is bound to the main looper.
	 * The background request methods use it to get toasts onto the UI thread.
	 */
	private Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
        	try{
        		switch(msg.what)
        		{
        	    case SHOW_TOAST:
        		// Shows whatever messageToToast holds when the message is handled. If two requests
        		// fail close together, the later text can be the one shown for both messages.
        		showToast(messageToToast);
        		break;
        	
        		}
          }catch(Exception e){
              e.printStackTrace();
           }
        }  
    }; 
    /**
     * Written by the background request methods just before they post SHOW_TOAST.
     */
    private String messageToToast="";
    private final int SHOW_TOAST=0;
	/**
	 * Sends the favourite command for this article, identified by the stored user id, phone number
	 * and device token. On success it returns the reply's n0/n1 pair. Every failure path posts a
	 * toast and returns null.
	 */
	private Entry<String,String> collectNews() {
		try{
			Entry<String,String> isSuccess=new Entry<String,String>();
			List<Entry<String,String>> params=new ArrayList<Entry<String,String>>();
			params.add(new Entry<String,String>("cmd","YH060202"));
			// With no stored user id, "-1" is sent.
			params.add(new Entry<String,String>("memberid",sp.getString("ssoid", "-1")));
			params.add(new Entry<String,String>("mobileNum",sp.getString("phoneNumber", "")));
			params.add(new Entry<String,String>("deviceID",sp.getString("devicetoken", "")));
			params.add(new Entry<String,String>("collectionTypeID","1"));
			params.add(new Entry<String,String>("objectid",newsID));
			// The key is HttpClientUtil's success flag and the value is the parsed reply. A false
			// key means no usable reply, so the network toast is shown.
			Entry<Boolean,JSONObject> result=HttpClientUtil.getInstance(this).getJSONData(params,false,false);
			if(result.key==true)
			{
				if(result.value.getString("code").equals("1"))
				{
					JSONObject temp=result.value.getJSONObject("content");
					JSONObject jo=temp;
					if(jo!=null&&jo.length()>0)
					{
						isSuccess.key=jo.getString("n0");
						isSuccess.value=jo.getString("n1");
					}
					else
					{
						messageToToast="收藏操作失败，请检查网络设置并稍后重试";
						handler.sendEmptyMessage(SHOW_TOAST);
						return null;
					}
				}
				else
				{
					// On a non-"1" code, the server's own "state" text becomes the toast.
					messageToToast=result.value.getString("state");
					handler.sendEmptyMessage(SHOW_TOAST);
					return null;
				}
			}
			else
			{
				messageToToast="网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				return null;
			}
			return isSuccess;
		}catch(Exception e){
			e.printStackTrace();
			messageToToast="程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST);
		}
		return null;
	}
	/**
	 * A null result from ifisCollected (any failure) is shown the same as not collected, so the
	 * button always ends with a "yes" or "no" tag.
	 */
	private void getCollectState(final ImageView collectBtn) {
		new AsyncTask<Object, Object, Boolean>(){

			@Override
			protected Boolean doInBackground(Object... params) {
				return ifisCollected();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if(result!=null&&result)
				{
					collectBtn.setImageResource(R.drawable.a_info_ico1_check_cut);
					collectBtn.setTag("yes");
				}
				else
				{
					collectBtn.setImageResource(R.drawable.a_info_ico1_cut);
					collectBtn.setTag("no");
				}
			}}.execute();
		
	}
	/**
	 * Asks whether this article is already a favourite. It returns true only for the reply pair
	 * "1"/"已收藏", false for any other pair, and null on failure. Unlike the other requests it posts
	 * no toast.
	 */
	protected Boolean ifisCollected() {
		  boolean ifisCollected=false;
		  try{
				List<Entry<String,String>> params=new ArrayList<Entry<String,String>>();
				params.add(new Entry<String,String>("cmd","YH060203"));
				params.add(new Entry<String,String>("memberid",sp.getString("ssoid", "-1")));
				params.add(new Entry<String,String>("mobileNum",sp.getString("phoneNumber", "")));
				params.add(new Entry<String,String>("deviceID",sp.getString("devicetoken", "")));
				params.add(new Entry<String,String>("collectionTypeID","1"));
				params.add(new Entry<String,String>("objectid",newsID));
				Entry<Boolean,JSONObject> result=HttpClientUtil.getInstance(this).getJSONData(params,false,false);
				if(result.key==true)
				{
					if(result.value.getString("code").equals("1"))
					{
						JSONObject temp=result.value.getJSONObject("content");
						JSONObject jo=temp;
						if(jo!=null&&jo.length()>0)
						{
							if(jo.getString("n0").equals("1")&&jo.getString("n1").equals("已收藏"))
								ifisCollected=true;
							else ifisCollected=false;
						}
						else
						{
							return null;
						}
					}
					else
					{
						return null;
					}
				}
				else
				{
					return null;
				}
				return ifisCollected;
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
	   }
	@SuppressLint("InflateParams")
	private void setCorrelationList(final LinearLayout correlation) {
		new AsyncTask<Object, Object, List<TopicCorrelation>>(){

			@Override
			protected List<TopicCorrelation> doInBackground(Object... params) {
				return getInsideList();
			}

			@Override
			protected void onPostExecute(List<TopicCorrelation> list) {
				if(list!=null&&list.size()>0)
				{
					for(int i=0;i<list.size();i++)
					{
						final TopicCorrelation single=list.get(i);
						View correlationItem=getLayoutInflater().inflate(R.layout.topic_item_contactnews, null);
						 ImageView contactnews_line=(ImageView) correlationItem.findViewById(R.id.contactnews_line);
						 // The first row hides its divider, so dividers appear only between rows.
						 if(i==0)contactnews_line.setVisibility(View.GONE);
						 TextView title=(TextView) correlationItem.findViewById(R.id.contactnews_title);
						 ImageView img=(ImageView) correlationItem.findViewById(R.id.contactnews_image);
						 TextView date=(TextView) correlationItem.findViewById(R.id.contactnews_date);
						 // Six below the base size, for example 14 at the medium setting of 20.
						 title.setTextSize(textSize-6);
						 date.setTextSize(textSize-6);
						 title.setText(single.getTopicCorrelationTitle());
						 date.setText(single.getTopicCorrelationDate());
						 // A picture flag of "0" hides the thumbnail with INVISIBLE, which keeps
						 // its space so titles stay aligned.
						 if(single.getTopicCorrelationPic().trim().equals("0"))
							 img.setVisibility(View.INVISIBLE);
						 else img.setVisibility(View.VISIBLE);
						 // The row's tag carries the related article id that the click listener
						 // reads.
						 correlationItem.setTag(single.getTopicCorrelationID());
						 correlationItem.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								// Opens the clicked article in a new instance of this activity
								// with the same articleID. finish() then closes this one, so Back
								// does not step through every article visited.
								Intent intent=new Intent(TopicDetailActivity.this,TopicDetailActivity.class);
								intent.putExtra("newsID", v.getTag().toString());
							    intent.putExtra("articleID", articleID);
								startActivity(intent);
								finish();
							}});
						 correlation.addView(correlationItem);
					}
				}
			}}.execute();
	}
	/**
	 * Requests up to 10 related articles from position 0. Each item's n0–n3 become id, title,
	 * picture flag and date. An empty array posts a "no topic content" toast and returns null.
	 */
	protected List<TopicCorrelation> getInsideList() {
		try{
			List<TopicCorrelation> l=new ArrayList<TopicCorrelation>();
			List<Entry<String,String>> params=new ArrayList<Entry<String,String>>();
			params.add(new Entry<String,String>("cmd","ZT020401"));
			// The field names cross here: newsID is sent as "articleid" and articleID as
			// "topicID".
			params.add(new Entry<String,String>("articleid",newsID));
			params.add(new Entry<String,String>("topicID",articleID));
			params.add(new Entry<String,String>("pagesize","10"));
			params.add(new Entry<String,String>("endposition","0"));
			Log.e("params", ""+params.toString());
			Entry<Boolean,JSONObject> result=HttpClientUtil.getInstance(this).getJSONData(params,false,true);
			if(result.key==true)
			{
				if(result.value.getString("code").equals("1"))
				{
					JSONArray temp=result.value.getJSONArray("content");
					JSONArray ja=temp;
					if(ja!=null&&ja.length()>0)
					{
						for(int i=0;i<ja.length();i++)
						{
							JSONObject jo=ja.getJSONObject(i);
							TopicCorrelation topicCorrelation=new TopicCorrelation();
							topicCorrelation.setTopicCorrelationID(jo.getString("n0"));
							topicCorrelation.setTopicCorrelationTitle(jo.getString("n1"));
							topicCorrelation.setTopicCorrelationPic(jo.getString("n2"));
							topicCorrelation.setTopicCorrelationDate(jo.getString("n3"));
							l.add(topicCorrelation);
						}
					}
					else
					{
						messageToToast="无专题内容";
						handler.sendEmptyMessage(SHOW_TOAST);
						return null;
					}
				}
				else
				{
					// Code "-2" returns null without any toast; other non-success codes show the
					// server's "state" text.
					if(result.value.getString("code").equals("-2")){return null;}
					else{
    				messageToToast=result.value.getString("state");
					handler.sendEmptyMessage(SHOW_TOAST);
					return null;
					}
				}
			}
			else
			{
				messageToToast="网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				return null;
			}
			return l;
		}catch(Exception e){
			e.printStackTrace();
			messageToToast="程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST);
		}
		return null;
	}
	private void setBacnBtn(ImageView backBtn) {
		backBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				TopicDetailActivity.this.finish();
			}});
	}
	/**
	 * When the article loads, fills the main views and builds the share text. On null nothing
	 * changes and detailToSend stays empty.
	 */
	private void getInsidePageData() {
		new AsyncTask<Object, Object, NewsInsidePageData>(){

			@Override
			protected NewsInsidePageData doInBackground(Object... params) {
				return getData();
			}

			@Override
			protected void onPostExecute(NewsInsidePageData result) {
				if(result!=null)
				{
				InitView(result);
				// The body is cut to its first 56 characters. A 100-character body sends
				// characters 0–55 followed by "..." and the fixed footer. A shorter body is sent
				// whole, still followed by "...".
				if(result.getNewsDetail().length()>56)
					detailToSend=result.getNewsDetail().substring(0, 56)+"...\n"+"欢迎关注示例资讯平台!我们的网址是:http://www.news-portal.example  天下粮事，尽在示例资讯平台!"+"\n"+"更多信息请下载示例资讯平台客户端:"+getResources().getString(R.string.Zenvavik_APP);
				else
					detailToSend=result.getNewsDetail()+"...\n"+"欢迎关注示例资讯平台!我们的网址是:http://www.news-portal.example  天下粮事，尽在示例资讯平台!"+"\n"+"更多信息请下载示例资讯平台客户端:"+getResources().getString(R.string.Zenvavik_APP);
				}
			}}.execute();
	}
	/**
	 * Fills title, byline and body, then decides whether the picture area is shown.
	 */
	protected void InitView(NewsInsidePageData result) {
		TextView title=(TextView) findViewById(R.id.topicdetail_title);
		TextView date=(TextView) findViewById(R.id.topicdetail_date);
		MyImageView image=(MyImageView) findViewById(R.id.topicdetail_image);
		ImageView sign=(ImageView) findViewById(R.id.topicdetail_ifisnew);
		TextView detail=(TextView) findViewById(R.id.topicdetail_detail);
		final RelativeLayout rl=(RelativeLayout) findViewById(R.id.topicdetail_rl);
		// At the medium setting of 20 this gives title 18, date 14 and body 15.
		title.setTextSize(textSize-2);
		date.setTextSize(textSize-6);
		detail.setTextSize(textSize-5);
		title.setText(result.getNewsTitle());
		date.setText(result.getNewsAuthor()+"  "+result.getNewsDate());
		detail.setText(result.getNewsDetail());
		// Display style "W" hides the picture area entirely. Any other value, including the
		// default "P&W", shows it when a first picture exists.
		if(sp.getString("DisplayStyle", "P&W").equals("W"))
			rl.setVisibility(View.GONE);
		else{
			rl.setVisibility(View.VISIBLE);
			if(result.getNewsFirstPic()!=null&&!result.getNewsFirstPic().equals(""))
			{
				HttpClientUtil.getInstance(this).setImageView2(this, result.getNewsFirstPic(), image,isOnline);
				// Loads the article's full picture list to decide on the multi-picture sign and
				// the tap-to-browse action.
				InitPicture(sign,image,newsID);
			}
			else
			{
				rl.setVisibility(View.GONE);
			}
		}
	}
	 /**
	  * Fetches the article body with readMode "1". Reply fields n0–n6 become id, title, body,
	  * author, date, comment count and first picture. n5 is stored but not shown on this page.
	  */
	 protected NewsInsidePageData getData() {
			try{
				NewsInsidePageData l=new NewsInsidePageData();
				List<Entry<String,String>> params=new ArrayList<Entry<String,String>>();
				params.add(new Entry<String,String>("platform","android"));
				params.add(new Entry<String,String>("cmd","ZX010107"));
				params.add(new Entry<String,String>("articleid",newsID));
				params.add(new Entry<String,String>("readMode","1"));
				Entry<Boolean,JSONObject> result=HttpClientUtil.getInstance(this).getJSONData(params,false,true);
				if(result.key==true)
				{
					if(result.value.getString("code").equals("1"))
					{
						JSONObject temp=result.value.getJSONObject("content");
						JSONObject jo=temp;
						if(jo!=null&&jo.length()>0)
						{
						String ID=jo.getString("n0");
						String Title=jo.getString("n1");
						String Detail=jo.getString("n2");
						String Author=jo.getString("n3");
						String Date=jo.getString("n4");
						String CommentNum=jo.getString("n5");
						String PicAddress=jo.getString("n6");
							l.setNewsID(ID);
							l.setNewsTitle(Title);
							l.setNewsDetail(Detail);
							l.setNewsAuthor(Author);
							l.setNewsDate(Date);
							l.setNewsCommentNum(CommentNum);
							l.setNewsFirstPic(PicAddress);
						}
						else
						{
							messageToToast="内容获取失败，请检查网络设置并稍后重试";
							handler.sendEmptyMessage(SHOW_TOAST);
							return null;
						}
					}
					else
					{
						messageToToast=result.value.getString("state");
						handler.sendEmptyMessage(SHOW_TOAST);
						return null;
					}
				}
				else
				{
					messageToToast="网络故障请检查网络";
					handler.sendEmptyMessage(SHOW_TOAST);
					return null;
				}
				return l;
			}catch(Exception e){
				e.printStackTrace();
				messageToToast="程序异常，请检查程序及网络设置";
				handler.sendEmptyMessage(SHOW_TOAST);
			}
			return null;
		}
	 /**
	  * Sets up the picture area from the number of addresses getphotos returns.
	  */
	 private void InitPicture(final ImageView sign,final MyImageView picture,final String ID) {
	 	new AsyncTask<Object, Object, List<String>>(){

	 		@Override
	 		protected List<String> doInBackground(Object... params) {
	 			return getphotos( ID );
	 		}

	 		@Override
	 		protected void onPostExecute(List<String> address) {
	 			if(address!=null&&address.size()>0)
	 			{
	 				// Two or more pictures show the sign and make the picture open the photo
	 				// viewer. One picture hides the sign. None, or a failed request, hides the
	 				// picture view itself, though its surrounding area stays visible.
	 				if(address.size()>1)//有多张图片
	 				{
	 					sign.setVisibility(View.VISIBLE);
	 					picture.setOnClickListener(new OnClickListener(){

	 						@Override
	 						public void onClick(View v) {
	 							Intent intent=new Intent(TopicDetailActivity.this,NewsInsidePagePhotos.class);
	 						    // The arrays were filled by getphotos before this onPostExecute
	 						    // ran, so they match the list counted above.
	 						    intent.putExtra("addresses", addresses);
	 						    intent.putExtra("titles", titles);
	 						    startActivity(intent);
	 						    overridePendingTransition(R.anim.scale_in, R.anim.scale_out);
	 						}});
	 				}
	 				else//只有一张图片
	 				{
	 					sign.setVisibility(View.GONE);
	 				}
	 			}
	 			else {//没有图片
	 				picture.setVisibility(View.GONE);
	 			}
	 		}}.execute();
	 	
	}
	/**
	 * Each item's n3 is the picture address and n1 its caption. The address goes into both the
	 * returned list and the addresses field, and the caption into titles at the same index.
	 */
	protected List<String> getphotos(String ID) {
		try{
			List<String> l=new ArrayList<String>();
			List<Entry<String,String>> params=new ArrayList<Entry<String,String>>();
			params.add(new Entry<String,String>("platform","android"));
			params.add(new Entry<String,String>("cmd","ZX010112"));
			params.add(new Entry<String,String>("articleid",ID));
			Entry<Boolean,JSONObject> result=HttpClientUtil.getInstance(this).getJSONData(params,false,true);
			if(result.key==true)
			{
				if(result.value.getString("code").equals("1"))
				{
					JSONArray temp=result.value.getJSONArray("content");
					JSONArray ja=temp;
					if(ja!=null&&ja.length()>0)
					{
						// Both arrays are sized to the reply, which replaces any earlier arrays.
						addresses=new String[ja.length()];
						titles=new String[ja.length()];
						for(int i=0;i<ja.length();i++)
						{
							JSONObject jo=ja.getJSONObject(i);
							String address=jo.getString("n3");
							l.add(address);
							addresses[i]=address;
							titles[i]=jo.getString("n1");
						}
					}
					else
					{
						messageToToast="内容获取失败，请检查网络设置并稍后重试";
						handler.sendEmptyMessage(SHOW_TOAST);
						return null;
					}
				}
				else
				{
					messageToToast=result.value.getString("state");
					handler.sendEmptyMessage(SHOW_TOAST);
					return null;
				}
			}
			else
			{
				messageToToast="网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				return null;
			}
			return l;
		}catch(Exception e){
			e.printStackTrace();
			messageToToast="程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST);
		}
		return null;
	}
	/**
	 * Requests the bottom advert with sub-class type "1".
	 */
	private void SetAdvertise() {
		String appsubclasstype="1";
		getBottomAVDPic(appsubclasstype);
	}
	private void getBottomAVDPic( final String appsubclasstype ) {
		new AsyncTask<Object, Object, Entry<String,String>>(){

			@Override
			protected Entry<String, String> doInBackground(Object... params) {
				return getBottomADVData(appsubclasstype);
			}

			@Override
			protected void onPostExecute(final Entry<String, String> result) {
				// The advert shows only when both the target id and the image address are
				// non-empty. Otherwise the advert view keeps its layout state.
				if(result!=null&&!result.key.equals("")&&!result.value.equals(""))
				{
					MyImageView bottomImg=(MyImageView) findViewById(R.id.topicnewsInside_ADV);
					HttpClientUtil.getInstance(TopicDetailActivity.this).setImageView(TopicDetailActivity.this, result.value, bottomImg,isOnline);//加载图片的地址
					bottomImg.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							// Tapping the advert opens the news reader on the advert's id, with
							// channel "ADV".
							Intent intent=new Intent(TopicDetailActivity.this,NewsInsidePage.class);
							intent.putExtra("newsID", result.key);
							intent.putExtra("Channel", "ADV");
							startActivity(intent);
						}});//控制与广告页面的跳转
				}
			}}.execute();
	}
	 /**
	  * Asks the advert endpoint for position "2" on platform "3". A non-empty reply returns n0 as
	  * the target id and n2 as the image address. Every failure returns null silently, so no
	  * advert also means no toast.
	  */
	 protected Entry<String, String> getBottomADVData( final String appsubclasstype ) {
			try{
				Entry<String, String> data=new Entry<String, String>();
				List<Entry<String,String>> params=new ArrayList<Entry<String,String>>();
				params.add(new Entry<String,String>("cmd", "gg010103"));
				params.add(new Entry<String,String>("position", "2"));
				params.add(new Entry<String,String>("platform", "3"));
				params.add(new Entry<String,String>("appsubclasstype", appsubclasstype));
				params.add(new Entry<String,String>("appsite", "1"));
				// Uses the advert-specific request method of HttpClientUtil rather than
				// getJSONData.
				Entry<Boolean,JSONObject> result=HttpClientUtil.getInstance(this).getADVJSONData(params,false,true);
				if(result.key==true)
				{
					if(result.value.getString("code").equals("1"))
					{
						JSONObject temp=result.value.getJSONObject("content");
						JSONObject jo=temp;
						if(jo!=null&&jo.length()>0)
						{
							data.key=jo.getString("n0");
							data.value=jo.getString("n2");
						}
						else
						{
							return null;
						}
					}
					else
					{
						return null;
					}
				}
				else
				{
					return null;
				}
				return data;
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}
}
