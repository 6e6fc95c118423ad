/*
 * Shows a list of hot topics, each row followed by its related articles, all fetched as JSON
 * through HttpClientUtil. onCreateView reads the stored preferences and starts getTopicList, whose
 * background task binds the list on success and wires its pull-to-refresh and load-more callbacks.
 * Those callbacks only post messages to handler, which runs loadRefresh or loadMoreData; both
 * refill the shared topic list in place, and the adapter holds that same list. Fetch failures on
 * worker threads set messageToToast and post SHOW_TOAST, so the toast is shown on the handler's
 * thread.
 */
package com.zenvavik.cngrainnewsapp.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvavik.cngrainnewsapp.MyFragment;
import com.zenvavik.cngrainnewsapp.entity.Topic;
import com.zenvavik.cngrainnewsapp.entity.TopicCorrelation;
import com.zenvavik.cngrainnewsapp.myjson.JSONArray;
import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.topic.TopicDetailActivity;
import com.zenvavik.cngrainnewsapp.topic.TopicInsideActivity;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.widget.Entry;
import com.zenvavik.cngrainnewsapp.widget.MyImageView;
import com.zenvavik.cngrainnewsapp.widget.MyListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class FragmentTopic extends MyFragment {
	private MyListView listView;
	private boolean isOnline = false;
	private String messageToToast = "";
	// Message codes dispatched by handler; the list callbacks and the fetch error paths post these
	// instead of touching the UI directly.
	private final int SHOW_TOAST = 0;
	private final int LOAD_MORE = 1;
	private final int LOAD_REFRESH = 2;
	private SharedPreferences sp;
	// The same list instance is handed to ListViewAdapter, so clearing and refilling it here is
	// what the adapter shows after notifyDataSetChanged.
	private List<Topic> topic = new ArrayList<Topic>();
	private ListViewAdapter listadapter;
	// Page size sent with every topic request; each request starts at position 0, so load-more
	// refetches the whole, larger list, e.g. 5, then 10, then 15 topics.
	private int count = 5;
	// Stays 0 when the stored size label matches none of the four handled below.
	private int textSize = 0;

	// When true, getTopicList starts no fetch, so the list is never bound and no refresh listener
	// is set.
	private boolean ifSeeDownLoadData = false;

	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On restore, returns the view already held in the field without inflating it again or
		// reloading data; a new instance, which holds none, builds it.
		if (savedInstanceState != null && view != null) {
			return view;
		}
		view = getActivity()
				.getLayoutInflater()
				.inflate(
						com.zenvavik.cngrainnewsapp.R.layout.fragment_hottopic,
						null);
		sp = getActivity().getSharedPreferences(
				"com_zenvavik_androidnews_preferenc", Activity.MODE_PRIVATE);

		isOnline = sp.getBoolean("isOnline", false);
		ifSeeDownLoadData = sp.getBoolean("ifSeeDownLoadData", false);

		// A missing preference falls back to the medium label, which maps to 14.
		String size = sp.getString("textSize", "中");

		if (size.equals("特大")) {
			textSize = 24;
		} else if (size.equals("大")) {
			textSize = 19;
		} else if (size.equals("中")) {
			textSize = 14;
		} else if (size.equals("小")) {
			textSize = 10;
		}

		// The first load is allowed to use cached data.
		getTopicList(true);
		return view;
	}

	private void getTopicList(final boolean readCache) {
		if (!ifSeeDownLoadData) {
			AsyncTask<Object, Object, List<Topic>> ast = new AsyncTask<Object, Object, List<Topic>>() {
				@Override
				protected List<Topic> doInBackground(Object... params) {
					return getTopicData(readCache);
				}

				@Override
				protected void onPostExecute(List<Topic> result) {
					if (result != null && result.size() > 0) {
						// The list view is bound only after a non-empty first result, so the
						// refresh and load-more callbacks exist only from then on.
						listView = new MyListView(getActivity());
						listView = (MyListView) view
								.findViewById(com.zenvavik.cngrainnewsapp.R.id.hottopic_listView);
						// Copied into the field list rather than used directly, so later refreshes
						// can replace the contents the adapter already holds.
						topic.clear();
						topic.addAll(result);
						listadapter = new ListViewAdapter(topic);
						listView.setAdapter(listadapter);

						/**
						 * 设置内部类事件监听器
						 */
						listView.setOnRefreshListener(new MyListView.RefreshListener() {
							@Override
							public void more() {
								// Posting keeps the load start on the handler's thread; the
								// loading itself runs in another background task.
								handler.sendEmptyMessage(LOAD_MORE);
							}

							@Override
							public Object refreshing() {
								handler.sendEmptyMessage(LOAD_REFRESH);
								// The return value and refreshed are not used for completion;
								// loadRefresh ends the refresh by sending REFRESH_DONE to the
								// list.
								return null;
							}

							@Override
							public void refreshed(Object obj) {
							}

						});
					}
				}
			};
			ast.execute();
		}
	}

	/**
	 * 获取热点专题相关文章
	 */
	protected void getCorrelationList(final View view, final String ID) {
		// Called by the adapter for each newly built row; inflates one child view per related
		// article into that row's container.
		AsyncTask<Object, Object, List<TopicCorrelation>> ast = new AsyncTask<Object, Object, List<TopicCorrelation>>() {
			@Override
			protected List<TopicCorrelation> doInBackground(Object... params) {
				return getCorrelationData(ID);
			}

			@Override
			protected void onPostExecute(List<TopicCorrelation> result) {
				// Nothing to show once the page has left its activity.
				if (result != null && result.size() > 0 && getActivity() != null) {
					LinearLayout ll = (LinearLayout) view
							.findViewById(com.zenvavik.cngrainnewsapp.R.id.topic_item_correlation_ll);
					for (TopicCorrelation single : result) {
						View correlationItem = getActivity()
								.getLayoutInflater()
								.inflate(
										com.zenvavik.cngrainnewsapp.R.layout.topic_item_correlation,
										null);
						TextView txt = (TextView) correlationItem
								.findViewById(com.zenvavik.cngrainnewsapp.R.id.topic_item_correlation_txt);
						ImageView img = (ImageView) correlationItem
								.findViewById(com.zenvavik.cngrainnewsapp.R.id.topic_item_correlation_img);
						txt.setTextSize(textSize);
						txt.setText(single.getTopicCorrelationTitle());
						// A picture value of "0" hides the image but, being INVISIBLE rather than
						// GONE, keeps its space in the layout.
						if (single.getTopicCorrelationPic().trim().equals("0")) {
							img.setVisibility(View.INVISIBLE);
						} else {
							img.setVisibility(View.VISIBLE);
						}
						// The tag carries the article ID; a click opens TopicDetailActivity with
						// that ID as newsID and the topic's ID as articleID.
						correlationItem.setTag(single.getTopicCorrelationID());
						correlationItem
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												getActivity(),
												TopicDetailActivity.class);
										intent.putExtra("newsID", v.getTag()
												.toString());
										intent.putExtra("articleID", ID);
										startActivity(intent);
									}
								});
						ll.addView(correlationItem);
					}
				}
			}
		};
		ast.execute();
	}

	/**
	 * 获取专题相关文章数据
	 */
	protected List<TopicCorrelation> getCorrelationData(final String ID) {
		List<TopicCorrelation> l = new ArrayList<TopicCorrelation>();
		try {
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("cmd", "ZT020103"));
			params.add(new Entry<String, String>("topicID", ID));
			Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(
					getActivity()).getJSONData(params, false, true);

			// Any failure (unsuccessful request, code other than "1", empty content or an
			// exception) yields null, which the caller treats as nothing to show; no toast is
			// raised here.
			if (result.key) {
				if (result.value.getString("code").equals("1")) {
					JSONArray ja = result.value.getJSONArray("content");
					if (ja != null && ja.length() > 0) {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							TopicCorrelation correlation = new TopicCorrelation();
							// Keys n0 to n3 hold ID, title, picture and date, in that order.
							correlation.setTopicCorrelationID(jo.getString("n0"));
							correlation.setTopicCorrelationTitle(jo.getString("n1"));
							correlation.setTopicCorrelationPic(jo.getString("n2"));
							correlation.setTopicCorrelationDate(jo.getString("n3"));
							l.add(correlation);
						}
						return l;
					}
					return null;
				}
				return null;
			} else {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取专题列表数据
	 */
	protected List<Topic> getTopicData(final boolean readCache) {
		List<Topic> l = new ArrayList<Topic>();
		try {
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("platform", "android"));
			params.add(new Entry<String, String>("cmd", "ZT020102"));
			// pagesize follows count while endposition stays 0, so each call returns the first
			// count topics.
			params.add(new Entry<String, String>("pagesize", String.valueOf(count)));
			params.add(new Entry<String, String>("endposition", "0"));
			// readCache is passed through, letting refresh force a network read while the initial
			// load and load-more may use the cache.
			Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(getActivity()).getJSONData(params, false, readCache);

			if (result.key) {
				if (result.value.getString("code").equals("1")) {
					JSONArray ja = result.value.getJSONArray("content");
					if (ja != null && ja.length() > 0) {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							Topic single = new Topic();
							single.setTopicID(jo.getString("n0"));// 专题 ID
							single.setTopicTitle(jo.getString("n1"));// 专题标题
							single.setTopicPicture(jo.getString("n2"));// 专题图片
							single.setTopicBrief(jo.getString("n3"));// 专题简介
							l.add(single);
						}
						return l;
					}
					return null;
				}
				return null;
			} else {
				// Runs on the background thread, so the message is stored in the field and the
				// toast is left to handler.
				messageToToast = "网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageToToast = "程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST);
			return null;
		}
	}

	// Created in a field initializer without a Looper argument, so it runs on the thread that
	// constructed the fragment.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case SHOW_TOAST:
					showToast(messageToToast);
					break;
				case LOAD_MORE:
					loadMoreData();
					break;
				case LOAD_REFRESH:
					loadRefresh();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	protected void loadRefresh() {
		AsyncTask<Object, Object, List<Topic>> at = new AsyncTask<Object, Object, List<Topic>>() {
			@Override
			protected List<Topic> doInBackground(Object... params) {
				List<Topic> cn = new ArrayList<Topic>();
				// false bypasses the cache so a pull-to-refresh always asks the server.
				cn = getTopicData(false);
				return cn;
			}

			@Override
			protected void onPostExecute(List<Topic> result) {
				// On a null result the old topics stay, but the adapter is still notified and the
				// refresh indicator is still stopped.
				if (result != null) {
					topic.clear();
					topic.addAll(result);
				}
				listadapter.notifyDataSetChanged();
				// REFRESH_DONE goes to the list view's own handler, which ends its refreshing
				// state.
				Message msg = listView.mHandler.obtainMessage();
				msg.what = MyListView.REFRESH_DONE;
				listView.mHandler.sendMessage(msg);
			}
		};
		at.execute();
	}

	protected void loadMoreData() {
		// count grows before the request and is not reduced if the request fails, so the next
		// attempt asks for 5 more again.
		count += 5;
		AsyncTask<Object, Object, List<Topic>> at = new AsyncTask<Object, Object, List<Topic>>() {
			@Override
			protected List<Topic> doInBackground(Object... params) {
				List<Topic> cn = new ArrayList<Topic>();
				cn = getTopicData(true);
				return cn;
			}

			@Override
			protected void onPostExecute(List<Topic> result) {
				if (result != null) {
					topic.clear();
					topic.addAll(result);
				}
				listadapter.notifyDataSetChanged();
				// Hides the load-more footer whether or not new data arrived.
				listView.finishFootView();
			}
		};
		at.execute();
	}

	public class ListViewAdapter extends BaseAdapter {
		/**
		 * Caches each built row by position behind soft references, so rows can be reused until
		 * the garbage collector reclaims them under memory pressure.
		 */
		SparseArray<SoftReference<View>> sfmap = new SparseArray<SoftReference<View>>();
		List<Topic> topic = new ArrayList<Topic>();

		public ListViewAdapter(List<Topic> topicList) {
			// Keeps the caller's list instance, so changes made through the fragment's topic field
			// show up here.
			topic = topicList;
		}

		@Override
		public int getCount() {
			return topic != null ? topic.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return topic.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			// Dropping the cached rows forces getView to rebuild every row, so refreshed titles,
			// images and related articles are shown.
			sfmap.clear();
			super.notifyDataSetChanged();
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView from the list is ignored; a row comes only from this cache or from a
			// fresh inflate.
			SoftReference<View> sf = sfmap.get(position);
			if (sf != null && sf.get() != null) {
				convertView = sf.get();
			} else {
				try {
					convertView = getActivity().getLayoutInflater().inflate(
							com.zenvavik.cngrainnewsapp.R.layout.topic_item,
							null);
					MyImageView img = (MyImageView) convertView
							.findViewById(com.zenvavik.cngrainnewsapp.R.id.topic_item_img);
					TextView title = (TextView) convertView
							.findViewById(com.zenvavik.cngrainnewsapp.R.id.topic_item_title);
					TextView brief = (TextView) convertView
							.findViewById(com.zenvavik.cngrainnewsapp.R.id.topic_item_brief);
					RelativeLayout topImage = (RelativeLayout) convertView
							.findViewById(com.zenvavik.cngrainnewsapp.R.id.topic_topImage);
					// The image is loaded through HttpClientUtil with the isOnline preference read
					// in onCreateView.
					HttpClientUtil.getInstance(getActivity()).setImageView2(
							getActivity(), topic.get(position)
									.getTopicPicture(), img, isOnline);

					title.setTextSize(textSize);
					brief.setTextSize(textSize);
					title.setText(topic.get(position).getTopicTitle());
					brief.setText(topic.get(position).getTopicBrief());
					topImage.setTag(topic.get(position).getTopicID());
					// Each row built here starts its own related-articles request, so every cache
					// miss, including after each notifyDataSetChanged, fetches them again.
					getCorrelationList(convertView, topic.get(position)
							.getTopicID());
					// The header's tag holds the topic ID, passed as ID to TopicInsideActivity on
					// click.
					topImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									TopicInsideActivity.class);
							intent.putExtra("ID", v.getTag().toString());
							startActivity(intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The built row is cached under its position so scrolling back reuses it without
				// another inflate or request.
				sfmap.put(position, new SoftReference<View>(convertView));
			}
			return convertView;
		}
	}
}
