/*
 * Shows a news page with a row of channel tabs over a ViewPager that holds one pull-to-refresh
 * list per channel. The first channel's list also carries a header carousel of headline images,
 * followed by ads, which advances on its own. Tapping a tab moves the pager, and selecting a page
 * runs InitListView, which fetches that channel in an AsyncTask and installs a fresh
 * ListViewAdapter. Every fetch branches on the ifSeeDownLoadData preference: when it is false,
 * data comes from the server through HttpClientUtil; when it is true, data comes from stored
 * tables through DataBaseManager. Background work reports problems by setting messageToToast and
 * posting SHOW_TOAST. The same handler also starts refresh and load-more and steps the carousel on
 * the UI thread, while count, currentIndex, adapterList, listadapter and myListView describe
 * whichever channel was loaded last.
 */
package com.zenvavik.cngrainnewsapp.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvavik.cngrainnewsapp.LoginActivity;
import com.zenvavik.cngrainnewsapp.MyFragment;
import com.zenvavik.cngrainnewsapp.R;
import com.zenvavik.cngrainnewsapp.entity.CommenEntity;
import com.zenvavik.cngrainnewsapp.entity.NewsDownLoad;
import com.zenvavik.cngrainnewsapp.entity.NewsDownLoadHY;
import com.zenvavik.cngrainnewsapp.entity.NewsImages;
import com.zenvavik.cngrainnewsapp.entity.NewsList;
import com.zenvavik.cngrainnewsapp.entity.ToutiaoDownLoad;
import com.zenvavik.cngrainnewsapp.myjson.JSONArray;
import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.news.NewsInsidePage;
import com.zenvavik.cngrainnewsapp.utils.DataBaseManager;
import com.zenvavik.cngrainnewsapp.utils.DataFormat;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.utils.MyPagerAdapter;
import com.zenvavik.cngrainnewsapp.widget.Entry;
import com.zenvavik.cngrainnewsapp.widget.MyImageView;
import com.zenvavik.cngrainnewsapp.widget.MyListView;
import com.zenvavik.cngrainnewsapp.widget.MyListView.RefreshListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The silenced lint checks match patterns used below: the Handler is an anonymous inner class, and
 * layouts are inflated with a null parent.
 */
@SuppressLint({ "CommitPrefEdits", "HandlerLeak", "InflateParams" })
public class FragmentNews extends MyFragment {
	// Background fetch methods write this just before posting SHOW_TOAST, and the handler shows
	// whatever value it holds when that message is handled.
	private String messageToToast = "";
	private final int SHOW_TOAST = 0;// 显示提示消息
	// LOAD_MORE and LOAD_REFRESH are posted by the list's refresh listener, and SET_VIEWPAGER is
	// posted by the carousel Timer every 10 seconds.
	private final int LOAD_MORE = 1;
	private final int LOAD_REFRESH = 2;
	private final int SET_VIEWPAGER = 3;
	// Index i here matches page i of the outer ViewPager, tab i of the title bar and the tag
	// stored on that tab.
	private List<String> titlelist;// 题头列表
	// This is only read from preferences and passed to the HttpClientUtil image loaders as their
	// last argument.
	private boolean isOnline = false;// 数据处理 在线or离线
	// This is the carousel inside the page-0 list header. It stays null until InitTopNewsImages
	// runs, and InitTopNewsImages replaces it each time it runs.
	private ViewPager viewPager;
	// Holds one inflated my_listview layout per channel. It is the same list vpAdapter was built
	// on, so adding to it and notifying vpAdapter changes the outer pages.
	private List<View> viewData;
	private MyPagerAdapter vpAdapter;
	// Points at the list of the channel last passed to InitListView, and refresh and load-more
	// deliver their results to it.
	private MyListView myListView;
	// Each entry maps a headline ID to a (title, image address) pair. It is filled in the
	// background and becomes null when the online fetch fails.
	private List<Entry<String, Entry<String, String>>> viewPagerResult;// 换题图片数据
	// Has the same shape as viewPagerResult and is filled only in online mode by AddAdvertise. It
	// stays null before that, and is set to null again when the ad fetch fails.
	private List<Entry<String, Entry<String, String>>> AdvDataList;// 广告数据
	// Holds the next carousel page the timer moves to, and wraps after the last headline or ad
	// page.
	private int viewPagerCount = 0;

	// Backs the current adapter. Refresh and load-more clear and refill it in place, so the
	// adapter that wraps it sees the new rows after notifyDataSetChanged.
	private List<Entry<NewsList, String>> adapterList = new ArrayList<Entry<NewsList, String>>(); 
	private ListViewAdapter listadapter;
	// Sent as pagesize online and used as the SQL limit offline. Each load-more adds 5 (10, 15,
	// 20…), and each page selection puts it back to 10.
	private int count = 10;// 默认为10 加载更多后 count增加
	// Set by page selection; refresh and load-more fetch titlelist.get(currentIndex).
	private int currentIndex = 0;// 父题头currentIndex
	private SharedPreferences sp;
	// Used only to write the default channel list back in InitTitles.
	private Editor editor;
	private Timer timer;
	// Base font size taken from the textSize preference. Titles use textSize - 4 and dates
	// textSize - 5, so 20 gives 16 and 15. It stays 0 when the stored label matches none of the
	// four known ones.
	private int textSize = 0;
	// When true, every fetch reads stored tables instead of the network and the carousel gets no
	// ads.
	private boolean ifSeeDownLoadData = false;

	// Created on the UI thread, so messages posted from AsyncTask background threads and from the
	// Timer thread are handled where views can be touched. The outer try keeps an exception in any
	// case from escaping the handler.
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case SHOW_TOAST: {
					showToast(messageToToast);
					break;
				}
				case LOAD_MORE: {
					loadMoreData();
					break;
				}
				case LOAD_REFRESH: {
					loadRefresh();
					break;
				}
				// The page total differs by mode: online the carousel holds headlines then ads,
				// offline only headlines. With 3 headlines and 2 ads the total is 5, so ticks show
				// pages 0 through 4. The wrap tick then shows page 0 and resets the counter, and
				// the tick after that sets page 0 again before moving on.
				case SET_VIEWPAGER: {
					if (!ifSeeDownLoadData) {

						try {
							// AdvDataList is counted as zero while ads are still loading or after
							// their fetch failed.
							if (viewPagerCount < viewPagerResult.size() + (AdvDataList == null ? 0 : AdvDataList.size())) {
								viewPager.setCurrentItem(viewPagerCount, true);
								viewPagerCount++;
							} else {
								viewPager.setCurrentItem(0, true);
								viewPagerCount = 0;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							if (viewPagerCount < viewPagerResult.size()) {
								viewPager.setCurrentItem(viewPagerCount, true);
								viewPagerCount++;
							} else {
								viewPager.setCurrentItem(0, true);
								viewPagerCount = 0;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	public void onStop() {
		// This only requests a collection; the views, adapters and lists remain referenced by this
		// fragment.
		System.gc();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The carousel's timer ends with the page; a new page starts its own.
		if (timer != null) timer.cancel();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// A view kept in the inherited view field is reused when state is restored, so Init and
		// the preference reads run once per created view.
		if (savedInstanceState != null && this.view != null) {
			view = this.view;
		} else {
			view = getActivity().getLayoutInflater().inflate(R.layout.fragment_news, null);
			this.view = view;
			// The same preferences file also holds topItems, DisplayStyle and the login values
			// alreadyLogin and userLevel read by the list click handler.
			sp = getActivity().getSharedPreferences("com_zenvavik_androidnews_preferenc", Context.MODE_PRIVATE);
			editor = sp.edit();
			isOnline = sp.getBoolean("isOnline", false);
			ifSeeDownLoadData = sp.getBoolean("ifSeeDownLoadData", false);

			// A missing textSize preference counts as "中", which maps to 20.
			String size = sp.getString("textSize", "中");
			if (size.equals("特大")) {
				textSize = 30;
			} else if (size.equals("大")) {
				textSize = 25;
			} else if (size.equals("中")) {
				textSize = 20;
			} else if (size.equals("小")) {
				textSize = 15;
			}

			// This must run after sp, editor and textSize are set, because InitTitles writes
			// defaults through editor and the rows size their text from textSize.
			Init();
		}
		return this.view;
	}

	// The order matters: viewData and vpAdapter must exist before InitTitles adds one page per
	// channel, and InitListView(0) then reads viewData.get(0). The first channel is loaded here
	// directly rather than through the page listener.
	private void Init() {
		LinearLayout news_topic_ll = (LinearLayout) view.findViewById(R.id.news_topic_ll);
		ViewPager vp = (ViewPager) view.findViewById(R.id.myListView_viewPager);
		viewData = new ArrayList<View>();
		vpAdapter = new MyPagerAdapter(viewData);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(new MyOnPageChangeListener(news_topic_ll));
		InitTitles(news_topic_ll, vp);
		InitListView(0);
	}

	// Re-fetches the current channel with readCache false and swaps the adapter's contents. A null
	// result, which is any failure, keeps the old rows. REFRESH_DONE is sent in both cases so the
	// list can end its refresh state.
	protected void loadRefresh() {
		new AsyncTask<Object, Object, List<Entry<NewsList, String>>>() {
			protected List<Entry<NewsList, String>> doInBackground(Object... arg0) {
				List<Entry<NewsList, String>> list = new ArrayList<Entry<NewsList, String>>();
				list = getNewsListData(titlelist.get(currentIndex), false);
				return list;

			};

			protected void onPostExecute(List<Entry<NewsList, String>> result) {
				if (result != null) {
					adapterList.clear();
					adapterList.addAll(result);
					listadapter.notifyDataSetChanged();
				}
				Message msg = myListView.mHandler.obtainMessage();
				msg.what = MyListView.REFRESH_DONE;
				myListView.mHandler.sendMessage(msg);
			}
		}.execute();
	}

	// Raises the page size by 5 and re-fetches from the first item, because endposition is always
	// 0, then replaces the rows rather than appending. The raised count stays even when the fetch
	// fails, and finishFootView runs either way.
	protected void loadMoreData() {
		new AsyncTask<Object, Object, List<Entry<NewsList, String>>>() {
			protected List<Entry<NewsList, String>> doInBackground(Object... arg0) {
				List<Entry<NewsList, String>> list = new ArrayList<Entry<NewsList, String>>();
				count = count + 5;
				list = getNewsListData(titlelist.get(currentIndex), true);

				return list;

			};

			protected void onPostExecute(List<Entry<NewsList, String>> result) {
				if (result != null) {
					adapterList.clear();
					adapterList.addAll(result);
					listadapter.notifyDataSetChanged();
				}
				myListView.finishFootView();
			}
		}.execute();
	}

	// Splits the comma-separated topItems preference and drops empty pieces, so a missing value or
	// ",," yields no titles. In that case the six default channels are used and stored. Each title
	// then gets one list page in viewData and one tab in the bar, and only tab 0 starts with its
	// marker shown.
	private void InitTitles(LinearLayout lineayLayout, ViewPager vp) {
		String[] tempArray = sp.getString("topItems", "").split(",");
		titlelist = new ArrayList<String>();
		for (String titleString : tempArray) {
			if (!titleString.equals("")) {
				titlelist.add(titleString);
			}
		}
		if (titlelist.size() == 0) {
			titlelist.add("重点");
			titlelist.add("视点");
			titlelist.add("调研");
			titlelist.add("政策");
			titlelist.add("会员");
			titlelist.add("拍卖");
			editor.putString("topItems", "重点,视点,调研,政策,会员,拍卖");
			editor.commit();
		}
		for (int i = 0; i < titlelist.size(); i++) {
			View listView = getActivity().getLayoutInflater().inflate(R.layout.my_listview, null);
			viewData.add(listView);

			View topbar_item = getActivity().getLayoutInflater().inflate(R.layout.topbar_item, null);
			final TextView textView = (TextView) topbar_item.findViewById(R.id.topbar_itemtxt);
			final ImageView imageView = (ImageView) topbar_item.findViewById(R.id.topbar_item_img);
			textView.setText(titlelist.get(i));
			if (i != 0) {
				imageView.setVisibility(View.INVISIBLE);
			}
			final int temp = i;
			// The index stored as a tag is read back by the click handler with parseInt on its
			// string form.
			topbar_item.setTag(temp);
			lineayLayout.addView(topbar_item);
			topbar_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the tab that already shows its marker does nothing. Any other tab
					// hides every marker, shows its own and moves the pager, and the pager's
					// listener then loads that channel.
					if (imageView.getVisibility() != View.VISIBLE) {
						for (int i = 0; i < lineayLayout.getChildCount(); i++) {
							ImageView tempImageView = (ImageView) lineayLayout.getChildAt(i).findViewById(R.id.topbar_item_img);
							tempImageView.setVisibility(View.INVISIBLE);
						}
						imageView.setVisibility(View.VISIBLE);
						int a = Integer.parseInt(v.getTag().toString());
						vp.setCurrentItem(a, true);
					}

				}
			});
		}
		// Notifying once after all pages are added lets the pager pick up every channel at once.
		vpAdapter.notifyDataSetChanged();
	}

	// Runs for channel i at startup and on every page selection. It points myListView at page i's
	// list and, for page 0, adds the carousel header and loads its data. It then fetches channel i
	// with the cache allowed and builds a new adapter.
	protected void InitListView(final int i) {
		View view = viewData.get(i);
		myListView = new MyListView(getActivity());
		myListView = (MyListView) view.findViewById(R.id.news_item_mylistview);
		final View news_viewpager = getActivity().getLayoutInflater().inflate(R.layout.news_viewpager, null);
		// The header is added only while the list reports fewer than two header views. The
		// carousel data load runs alongside the list load.
		if (i == 0 && myListView.getHeaderViewsCount() < 2) {
			myListView.addHeaderView(news_viewpager);
			new AsyncTask<Object, Object, Object>() {
				protected Object doInBackground(Object... arg0) {
					viewPagerResult = new ArrayList<Entry<String, Entry<String, String>>>();
					viewPagerResult = getNewsTopImages();
					return null;

				};

				// When no headline came back, InitTopNewsImages is not called, so no carousel
				// timer is started.
				protected void onPostExecute(Object result) {
					if (viewPagerResult != null && viewPagerResult.size() > 0) {
						InitTopNewsImages(news_viewpager);
					}
				}
			}.execute();
		}
		new AsyncTask<Object, Object, List<Entry<NewsList, String>>>() {
			protected List<Entry<NewsList, String>> doInBackground(Object... arg0) {
				List<Entry<NewsList, String>> result = new ArrayList<Entry<NewsList, String>>();
				result = getNewsListData(titlelist.get(i), true);
				return result;

			};

			// A null or empty result installs nothing: the page keeps its previous adapter, and no
			// refresh listener is set for it.
			protected void onPostExecute(List<Entry<NewsList, String>> result) {
				if (result != null && result.size() > 0) {
					// A new list for this page's adapter, so the pages left behind keep theirs.
					adapterList = new ArrayList<Entry<NewsList, String>>();
					adapterList.addAll(result);
					// The threshold applies to the number of fetched rows: 8 rows call
					// removeHeadView, while the default 10 rows keep it.
					if (adapterList.size() < 9) {
						myListView.removeHeadView();
					}
					// With "P&W" the row layout depends on each item's picture count; with "W"
					// every row uses the text-only layout. Any other value leaves rows without a
					// layout.
					String DisplayStyle = sp.getString("DisplayStyle", "P&W");
					listadapter = new ListViewAdapter(adapterList, titlelist.get(i), DisplayStyle);
					myListView.setAdapter(listadapter);
					listadapter.notifyDataSetChanged();

					// The listener only posts messages, and the handler then starts loadRefresh or
					// loadMoreData. The refresh's completion goes back to the list through
					// REFRESH_DONE, not through refreshed.
					myListView.setOnRefreshListener(new RefreshListener() {
						@Override
						public Object refreshing() {
							handler.sendEmptyMessage(LOAD_REFRESH);

							return null;
						}

						@Override
						public void refreshed(Object obj) {

						}

						@Override
						public void more() {
							handler.sendEmptyMessage(LOAD_MORE);
						}
					});
					// Tells the outer pager to update after the new list adapter is in place.
					vpAdapter.notifyDataSetChanged();
				}
			}
		}.execute();

	}

	// Maps a channel name to a server command online, or to a table name offline; a name outside
	// the eleven listed leaves it empty. Online, any failure queues a toast and returns null: no
	// connection, a code other than "1", empty content or an exception. Offline, errors are only
	// logged, and the rows read before the error are returned, possibly none. Each entry pairs a
	// NewsList with a level string, which is "" except in the 会员 channel.
	protected List<Entry<NewsList, String>> getNewsListData(String channel, boolean readCache) {
		String cmd = "";
		if (channel.equals("重点")) {
			cmd = "ZX010105";
		} else if (channel.equals("会员")) {
			cmd = "ZX010201";
		} else if (channel.equals("拍卖")) {
			cmd = "ZX010301";
		} else if (channel.equals("解读")) {
			cmd = "ZX010401";
		} else if (channel.equals("调研")) {
			cmd = "ZX010501";
		} else if (channel.equals("期货")) {
			cmd = "ZX011101";
		} else if (channel.equals("视点")) {
			cmd = "ZX011201";
		} else if (channel.equals("分析")) {
			cmd = "ZX011301";
		} else if (channel.equals("遥感")) {
			cmd = "ZX011401";
		} else if (channel.equals("必读")) {
			cmd = "ZX011501";
		} else if (channel.equals("政策")) {
			cmd = "ZX011601";
		}
		List<Entry<NewsList, String>> list = new ArrayList<Entry<NewsList, String>>();
		if (!ifSeeDownLoadData) {
			try {
				List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
				params.add(new Entry<String, String>("platform", "android"));
				params.add(new Entry<String, String>("cmd", cmd));
				// Since endposition is always 0, every call asks for the first count items;
				// load-more therefore works by asking for a larger first page.
				params.add(new Entry<String, String>("pagesize", count + ""));
				params.add(new Entry<String, String>("endposition", "0"));
				// readCache is passed straight through: loadRefresh passes false, and InitListView
				// and loadMoreData pass true.
				Entry<Boolean, JSONObject> entry = HttpClientUtil.getInstance(getActivity()).getJSONData(params, false, readCache);
				// A false key is treated as a network failure.
				if (entry.key) {
					String state = entry.value.getString("code");
					// Code "1" is success. Otherwise the reply's "state" text becomes the toast.
					if (state.equals("1")) {
						// Only the 会员 command reads the extra n4 field, which becomes the row's
						// level; other channels pair each row with "".
						if (!cmd.equals("ZX010201")) {
							JSONArray ja = entry.value.getJSONArray("content");
							// Empty content is treated like a failure and returns null, so refresh
							// and load-more keep the rows already shown.
							if (ja == null || ja.length() <= 0) {
								messageToToast = "无订阅内容";
								handler.sendEmptyMessage(SHOW_TOAST);
								list = null;
							} else {
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo = ja.getJSONObject(i);
									NewsList newslist = new NewsList();
									newslist.setNewsID(jo.getString("n0"));
									newslist.setNewsTitle(jo.getString("n1"));
									newslist.setNewsDate(jo.getString("n2"));
									newslist.setNewsPicNum(jo.getString("n3"));
									list.add(new Entry<NewsList, String>(newslist, ""));
								}
							}
						} else {
							JSONArray ja = entry.value.getJSONArray("content");
							if (ja == null || ja.length() <= 0) {
								messageToToast = "无订阅内容";
								handler.sendEmptyMessage(SHOW_TOAST);
								list = null;
							} else {
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo = ja.getJSONObject(i);
									NewsList newslist = new NewsList();
									newslist.setNewsID(jo.getString("n0"));
									newslist.setNewsTitle(jo.getString("n1"));
									newslist.setNewsDate(jo.getString("n2"));
									newslist.setNewsPicNum(jo.getString("n3"));
									String level = jo.getString("n4");
									list.add(new Entry<NewsList, String>(newslist, level));
								}
							}
						}

					} else {
						messageToToast = entry.value.getString("state");
						handler.sendEmptyMessage(SHOW_TOAST);
						list = null;
					}
				} else {
					messageToToast = "网络故障请检查网络";
					handler.sendEmptyMessage(SHOW_TOAST);
					list = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				messageToToast = "程序异常，请检查程序及网络设置";
				handler.sendEmptyMessage(SHOW_TOAST);
				list = null;
			}
		} else {
			// These table names mirror the channel list above, and the 会员 table is read with a
			// different entity class that carries a level.
			String Channel = "";
			if (channel.equals("重点")) {
				Channel = "TB_zhongdian";
			} else if (channel.equals("会员")) {
				Channel = "TB_huiyuan";
			} else if (channel.equals("拍卖")) {
				Channel = "TB_paimai";
			} else if (channel.equals("解读")) {
				Channel = "TB_jiedu";
			} else if (channel.equals("调研")) {
				Channel = "TB_diaoyan";
			} else if (channel.equals("期货")) {
				Channel = "TB_qihuo";
			} else if (channel.equals("视点")) {
				Channel = "TB_shidian";
			} else if (channel.equals("分析")) {
				Channel = "TB_fenxi";
			} else if (channel.equals("遥感")) {
				Channel = "TB_yaogan";
			} else if (channel.equals("必读")) {
				Channel = "TB_bidu";
			} else if (channel.equals("政策")) {
				Channel = "TB_zhengce";
			}
			try {
				if (!Channel.equals("TB_huiyuan")) {
					// count becomes the SQL limit, so offline paging follows online paging: 10
					// rows, then 15, then 20.
					List<CommenEntity> dataList = DataBaseManager.getInstants().queryList(NewsDownLoad.class, "select * from " + Channel + " limit " + count);
					for (CommenEntity entity : dataList) {
						NewsDownLoad data = (NewsDownLoad) entity;
						NewsList single = new NewsList();
						single.setNewsID(data.getNewsID());
						single.setNewsTitle(data.getNewsTitle());
						single.setNewsDate(data.getNewsDate());
						single.setNewsPicNum(data.getNewsPictureNum());
						list.add(new Entry<NewsList, String>(single, ""));
					}
				} else {
					List<CommenEntity> dataList = DataBaseManager.getInstants().queryList(NewsDownLoadHY.class, "select * from " + Channel + " limit " + count);
					for (CommenEntity entity : dataList) {
						NewsDownLoadHY data = (NewsDownLoadHY) entity;
						NewsList single = new NewsList();
						single.setNewsID(data.getNewsID());
						single.setNewsTitle(data.getNewsTitle());
						single.setNewsDate(data.getNewsDate());
						single.setNewsPicNum(data.getNewsPictureNum());

						String Level = data.getNewsLevel();
						list.add(new Entry<NewsList, String>(single, Level));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	@SuppressLint("InflateParams")
	protected void InitTopNewsImages(final View news_viewpager) {
		LinearLayout news_top_dotons = (LinearLayout) news_viewpager.findViewById(R.id.news_top_dotons);
		List<View> listViews = new ArrayList<View>();
		// This replaces the viewPager field, so the handler's carousel steps act on this header's
		// pager.
		viewPager = (ViewPager) news_viewpager.findViewById(R.id.newsTop_viewPager);
		MyPagerAdapter mPagerAdapter = new MyPagerAdapter(listViews);
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new MyHeadViewOnPageChangeListener(news_top_dotons));
		try {
			for (int i = 0; i < viewPagerResult.size(); i++) {
				news_top_dotons.getChildAt(i).setVisibility(View.VISIBLE);
				View topImages = getActivity().getLayoutInflater().inflate(R.layout.topnews_viewpager, null);
				final MyImageView news_item_image = (MyImageView) topImages.findViewById(R.id.news_item_img);
				// The page index stored as a tag lets the click handler look up the headline ID.
				news_item_image.setTag(i);
				TextView news_item_txt = (TextView) topImages.findViewById(R.id.news_item_txt);
				if (!ifSeeDownLoadData) {
					// Online, the image comes from the stored address, value.value. Offline, it is
					// decoded from the TOUTIAO image row matching the headline ID. A missing row
					// throws inside the inner try, leaving that page without an image while the
					// loop goes on.
					HttpClientUtil.getInstance(getActivity()).setImageView2(getActivity(), viewPagerResult.get(i).value.value, news_item_image, isOnline);
				} else {
					try {
						CommenEntity temp = DataBaseManager.getInstants().query(NewsImages.class, "select * from NewsImages where imageType='TOUTIAO' and newsID='" + viewPagerResult.get(i).key + "'");
						NewsImages newsImages = (NewsImages) temp;
						Bitmap bitmap = DataFormat.getInstants().Bytes2Bimap(newsImages.getImage());
						news_item_image.setImageBitmap(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				news_item_txt.setTextSize(textSize - 4);
				news_item_txt.setText(viewPagerResult.get(i).value.key);
				listViews.add(topImages);
				mPagerAdapter.notifyDataSetChanged();
				news_item_image.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), NewsInsidePage.class);
						intent.putExtra("newsID", viewPagerResult.get(Integer.parseInt(v.getTag().toString())).key);
						// Headline pages always open under the 重点 channel, whichever channel the
						// IDs came from.
						intent.putExtra("Channel", "重点");
						startActivity(intent);
					}
				});
			}
			if (!ifSeeDownLoadData) {
				AddAdvertise(news_top_dotons, listViews, mPagerAdapter);// 广告数据
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		TimerTask task = new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(SET_VIEWPAGER);
			}
		};
		// The Timer thread is a daemon and its task only posts a message, so every page change
		// happens in the handler. The first tick comes after 1 second, then one every 10 seconds.
		timer = new Timer(true);
		timer.schedule(task, 1000, 10 * 1000);
	}

	// Ads are appended after the headline pages, so ad i uses page and dot index
	// viewPagerResult.size() + i; with 3 headlines, ad 0 is page 3. The click handler subtracts
	// the headline count again to find the ad's ID and opens it with the ADV channel.
	private void AddAdvertise(final LinearLayout news_top_dotons, final List<View> listViews, final MyPagerAdapter mPagerAdapter) {
		new AsyncTask<Object, Object, Object>() {
			protected Object doInBackground(Object... arg0) {
				AdvDataList = new ArrayList<Entry<String, Entry<String, String>>>();
				AdvDataList = getTopAdvData();
				return null;
			};

			protected void onPostExecute(Object result) {
				if (AdvDataList != null && AdvDataList.size() > 0) {
					for (int i = 0; i < AdvDataList.size(); i++) {
						news_top_dotons.getChildAt(i + viewPagerResult.size()).setVisibility(View.VISIBLE);
						View topImages = getActivity().getLayoutInflater().inflate(R.layout.topnews_viewpager, null);
						final MyImageView news_item_image = (MyImageView) topImages.findViewById(R.id.news_item_img);
						news_item_image.setTag(i + viewPagerResult.size());
						TextView news_item_txt = (TextView) topImages.findViewById(R.id.news_item_txt);

						// Ad images go through the separate setADVImageView2 loader, using the
						// ad's stored address.
						HttpClientUtil.getInstance(getActivity()).setADVImageView2(getActivity(), AdvDataList.get(i).value.value, news_item_image, isOnline);
						news_item_txt.setTextSize(textSize - 4);
						news_item_txt.setText(AdvDataList.get(i).value.key);
						listViews.add(topImages);
						mPagerAdapter.notifyDataSetChanged();
						news_item_image.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), NewsInsidePage.class);
								int position = Integer.parseInt(v.getTag().toString()) - viewPagerResult.size();
								intent.putExtra("newsID", AdvDataList.get(position).key);
								intent.putExtra("Channel", "ADV");
								startActivity(intent);
							}
						});
					}
				}
			};

		}.execute();
	}

	// Reads the same reply shape as the headlines: n0 is the ID, n1 the title and n2 the image
	// address. Any failure, including an empty ad list, queues a toast and returns null.
	protected List<Entry<String, Entry<String, String>>> getTopAdvData() {
		List<Entry<String, Entry<String, String>>> list = new ArrayList<Entry<String, Entry<String, String>>>();
		try {
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("cmd", "gg010102"));
			params.add(new Entry<String, String>("position", "1"));
			params.add(new Entry<String, String>("platform", "3"));
			params.add(new Entry<String, String>("appsite", "1"));
			// Ad requests go through getADVJSONData, and the cache is always allowed here.
			Entry<Boolean, JSONObject> entry = HttpClientUtil.getInstance(getActivity()).getADVJSONData(params, false, true);
			if (entry.key) {
				String state = entry.value.getString("code");
				if (state.equals("1")) {
					JSONArray ja = entry.value.getJSONArray("content");
					if (ja == null || ja.length() <= 0) {
						messageToToast = "无订阅内容";
						handler.sendEmptyMessage(SHOW_TOAST);
						list = null;
					} else {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							String ID = jo.getString("n0");
							String Title = jo.getString("n1");
							String Address = jo.getString("n2");
							list.add(new Entry<String, Entry<String, String>>(ID, new Entry<String, String>(Title, Address)));
						}
					}
				} else {
					messageToToast = entry.value.getString("state");
					handler.sendEmptyMessage(SHOW_TOAST);
					list = null;
				}
			} else {
				messageToToast = "网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				list = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageToToast = "程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST);
			list = null;
		}

		return list;
	}

	// Online, this fetches the headline list with the cache allowed and returns null after any
	// failure, with a toast. Offline, it reads every row of TB_toutiao; errors there are only
	// logged and return whatever rows were read.
	protected List<Entry<String, Entry<String, String>>> getNewsTopImages() {
		List<Entry<String, Entry<String, String>>> list = new ArrayList<Entry<String, Entry<String, String>>>();
		if (!ifSeeDownLoadData) {
			try {
				List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
				params.add(new Entry<String, String>("platform", "android"));
				params.add(new Entry<String, String>("cmd", "ZX010104"));
				Entry<Boolean, JSONObject> entry = HttpClientUtil.getInstance(getActivity()).getJSONData(params, false, true);
				if (entry.key) {
					String state = entry.value.getString("code");
					if (state.equals("1")) {
						JSONArray ja = entry.value.getJSONArray("content");
						if (ja == null || ja.length() <= 0) {
							messageToToast = "无订阅内容";
							handler.sendEmptyMessage(SHOW_TOAST);
							list = null;
						} else {
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = ja.getJSONObject(i);
								String ID = jo.getString("n0");
								String Title = jo.getString("n1");
								String Address = jo.getString("n2");
								list.add(new Entry<String, Entry<String, String>>(ID, new Entry<String, String>(Title, Address)));
							}
						}
					} else {
						messageToToast = entry.value.getString("state");
						handler.sendEmptyMessage(SHOW_TOAST);
						list = null;
					}
				} else {
					messageToToast = "网络故障请检查网络";
					handler.sendEmptyMessage(SHOW_TOAST);
					list = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				messageToToast = "程序异常，请检查程序及网络设置";
				handler.sendEmptyMessage(SHOW_TOAST);
				list = null;
			}
		} else {
			try {
				List<CommenEntity> temp = DataBaseManager.getInstants().queryList(ToutiaoDownLoad.class, "select * from TB_toutiao");
				for (CommenEntity entity : temp) {
					ToutiaoDownLoad toutiaoData = (ToutiaoDownLoad) entity;
					list.add(new Entry<String, Entry<String, String>>(toutiaoData.getToutiaoID(), new Entry<String, String>(toutiaoData.getToutiaoTitle(), toutiaoData.getToutiaoAddress())));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	// Loads the picture for a row that has one or two pictures. Online, getAddress finds the image
	// address in the background and HttpClientUtil then loads it. Offline, the first stored
	// LISTIMAGE blob is decoded directly on the calling thread. A missing row or empty blob leaves
	// the image unset.
	public void setBitmap(final String ID, final MyImageView img) {
		if (!ifSeeDownLoadData) {
			new AsyncTask<Object, Object, String>() {
				protected String doInBackground(Object... arg0) {
					return getAddress(ID);
				};

				protected void onPostExecute(String address) {
					if (address != null && !address.equals("")) {
						HttpClientUtil.getInstance(getActivity()).setImageView(getActivity(), address, img, isOnline);
					}
				}

			}.execute();
		} else {
			try {
				CommenEntity temp = DataBaseManager.getInstants().query(NewsImages.class, "select * from NewsImages where newsID='" + ID + "' and imageType='LISTIMAGE' limit 1");
				NewsImages image = (NewsImages) temp;
				if (image.getImage() != null && image.getImage().length > 0) {
					Bitmap bitmap = DataFormat.getInstants().Bytes2Bimap(image.getImage());
					img.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Returns the n1 field of the first content item. It returns null on a failed request, a code
	// other than "1", empty content or an exception, and queues no toast in any of these cases.
	protected String getAddress(String ID) {
		String address;
		try {
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("platform", "android"));
			params.add(new Entry<String, String>("cmd", "ZX010111"));
			params.add(new Entry<String, String>("articleid", ID));
			Entry<Boolean, JSONObject> entry = HttpClientUtil.getInstance(getActivity()).getJSONData(params, false, true);
			if (entry.key) {
				String state = entry.value.getString("code");
				if (state.equals("1")) {
					JSONArray ja = entry.value.getJSONArray("content");
					if (ja != null && ja.length() > 0) {
						JSONObject jo = ja.getJSONObject(0);
						address = jo.getString("n1");
					} else {
						address = null;
					}
				} else {
					address = null;
				}
			} else {
				address = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			address = null;
		}
		return address;
	}

	// Loads the pictures for a row that has more than two pictures. Online, all three images are
	// set only when getAddresss returns three addresses; otherwise none are set. Offline, images
	// are filled in row order, at most three, and an empty blob leaves its slot unset but still
	// uses it up.
	public void setBitmaps(final String ID, final MyImageView img1, final MyImageView img2, final MyImageView img3) {
		if (!ifSeeDownLoadData) {
			new AsyncTask<Object, Object, String[]>() {
				protected String[] doInBackground(Object... arg0) {
					String addresss[] = getAddresss(ID);
					return addresss;
				}

				protected void onPostExecute(String[] addresss) {
					if (addresss != null && addresss.length == 3) {
						HttpClientUtil.getInstance(getActivity()).setImageView(getActivity(), addresss[0], img1, isOnline);
						HttpClientUtil.getInstance(getActivity()).setImageView(getActivity(), addresss[1], img2, isOnline);
						HttpClientUtil.getInstance(getActivity()).setImageView(getActivity(), addresss[2], img3, isOnline);
					}
				}
			}.execute();
		} else {
			MyImageView[] imgs = { img1, img2, img3 };
			try {
				// This local shadows the page-size field and indexes imgs.
				int count = 0;
				List<CommenEntity> temp = DataBaseManager.getInstants().queryList(NewsImages.class, "select * from NewsImages where newsID='" + ID + "' and imageType='LISTIMAGE'");
				for (CommenEntity entity : temp) {
					NewsImages image = (NewsImages) entity;
					if (image.getImage() != null && image.getImage().length > 0) {
						Bitmap bapBitmap = DataFormat.getInstants().Bytes2Bimap(image.getImage());
						imgs[count].setImageBitmap(bapBitmap);
					}
					count++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Needs at least three content items and takes n1 from the first three. Fewer items, a failed
	// request or an exception give null.
	protected String[] getAddresss(String ID) {
		String addresss[];
		try {
			addresss = new String[3];
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("platform", "android"));
			params.add(new Entry<String, String>("cmd", "ZX010111"));
			params.add(new Entry<String, String>("articleid", ID));
			Entry<Boolean, JSONObject> entry = HttpClientUtil.getInstance(getActivity()).getJSONData(params, false, true);
			if (entry.key) {
				String state = entry.value.getString("code");
				if (state.equals("1")) {
					JSONArray ja = entry.value.getJSONArray("content");
					if (ja == null || ja.length() <= 2) {
						addresss = null;
					} else {
						for (int i = 0; i < 3; i++) {
							JSONObject jo = ja.getJSONObject(i);
							addresss[i] = jo.getString("n1");
						}
					}
				} else {
					addresss = null;
				}
			} else {
				addresss = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			addresss = null;
		}
		return addresss;
	}

	// Builds each row once and caches it by position through a SoftReference, without using
	// convertView recycling. A cached row is returned unchanged until notifyDataSetChanged clears
	// the cache or the reference is cleared under memory pressure.
	public class ListViewAdapter extends BaseAdapter {
		SparseArray<SoftReference<View>> sfmap = new SparseArray<SoftReference<View>>();
		/**
		 * Holds the list passed to the constructor, so clearing and refilling adapterList in place
		 * changes this adapter's rows.
		 */
		List<Entry<NewsList, String>> newsDetail = new ArrayList<Entry<NewsList, String>>();
		String channel = "";
		String DisplayStyle = "";
		/**
		 * Set only for 会员 rows, from each row's paired value; the click handler uses a copy taken
		 * at build time.
		 */
		String level = "";

		public ListViewAdapter(List<Entry<NewsList, String>> newsDetail, String channel, String DisplayStyle) {
			this.newsDetail = newsDetail;
			this.channel = channel;
			this.DisplayStyle = DisplayStyle;
		}

		@Override
		public int getCount() {
			return newsDetail != null ? newsDetail.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return newsDetail.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Clearing the cache first makes every position rebuild from the new data instead of
		 * returning a row built for an older item.
		 */
		@Override
		public void notifyDataSetChanged() {
			sfmap.clear();
			super.notifyDataSetChanged();
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			SoftReference<View> sf = sfmap.get(position);
			if (sf == null || sf.get() == null) {
				try {
					// In P&W style the picture count chooses the layout: 0 is text only, 1 or 2
					// shows one image, and more than 2 shows three images. A count that does not
					// parse throws into the catch below.
					int PicNum = Integer.parseInt(newsDetail.get(position).key.getNewsPicNum());
					final String strTitle = newsDetail.get(position).key.getNewsTitle();
					final String strDate = newsDetail.get(position).key.getNewsDate();
					final String ID = newsDetail.get(position).key.getNewsID();
					if (channel.equals("会员")) {
						level = newsDetail.get(position).value;
					}
					// 该条目自身的会员等级，供点击时判断权限
					final String itemLevel = level;
					if (DisplayStyle.equals("P&W")) {
						if (PicNum == 0) {
							convertView = getActivity().getLayoutInflater().inflate(R.layout.mylistview_item1, null);
							TextView txtTitle = (TextView) convertView.findViewById(R.id.news_item1_title);
							TextView txtDate = (TextView) convertView.findViewById(R.id.news_item1_date);
							txtTitle.setTextSize(textSize - 4);
							txtDate.setTextSize(textSize - 5);
							txtTitle.setText(strTitle);
							txtDate.setText(strDate);
						} else if (PicNum == 1 || PicNum == 2) {
							convertView = getActivity().getLayoutInflater().inflate(R.layout.mylistview_item2, null);
							TextView txtTitle = (TextView) convertView.findViewById(R.id.news_item2_title);
							TextView txtDate = (TextView) convertView.findViewById(R.id.news_item2_date);
							txtTitle.setTextSize(textSize - 4);
							txtDate.setTextSize(textSize - 5);
							MyImageView img = (MyImageView) convertView.findViewById(R.id.news_item2_img);

							txtTitle.setText(strTitle);
							txtDate.setText(strDate);
							setBitmap(ID, img);
						} else if (PicNum > 2) {
							convertView = getActivity().getLayoutInflater().inflate(R.layout.mylistview_item3, null);
							TextView txtTitle = (TextView) convertView.findViewById(R.id.news_item3_title);
							TextView txtDate = (TextView) convertView.findViewById(R.id.news_item3_date);
							txtTitle.setTextSize(textSize - 4);
							txtDate.setTextSize(textSize - 5);
							MyImageView img1 = (MyImageView) convertView.findViewById(R.id.news_item3_img1);
							MyImageView img2 = (MyImageView) convertView.findViewById(R.id.news_item3_img2);
							MyImageView img3 = (MyImageView) convertView.findViewById(R.id.news_item3_img3);
							txtTitle.setText(strTitle);
							txtDate.setText(strDate);
							setBitmaps(ID, img1, img2, img3);
						}
					} else if (DisplayStyle.equals("W")) {
						convertView = getActivity().getLayoutInflater().inflate(R.layout.mylistview_item1, null);
						TextView txtTitle = (TextView) convertView.findViewById(R.id.news_item1_title);
						TextView txtDate = (TextView) convertView.findViewById(R.id.news_item1_date);
						txtTitle.setTextSize(textSize - 4);
						txtDate.setTextSize(textSize - 5);
						txtTitle.setText(strTitle);
						txtDate.setText(strDate);
					}

					// Other channels open the article directly. In 会员, a user with alreadyLogin
					// "yes" opens the item when its level is at most userLevel and otherwise gets
					// a notice; for example, item level 2 with userLevel 1 shows the notice. A
					// user with "no" and userLevel "0" opens level-0 items and is offered the
					// login page for the rest.
					convertView.setBackgroundResource(R.drawable.listviewpress);
					convertView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {

							if (!channel.equals("会员")) {
								Intent intent = new Intent(getActivity(), NewsInsidePage.class);
								intent.putExtra("newsID", ID);
								intent.putExtra("Channel", channel);
								startActivity(intent);
							} else if (channel.equals("会员")) {
								String userLevel = sp.getString("userLevel", "0");
								String temp = sp.getString("alreadyLogin", "no");
								if (temp.equals("yes")) {
									int Level = Integer.parseInt(itemLevel);
									int UserLevel = Integer.parseInt(userLevel);
									if (Level > UserLevel) {
										View popupView = getActivity().getLayoutInflater().inflate(R.layout.logout_popupwindow, null);
										final PopupWindow dl_popup = new PopupWindow(popupView);
										dl_popup.setWidth(LayoutParams.MATCH_PARENT);
										dl_popup.setHeight(LayoutParams.MATCH_PARENT);
										dl_popup.setAnimationStyle(R.style.PopupWindowAnimation);
										dl_popup.showAtLocation(v.getRootView(), Gravity.CENTER, 0, 0);
										TextView detail = (TextView) popupView.findViewById(R.id.detail_txt);
										TextView ensure = (TextView) popupView.findViewById(R.id.ensure_Btn);
										TextView cancel = (TextView) popupView.findViewById(R.id.cancel_Btn);
										ImageView middleLine = (ImageView) popupView.findViewById(R.id.middleLine);
										// Hiding the cancel button and the divider leaves a single
										// confirm button, which only dismisses the popup.
										cancel.setVisibility(View.GONE);
										middleLine.setVisibility(View.GONE);
										detail.setText("您暂无该信息产品权限\n" + "如需开通，请您联系客服人员。");
										ensure.setText("确定");
										ensure.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												dl_popup.dismiss();
											}
										});
									} else {
										Intent intent = new Intent(getActivity(), NewsInsidePage.class);
										intent.putExtra("newsID", ID);
										intent.putExtra("Channel", channel);
										startActivity(intent);
									}
								} else if (temp.equals("no")) {
									if (userLevel.equals("0")) {
										if (itemLevel.equals("0")) {
											Intent intent = new Intent(getActivity(), NewsInsidePage.class);
											intent.putExtra("newsID", ID);
											intent.putExtra("Channel", channel);
											startActivity(intent);
										} else {
											View popupView = getActivity().getLayoutInflater().inflate(R.layout.logout_popupwindow, null);
											final PopupWindow dl_popup = new PopupWindow(popupView);
											dl_popup.setWidth(LayoutParams.MATCH_PARENT);
											dl_popup.setHeight(LayoutParams.MATCH_PARENT);
											dl_popup.setAnimationStyle(R.style.PopupWindowAnimation);
											dl_popup.showAtLocation(v.getRootView(), Gravity.CENTER, 0, 0);
											TextView detail = (TextView) popupView.findViewById(R.id.detail_txt);
											TextView ensure = (TextView) popupView.findViewById(R.id.ensure_Btn);
											TextView cancel = (TextView) popupView.findViewById(R.id.cancel_Btn);
											detail.setText("该条会员新闻需登陆后查看\n" + "是否登陆？");
											ensure.setText("登陆");
											cancel.setText("取消");

											cancel.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													dl_popup.dismiss();
												}
											});
											ensure.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													dl_popup.dismiss();
													Intent intent = new Intent(getActivity(), LoginActivity.class);
													startActivity(intent);
													// Makes the login screen enter with the bottom_in
													// and bottom_out animations.
													getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
												}
											});
										}
									}
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				view = convertView;
				// Whatever convertView holds at this point is cached and returned, including a row
				// whose build stopped in the catch.
				sfmap.put(position, new SoftReference<View>(convertView));
			} else {
				view = sf.get();
			}
			return view;

		}
	}

	// Every channel selection resets the page size to 10 and records the index used by refresh and
	// load-more. It then moves the tab marker and calls InitListView, so each visit fetches the
	// channel again.
	public class MyOnPageChangeListener implements OnPageChangeListener {
		private LinearLayout ll;

		public MyOnPageChangeListener(LinearLayout news_topic_ll) {
			ll = news_topic_ll;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			count = 10;
			currentIndex = position;
			for (int i = 0; i < ll.getChildCount(); i++) {
				ImageView img = (ImageView) ll.getChildAt(i).findViewById(R.id.topbar_item_img);
				if (i != position) {
					img.setVisibility(View.INVISIBLE);
				} else {
					img.setVisibility(View.VISIBLE);
				}
			}
			InitListView(position);
		}
	}

	// Switches every dot to the plain image and then marks the selected one. Dot i must match
	// carousel page i, which InitTopNewsImages and AddAdvertise arrange by making dots visible in
	// page order.
	public class MyHeadViewOnPageChangeListener implements OnPageChangeListener {

		private LinearLayout ll;

		public MyHeadViewOnPageChangeListener(LinearLayout news_top_dotons) {
			ll = news_top_dotons;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < ll.getChildCount(); i++) {
				ImageView img = (ImageView) ll.getChildAt(i);
				img.setImageResource(R.drawable.a_hot_dot);
			}
			ImageView newImg = (ImageView) ll.getChildAt(position);
			newImg.setImageResource(R.drawable.a_hot_doton);
		}

	}
}
