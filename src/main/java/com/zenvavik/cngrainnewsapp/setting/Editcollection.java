/*
 * Shows the user's saved articles and saved seminar items on two swipeable pages and lets them
 * pick rows to remove from their collection. onCreate builds both pages, and each page's list is
 * filled by an AsyncTask that calls getArtDetailData or getSemDetailData off the UI thread.
 * Tapping a row's mark icon adds or removes its id in a static list and updates a shared counter
 * shown in the count label. The confirm button sends one removal request per id for a single page
 * and then reloads that page. Background work posts to the handler for toasts, and the list footer
 * posts to it for load-more.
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
import android.util.Log;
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
import com.zenvavik.cngrainnewsapp.entity.ArtIdList;
import com.zenvavik.cngrainnewsapp.entity.ArticleList;
import com.zenvavik.cngrainnewsapp.entity.CommenEntity;
import com.zenvavik.cngrainnewsapp.entity.ResultContent;
import com.zenvavik.cngrainnewsapp.entity.SemList;
import com.zenvavik.cngrainnewsapp.myjson.JSONArray;
import com.zenvavik.cngrainnewsapp.myjson.JSONException;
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

/**
 * Each list keeps rows in its adapter's own soft-reference cache, so the ViewHolder lint warning
 * is suppressed along with inflating rows without a parent.
 */
@SuppressLint({ "ViewHolder", "InflateParams", "HandlerLeak" }) 
public class Editcollection extends MyFragmentActivity  {	
	
	// Private preferences supply "ssoid", "phoneNumber" and "devicetoken" for every server
	// request, and "textSize" for article rows.
	private SharedPreferences sp;
	private MyPagerAdapter mPagerAdapter;
	private List<View> listViews;
	private ViewPager mPager;
	private MyListView artListView,SemListView;
	private ArtListViewAdapter Artadapter;
	private SemListViewAdapter semadAdapter;
	private TextView art, sem, editcancleNum;
	private ImageView artpic, sempic;
	// The same list object is handed to ArtListViewAdapter, so fetches refill it in place with
	// clear/addAll rather than reassigning it; a new list would leave the adapter showing the old
	// one.
	private List<ArticleList> artListData;
	private List<SemList> semListData;
	// Written by background fetches just before they post SHOW_TOAST; the handler reads it when
	// the message runs, so the toast shows whatever the field holds at that moment.
	private String messageToToast = "";
	// Message codes for handler: a toast, or a load-more for the article or seminar page.
	private final int SHOW_TOAST = 0;
	private final int LOAD_MORE_Article = 1;
	private final int LOAD_MORE_Seminar = 2;
	// Page sizes sent as pageSize in the list requests. They start at 15, each load-more adds 5,
	// and switching pages resets the new page's size to 5.
	private int artcount = 15,semount = 15;
	// Static, so the selection counts and id lists outlive this activity; every opening, exit
	// path and page switch resets all four together. Each counter must equal the size of its id list,
	// because it is used as the insert index.
	private static int cancleNum = 0,cancleNumsem;
	private static List<ArtIdList> artIdlist = new ArrayList<ArtIdList>();
	private static List<ArtIdList> semIdlist = new ArrayList<ArtIdList>();
	private NullAdaper nullAdaper;


	@Override
	protected void onCreate(Bundle arg0) {
		// The title feature has to be requested before setContentView, or the window would already
		// be built.
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collectionedit);
		// A new screen starts with nothing selected, however the last one was left.
		cancleNum = 0;
		cancleNumsem = 0;
		semIdlist.clear();
		artIdlist.clear();
		// Every request in this class takes its member and device values from this preferences
		// file.
		sp = getSharedPreferences("com_zenvavik_androidnews_preferenc", MODE_PRIVATE);
		listViews = new ArrayList<View>();
		mPager = (ViewPager) findViewById(R.id.Ecollection_viewPager);
		// The adapter holds listViews by reference, so the two page views added below show up
		// after notifyDataSetChanged.
		mPagerAdapter = new MyPagerAdapter(listViews);
		mPager.setAdapter(mPagerAdapter);
		// Chooses the opening page: 0 for articles (the default when the extra is absent), 1 for
		// seminars.
		final int artorsem = getIntent().getIntExtra("artorsem", 0);
		Log.e("intent","" + artorsem);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		editcancleNum = (TextView) findViewById(R.id.sumedit);
		art = (TextView) findViewById(R.id.article_Btn);
		artpic = (ImageView) findViewById(R.id.imageView1);
		sempic = (ImageView) findViewById(R.id.imageView2);
		sem = (TextView) findViewById(R.id.seminar_Btn);
		// The tags are the page indexes that MyOnClickListener parses to switch pages.
		art.setTag(0);
		sem.setTag(1);
		art.setOnClickListener(new MyOnClickListener());
		sem.setOnClickListener(new MyOnClickListener());
		
		// The article tab starts highlighted with its marker shown; onPageSelected keeps the
		// highlight in step after each switch.
		art.setTextColor(0xfffeb83c);
		artpic.setVisibility(View.VISIBLE);
		sempic.setVisibility(View.INVISIBLE);

		// Each Init call inflates its page and starts that page's first fetch at once, so both
		// lists load in parallel at size 15.
		View artView = InitArtView();
		View semView = InitSemView();
		listViews.add(artView);
		listViews.add(semView);
		
		// The opening page is set before the adapter is notified of the two views added above.
		mPager.setCurrentItem(artorsem);
		mPagerAdapter.notifyDataSetChanged();

		setCancle();
		setBackBtn();
		setEditcancle();
	}


	// Wires the cancel button: it drops every selection, then returns to the collection screen on
	// the page that is showing now.
	private void setCancle() {
		TextView cancleTextView = (TextView) findViewById(R.id.cancle_Btn);
		cancleTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancleNum = 0;
				cancleNumsem = 0;
				semIdlist.clear();
				artIdlist.clear();
				
				Intent intent = new Intent();
				intent.setClass(Editcollection.this, collection.class);
				// Passes the current page index so the collection screen can open on the same tab.
				intent.putExtra("semorart", mPager.getCurrentItem());
				startActivity(intent);
				Editcollection.this.finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
	}

	// Wires the confirm button, which removes the selected rows of one page only.
	private void setEditcancle() {
		LinearLayout editcancle = (LinearLayout) findViewById(R.id.cancleColensure);
		editcancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taken when only seminar rows are selected. Article selections win: with 2
				// articles and 3 seminars selected, the branch below runs for the articles.
				if (cancleNum == 0 && cancleNumsem != 0) {
					for (int j=0;j<semIdlist.size();j++){
						try {
							final String id = semIdlist.get(j).getArtID();
							// One AsyncTask per id; each one's onPostExecute reloads the whole
							// seminar page, so three selections trigger three reloads.
							SendCancleSemASY(id);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Each task has already captured its own id string, so the list and counter
					// can be cleared before the requests finish.
					semIdlist.clear();
					cancleNumsem = 0;
					editcancleNum.setText(Integer.toString(cancleNumsem));
				}else if (cancleNum != 0 || cancleNumsem != 0) {
					for (int i=0;i<artIdlist.size();i++){
						try {
							final String id = artIdlist.get(i).getArtID();
							SendCancleArtASY(id);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					artIdlist.clear();
					cancleNum = 0;
					editcancleNum.setText(Integer.toString(cancleNum));
				}else {
					showToast("您还没有选择任何项");
				}
			}
		});
	}

	// Wires the back button: it resets all selection state and closes without starting another
	// screen.
	private void setBackBtn() {
		LinearLayout collection_backBtn = (LinearLayout) findViewById(R.id.collect_backBtn);
		collection_backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancleNum = 0;
				cancleNumsem = 0;
				semIdlist.clear();
				artIdlist.clear();
				finish();
				
			}
		});
	}
	
	// Switches the pager to the page index stored as the tapped tab's tag (0 or 1).
	public class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int index = Integer.parseInt(v.getTag().toString());
			mPager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int arg0) {
			// Page 0 is articles and page 1 is seminars. Each switch refetches the newly shown
			// page with a page size of 5 and highlights its tab.
			if (arg0 == 0) {
				artcount = 5;
				artpic.setVisibility(View.VISIBLE);
				art.setTextColor(0xfffeb83c);
				sem.setTextColor(0xff808080);
				sempic.setVisibility(View.INVISIBLE);
				getArtCollectionData();
			} else if (arg0 == 1) {
				semount = 5;
				artpic.setVisibility(View.INVISIBLE);
				sempic.setVisibility(View.VISIBLE);
				art.setTextColor(0xff808080);
				sem.setTextColor(0xfffeb83c);
				getSemCollectionData();
			}
			// Selections are cleared on every switch, so confirm only ever acts on rows picked on
			// the page now showing.
			cancleNum = 0;
			cancleNumsem = 0;
			semIdlist.clear();
			artIdlist.clear();
			editcancleNum.setText("0");
		}
	}

	// 文章页面
	private View InitArtView() {
		// Both pages inflate the same list layout; only the adapter and fetch differ.
		View view = getLayoutInflater().inflate(R.layout.colview_listview, null);
		artListData = new ArrayList<ArticleList>();
		artListView = new MyListView(this);
		artListView = (MyListView) view.findViewById(R.id.listView);
		Artadapter = new ArtListViewAdapter(artListData);
		artListView.setAdapter(Artadapter);
		Artadapter.notifyDataSetChanged();
		
		getArtCollectionData();
		artListView.removeHeadView();
		
		// Only more() does anything: it posts LOAD_MORE_Article, so loadMoreArtData starts from
		// the handler on the UI thread.
		artListView.setOnRefreshListener(new MyListView.RefreshListener() {
			@Override
			public Object refreshing() {
				return null;
			}
			
			@Override
			public void refreshed(Object obj) {
			}

			@Override
			public void more() {
				handler.sendEmptyMessage(LOAD_MORE_Article);
			}
		});


		return view;
	}

	// Fetches the article list in the background and then fills or empties the article page on the
	// UI thread.
	private void getArtCollectionData() {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				return getArtDetailData();
			}

			@Override
			protected void onPostExecute(Object result) {
				List<ArticleList> smsData = (List<ArticleList>) result;
				// A null result (request, server or parse failure) and an empty list are handled
				// the same way: the list view is given nullAdaper.
				if (smsData != null && smsData.size() > 0) {
					artListData.clear();
					artListData.addAll(smsData);
					// Attached again in case an empty fetch had replaced it.
					artListView.setAdapter(Artadapter);
					Artadapter.notifyDataSetChanged();
				} else {
					messageToToast = "无收藏内容";
					artListView.setAdapter(nullAdaper);
					Artadapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}
	
	// seminar页面
	private View InitSemView() {
		View view = getLayoutInflater().inflate(R.layout.colview_listview, null);
		semListData = new ArrayList<SemList>();
		SemListView = new MyListView(this);
		SemListView = (MyListView) view.findViewById(R.id.listView);
		semadAdapter = new SemListViewAdapter(semListData);
		SemListView.setAdapter(semadAdapter);
		semadAdapter.notifyDataSetChanged();

		getSemCollectionData();
		SemListView.removeHeadView();
		
		// Same wiring as the article page, posting LOAD_MORE_Seminar instead.
		SemListView.setOnRefreshListener(new MyListView.RefreshListener() {
			@Override
			public Object refreshing() {
				return null;
			}
			
			@Override
			public void refreshed(Object obj) {
			}

			@Override
			public void more() {
				handler.sendEmptyMessage(LOAD_MORE_Seminar);
			}
		});
		
		return view;
	}
	
	// Seminar counterpart of getArtCollectionData, with the same fill-or-empty handling.
	private void getSemCollectionData() {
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
					SemListView.setAdapter(semadAdapter);
					semadAdapter.notifyDataSetChanged();
				} else {
					messageToToast = "无收藏内容";
					SemListView.setAdapter(nullAdaper);
					semadAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}
	
	
	// Builds seminar rows and keeps each built row view in sfmap by position until the data
	// changes or the soft reference is collected.
	public class SemListViewAdapter extends BaseAdapter {
		SparseArray<SoftReference<View>> sfmap = new SparseArray<SoftReference<View>>();
		List<SemList> semDetail = new ArrayList<SemList>();
		public SemListViewAdapter(List<SemList> semDetail) {
			this.semDetail = semDetail;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows rather than failing.
			return semDetail != null ? semDetail.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return semDetail.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			// Dropping the cache forces every row to be rebuilt from the new data. It also
			// discards each row's selection listener and its flag.
			sfmap.clear();
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A cached row is returned as is and convertView is ignored, so a row's listener and
			// selection state survive scrolling.
			SoftReference<View> sf = sfmap.get(position);
			if (sf != null && sf.get() != null) {
				convertView = sf.get();
			} else {
				try {
					convertView = getLayoutInflater().inflate(R.layout.collect_editsem_item, null);
					ImageView semitempic = (ImageView) convertView.findViewById(R.id.editcollectpic);
					TextView semTitleTv = (TextView) convertView.findViewById(R.id.sem_txted);
					TextView semTimeTv = (TextView) convertView.findViewById(R.id.semtimeed);
					LinearLayout semclickin = (LinearLayout) convertView.findViewById(R.id.Semclickined);

					// A null field here throws inside the try; the catch only prints it, and the
					// partly filled row is still cached and returned.
					String sempicurl = semDetail.get(position).getSemPicUrl().trim();
					String semtitle = semDetail.get(position).getSemTitle().trim();
					final String ID = semDetail.get(position).getSemID().trim();
					String semtime = semDetail.get(position).getSemTime().trim();
					
					semTitleTv.setText(semtitle);
					semTimeTv.setText(semtime);
					
					// The image address is the image_title string resource with the item's picture
					// path appended.
					String url2 = getResources().getString(R.string.image_title);
					String url = url2 + sempicurl;
					// The picture loads asynchronously and is set into this row's ImageView when
					// the download ends.
					setImageView(url,semitempic);
					
					semclickin.setClickable(true);
					semclickin.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Editcollection.this, TopicInsideActivity.class);
							intent.putExtra("ID", ID);
							startActivity(intent);
						}
					});
					
					final ImageView editartYn = (ImageView) convertView.findViewById(R.id.colEditSemYn);
					editartYn.setClickable(true);
					editartYn.setOnClickListener(new View.OnClickListener() {
						// One flag per built row: true means not selected. It decides whether the
						// next tap adds or removes this row's id.
						boolean flag = true;
						@Override
						public void onClick(View v) {
							if (!flag) {
								// Removes only the first entry with this id. The break is
								// required, because removing inside a for-each and continuing
								// would throw ConcurrentModificationException.
								for (ArtIdList semidsing:semIdlist){
									if (semidsing.getArtID().equals(ID)){
										semIdlist.remove(semidsing);
										break;
									}
								}
								// The counter must drop along with the list size, since the add
								// branch uses it as the insert index.
								cancleNumsem -=1;
								flag = true;
								editartYn.setImageResource(R.drawable.e_fav_ico1);
								editcancleNum.setText(Integer.toString(cancleNumsem));
							}
							else {
								ArtIdList semidsingle = new ArtIdList();
								semidsingle.setArtID(ID);
								// Inserting at cancleNumsem appends while the counter matches the
								// list size. With 2 selected, the new id goes to index 2 and the
								// counter becomes 3.
								semIdlist.add(cancleNumsem,semidsingle);
								cancleNumsem +=1;
								flag = false;
								editartYn.setImageResource(R.drawable.e_fav_ico2);
								editcancleNum.setText(Integer.toString(cancleNumsem));
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				sfmap.put(position, new SoftReference<View>(convertView));
			}
			return convertView;
		}
	}
	
	// 文章列表适配器
	public class ArtListViewAdapter extends BaseAdapter {
		/**
		 * Article rows follow the same scheme as the seminar adapter: a per-position
		 * soft-reference cache cleared by notifyDataSetChanged.
		 */
		List<ArticleList> artDetail = new ArrayList<ArticleList>();
		String lastday = "";
		public ArtListViewAdapter(List<ArticleList> artDetail) {
			this.artDetail = artDetail;
		}
		
		@Override
		public int getCount() {
			return artDetail != null ? artDetail.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return artDetail.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		SparseArray<SoftReference<View>> sfmap = new SparseArray<SoftReference<View>>();

		@Override
		public void notifyDataSetChanged() {
			sfmap.clear();
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SoftReference<View> sf = sfmap.get(position);
			if (sf != null && sf.get() != null) {
				convertView = sf.get();
			} else {
				// Article rows are inflated before the try, so a failure while filling them still
				// returns a view.
				convertView = getLayoutInflater().inflate(R.layout.collect_editart_item, null);
				try {
					if (sp.getString("textSize", "large").equals("small")) {
					}

					ImageView picYn = (ImageView) convertView.findViewById(R.id.imageYNed);
					// A picture count of "0" hides the picture marker. INVISIBLE rather than GONE
					// keeps the row layout the same either way.
					boolean YNpic = artDetail.get(position).getArtPicNum().equals("0");

					if (YNpic) {
						picYn.setVisibility(View.INVISIBLE);
					} else {
						picYn.setVisibility(View.VISIBLE);
					}
					final TextView day = (TextView) convertView.findViewById(R.id.arttimeed);
					final TextView detail = (TextView) convertView.findViewById(R.id.article_txted);

					day.setText(artDetail.get(position).getArtTime());
					detail.setText(""+artDetail.get(position).getArtTitle());
					final String artId = artDetail.get(position).getArtID();

					// Tapping the title opens the article page with this row's id and a fixed
					// Channel value.
					detail.setClickable(true);
					detail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Editcollection.this,
									NewsInsidePage.class);
							intent.putExtra("newsID", artId);
							intent.putExtra("Channel", "重点");
							startActivity(intent);
						}
					});
					final ImageView editartYn = (ImageView) convertView.findViewById(R.id.colEditYn);
					editartYn.setClickable(true);
					// Same toggle as the seminar rows, but it goes through addArtid and delArtid
					// and the article counter.
					editartYn.setOnClickListener(new View.OnClickListener() {
						boolean flag = true;
						@Override
						public void onClick(View v) {
							if (flag) {
								// The insert index is the current count, which puts the id at the
								// end while the counter matches artIdlist's size.
								addArtid(artId,cancleNum);
								cancleNum +=1;
								flag = false;
								editartYn.setImageResource(R.drawable.e_fav_ico2);
								editcancleNum.setText(Integer.toString(cancleNum));
							}
							else {
								delArtid(artId);
								cancleNum -=1;
								flag = true;
								editartYn.setImageResource(R.drawable.e_fav_ico1);
								editcancleNum.setText(Integer.toString(cancleNum));
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				sfmap.put(position, new SoftReference<View>(convertView));
			}
			return convertView;
		}
	}

	// Inserts into the static article id list at the given index and returns that same list.
	// List.add throws IndexOutOfBoundsException if the index is past its size.
	public List<ArtIdList> addArtid(final String artid,int pozision){
		ArtIdList artIdsingle = new ArtIdList();
		artIdsingle.setArtID(artid);
		artIdlist.add(pozision,artIdsingle);

		return artIdlist;
	}

	// Removes the first entry whose id matches, if any, and returns the static list. The break
	// avoids a ConcurrentModificationException from the for-each.
	public List<ArtIdList> delArtid(final String artid){
		for (ArtIdList artidsing:artIdlist){
			if (artidsing.getArtID().equals(artid)){
				artIdlist.remove(artidsing);
				break;
			}
		}

		return artIdlist;
	}



	/*
	 * 取消收藏文章异步操作
	 */
	private void SendCancleArtASY(final String artIDD){
		// Sends one article removal in the background, then reloads the article page whatever the
		// server answered.
		new AsyncTask<Object, Object, Object>(){
			@Override
			protected Object doInBackground(Object... params) {
				SendCancleArt(artIDD);
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				// The ids were cleared when the cancellation was sent; rows selected since stay.
				getArtCollectionData();

			}
		}.execute();
	}

	/*
	 * 取消收藏文章
	 */
	private void SendCancleArt(String artId){
		// Runs on a background thread. It reports problems only by posting SHOW_TOAST, and a
		// successful reply with non-empty content changes nothing here.
		List<ArticleList> data = new ArrayList<ArticleList>();
		try {
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("cmd", "YH060202"));
			params.add(new Entry<String, String>("memberid", sp.getString("ssoid", "-1")));
			params.add(new Entry<String, String>("MobileNum",sp.getString("phoneNumber","")));
			params.add(new Entry<String, String>("deviceID",sp.getString("devicetoken", "")));
			// collectionTypeID "1" marks the object as an article; SendCancleSem sends "2" for
			// seminars with the same command.
			params.add(new Entry<String, String>("collectionTypeID","1"));
			params.add(new Entry<String, String>("objectid", artId));
			Entry<Boolean, JSONObject> result = null;
			result = HttpClientUtil.getInstance(Editcollection.this).getJSONData(params, false, false);
			// When result.key is false, nothing is reported, and the page still reloads
			// afterwards.
			if (result.key) {
				if (result.value.getString("code").equals("1")) {
					JSONObject ja = result.value.getJSONObject("content");
					if (ja != null && ja.length() > 0) {
					} else {
						messageToToast = "没有搜索结果";
						handler.sendEmptyMessage(SHOW_TOAST);
					}
				} else {
					// For any code other than "1", the server's "state" text becomes the toast.
					messageToToast = result.value.getString("state");
					handler.sendEmptyMessage(SHOW_TOAST);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 取消收藏专题异步操作
	 */
	private void SendCancleSemASY(final String artIDD){
		// Seminar counterpart of SendCancleArtASY; each finished task reloads the seminar page.
		new AsyncTask<Object, Object, Object>(){
			@Override
			protected Object doInBackground(Object... params) {
				SendCancleSem(artIDD);
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				getSemCollectionData();

			}
		}.execute();
	}

	/*
	 * 取消收藏专题
	 */
	private void SendCancleSem(String artId){
		List<ArticleList> data = new ArrayList<ArticleList>();
		try {
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("cmd", "YH060202"));
			params.add(new Entry<String, String>("memberid", sp.getString("ssoid", "-1")));
			params.add(new Entry<String, String>("MobileNum",sp.getString("phoneNumber","")));
			params.add(new Entry<String, String>("deviceID",sp.getString("devicetoken", "")));
			params.add(new Entry<String, String>("collectionTypeID","2"));
			params.add(new Entry<String, String>("objectid", artId));
			Entry<Boolean, JSONObject> result = null;
			result = HttpClientUtil.getInstance(Editcollection.this).getJSONData(params, false, false);
			if (result.key) {
				if (result.value.getString("code").equals("1")) {
					JSONObject ja = result.value.getJSONObject("content");
					if (ja != null && ja.length() > 0) {
					} else {
						messageToToast = "没有搜索结果";
						handler.sendEmptyMessage(SHOW_TOAST);
					}
				} else {
					messageToToast = result.value.getString("state");
					handler.sendEmptyMessage(SHOW_TOAST);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Requests the first semount saved seminar items and maps each result entry to a SemList. It
	// returns null when the request, the code check or the content fails.
	protected List<SemList> getSemDetailData() {
		List<CommenEntity> semGroupList = new ArrayList<CommenEntity>();
		List<SemList> cxfinallist = new ArrayList<SemList>();
		try {
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("platform","android"));
			params.add(new Entry<String, String>("cmd", "YH060204"));
			params.add(new Entry<String, String>("memberID",sp.getString("ssoid", "-1")));
			params.add(new Entry<String, String>("deviceID",sp.getString("devicetoken", "")));
			params.add(new Entry<String, String>("pageSize", String.valueOf(semount)));
			// endPosition stays 0, so every call fetches from the start. A larger semount returns
			// a longer list that replaces the current one instead of adding a page.
			params.add(new Entry<String, String>("endPosition","0"));
			Entry<Boolean, JSONObject> result = null;
			result = HttpClientUtil.getInstance(Editcollection.this).getJSONData(params, false, false);
			if (result.key) {
				if (result.value.getString("code").equals("1")) {
					JSONArray ja = result.value.getJSONArray("content");
					if (ja != null && ja.length() > 0) {
						// Parsed again from the "content" string as ResultContent objects, after
						// the JSONArray was used only to test for emptiness.
						semGroupList.addAll(Json.fromJsonAsList(ResultContent.class,result.value.getString("content")));
						if (semGroupList != null && semGroupList.size() > 0) {
							ResultContent groupModel = new ResultContent();
							for (int i = 0; i < semGroupList.size(); i++) {
								ArticleList artsingle = new ArticleList();
								CommenEntity commenentity = semGroupList.get(i);
								groupModel = (ResultContent) commenentity;
								// For seminars, N0 is taken as the id, N1 the title, N2 the
								// picture path and N3 the time.
								String semId = groupModel.getN0(); //各资讯主题模板下的N0 到 N5的含义均参考相应接口文档
								String semTitle = groupModel.getN1();
								String semPicurl = groupModel.getN2();
								String  semTime = groupModel.getN3();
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
						messageToToast = "无收藏内容";
						handler.sendEmptyMessage(SHOW_TOAST);
						cxfinallist = null;
					}
				} else {
					cxfinallist = null;
				}

			} else {
				messageToToast = "网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				cxfinallist = null;
			}
		} catch (Exception e) {
			// After an exception the method returns whatever had been collected, which can be an
			// empty list. The caller treats that the same as no content.
			e.printStackTrace();
		}
		return cxfinallist;
	}
	
	/*
	 * 获取文章详细信息
	 */
	protected List<ArticleList> getArtDetailData() {
		List<CommenEntity> artGroupList = new ArrayList<CommenEntity>();
		List<ArticleList> artfinallist = new ArrayList<ArticleList>();
		try {
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("platform","android"));
			params.add(new Entry<String, String>("cmd", "YH060201"));
			params.add(new Entry<String, String>("memberid", sp.getString("ssoid", "-1")));
			params.add(new Entry<String, String>("MobileNum",sp.getString("phoneNumber","")));
			params.add(new Entry<String, String>("deviceID",sp.getString("devicetoken", "")));

			params.add(new Entry<String, String>("pageSize", String.valueOf(artcount)));
			params.add(new Entry<String, String>("endPosition","0"));
			Entry<Boolean, JSONObject> result = null;
			result = HttpClientUtil.getInstance(Editcollection.this).getJSONData(params, false, false);
			if (result.key) {
				if (result.value.getString("code").equals("1")) {
					JSONArray ja = result.value.getJSONArray("content");
					if (ja != null && ja.length() > 0) {
						artGroupList.addAll(Json.fromJsonAsList(ResultContent.class,ja.toString()));
						if (artGroupList != null && artGroupList.size() > 0) {
							ResultContent groupModel = new ResultContent();
							for (int i = 0; i < artGroupList.size(); i++) {
								ArticleList artsingle = new ArticleList();
								CommenEntity commenentity = artGroupList.get(i);
								groupModel = (ResultContent) commenentity;
								String ID = groupModel.getN0(); //各资讯主题模板下的N0 到 N5的含义均参考相应接口文档
								String title = groupModel.getN1();

								// N2 is treated as a picture count, which the row adapter compares
								// with "0" to hide its picture marker.
								String picnum = groupModel.getN2();
								String time = groupModel.getN3();
								String perssion = groupModel.getN4();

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

	// Grows the article page size by 5 and refetches from position 0. For example, 15 becomes 20
	// and the whole 20-row list replaces the current rows.
	protected void loadMoreArtData() {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				// Runs on the background thread before the fetch reads artcount, so the request
				// already uses the larger size.
				artcount = artcount + 5;
				List<ArticleList> artData = new ArrayList<ArticleList>();
				artData = getArtDetailData();
				return artData;
			}

			@Override
			protected void onPostExecute(Object result) {
				// Only a reply with rows replaces the list, so a null or empty one keeps the page
				// as it was; the footer is closed either way.
				if (((List<ArticleList>) result != null)
						&& (((List<ArticleList>) result).size() > 0)) {
					artListData.clear();
					artListData.addAll((List<ArticleList>) result);
					// This clears the row cache too, so rows picked before the load lose their
					// icon and flag while their ids stay selected.
					Artadapter.notifyDataSetChanged();
				} 
				artListView.finishFootView();
			}
		}.execute();
	}

	// Seminar counterpart of loadMoreArtData, growing semount by 5 per footer trigger.
	protected void loadMoreSemData() {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				semount = semount + 5;
				List<SemList> SemData = new ArrayList<SemList>();
				SemData = getSemDetailData();
				return SemData;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (((List<SemList>) result != null)
						&& (((List<SemList>) result).size() > 0)) {
					semListData.clear();
					semListData.addAll((List<SemList>) result);
					semadAdapter.notifyDataSetChanged();
				} 
				SemListView.finishFootView();

			}
		}.execute();
	}
	
	
	/**
	 * 加载网络图片
	 * 
	 * @param address
	 * @param sem_dd_img
	 */
	private void setImageView(final String address, final ImageView sem_dd_img) {
		// Downloads one image in the background and sets it on the given view when done. A failure
		// shows the hotimg drawable instead.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				Bitmap bitmap = null;
				try {
					URL url = new URL(address);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// A timeout of 0 means the connection attempt waits with no time limit.
					conn.setConnectTimeout(0);
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					// decodeStream returns null for data it cannot decode, and that also leads to
					// the fallback image.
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
				if (bitmap != null)
					sem_dd_img.setImageBitmap(bitmap);
				else {
					sem_dd_img.setImageResource(R.drawable.hotimg);
				}
			}

		}.execute();
	}
	
	// Reports zero rows, so setting it on a page empties the list while keeping the list view in
	// place.
	public class NullAdaper extends BaseAdapter{
		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.collectionnull, null);


			return view;
		}

	}

	// Created during construction on the UI thread and bound to its looper, so posts from
	// background fetches run on the UI thread, where toasts and AsyncTask.execute belong.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An exception from a toast or a load-more start is printed and dropped, so one failed
			// message does not stop later ones.
			try {
				switch (msg.what) {
				case SHOW_TOAST:
					showToast(messageToToast);
					break;
				case LOAD_MORE_Article:
					loadMoreArtData();
					break;
				case LOAD_MORE_Seminar:
					loadMoreSemData();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
