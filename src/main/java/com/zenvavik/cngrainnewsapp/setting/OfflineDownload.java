/*
 * Copies news into the local database for offline reading from a full-screen popup. Each download
 * runs as a chain of AsyncTasks in which each onPostExecute starts the next task, so the network
 * requests happen one at a time. The chain first fetches the headline list and its images. Then,
 * for each channel name read from the "topItems" preference, it fetches the article list, each
 * article's detail, and each article's list and inside images. Shared counter fields hold the
 * position in each chain, continueDownLoad moves on to the next article, the next channel or the
 * finished screen, and a Timer keeps a label showing the database file size.
 */
package com.zenvavik.cngrainnewsapp.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvavik.cngrainnewsapp.R;
import com.zenvavik.cngrainnewsapp.entity.NewsDownLoad;
import com.zenvavik.cngrainnewsapp.entity.NewsDownLoadHY;
import com.zenvavik.cngrainnewsapp.entity.NewsImages;
import com.zenvavik.cngrainnewsapp.entity.NewsInsidePageData;
import com.zenvavik.cngrainnewsapp.entity.ToutiaoDownLoad;
import com.zenvavik.cngrainnewsapp.myjson.JSONArray;
import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.utils.DataBaseManager;
import com.zenvavik.cngrainnewsapp.utils.DataFormat;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.widget.Entry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class OfflineDownload extends PopupWindow {
	private Context context;
	private TextView count,allcount,channelname,alreadydownload;
	// Chain positions: channelsCount indexes channels, IDsCount indexes IDs during the detail
	// pass, and imageCount indexes the headline image list. Each is reset to 0 when its chain
	// finishes, so two chains of the same kind must not run at once.
	private int channelsCount = 0,IDsCount = 0,imageCount = 0; 
	// Channel names split from the comma-separated "topItems" preference, in the order they are
	// downloaded.
	private List<String> channels = new ArrayList<String>();
	// Article IDs of the channel being downloaded. downLoadListDetail refills it, and it is walked
	// twice: once for details with IDsCount and once for images with listCount.
	private List<String> IDs = new ArrayList<String>();
	private Button cancel_downloading,ensure_downloading;
	private Timer timer;
	private ProgressBar progress;
	// listCount indexes IDs in the image pass. listImageAddressCount and insideImageCount index
	// the image address lists of the current article.
	private int listCount = 0;
	private int listImageAddressCount = 0;
	private int insideImageCount = 0;
	private LinearLayout downloading_ll,done_download_ll;
	private SharedPreferences sp;
	// Message codes for handler. Only DOWNLOAD_SIZE and DISMISS lead to an action.
	private final int DOWNLOAD_SIZE = 0X0;
	private final int DISMISS = 0X1;
	private final int DISMISS_BY_NODATA = 0X2;
	// Set by the cancel button on the UI thread and read by each background step when it starts.
	private boolean ifstop = false;
	// Headline entries, with the ID as key and the image path as value, kept so the "重点" channel
	// can add their IDs to its article list.
	private List<Entry<String, String>> toutiaoNewsData = new ArrayList<Entry<String, String>>();
	// Each constructor keeps the context for inflating views, showing dialogs and making requests,
	// and opens the private preferences that hold "topItems".
	public OfflineDownload(Context context) {
		super(context);
		this.context = context;
		sp = context.getSharedPreferences("com_zenvavik_androidnews_preferenc", Context.MODE_PRIVATE);
	}
	public OfflineDownload(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		sp = context.getSharedPreferences("com_zenvavik_androidnews_preferenc", Context.MODE_PRIVATE);
	}

	public OfflineDownload(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		sp = context.getSharedPreferences("com_zenvavik_androidnews_preferenc", Context.MODE_PRIVATE);
	}
	// Built with the no-argument constructor, so it delivers on the looper of the thread that
	// creates the popup. The Timer thread and the background steps post here so that label updates
	// and dismiss run on that thread.
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case DOWNLOAD_SIZE:
					setDownLoadSize();
					break;
				case DISMISS:
					dismiss();
					break;
				// Sent by the request helpers when the response code is not "1"; no action is
				// taken for it here.
				case DISMISS_BY_NODATA:
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	// Shows the size of the database file in KB when it is below 1 MB and in MB otherwise, rounded
	// half up to two places. For 524288 bytes, cache_size is 0.5 and the label reads 512.0 KB. For
	// 1572864 bytes it is 1.5 and the label reads 1.5 MB. If the file does not exist, the label
	// keeps its previous text.
	protected void setDownLoadSize() {
		try {
			File file = new File(DataBaseManager.databasePath()+"/"+"androidnews.db");
			if(file.exists()){
				double filelength = (double) file.length();
				// 1048576 is 1024 × 1024, the number of bytes in a megabyte.
				double cache_size = filelength / 1048576;
				if(cache_size < 1){
					double f1  =  new  BigDecimal(filelength/1024).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					alreadydownload.setText("已下载" + f1 + "（KB）数据");
				}else{
					double f1  =  new  BigDecimal(cache_size).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					alreadydownload.setText("已下载" + f1 + "（MB）数据");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// The size timer ends with the popup.
	@Override
	public void dismiss() {
		if(timer != null) timer.cancel();
		super.dismiss();
	}
	// Shown when the headline list comes back empty. Its only button dismisses the popup, which
	// also cancels the timer.
	protected void showFailedDialog() {
		new AlertDialog.Builder(context).setTitle("下载失败").setMessage("离线数据获取失败，请检查网络并稍后重试，或联系售后人员解决")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
					}
				}).create().show();
	}
	// Entry point: builds and shows the popup, starts the size timer, then fetches the headline
	// list in the background. The views are bound here, so every other method that touches them
	// must run after this call.
	public void beginToDownLoad(){
		View downloading = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.offline_downloading, null);
		downloading_ll = (LinearLayout) downloading.findViewById(R.id.downloading_ll);
		done_download_ll= (LinearLayout) downloading.findViewById(R.id.done_download_ll);
		ensure_downloading= (Button) downloading.findViewById(R.id.done_downloading);
		cancel_downloading= (Button) downloading.findViewById(R.id.cancel_downloading);
		count = (TextView) downloading.findViewById(R.id.download_count);
		allcount= (TextView) downloading.findViewById(R.id.download_allcount);
		channelname= (TextView) downloading.findViewById(R.id.download_channelname);
		alreadydownload= (TextView) downloading.findViewById(R.id.download_alreadydownload);
		progress = (ProgressBar) downloading.findViewById(R.id.download_progress);
		// Progress is counted in percent of 100, and continueDownLoad adds a share for each
		// finished channel.
		progress.setMax(100);
		progress.incrementProgressBy(0);
		cancel_downloading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ifstop = true;
			}
		});
		// Runs on the Timer thread, so it only posts to handler and does not touch the label
		// itself.
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(DOWNLOAD_SIZE);
			}
		};
		timer = new Timer(true);
		// First update after 1 second, then every 500 ms. The timer is a daemon and is cancelled
		// in dismiss.
		timer.schedule(task, 1000, 500);
		setContentView(downloading);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		showAtLocation(downloading,Gravity.CENTER,0, 0);
		new AsyncTask<Object, Object, List<Entry<String, String>>>(){
			@Override
			protected void onPreExecute() {
				// An unset preference gives "", which splits into one empty name that matches no
				// channel in downLoadListDetail.
				String[] temp = sp.getString("topItems", "").split(",");
				for (int i = 0; i < temp.length; i++) {
					channels.add(temp[i]);
				}
			}
			@Override
			protected List<Entry<String, String>> doInBackground(Object... params){
				// Cancelling here stops the chain, because a cancelled AsyncTask calls onCancelled
				// instead of onPostExecute, so no next step starts, and DISMISS closes the popup.
				// The request below still runs in this call.
				if(ifstop){
					try {
						this.cancel(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(DISMISS);
				}
				// Runs the headline request on the worker thread. The result is never null; a
				// failed request gives an empty list.
				return downLoadTouTiao();
			}
			@Override
			protected void onPostExecute(List<Entry<String,String>> result) {
				// If the headline list is empty, no channel download is started and the failure
				// dialog, whose button closes the popup, is shown.
				if(result!= null && result.size()>0){
					toutiaoNewsData.addAll(result);
					downLoadTouTiaoImages(result);
				}else{
					showFailedDialog();
				}
			}
		}.execute();
	}
	// Downloads the headline images one per task, with imageCount as the index into result. After
	// the last image it sets up the channel labels and starts the first channel.
	protected void downLoadTouTiaoImages(final List<Entry<String, String>> result) {
		new AsyncTask<Object,Object,Bitmap>(){
			protected Bitmap doInBackground(Object... params) {
				// Same cancel check as every other step, so pressing cancel ends the chain at
				// whichever task starts next.
				if(ifstop){
					try {
						this.cancel(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(DISMISS);
				}
				Bitmap bitmap = null;
				try {
					// The image URL is the image_title string resource followed by the trimmed
					// path from the entry's value, then passed through encodeURL.
					String temp = context.getResources().getString(R.string.image_title) + result.get(imageCount).value.trim();
					temp = DataFormat.getInstants().encodeURL(temp);
					URL url = new URL(temp);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					con.setRequestMethod("GET");
					con.setDoInput(true);
					con.connect();
					InputStream inputStream = con.getInputStream();
					// decodeStream returns null for data it cannot decode; that case, like an
					// IOException, leaves bitmap null.
					bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return bitmap;
			}
			protected void onPostExecute(Bitmap bitmap) {
				// A null bitmap stores nothing, but the chain still advances, so one failed image
				// does not stop the download.
				if(bitmap != null){
					byte[] bitmap2bytes = DataFormat.getInstants().Bitmap2Bytes(bitmap);
					NewsImages newsImages = new NewsImages();
					newsImages.setNewsID(result.get(imageCount).key);
					newsImages.setImageType("TOUTIAO");
					newsImages.setImage(bitmap2bytes);
					try {
						DataBaseManager.getInstants().insertCorn(newsImages.toContentValues(),NewsImages.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				imageCount ++;
				if(imageCount < result.size()){
					downLoadTouTiaoImages(result);
				}else if(imageCount == result.size()){
					count.setText("1");
					allcount.setText("/"+channels.size()+"个频道");
					channelname.setText(channels.get(0));
					imageCount = 0;
					downLoadChannel(channels.get(0));
				}
			}
		}.execute();
		
	}
	// Fetches and stores one channel's article list in the background, then starts the per-article
	// detail pass at IDs.get(0).
	protected void downLoadChannel(final String channel) {
		new AsyncTask<Object,Object,Object>(){
			@Override
			protected Object doInBackground(Object... params) {
				if(ifstop){
					try {
						this.cancel(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(DISMISS);
				}
				// Refills IDs and resets IDsCount only when the response has content; otherwise
				// IDs keeps the previous channel's entries.
				downLoadListDetail(channel);
				return null;
			}
			protected void onPostExecute(Object result) {
				// Headline IDs are appended after downLoadListDetail has refilled IDs, so the
				// clear there does not drop them. An ID already in the list is not added again.
				if(channel.equals("重点")){
					for (int i = 0; i < toutiaoNewsData.size(); i++) {
						if (!IDs.contains(toutiaoNewsData.get(i).key)) IDs.add(toutiaoNewsData.get(i).key);
					}
				}
				// IDsCount is 0 here, because downLoadInsideDetail resets it after its last
				// article, so this check passes whenever IDs is non-empty.
				if(IDs != null && IDs.size() >0){
					if(IDsCount < IDs.size()){
						downLoadInsideDetail(IDs.get(0));
					}
				}else{
					// A channel with no articles: on to the next one.
					continueDownLoad();
				}
			}
		}.execute();
	}
	// Image pass for one article: fetches its list image addresses, then either downloads them or,
	// when none come back, moves on through continueDownLoad.
	protected void downLoadListImagesAddress(final String ID) {
		new AsyncTask<Object,Object,List<Entry<String, String>>>(){
			@Override
			protected List<Entry<String, String>> doInBackground(
					Object... params) {
				if(ifstop){
					try {
						this.cancel(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(DISMISS);
				}
				return getlistimageAddress(ID);
			}
			@Override
			protected void onPostExecute(List<Entry<String, String>> listImageAddress) {
				if(listImageAddress != null && listImageAddress.size() > 0){
					downLoadListImages(listImageAddress);
				}else{
					continueDownLoad();
				}
			}
		}.execute();
	}
	// Advances the image pass to the next article in IDs. When listCount reaches IDs.size() it
	// moves to the next channel instead, and after the last channel it shows the finished screen.
	// Every step that ends an article's images calls this, including the cases with no addresses.
	protected void continueDownLoad() {
		listCount ++;
		// listCount is 0 for the first article, which downLoadInsideDetail already handed to
		// downLoadListImagesAddress, so incrementing first selects the next one.
		if(listCount < IDs.size()){
			downLoadListImagesAddress(IDs.get(listCount));
		}else if(listCount >= IDs.size()){
			listCount = 0;
			channelsCount ++;
			if(channelsCount < channels.size()){
				count.setText(String.valueOf(channelsCount + 1));
				channelname.setText(channels.get(channelsCount));
				// Integer division: with 3 channels each step adds 33, giving 33 and then 66; with
				// 7 channels each step adds 14. The first increment comes only after channel 1
				// ends.
				progress.incrementProgressBy(100/channels.size());
				downLoadChannel(channels.get(channelsCount));
			}else{
				// Adding 100 fills the bar whatever the remainder, because ProgressBar clamps the
				// value to its max of 100; with 3 channels, 66 becomes 100.
				progress.incrementProgressBy(100);
				Handler handler = new Handler();
				// All callers run in onPostExecute, so this Handler posts on the UI thread. After
				// 1 second it swaps to the done layout and replaces the cancel button with one
				// that dismisses.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						downloading_ll.setVisibility(View.GONE);
						done_download_ll.setVisibility(View.VISIBLE);
						cancel_downloading.setVisibility(View.GONE);
						ensure_downloading.setVisibility(View.VISIBLE);
						ensure_downloading.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismiss();
							}
						});
					}
				}, 1000);
			}
		}
	}
	// Downloads one article's list images in order, using listImageAddressCount and tagging each
	// as "LISTIMAGE", then starts the inside-image pass for the same article.
	protected void downLoadListImages(
			final List<Entry<String, String>> listImageAddress) {
		new AsyncTask<Object,Object,Bitmap>(){
			@Override
			protected Bitmap doInBackground(Object... params) {
				if(ifstop){
					try {
						this.cancel(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(DISMISS);
				}
				Bitmap bitmap = null;
				try {
					String temp = context.getResources().getString(R.string.image_title) + listImageAddress.get(listImageAddressCount).value.trim();
					temp = DataFormat.getInstants().encodeURL(temp);
					URL url = new URL(temp);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					con.setRequestMethod("GET");
					con.setDoInput(true);
					con.connect();
					InputStream inputStream = con.getInputStream();
					bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return bitmap;
			}
			protected void onPostExecute(Bitmap bitmap) {
				if(bitmap != null){
					byte[] bitmap2bytes = DataFormat.getInstants().Bitmap2Bytes(bitmap);
					NewsImages newsImages = new NewsImages();
					// The key is the article ID, which getlistimageAddress sets on every entry.
					newsImages.setNewsID(listImageAddress.get(listImageAddressCount).key);
					newsImages.setImageType("LISTIMAGE");
					newsImages.setImage(bitmap2bytes);
					try {
						DataBaseManager.getInstants().insertCorn(newsImages.toContentValues(),NewsImages.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				listImageAddressCount ++;
				if(listImageAddressCount < listImageAddress.size()){
					downLoadListImages(listImageAddress);
				}else if(listImageAddressCount == listImageAddress.size()){
					listImageAddressCount = 0;
					// All entries share the same key, so entry 0 supplies the article ID for the
					// inside-image request.
					downLoadInsideImageAddress(listImageAddress.get(0).key);
				}
			}
		}.execute();
	}
	// Fetches the inside image addresses of one article. A null or empty list goes straight to
	// continueDownLoad.
	protected void downLoadInsideImageAddress(final String ID) {
		new AsyncTask<Object,Object,List<String>>(){
			@Override
			protected List<String> doInBackground(Object... params) {
				if(ifstop){
					try {
						this.cancel(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(DISMISS);
				}
				return getInsideImagesAddress(ID);
			}
			protected void onPostExecute(List<String> address) {
				if(address != null && address.size() >0){
					downLoadInsideImages(ID,address);
				}else{
					continueDownLoad();
				}
			}
		}.execute();
	}
	// Downloads one article's inside images in order, using insideImageCount and tagging each as
	// "INSIDEIMAGES". After the last one it calls continueDownLoad, which ends that article's
	// image pass.
	protected void downLoadInsideImages(final String ID,
			final List<String> address) {
		new AsyncTask<Object,Object,Bitmap>(){
			@Override
			protected Bitmap doInBackground(Object... params) {
				if(ifstop){
					try {
						this.cancel(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(DISMISS);
				}
				Bitmap bitmap = null;
				try {
					String temp = context.getResources().getString(R.string.image_title) + address.get(insideImageCount).trim();
					temp = DataFormat.getInstants().encodeURL(temp);
					URL url = new URL(temp);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					con.setRequestMethod("GET");
					con.setDoInput(true);
					con.connect();
					InputStream inputStream = con.getInputStream();
					bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return bitmap;
			}
			protected void onPostExecute(Bitmap bitmap) {
				if(bitmap != null){
					byte[] bitmap2bytes = DataFormat.getInstants().Bitmap2Bytes(bitmap);
					NewsImages newsImages = new NewsImages();
					newsImages.setNewsID(ID);
					newsImages.setImageType("INSIDEIMAGES");
					newsImages.setImage(bitmap2bytes);
					try {
						DataBaseManager.getInstants().insertCorn(newsImages.toContentValues(),NewsImages.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				insideImageCount ++;
				if(insideImageCount < address.size()){
					downLoadInsideImages(ID,address);
				}else if(insideImageCount == address.size()){
					insideImageCount = 0;
					continueDownLoad();
				}
			}
		}.execute();
	}
	// Returns the "n3" value of each content item. It returns null when the request fails, the
	// content is empty or an exception is thrown, and an empty list when the code is not "1"; the
	// caller treats null and empty alike.
	protected List<String> getInsideImagesAddress(String ID){
		List<String> l = new ArrayList<String>();
		try {
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("platform", "android"));
			params.add(new Entry<String, String>("cmd", "ZX010112"));
			params.add(new Entry<String, String>("articleid",ID));
			Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(context).getJSONData(params, false, false);
			if (result.key) {
				if (result.value.getString("code").equals("1")) {
					JSONArray ja = result.value.getJSONArray("content");
					if (ja != null && ja.length()>0) {
						for (int i = 0; i < ja.length(); i++) {
							String address = ja.getJSONObject(i).getString("n3");
							l.add(address);
						}
					} else {
						l = null;
					}
				} else {
					handler.sendEmptyMessage(DISMISS_BY_NODATA);
				}
			} else {
				l = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			l = null;
		}
		return l;
	}
	// Returns one entry per content item, with the given ID as key and "n1" as value. A failed
	// request, a non-"1" code, empty content or an exception gives null.
	protected List<Entry<String, String>> getlistimageAddress(String ID){
		List<Entry<String, String>> l = new ArrayList<Entry<String, String>>();
		try {
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("platform", "android"));
			params.add(new Entry<String, String>("cmd", "ZX010111"));
			params.add(new Entry<String, String>("articleid",ID));
			Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(context).getJSONData(params, false, false);
			if (result.key) {
				if (result.value.getString("code").equals("1")) {
					JSONArray ja = result.value.getJSONArray("content");
					if (ja != null && ja.length()>0) {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							String address = jo.getString("n1");
							// Keying every entry by the article ID lets downLoadListImages tag
							// each image and reuse the ID afterwards.
							Entry<String, String> temp = new Entry<String, String>(ID,address);
							l.add(temp);
						}
					} else {
						l = null;
					}
				} else {
					handler.sendEmptyMessage(DISMISS_BY_NODATA);
					l = null;
				}
			} else {
				l = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			l = null;
		}
		return l;
	}
	// Detail pass: fetches and stores each article in IDs in turn, with IDsCount as the position.
	// After the last one it resets IDsCount and starts the image pass at IDs.get(listCount).
	private void downLoadInsideDetail(final String ID) {
		new AsyncTask<Object,Object,Object>(){
			@Override
			protected Object doInBackground(Object... params) {
				if(ifstop){
					try {
						this.cancel(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(DISMISS);
				}
				getInsideData(ID);
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				// Advanced even when getInsideData stored nothing, so a failed article does not
				// stop the pass.
				IDsCount ++;
				if(IDs != null && IDs.size() >0){
					if(IDsCount < IDs.size()){
						downLoadInsideDetail(IDs.get(IDsCount));
					}else if(IDs != null && IDs.size() >0){
						if(IDsCount == IDs.size()){
							IDsCount = 0;
							// listCount is 0 here, because continueDownLoad resets it before each
							// new channel, so the image pass begins with the first article.
							downLoadListImagesAddress(IDs.get(listCount));
						}
					}
				}
			}
		}.execute();
	}
	// Maps a channel name to its table and request cmd, requests the list and stores each article
	// row. It runs on a worker thread inside downLoadChannel. A name that matches none of the
	// branches leaves Table and cmd as empty strings.
	protected void downLoadListDetail(final String channel) {
		String Table = "", cmd = "";
		if (channel.equals("重点")) {
			Table = "TB_zhongdian";
			cmd = "ZX010105";
		} else if (channel.equals("视点")) {
			Table = "TB_shidian";
			cmd = "ZX011201";
		} else if (channel.equals("会员")) {
			Table = "TB_huiyuan";
			cmd = "ZX010201";
		} else if (channel.equals("期货")) {
			Table = "TB_qihuo";
			cmd = "ZX011101";
		} else if (channel.equals("解读")) {
			Table = "TB_jiedu";
			cmd = "ZX010401";
		} else if (channel.equals("调研")) {
			Table = "TB_diaoyan";
			cmd = "ZX010501";
		} else if (channel.equals("分析")) {
			Table = "TB_fenxi";
			cmd = "ZX011301";
		} else if (channel.equals("拍卖")) {
			Table = "TB_paimai";
			cmd = "ZX010301";
		} else if (channel.equals("遥感")) {
			Table = "TB_yaogan";
			cmd = "ZX011401";
		} else if (channel.equals("必读")) {
			Table = "TB_bidu";
			cmd = "ZX011501";
		} else if (channel.equals("政策")) {
			Table = "TB_zhengce";
			cmd = "ZX011601";
		}
		try {
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("platform", "android"));
			params.add(new Entry<String, String>("cmd", cmd));
			// Page size 15 with endposition 0; this is the only page requested for each channel.
			params.add(new Entry<String, String>("pagesize", "15"));
			params.add(new Entry<String, String>("endposition", "0"));
			Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(context).getJSONData(params, false, false);
			if (result.key) {
				if (result.value.getString("code").equals("1")) {
					JSONArray ja = result.value.getJSONArray("content");
					if (ja != null && ja.length()>0) {
						// IDs is cleared only once content has arrived, so a failed request leaves
						// the previous list in place.
						IDsCount = 0;
						IDs.clear();
						// This is the "会员" channel's cmd. Its rows carry an extra "n4" level and
						// are stored as NewsDownLoadHY.
						if (cmd.equals("ZX010201")) {
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = ja.getJSONObject(i);
								String ID = jo.getString("n0");
								String Title = jo.getString("n1");
								String Date = jo.getString("n2");
								String PictureNum = jo.getString("n3");
								String Level = jo.getString("n4");
								// An empty ID is not queued for details or images, but its row is
								// still inserted.
								if(ID != null && ID.length() > 0){
									IDs.add(ID);
								}
								NewsDownLoadHY newsDownLoadHY = new NewsDownLoadHY();
								newsDownLoadHY.setNewsID(ID);
								newsDownLoadHY.setNewsTitle(Title);
								newsDownLoadHY.setNewsDate(Date);
								newsDownLoadHY.setNewsPictureNum(PictureNum);
								newsDownLoadHY.setNewsLevel(Level);
								try {
									DataBaseManager.getInstants().insertCorn(newsDownLoadHY.toContentValues(),Table);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = ja.getJSONObject(i);
								String ID = jo.getString("n0");
								String Title = jo.getString("n1");
								String Date = jo.getString("n2");
								String PictureNum = jo.getString("n3");
								if(ID != null && ID.length() > 0){
									IDs.add(ID);
								}
								NewsDownLoad newsDownLoad = new NewsDownLoad();
								newsDownLoad.setNewsID(ID);
								newsDownLoad.setNewsTitle(Title);
								newsDownLoad.setNewsDate(Date);
								newsDownLoad.setNewsPictureNum(PictureNum);
								try {
									DataBaseManager.getInstants().insertCorn(newsDownLoad.toContentValues(),Table);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				} else {
					handler.sendEmptyMessage(DISMISS_BY_NODATA);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Fetches one article's detail with readMode "1" and stores fields n0 to n6 as a
	// NewsInsidePageData row. On failure or empty content nothing is stored, and the caller is not
	// told.
	protected void getInsideData(String newsID) {
		try {
			ArrayList<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("platform", "android"));
			params.add(new Entry<String, String>("cmd", "ZX010107"));
			params.add(new Entry<String, String>("articleid", newsID));
			params.add(new Entry<String, String>("readMode", "1"));
			Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(context).getJSONData(params, false, false);
			if (result.key) {
				if (result.value.getString("code").equals("1")) {
					JSONObject jo = result.value.getJSONObject("content");
					if (jo != null && jo.length()>0) {
						NewsInsidePageData l = new NewsInsidePageData();
						l.setNewsID(jo.getString("n0"));
						l.setNewsTitle(jo.getString("n1"));
						l.setNewsDetail(jo.getString("n2"));
						l.setNewsAuthor(jo.getString("n3"));
						l.setNewsDate(jo.getString("n4"));
						l.setNewsCommentNum(jo.getString("n5"));
						l.setNewsFirstPic(jo.getString("n6"));
						try {
							DataBaseManager.getInstants().insertCorn(l.toContentValues(), NewsInsidePageData.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
				} else {
					handler.sendEmptyMessage(DISMISS_BY_NODATA);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Fetches the headline list, stores each item in "TB_toutiao" and returns (ID, image path)
	// pairs for downLoadTouTiaoImages. Errors are printed, and whatever was collected so far is
	// returned, possibly an empty list.
	protected List<Entry<String, String>> downLoadTouTiao() {
		List<Entry<String, String>> addresses = new ArrayList<Entry<String, String>>();
		try {
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("platform", "android"));
			params.add(new Entry<String, String>("cmd", "ZX010104"));
			Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(context).getJSONData(params, false, false);
			if (result.key) {
				if (result.value.getString("code").equals("1")) {
					JSONArray ja = result.value.getJSONArray("content");
					if (ja != null && ja.length()>0) {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							String ID = jo.getString("n0");
							String Title = jo.getString("n1");
							String Address = jo.getString("n2");
							ToutiaoDownLoad toutiaoDownLoad = new ToutiaoDownLoad();
							toutiaoDownLoad.setToutiaoID(ID);
							toutiaoDownLoad.setToutiaoTitle(Title);
							toutiaoDownLoad.setToutiaoAddress(Address);
							// The key is the headline ID that tags its stored image; the value is
							// the path appended to image_title.
							Entry<String, String> address = new Entry<String, String>(ID, Address);
							addresses.add(address);
							try {
								DataBaseManager.getInstants().insertCorn(toutiaoDownLoad.toContentValues(),"TB_toutiao");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} 
				} else {
					handler.sendEmptyMessage(DISMISS_BY_NODATA);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addresses;
	}
}
