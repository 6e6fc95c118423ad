/*
 * Shows the user's saved articles and saved topics as two pages of a ViewPager, each page a
 * MyListView whose adapter reads a list owned by this activity. Each list is filled by an
 * AsyncTask that sends a request through HttpClientUtil, using member and device values from
 * preferences. The task maps each ResultContent row's n0..n4 getters onto ArticleList or SemList
 * objects, then on the UI thread replaces the list contents and notifies the adapter. Reaching a
 * list footer posts a handler message that grows that list's page size by five and refetches from
 * position zero. Selecting a page resets its size to five and reloads it, and worker code requests
 * toasts by setting messageToToast and messaging the handler.
 */
package com.zenvavik.cngrainnewsapp.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvavik.cngrainnewsapp.MyFragmentActivity;
import com.zenvavik.cngrainnewsapp.R;
import com.zenvavik.cngrainnewsapp.entity.ArticleList;
import com.zenvavik.cngrainnewsapp.entity.CommenEntity;
import com.zenvavik.cngrainnewsapp.entity.ResultContent;
import com.zenvavik.cngrainnewsapp.entity.SemList;
import com.zenvavik.cngrainnewsapp.myjson.JSONArray;
import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.news.NewsInsidePage;
import com.zenvavik.cngrainnewsapp.topic.TopicInsideActivity;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.utils.MyPagerAdapter;
import com.zenvavik.cngrainnewsapp.widget.Entry;
import com.zenvavik.cngrainnewsapp.widget.MyListView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.nutz.json.Json;

public class collection extends MyFragmentActivity {

	private ViewPager mPager; // viewpager
	private List<View> listViews; // Tab页面列表
	private TextView art,sem; // 页卡头标
	private TextView editgo;
	private ImageView artpic, sempic;
	private MyPagerAdapter mPagerAdapter;

	private ArtListViewAdapter Artadapter;
	private SemListViewAdapter semadAdapter;

	private List<ArticleList> artListData;
	private List<SemList> semListData;

	private MyListView artListView;
	private MyListView SemListView;

	private SharedPreferences sp;

	/**
	 * Set by getArtCollectionData's onPostExecute: true when the article load came back null or
	 * empty, false when rows arrived. Being static, it is shared by every instance of this
	 * activity and can be read without one.
	 */
	private static boolean nullflag = false;
	/**
	 * Same as nullflag, but for the topic load in getSemCollectionData.
	 */
	private static boolean nullflag2 = false;

	/**
	 * Written on worker threads just before SHOW_TOAST is sent, and read later on the UI thread by
	 * the handler.
	 */
	private String messageToToast = "";
	private final int SHOW_TOAST = 0;

	private final int LOAD_MORE_Article = 1;
	private final int LOAD_MORE_Seminar = 2;
	/**
	 * Sent as pageSize with every article request. It starts at 15, gains 5 per load-more, and
	 * becomes 5 when page 0 is selected. For example, two load-mores from the start give 15→20→25
	 * rows asked for.
	 */
	private int artcount = 15;
	/**
	 * Topic counterpart of artcount, used by getSemDetailData and changed by loadMoreSemData and
	 * onPageSelected.
	 */
	private int semount = 15;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				// The toast text is read from messageToToast only when the message is handled, so
				// if two requests set it first, both toasts show the later text.
				case SHOW_TOAST:
					showToast(messageToToast);
					break;
				case LOAD_MORE_Article:
					loadMoreArtData();
					break;
				case LOAD_MORE_Seminar:
					loadMoreSemData();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};



	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collection);

		// 初始化
		sp = getSharedPreferences("com_zenvavik_androidnews_preferenc", MODE_PRIVATE);

		// 获取控件id

		listViews = new ArrayList<View>();
		mPager = (ViewPager) findViewById(R.id.collection_viewPager);
		// The adapter wraps listViews while it is still empty. The two pages are added to it
		// later, and notifyDataSetChanged further down makes the pager see them.
		mPagerAdapter = new MyPagerAdapter(listViews);
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		art = (TextView) findViewById(R.id.article_Btn);
		artpic = (ImageView) findViewById(R.id.imageView1);
		sempic = (ImageView) findViewById(R.id.imageView2);
		sem = (TextView) findViewById(R.id.seminar_Btn);
		// 为控件添加事件
		art.setTag(0);
		sem.setTag(1);

		art.setOnClickListener(new MyOnClickListener());
		sem.setOnClickListener(new MyOnClickListener());
		// Starting highlight for page 0, using the same colours that onPageSelected applies.
		art.setTextColor(0xFFFEB83C);
		artpic.setVisibility(View.VISIBLE);
		sempic.setVisibility(View.INVISIBLE);

		// Each Init call starts its page's first network load right away, before the pages are
		// added to the pager.
		View artView = InitArtView();
		View semView = InitSemView();

		listViews.add(artView); // 将要分页显示的View装入数组中
		listViews.add(semView); // 装入另一个在TAB页面中将用到的View

		// The "semorart" extra picks the opening page: 0 for articles, which is also the default,
		// or 1 for topics.
		int artorsem = getIntent().getIntExtra("semorart", 0);
		mPager.setCurrentItem(artorsem);

		mPagerAdapter.notifyDataSetChanged();
		setBackBtn();
		setEditGo();

	}

	private void setEditGo() {
		// 编辑按钮事件监听
		editgo = (TextView) findViewById(R.id.edit_Btn);
		editgo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(collection.this, Editcollection.class);
				// Hands the current page index to Editcollection. finish() then removes this
				// activity, so it is not underneath the editor.
				intent.putExtra("artorsem", mPager.getCurrentItem());
				startActivity(intent);

				finish();
				// 结束Activity&从堆栈中移除
			}
		});
	}

	private void setBackBtn() {
		// 返回按钮监听
		LinearLayout collection_backBtn = (LinearLayout) findViewById(R.id.collect_backBtn);
		collection_backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * 文章收藏视图初始化
	 * 
	 */
	private View InitArtView() {
		// Both pages inflate this same layout. Each lookup of R.id.listView is done inside its own
		// inflated view, so the two lists stay separate.
		View view = getLayoutInflater().inflate(R.layout.colview_listview, null);

		artListData = new ArrayList<ArticleList>();

		artListView = new MyListView(this);
		artListView = (MyListView) view.findViewById(R.id.listView);
		Artadapter = new ArtListViewAdapter(artListData);

		artListView.setAdapter(Artadapter);
		Artadapter.notifyDataSetChanged();
		// Called after the adapter is attached, so the onPostExecute of this load has an adapter
		// to notify.
		getArtCollectionData();
		artListView.removeHeadView();

		artListView.setOnRefreshListener(new MyListView.RefreshListener() {

			@Override
			public void refreshed(Object obj) {
			}

			@Override
			public Object refreshing() {
				return null;
			}

			// Load-more is routed through the handler, which calls loadMoreArtData.
			public void more() {

				// 增加更多数据
				handler.sendEmptyMessage(LOAD_MORE_Article);

			}
		});

		return view;
	}

	/**
	 * 获取文章收藏的数据
	 * 
	 */
	public List<ArticleList> getArtCollectionData() {
		// The load uses artcount as it stands now. The method returns artListData at once, so on
		// the first call the caller gets an empty list that is filled later.
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				return getArtDetailData();
			}

			@Override
			protected void onPostExecute(Object result) {
				List<ArticleList> artData = (List<ArticleList>) result;
				// A null or empty result leaves the rows already shown in place and only raises
				// nullflag.
				if (artData != null && artData.size() > 0) {
					artListData.clear();
					artListData.addAll(artData);
					Artadapter.notifyDataSetChanged();
					setNullflag(false);
				} else {
					setNullflag(true);
				}
			};

		}.execute();
		return artListData;
	}

	/**
	 * 专题收藏视图初始化
	 * 
	 */
	private View InitSemView() {
		/** 专题收藏 **/
		View view = getLayoutInflater().inflate(R.layout.colview_listview, null);
		{
			semListData = new ArrayList<SemList>();
			SemListView = new MyListView(this);
			SemListView = (MyListView) view.findViewById(R.id.listView);
			semadAdapter = new SemListViewAdapter(semListData);
			SemListView.setAdapter(semadAdapter);
			semadAdapter.notifyDataSetChanged();
			getSemCollectionData();
			SemListView.removeHeadView();
			SemListView.setOnRefreshListener(new MyListView.RefreshListener() {

				public Object refreshing() {
					return null;
				}

				public void refreshed(Object objData) {
				}

				@Override
				public void more() {
					// 增加更多数据
					handler.sendEmptyMessage(LOAD_MORE_Seminar);

				}

			});

		}
		return view;
	}

	/**
	 * 获取专题收藏的数据
	 * 
	 */
	private List<SemList> getSemCollectionData() {
		// Same pattern as getArtCollectionData, but it fills semListData and sets nullflag2.
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				return getSemDetailData();
			}

			@Override
			protected void onPostExecute(Object result) {
				List<SemList> semData = (List<SemList>) result;
				if (semData != null && semData.size() > 0) {
					semListData.clear();
					semListData.addAll(semData);
					semadAdapter.notifyDataSetChanged();
					setNullflag2(false);
				} else {
					setNullflag2(true);
				}
			};

		}.execute();
		return semListData;
	}

	/**
	 * 获取专题收藏详细数据
	 * 
	 */
	protected List<SemList> getSemDetailData() {

		// Held as CommenEntity and cast to ResultContent per row below, so every parsed element
		// must be a ResultContent.
		List<CommenEntity> semGroupList = new ArrayList<CommenEntity>();
		List<SemList> cxfinallist = new ArrayList<SemList>();

		try {
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry("platform", "android"));
			params.add(new Entry("cmd", "YH060204"));
			params.add(new Entry("memberID", sp
					.getString("ssoid", "-1")));
			params.add(new Entry("deviceID", sp
					.getString("devicetoken", "")));
			// endPosition is always "0", so each request reads from the start. A larger pageSize
			// returns a longer list that replaces the old one rather than appending to it.
			params.add(new Entry("pageSize",semount+""));
			params.add(new Entry("endPosition", "0"));

			// 请求

			Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(this)
					.getJSONData(params, false, false);
			// key false means the request itself failed: a network toast is queued and null is
			// returned.
			if (result.key) {
				// Only code "1" yields rows. Any other code returns null without queuing a toast.
				if (result.value.getString("code").equals("1")) {
					// 获得JSONArray
					JSONArray ja = result.value.getJSONArray("content");
					if (ja != null && ja.length() > 0) {
						// The "content" array is checked to be non-empty first, then its string
						// form is parsed with nutz Json into ResultContent objects.
						semGroupList.addAll(Json.fromJsonAsList(ResultContent.class,
								result.value.getString("content")));
						if ((null != semGroupList) && semGroupList.size() > 0) {
							ResultContent groupModel = new ResultContent();
							for (int i = 0; i < semGroupList.size(); i++) {
								CommenEntity commenentity = semGroupList.get(i);
								groupModel = (ResultContent) commenentity;

								// Field mapping: n0 is the id, n1 the title, n2 the picture path
								// and n3 the time.
								String semId = groupModel.getN0();
								String semTitle = groupModel.getN1();
								String semPicurl = groupModel.getN2();
								String semTime = groupModel.getN3();

								SemList Semsingle = new SemList();
								Semsingle.setSemID(semId);
								Semsingle.setSemTitle(semTitle);
								Semsingle.setSemPicUrl(semPicurl);
								Semsingle.setSemTime(semTime);

								cxfinallist.add(Semsingle);
							}
						} else {
							cxfinallist = null;
						}
					} else {
						messageToToast = "无收藏专题";
						handler.sendEmptyMessage(SHOW_TOAST);
						cxfinallist = null;
					}
				} else if (result.value.getString("code").equals("-1")) {
					cxfinallist = null;
				} else {
					cxfinallist = null;
				}
			} else {
				messageToToast = "网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				cxfinallist = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cxfinallist;
	}

	/**
	 * 获取文章收藏详细数据
	 * 
	 */

	public List<ArticleList> getArtDetailData() {

		// Runs on a worker thread, like getSemDetailData. It also sends the stored phone number,
		// and it queues a toast on every failure path.
		List<CommenEntity> artGroupList = new ArrayList<CommenEntity>();
		List<ArticleList> artfinallist = new ArrayList<ArticleList>();

		try {
			// 拼接请求参数
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry("platform", "android"));
			params.add(new Entry("cmd", "YH060201"));
			params.add(new Entry("memberid", sp
					.getString("ssoid", "-1")));
			params.add(new Entry("MobileNum", sp
					.getString("phoneNumber", "")));
			params.add(new Entry("deviceID", sp
					.getString("devicetoken", "")));
			params.add(new Entry("pageSize", artcount+""));
			params.add(new Entry("endPosition", "0"));

			// 请求
			Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(this)
					.getJSONData(params, false, false);
			if (result.key) {
				if (result.value.getString("code").equals("1")) {
					// 获得文章的JSONArray
					JSONArray ja = result.value.getJSONArray("content");

					if (ja != null && ja.length() > 0) {

						// Parses ja.toString() here, where the topic method parses the "content"
						// string.
						artGroupList.addAll(Json.fromJsonAsList(ResultContent.class, ja.toString()));
						if ((null != artGroupList) && artGroupList.size() > 0) {
							ResultContent groupModel = new ResultContent();
							for (int i = 0; i < artGroupList.size(); i++) {
								ArticleList artsingle = new ArticleList();
								CommenEntity commenentity = artGroupList.get(i);
								groupModel = (ResultContent) commenentity;

								// 取得各项参数
								String ID = groupModel.getN0();
								String title = groupModel.getN1();
								String picnum = groupModel.getN2();
								String time = groupModel.getN3();
								// Adds n4, which the topic rows do not have, stored as the article
								// permission.
								String perssion = groupModel.getN4();

								// 将值设置到文章对象中

								artsingle.setArtID(ID);
								artsingle.setArtTitle(title);
								artsingle.setArtPicNum(picnum);
								artsingle.setArtTime(time);
								artsingle.setArtpermission(perssion);

								artfinallist.add(artsingle);
							}

						} else {
							artfinallist = null;
						}
					} else {
						messageToToast = "没有搜索结果";
						handler.sendEmptyMessage(SHOW_TOAST);
						artfinallist = null;
					}
				} else if (result.value.getString("code").equals("-1")) {
					messageToToast = "无收藏文章内容";
					handler.sendEmptyMessage(SHOW_TOAST);
					artfinallist = null;
				} else {
					messageToToast = "无收藏文章内容";
					handler.sendEmptyMessage(SHOW_TOAST);
					artfinallist = null;
				}
			} else {
				messageToToast = "网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				artfinallist = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return artfinallist;
	}

	protected void loadMoreArtData() {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				// artcount grows on the worker thread before the request. For example, from 15 the
				// request asks for 20 rows starting at 0, and a non-empty reply replaces all shown
				// rows.
				artcount += 5;
				List<ArticleList> finallDataList = new ArrayList<ArticleList>();
				return getArtDetailData();
			}

			@Override
			protected void onPostExecute(Object result) {
				// Only a reply with rows replaces the list, so a null or empty one keeps the
				// articles shown.
				List<ArticleList> artlist = (List<ArticleList>) result;
				if (artlist != null && artlist.size() > 0) {
					artListData.clear();
					artListData.addAll(artlist);
					Artadapter.notifyDataSetChanged();
				}
				// Called whether or not rows arrived, so the footer is released even after a
				// failed load.
				artListView.finishFootView();
			}
		}.execute();

	}

	protected void loadMoreSemData() {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				// Grows the topic page size by 5 before the request, in the same way as
				// loadMoreArtData.
				semount += 5;

				List<SemList> finallDataList = new ArrayList<SemList>();

				List<SemList> morecxfinallist = getSemDetailData();

				return morecxfinallist;
			}

			@Override
			protected void onPostExecute(Object result) {
				List<SemList> semlist = (List<SemList>) result;
				if (semlist != null && semlist.size() > 0) {
					semListData.clear();
					semListData.addAll(semlist);
					semadAdapter.notifyDataSetChanged();
				}
				// Releases the topic list footer in every case, as the article version does.
				SemListView.finishFootView();

			}
		}.execute();

	}

	/*
	 * 数据处理
	 */
	/**
	 * 文章收藏列表的适配器
	 * 
	 */

	public class ArtListViewAdapter extends BaseAdapter {

		/**
		 * Row views are cached per position through soft references, so the garbage collector can
		 * reclaim them under memory pressure. The convertView passed to getView is not used.
		 */
		SparseArray<SoftReference<View>> sfmap = new SparseArray<SoftReference<View>>();
		List<ArticleList> artDetail = new ArrayList<ArticleList>();
		String lastday = "";

		public ArtListViewAdapter(List<ArticleList> artDetail) {
			super();
			this.artDetail = artDetail;
		}

		public int getCount() {

			// A null list counts as zero rows.
			return artDetail != null ? artDetail.size() : 0;
		}

		public Object getItem(int index) {
			return artDetail.get(index);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			// Clearing the cache forces each row to be rebuilt from the current data. Without it,
			// positions would keep showing rows from the old list.
			sfmap.clear();
			super.notifyDataSetChanged();
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			SoftReference<View> sf = sfmap.get(position);
			if (sf != null && sf.get() != null) {
				view = sf.get();
			} else {
				view = getLayoutInflater().inflate(R.layout.collect_article_item, null);
				try {
					String date = "";

					if (sp.getString("textSize", "large")
							.equals("small")) {
					}

					ImageView picYn = (ImageView) view.findViewById(R.id.imageYN);
					// A picture count of exactly "0" hides the picture marker, and any other value
					// shows it. A null count throws here, and the half-filled row is still cached
					// below.
					boolean YNpic = artDetail.get(position).getArtPicNum()
							.equals("0");
					if (YNpic) {
						picYn.setVisibility(View.INVISIBLE);
					} else {
						picYn.setVisibility(View.VISIBLE);
					}

					TextView day = (TextView) view.findViewById(R.id.arttime);

					TextView detail = (TextView) view
							.findViewById(R.id.article_txt);
					date = artDetail.get(position).getArtTime();

					day.setText(date);
					detail.setText("" + artDetail.get(position).getArtTitle());
					final String artId = artDetail.get(position).getArtID();

					detail.setClickable(true);
					// Only the title text opens the article, passing its id and a fixed Channel
					// value to NewsInsidePage.
					detail.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent(collection.this,
									NewsInsidePage.class);
							intent.putExtra("newsID", artId);
							intent.putExtra("Channel", "重点");
							startActivity(intent);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The row is cached even if filling it threw, so that position keeps the
				// incomplete view until the next notifyDataSetChanged.
				sfmap.put(position, new SoftReference<View>(view));
			}
			return view;
		}
	}

	/**
	 * 专题收藏列表的适配器
	 * 
	 */

	public class SemListViewAdapter extends BaseAdapter {
		/**
		 * Same soft-reference cache as the article adapter, cleared in this adapter's
		 * notifyDataSetChanged.
		 */
		SparseArray<SoftReference<View>> sfmap = new SparseArray<SoftReference<View>>();

		List<SemList> semDetail = new ArrayList<SemList>();

		public SemListViewAdapter(List<SemList> semDetail) {
			this.semDetail = semDetail;
		}

		public int getCount() {
			return semDetail != null ? semDetail.size() : 0;
		}

		public Object getItem(int index) {
			return semDetail.get(index);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			sfmap.clear();
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A cache miss inflates a new row into the convertView parameter, replacing any
			// recycled view passed in, and caches that new row.
			View view ;
			SoftReference<View> sf = sfmap.get(position);
			if (sf != null && sf.get() != null) {
				view = sf.get();
			} else {
				try {
					convertView = getLayoutInflater().inflate(R.layout.collect_seminar_item,
							null);
					ImageView semitempic = (ImageView) convertView
							.findViewById(R.id.imageSemitem);
					TextView semTitleTv = (TextView) convertView
							.findViewById(R.id.sem_txt);
					TextView semTimeTv = (TextView) convertView
							.findViewById(R.id.semtime);

					LinearLayout semclickin = (LinearLayout) convertView
							.findViewById(R.id.Semclickin);

					// 获取图片url
					String sempicurl = semDetail.get(position).getSemPicUrl().trim();
					String semtitle = semDetail.get(position).getSemTitle().trim();
					final String ID = semDetail.get(position).getSemID().trim();
					String semtime = semDetail.get(position).getSemTime().trim();

					semTitleTv.setText(semtitle);
					semTimeTv.setText(semtime);
					String url2 = getResources().getString(R.string.image_title);
					// The image address is the R.string.image_title prefix followed by the row's
					// stored picture path.
					String url = url2+sempicurl;
					// Each newly built row starts its own download. A cached row keeps the image
					// it already received.
					setImageView(url, semitempic);

					semclickin.setClickable(true);
					// The whole row area opens TopicInsideActivity with the topic id.
					semclickin.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent(collection.this,
									TopicInsideActivity.class);
							intent.putExtra("ID", ID);
							startActivity(intent);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}

				sfmap.put(position, new SoftReference<View>(convertView));
				view = convertView;
			}
			return view;
		}
	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// The tag set in onCreate (0 or 1) is read back through its string form.
			int index = Integer.parseInt(v.getTag().toString());
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * 页卡切换监听
	 * 
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		/**
		 * Page 0 resets artcount to 5 and reloads. Page 1 resets semount to 5 and reloads. The
		 * newly shown page therefore asks for up to 5 rows until more are loaded.
		 */
		public void onPageSelected(int arg0) {
			if (arg0 == 0) {
				artcount = 5;
				artpic.setVisibility(View.VISIBLE);
				art.setTextColor(0xFFFEB83C);
				sem.setTextColor(0xFF808080);
				sempic.setVisibility(View.INVISIBLE);
				getArtCollectionData();
			} else if (arg0 == 1) {
				semount = 5;
				artpic.setVisibility(View.INVISIBLE);
				sempic.setVisibility(View.VISIBLE);
				art.setTextColor(0xFF808080);
				sem.setTextColor(0xFFFEB83C);
				getSemCollectionData();
			}
		}
	};

	/**
	 * Downloads and decodes the image on a worker thread, then sets it on the UI thread. If the
	 * URL is malformed, the request fails or the data cannot be decoded, the hotimg drawable is
	 * shown instead.
	 */
	private void setImageView(final String address,
			final ImageView sem_dd_img) {
		new AsyncTask<Object, Object, Object>() {
			Bitmap bitmap = null;
			@Override
			protected Object doInBackground(Object... params) {
				try {
					URL url = new URL(address);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(0);
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					// decodeStream returns null for data it cannot decode, which leads to the
					// hotimg fallback.
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Object result) {
				Bitmap bitmap = (Bitmap) result;
				if (bitmap != null) {
					sem_dd_img.setImageBitmap(bitmap);
				}else {
					sem_dd_img.setImageResource(R.drawable.hotimg);
				}
			}
		}.execute();

	}

	/**
	 * Static read and write access to nullflag, so other code can check whether the last article
	 * load found nothing.
	 */
	public static boolean isNullflag() {
		return nullflag;
	}

	public static void setNullflag(boolean nullflag) {
		collection.nullflag = nullflag;
	}

	/**
	 * Static access to nullflag2, the topic-load counterpart.
	 */
	public static boolean isNullflag2() {
		return nullflag2;
	}

	public static void setNullflag2(boolean nullflag2) {
		collection.nullflag2 = nullflag2;
	}

}
