/*
 * Lists push messages for the stored member and device. getData requests command YH060401 with a
 * page size of count and turns each returned item into a NewsList. It runs inside AsyncTasks and
 * reports errors by setting messageToToast and posting SHOW_TOAST to the main-thread handler. The
 * first load builds the adapter and registers the list's more callback, which posts LOAD_MORE.
 * loadMoreData raises count by 5, fetches again from position 0 and replaces the whole list.
 * Tapping a row opens NewsInsidePage with that item's ID.
 */
package com.zenvavik.cngrainnewsapp.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvavik.cngrainnewsapp.MyFragmentActivity;
import com.zenvavik.cngrainnewsapp.R;
import com.zenvavik.cngrainnewsapp.entity.NewsList;
import com.zenvavik.cngrainnewsapp.myjson.JSONArray;
import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.news.NewsInsidePage;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.widget.Entry;
import com.zenvavik.cngrainnewsapp.widget.MyListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class PushListActivity extends MyFragmentActivity {

	private MyListView myListView;
	private ListViewAdapter listadapter;
	private SharedPreferences sp;

	// Written on a background thread just before SHOW_TOAST is posted; the handler shows whatever
	// text is current when the message runs.
	private String messageToToast = "";
	private final int SHOW_TOAST = 0;
	private final int LOAD_MORE = 1;

	private List<NewsList> adapterList = new ArrayList<NewsList>();
	
	// Page size sent to the server. It starts at 10 and only grows by 5 per load-more (10, 15,
	// 20...), because each request asks again for the first count items.
	private int count = 10;
	// Created on the main thread with the activity, so its messages run on the UI thread;
	// background code posts here instead of touching views directly.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SHOW_TOAST:
					showToast(messageToToast);
					break;
				case LOAD_MORE:
					loadMoreData();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.push_activity);

		// Supplies the ssoid and devicetoken values that getData sends with each request.
		sp = getSharedPreferences("com_zenvavik_androidnews_preferenc", MODE_PRIVATE);
		ImageView img = (ImageView) findViewById(R.id.back);

		setbackBtn(img);
		InitListView();
	}

	private void InitListView() {
		
		myListView = new MyListView(this);
		myListView = (MyListView) findViewById(R.id.push_listView);
		// Runs after myListView is bound from the layout, because the task's onPostExecute sets
		// the adapter on that view.
		getPushListData();
		
	}

	private void getPushListData() {
		new AsyncTask<Object, Object, List<NewsList>>() {

			@Override
			protected List<NewsList> doInBackground(Object... params) {
				return getData();
			}

			@Override
			protected void onPostExecute(List<NewsList> result) {
				// On a null or empty result no adapter or refresh listener is set up, so the list
				// stays empty and more() can never fire; getData has already posted the error
				// toast.
				if (result != null && result.size() > 0) {
					adapterList.addAll(result);
				
				// The adapter keeps this same adapterList object, so the clear and addAll in
				// loadMoreData change what it displays.
				listadapter = new ListViewAdapter(adapterList);
				myListView.setAdapter(listadapter);
				myListView
						.setOnRefreshListener(new MyListView.RefreshListener() {
							@Override
							public Object refreshing() {
								// Pull-to-refresh does nothing here; only the more() callback
								// triggers loading.
								return null;
							}

							@Override
							public void refreshed(Object obj) {

							}

							@Override
							public void more() {
								// Posting through the handler makes loadMoreData, and the
								// AsyncTask it starts, run on the main thread.
								handler.sendEmptyMessage(LOAD_MORE);
							}
						});
				myListView.removeHeadView();
				listadapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	// Called from background threads. Returns the parsed list, or null after posting a toast in
	// four cases: the request failed, code was not "1" (its state text is shown), content was
	// empty, or an exception was thrown.
	protected List<NewsList> getData() {
		List<NewsList> l = new ArrayList<NewsList>();
		try {
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("platform", "android"));
			params.add(new Entry<String, String>("cmd",	"YH060401"));
			// Falls back to "-1" when no member id is stored, and deviceID to an empty string when
			// no token is stored.
			params.add(new Entry<String, String>("memberID", sp.getString("ssoid", "-1")));
			params.add(new Entry<String, String>("deviceID", sp.getString("devicetoken", "")));
			params.add(new Entry<String, String>("pagesize", count + ""));
			// Fixed at 0, so every call starts at the first item rather than continuing from the
			// previous page.
			params.add(new Entry<String, String>("endposition", "0"));
			Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(this).getJSONData(params, false, true);
			if (result.key) {
				if (result.value.getString("code").equals("1")) {
					JSONArray ja = result.value.getJSONArray("content");
					if (ja != null && ja.length() > 0) {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							NewsList newslist = new NewsList();
							// Field mapping: n0 is the ID, n1 the title, n3 the date and n2 the
							// picture count.
							newslist.setNewsID(jo.getString("n0"));
							newslist.setNewsTitle(jo.getString("n1"));
							newslist.setNewsDate(jo.getString("n3"));
							newslist.setNewsPicNum(jo.getString("n2"));
							l.add(newslist);
						}
					} else {
						messageToToast = "无推送内容";
						handler.sendEmptyMessage(SHOW_TOAST);
						// An empty content array is treated as a failure and returns null, so
						// callers do not touch the list.
						l = null;
					}
				} else {
					messageToToast = result.value.getString("state");
					handler.sendEmptyMessage(SHOW_TOAST);
					l = null;
				}
			} else {
				messageToToast = "网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				l = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageToToast = "程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST);
			l = null;
		}
		return l;
	}

	private void setbackBtn(ImageView img) {
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	protected void loadMoreData() {
		  new AsyncTask<Object, Object,  List<NewsList>>() {
		       @Override
		   			protected List<NewsList> doInBackground(Object... params) {
			    	  // Raised before getData reads it, so the first load-more asks for 15 items
			    	  // and the next for 20.
			    	  count += 5;
			    	  List<NewsList> newsListLoadMore = new ArrayList<NewsList>();
			    	  newsListLoadMore = getData();
						return newsListLoadMore;
		   	}
		       @Override
		   		protected void onPostExecute(List<NewsList> adapterDate) {
				   		// getData returns null on failure; keep the current list then
				   		if (adapterDate != null) {
				   			// The list is replaced rather than appended, because the response
				   			// already includes the items shown before.
				   			adapterList.clear();
				   			adapterList.addAll(adapterDate);
				   		}
				   		// Runs even when the fetch returned null, so the list footer is still
				   		// finished after a failed load.
				   		listadapter.notifyDataSetChanged();
				   		myListView.finishFootView();
		   	}
	   }.execute();
	 }

	// Builds a fresh row for each position and caches it in a soft reference instead of reusing
	// convertView. notifyDataSetChanged empties that cache, so after every data change the rows
	// are rebuilt from the current list.
	public class ListViewAdapter extends BaseAdapter {
		// item views cached per position, cleared on every data change
		SparseArray<SoftReference<View>> sfmap = new SparseArray<SoftReference<View>>();

		List<NewsList> newsDetail = new ArrayList<NewsList>();
		
		public ListViewAdapter(List<NewsList> newsDetail) {
			this.newsDetail = newsDetail;
		}

		@Override
		public int getCount() {
			return newsDetail != null ? newsDetail.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return newsDetail.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public void notifyDataSetChanged() {
			sfmap.clear();
			super.notifyDataSetChanged();
		}
		
		@Override
		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {

			// A cached row is reused only while the garbage collector has not reclaimed it;
			// otherwise the row is inflated again.
			SoftReference<View> sf = sfmap.get(position);
			View view = null;
			if (sf != null && sf.get() != null) {
				view = sf.get();
			} else {
				try {
					// A picture count that is not a number counts as no pictures.
					String picNum = newsDetail.get(position).getNewsPicNum();
					int PicNum = picNum != null && picNum.matches("\\d+") ? Integer.parseInt(picNum) : 0;
					final String strTitle = newsDetail.get(position).getNewsTitle();
					final String strDate = newsDetail.get(position).getNewsDate();
					final String ID = newsDetail.get(position).getNewsID();
					
					convertView = getLayoutInflater().inflate(R.layout.push_list_item, null);
					TextView title = (TextView) convertView.findViewById(R.id.push_listitem_txt);
					TextView date = (TextView) convertView.findViewById(R.id.push_listitem_date);
					ImageView img = (ImageView) convertView.findViewById(R.id.push_listitem_img);

					title.setText(strTitle);
					date.setText(strDate);
					
					// For example "2" parses to 2 and shows the icon, while "0" or "abc" gives 0
					// and hides it; INVISIBLE still keeps the icon's space in the layout.
					if (PicNum > 0) {
						img.setVisibility(View.VISIBLE);
					} else {
						img.setVisibility(View.INVISIBLE);
					}
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(PushListActivity.this,NewsInsidePage.class);
							// ID is captured as final when the row is built, so a click always
							// opens the item the row was built for, with the channel fixed to
							// "重点".
							intent.putExtra("newsID", ID);
							intent.putExtra("Channel", "重点");
							startActivity(intent);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}

				// The row is cached even if the try block threw, so a partly filled view stays in
				// the cache until the next data change.
				sfmap.put(position, new SoftReference<View>(convertView));
				view = convertView;
			}
			return view;
		}
	}
}
