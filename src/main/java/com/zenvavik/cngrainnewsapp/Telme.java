/*
 * Shows a contact-information screen. A background task asks the server for the "contact" setting,
 * takes the first element of the returned content array as header text, and turns the remaining
 * elements into Tellist rows. getteldetailData runs getTelData off the main thread. Its
 * onPostExecute then copies the rows into the telDetail list that ListViewAdapter already holds,
 * refreshes the adapter and re-measures the list height. Error text reaches the main thread
 * through the messageToToast field and a SHOW_TOAST message sent to handler.
 */
package com.zenvavik.cngrainnewsapp;

import android.annotation.SuppressLint;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvavik.cngrainnewsapp.entity.CommenEntity;
import com.zenvavik.cngrainnewsapp.entity.ResultContent;
import com.zenvavik.cngrainnewsapp.entity.Tellist;
import com.zenvavik.cngrainnewsapp.myjson.JSONArray;
import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.widget.Entry;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.nutz.json.Json;

/**
 * 联系方式界面
 */
public class Telme extends MyFragmentActivity {

	private ListViewAdapter listadapter;
	private SharedPreferences sp;
	private List<Tellist> telDetail;
	private TextView headertxt;
	/**
	 * Written by getTelData on the worker thread just before SHOW_TOAST is sent, and read by
	 * handler on the main thread.
	 */
	private String messageToToast = "";
	private final int SHOW_TOAST = 0;
	/**
	 * Header text taken from the n2 value of the first content element; stays null unless the
	 * response carried a non-empty content array.
	 */
	private String headers0;
	private boolean isOnline;

	/**
	 * 在主线程中显示提示信息
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the main thread, since the handler is built while the activity is constructed.
		// SHOW_TOAST passes whatever messageToToast holds at that moment to showToast, and other
		// message codes are ignored.
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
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

	/**
	 * InittelView must run after setContentView, because it looks up views in the telme layout.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telme);
		InittelView();
		setBackBtn();
	}

	/**
	 * 点击头部返回
	 */
	private void setBackBtn() {
		ImageView collection_backBtn = (ImageView) findViewById(R.id.collection_backBtn2);
		collection_backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Telme.this.finish();
			}
		});
	}

	/**
	 * 请求联系方式数据
	 * 
	 * @return 联系方式列表，请求失败时为null
	 * 
	 */
	private List<Tellist> getTelData() {
		// Runs on the worker thread and sends cmd SZ050901 with settingname contact. On code "1"
		// with a non-empty content array, it returns one Tellist per element after the first,
		// using n0, n1 and n2 as id, name and detail. For example, a three-element array gives
		// header text from element 0 and two rows. A failed request, another code or an empty
		// array queues a toast and returns null. An exception is printed, and whatever telList
		// holds at that point is returned.
		List<CommenEntity> telGroupList = new ArrayList<CommenEntity>();
		List<Tellist> telList = new ArrayList<Tellist>();
		try {
			// 组织参数
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("cmd", "SZ050901"));
			params.add(new Entry<String, String>("settingname", "contact"));
			// 请求数据
			Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(
					Telme.this).getJSONData(params, false, false);
			// A false key is treated as a network failure, and value is only read when key is
			// true.
			if (result.key) {
				if ((result.value.getString("code")).equals("1")) {
					JSONArray ja = result.value.getJSONArray("content");
					// 解析返回数据，第一项为头部内容，其余为联系方式
					if (ja != null && ja.length() > 0) {
						headers0 = ja.getJSONObject(0).get("n2").toString();
						// Parses the whole array, element 0 included, as ResultContent objects, so
						// the cast in the loop holds for every element; the loop starting at index
						// 1 is what skips the header element.
						telGroupList.addAll(Json.fromJsonAsList(
								ResultContent.class, ja.toString()));

						// 将解析的联系方式放入链表
						if (telGroupList != null && telGroupList.size() > 0) {
							ResultContent groupModel = new ResultContent();
							for (int i = 1; i < telGroupList.size(); i++) {
								Tellist singletel = new Tellist();
								CommenEntity commenentity = telGroupList.get(i);
								groupModel = (ResultContent) commenentity;
								String telId = groupModel.getN0();
								String telName = groupModel.getN1();
								String telDetail = groupModel.getN2();
								singletel.settelId(telId);
								singletel.settelName(telName);
								singletel.settelDetail(telDetail);
								telList.add(singletel);
							}
							return telList;
						}

					} else {
						messageToToast = "无联系方式";
						handler.sendEmptyMessage(SHOW_TOAST);
						telList = null;
					}
				} else {
					// For any code other than "1", the server's state text becomes the toast.
					messageToToast = result.value.getString("state");
					handler.sendEmptyMessage(SHOW_TOAST);
					telList = null;
				}
			} else {
				messageToToast = "网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				telList = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return telList;

	}

	/**
	 * 创建联系界面
	 */
	@SuppressLint("InflateParams")
	private void InittelView() {
		ListView telListView = (ListView) findViewById(R.id.expandableListView1);
		// The adapter gets the same list object that onPostExecute later fills, so that list has
		// to be cleared and refilled rather than replaced. The load starts before headertxt is
		// looked up, which works because onPostExecute is delivered to the main thread only after
		// onCreate returns.
		telDetail = new ArrayList<Tellist>();
		listadapter = new ListViewAdapter(telDetail);
		getteldetailData();
		// The header is added before setAdapter, which older Android releases require for
		// addHeaderView.
		telListView.addHeaderView(LayoutInflater.from(Telme.this).inflate(
				R.layout.telme_item_heaer, telListView, false));
		headertxt = (TextView) findViewById(R.id.telme2);
		telListView.setAdapter(listadapter);
		// Measured here with the header only; onPostExecute measures again when the rows arrive.
		// getAdapter returns the header-wrapping adapter, so the header row is counted too.
		setListViewHeightBasedOnChildren(telListView);
		listadapter.notifyDataSetChanged();
	}

	/**
	 * 异步加载联系内容
	 */
	private void getteldetailData() {
		// doInBackground calls getTelData on a worker thread. AsyncTask then runs onPostExecute on
		// the main thread, where the values getTelData wrote, headers0 included, are visible.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				return getTelData();
			}

			@SuppressWarnings({ "unchecked" })
			@Override
			protected void onPostExecute(Object result) {
				// Set even when result is null, so the header shows whatever headers0 holds at
				// that point.
				headertxt.setText(headers0);
				List<Tellist> telData = (List<Tellist>) result;
				// A null or empty result leaves the current rows and list height unchanged.
				if (telData != null && telData.size() > 0) {
					// clear and addAll keep the adapter's list reference; assigning a new list to
					// telDetail would leave the adapter showing the old one.
					telDetail.clear();
					telDetail.addAll(telData);
					listadapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren((ListView) findViewById(R.id.expandableListView1));
				}
			}
		}.execute();
	}

	// ListView 联系方式中包换ListView：重新确定高度，解决只显示一行的情况
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		// Sums the measured height of every adapter row, the header included, then adds one
		// divider between each neighbouring pair. For example, a 60 px header, two 40 px rows and
		// a 2 px divider give 140 + 2 × 2 = 144 px.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// ListViewAdapter hands back its cached row for this position while one is still held,
			// so measuring does not rebuild those rows.
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs for width and height, so each row reports the
			// height its content asks for.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
		// The cast above requires the list's layout params to be MarginLayoutParams or a subclass,
		// or it throws ClassCastException. The margins are 10 px on each side.
		listView.setLayoutParams(params);
	}

	/**
	 * listview的适配器
	 */
	public class ListViewAdapter extends BaseAdapter {
		/**
		 * Caches each inflated row by position behind a SoftReference. getView reuses a row until
		 * the garbage collector clears it, and convertView is not used.
		 */
		SparseArray<SoftReference<View>> sfmap = new SparseArray<SoftReference<View>>();

		/**
		 * Replaced in the constructor by the activity's telDetail, so the activity and the adapter
		 * share the same rows.
		 */
		List<Tellist> telDetail = new ArrayList<Tellist>();

		public ListViewAdapter(List<Tellist> telDetail) {
			this.telDetail = telDetail;
		}

		@Override
		public int getCount() {

			return telDetail != null ? telDetail.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return telDetail.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * 加载自定义的telme_item.xml到Telme界面中
		 * 
		 */
		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			// A cached row keeps the text it was built with. Otherwise a new row is inflated,
			// filled from telDetail at this position and stored in sfmap before it is returned. If
			// filling throws, the exception is printed and the partly filled row is still cached
			// and returned.
			SoftReference<View> sf = sfmap.get(position);
			if (sf != null && sf.get() != null) {
				view = sf.get();
			} else {
				view = getLayoutInflater().inflate(R.layout.telme_item, null);
				try {
					TextView telname = (TextView) view
							.findViewById(R.id.telname1);
					final TextView telme = (TextView) view
							.findViewById(R.id.telme1);
					LinearLayout clicktel = (LinearLayout) view
							.findViewById(R.id.clicktelme);
					clicktel.setOnClickListener(new View.OnClickListener() {
						private boolean openclose;

						@Override
						public void onClick(View v) {
							// Each tap flips the detail text between GONE and VISIBLE. INVISIBLE
							// also counts as open, so a tap on it collapses the text to GONE.
							openclose = telme.getVisibility() == View.GONE;
							if (openclose) {
								telme.setVisibility(View.VISIBLE);
							} else {
								telme.setVisibility(View.GONE);

							}
						}
					});
					String telnames = telDetail.get(position).getTelName();
					String telmes = telDetail.get(position).getTelDetail();
					// 区间中添加数据显示
					telname.setText(telnames);
					telme.setText(telmes);
				} catch (Exception e) {
					e.printStackTrace();
				}
				sfmap.put(position, new SoftReference<View>(view));
			}
			return view;
		}
	}
}
