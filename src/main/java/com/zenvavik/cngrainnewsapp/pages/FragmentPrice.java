/*
 * Shows a grain price page whose varieties are fetched from the server. Varieties load only when
 * the stored flag ifSeeDownLoadData is false; once they arrive, Init builds a tappable title row,
 * a plus button that toggles a panel, and a detail area showing either a paged price table or a
 * trend chart for one variety. Each server call runs through HttpClientUtil.getJSONData inside an
 * AsyncTask and fills its views in onPostExecute. On failure it stores text in messageToToast and
 * posts SHOW_TOAST so the handler shows it. The title clicks and the two top buttons share
 * currentIndex and ifIsExcel to decide what to redraw.
 */
package com.zenvavik.cngrainnewsapp.pages;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvavik.cngrainnewsapp.MyFragment;
import com.zenvavik.cngrainnewsapp.R;
import com.zenvavik.cngrainnewsapp.entity.PriceData;
import com.zenvavik.cngrainnewsapp.myjson.JSONArray;
import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.utils.MyPagerAdapter;
import com.zenvavik.cngrainnewsapp.widget.Entry;
import com.zenvavik.cngrainnewsapp.widget.MyImageView;

import java.util.ArrayList;
import java.util.List;

/*
 * 价格页面
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public class FragmentPrice extends MyFragment{
	// Each entry pairs a variety key (n0, later sent as nclassid) with its display name (n1); it
	// stays null if onCreateView skipped loading.
	private List<Entry<String, String>> titlelist;
	// Replaced together with viewData on every setPriceDetail call, so each price table gets its
	// own adapter and page list.
	private MyPagerAdapter vpAdapter;
	private List<View> viewData;
	// Written on background threads just before SHOW_TOAST is posted; the handler shows whatever
	// text is stored when it processes the message.
	private String messageToToast = "";
	private final int SHOW_TOAST = 0;
	private SharedPreferences sp;
	// Read once from preferences and passed to setImageView2 when the chart image loads.
	private boolean isOnline = false;
	// Index into titlelist of the variety on screen; it starts at 0 to match setPriceDetail(0,
	// ...) in Init.
	private int currentIndex = 0;			//当前品种索引
	// True while the detail area shows the price table, false while it shows the trend chart.
	private boolean ifIsExcel = true;		//是否显示价格表
	// When true, onCreateView never fetches titles, so Init and all listeners are never set up.
	private boolean ifSeeDownLoadData = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On a state restore with a view already built, it is reused so titles are not fetched
		// again and the existing listeners stay.
		if (savedInstanceState != null && view != null) {
			return view;
		}
		view = getActivity().getLayoutInflater().inflate(R.layout.fragment_price,
				null);
		// Mode 0 is Context.MODE_PRIVATE.
		sp = getActivity().getSharedPreferences("com_zenvavik_androidnews_preferenc",
				0);
		ifSeeDownLoadData = sp.getBoolean("ifSeeDownLoadData", false);
		isOnline = sp.getBoolean("isOnline", false);
		if(!ifSeeDownLoadData){
			// The list is created here on the main thread, filled by getTitlesData on the
			// background thread, and read only in onPostExecute after that work ends.
			titlelist = new ArrayList<Entry<String,String>>();
			getTitles();
		}
		return view;
	}
	
	private void getTitles() {
		new AsyncTask<Object, Object, Object>(){
			@Override
			protected Object doInBackground(Object... arg0) {
				getTitlesData();
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				// If the request failed or gave no items, Init is skipped and the page keeps its
				// bare layout with no listeners.
				if(titlelist!=null && titlelist.size()>0){
					Init();
				}
			}
		}.execute();
		
	}
	// setPriceDetail(0, ...) reads titlelist.get(0), so Init must only run with a non-empty list,
	// as getTitles ensures.
	private void Init() {
		//顶部titles
		ImageView pinzhongjiage = (ImageView) view.findViewById(R.id.price_pinzhongjiage);
		ImageView jiagezoushi = (ImageView) view.findViewById(R.id.price_jiagezoushi);
		ImageView jiahao = (ImageView) view.findViewById(R.id.price_jiahao);
		LinearLayout titles = (LinearLayout) view.findViewById(R.id.price_titles_ll);
		LinearLayout variety = (LinearLayout) view.findViewById(R.id.price_variety_ll);
		LinearLayout detail = (LinearLayout) view.findViewById(R.id.price_detail);
		InitTitles(titles, detail);
		setPlusBtn(variety, jiahao);
		setPriceDetail(0, detail);
		setTopTwoBtn(pinzhongjiage, jiagezoushi, detail);
	}
	/*
	 * 获取顶部品种标题
	 */
	protected void getTitlesData() {
		// Runs on a background thread. result.key says whether the request got through,
		// result.value is the response body, and code "1" marks success.
		try {
			//参数列表
			List<Entry<String,String>> params= new ArrayList<Entry<String,String>>();
			params.add(new Entry<String, String>("cmd", "sj030103"));
			Entry<Boolean, JSONObject> result= HttpClientUtil.getInstance(getActivity()).getJSONData(params, false, true);
			if(result.key){//网络走通
				if(result.value.getString("code").equals("1")){//返回值ok
					JSONArray ja = result.value.getJSONArray("content");
					if(ja!=null && ja.length()>0){
						for(int i=0;i<ja.length();i++){
							JSONObject jo = ja.getJSONObject(i);
							// Items are appended in server order, so the tag index given in
							// InitTitles equals the position here.
							titlelist.add(new Entry<String, String>(jo.getString("n0"), jo.getString("n1")));
						}
					}else{//返回空值处理
						messageToToast = "内容获取失败，请检查网络设置并稍后重试";
						// The message is sent to the handler rather than shown here, because this
						// code runs off the main thread.
						handler.sendEmptyMessage(SHOW_TOAST);
					}
				}else{//有返回值，但返回错误，后台错误处理
					// On a backend error, the server's own "state" text is shown.
					messageToToast = result.value.getString("state");
					handler.sendEmptyMessage(SHOW_TOAST);
					
				}
			}else{//网络不通
				messageToToast = "网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a missing JSON key, leaves titlelist with whatever items
			// were added before it.
			messageToToast = "程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST);
		}
	}
	/*
	 * 顶部两个按钮
	 */
	private void setTopTwoBtn(final ImageView pinzhongjiage,final ImageView jiagezoushi,final LinearLayout detail) {
		// Acts only when the chart is showing: it redraws the table for currentIndex and swaps
		// both tab images.
		pinzhongjiage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!ifIsExcel){
					setPriceDetail(currentIndex, detail);
					ifIsExcel = true;
					pinzhongjiage.setImageResource(R.drawable.b_tab12_on);
					jiagezoushi.setImageResource(R.drawable.b_tab1_off);
				}
			}
		});
		jiagezoushi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Acts only when the table is showing; a second tap on the chart tab does nothing.
				if(ifIsExcel){
					setChartPic(currentIndex, detail);
					ifIsExcel = false;
					pinzhongjiage.setImageResource(R.drawable.b_tab12_off);
					jiagezoushi.setImageResource(R.drawable.b_tab1_on);
				}
			}
		});
	}
	/*
	 * 设置titles
	 */
	private void InitTitles(LinearLayout titles, final LinearLayout detail) {
		try {
			for(int i=0;i<titlelist.size();i++){
				Entry<String, String> temp = titlelist.get(i);
				View title_item = getActivity().getLayoutInflater().inflate(R.layout.price_titlesitem, null);
				// The index stored as the tag is read back on click to select the matching
				// titlelist entry.
				title_item.setTag(i);
				TextView item = (TextView) title_item.findViewById(R.id.title);
				item.setText(temp.value);
				title_item.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Tapping the variety already shown does nothing. Otherwise the tapped
						// variety is redrawn in the current mode. For example, with currentIndex 0
						// in chart mode, tapping the tag 2 item calls setChartPic(2, detail) and
						// sets currentIndex to 2.
						if(currentIndex != Integer.parseInt(v.getTag().toString()) && ifIsExcel){
							setPriceDetail(Integer.parseInt(v.getTag().toString()), detail);
							currentIndex = Integer.parseInt(v.getTag().toString());
						}else if(currentIndex != Integer.parseInt(v.getTag().toString()) && !ifIsExcel){
							setChartPic(Integer.parseInt(v.getTag().toString()), detail);
							currentIndex = Integer.parseInt(v.getTag().toString());
						}
					}
				});
				titles.addView(title_item);
			}
		} catch (Exception e) {
			// An exception stops the loop, so only the titles added before it appear.
			e.printStackTrace();
		}
	}
	/*
	 * 设置加号按钮
	 */
	private void setPlusBtn(final LinearLayout variety,final ImageView jiahao) {
		jiahao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Switches between INVISIBLE and VISIBLE only; if the panel is GONE, neither
				// branch runs.
				if(variety.getVisibility() == View.INVISIBLE){
					variety.setVisibility(View.VISIBLE);
					jiahao.setImageResource(R.drawable.b_taboff);
				}else if(variety.getVisibility() == View.VISIBLE){
					variety.setVisibility(View.INVISIBLE);
					jiahao.setImageResource(R.drawable.b_tabmore);
				}
			}
		});
	}
	/*
	 * 设置走势图
	 */
	protected void setChartPic(int position, LinearLayout detail) {
		// Title and image load in two separate tasks, so either may appear first, and a failure in
		// one leaves the other as is.
		detail.removeAllViews();
		View view = getActivity().getLayoutInflater().inflate(R.layout.zoushi_price, null);
		detail.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView chartTitle = (TextView) view.findViewById(R.id.price_chartTitle);
		MyImageView chartImg = (MyImageView) view.findViewById(R.id.price_chartImg);
		setTitleText(position, chartTitle);
		setChartImage(position, chartImg);
	}
	/*
	 * 设置走势图片
	 */
	private void setChartImage(final int position, final MyImageView chartImg) {
		new AsyncTask<Object, Object, String>(){
			@Override
			protected String doInBackground(Object... arg0) {
				return getPriceChartImage(position);
			}
			@Override
			protected void onPostExecute(String result) {
				// null (error, already toasted) and "" (success with no content) both skip loading
				// the image.
				if(result!=null && result.length()>0){
					HttpClientUtil.getInstance(getActivity()).setImageView2(getActivity(), result, chartImg, isOnline);
				}
			}
		}.execute();
	}
	/*
	 * 获取走势图地址
	 */
	protected String getPriceChartImage(int position) {
		// Starts as "" so a success with empty content returns "" with no toast, which
		// setChartImage also ignores.
		String address = "";
		try {
			//参数列表
			List<Entry<String,String>> params= new ArrayList<Entry<String,String>>();
			params.add(new Entry<String, String>("cmd", "sj030205"));
			params.add(new Entry<String, String>("platform", "android"));
			// The selected variety's key is sent as nclassid, with mode "d".
			params.add(new Entry<String, String>("nclassid", titlelist.get(position).key));
			params.add(new Entry<String, String>("mode", "d"));
			Entry<Boolean, JSONObject> result= HttpClientUtil.getInstance(getActivity()).getJSONData(params, false, true);
			if(result.key){//网络走通
				if(result.value.getString("code").equals("1")){//返回值ok
					JSONObject jo = result.value.getJSONObject("content");
					if(jo!=null && jo.length()>0){
						address = jo.getString("n0");
					}
				}else{//有返回值，但返回错误，后台错误处理
					messageToToast = result.value.getString("state");
					handler.sendEmptyMessage(SHOW_TOAST);
					address = null;
				}
			}else{//网络不通
				messageToToast = "网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				address = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageToToast = "程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST);
			address = null;
		}
		return address;
	}
	private void setTitleText(final int position, final TextView chartTitle) {
		new AsyncTask<Object, Object, String>(){
			@Override
			protected String doInBackground(Object... arg0) {
				return getPriceChartTitle(position);
			}
			@Override
			protected void onPostExecute(String result) {
				if(result!=null && result.length()>0){
					chartTitle.setText(result);
				}
			}
		}.execute();
	}
	/*
	 * 获取走势图标题
	 */
	protected String getPriceChartTitle(int position) {
		// Follows the same code and content rules as getPriceChartImage: "" when content is empty,
		// null after a toasted error.
		String title = "";
		try {
			//参数列表
			List<Entry<String,String>> params= new ArrayList<Entry<String,String>>();
			params.add(new Entry<String, String>("cmd", "sj030206"));
			params.add(new Entry<String, String>("nclassid", titlelist.get(position).key));
			Entry<Boolean, JSONObject> result= HttpClientUtil.getInstance(getActivity()).getJSONData(params, false, true);
			if(result.key){//网络走通
				if(result.value.getString("code").equals("1")){//返回值ok
					JSONObject jo = result.value.getJSONObject("content");
					if(jo!=null && jo.length()>0){
						title = jo.getString("n0");
					}
				}else{//有返回值，但返回错误，后台错误处理
					messageToToast = result.value.getString("state");
					handler.sendEmptyMessage(SHOW_TOAST);
					title = null;
				}
			}else{//网络不通
				messageToToast = "网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				title = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageToToast = "程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST);
			title = null;
		}
		return title;
	}
	/*
	 * 设置品种价格详情页
	 */
	private void setPriceDetail(final int titlePosition, LinearLayout detail) {
		// Clears the old table and makes a new page list and adapter, so pages from an earlier
		// variety never join this one.
		detail.removeAllViews();
		View view = getActivity().getLayoutInflater().inflate(R.layout.price_pinzhong, null);
		TextView laiyuan = (TextView) view.findViewById(R.id.price_laiyuan);
		TextView phonetxt = (TextView) view.findViewById(R.id.price_phone);
		setbottomtext(laiyuan, phonetxt);
		TextView titletxt = (TextView) view.findViewById(R.id.price_title);
		titletxt.setText(titlelist.get(titlePosition).value+"最新价格");
		// The view is attached before its ViewPager gets an adapter and before the prices load, so
		// the pager starts with no pages.
		detail.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ViewPager vp = (ViewPager) view.findViewById(R.id.price_viewPager);
		viewData = new ArrayList<View>();
		vpAdapter = new MyPagerAdapter(viewData);
		vp.setAdapter(vpAdapter);
		getPriceData(titlelist.get(titlePosition).key);
	}
	/*
	 * 获取价格
	 */
	private void getPriceData(final String pinzhongID) {
		// This variety's pages and adapter: another variety chosen meanwhile has its own.
		final List<View> viewData = this.viewData;
		final MyPagerAdapter vpAdapter = this.vpAdapter;
		new AsyncTask<Object, Object, List<PriceData>>(){
			@Override
			protected List<PriceData> doInBackground(Object... arg0) {
				return getPrice(pinzhongID);
			}
			@Override
			protected void onPostExecute(List<PriceData> result) {
				if(result!=null && result.size()>0){
					//共4页，每页5行
					// Only as many pages and rows as there are items.
					for(int page=0; page<4 && page*5<result.size(); page++){
						// Row i (from 1) on page p shows item p*5+i-1, and child 0 of each page is
						// never filled. For example, 12 items give pages 0–2, and page 2 fills
						// rows for items 10 and 11 only; rows past the data keep the layout's own
						// text.
						LinearLayout excelview = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.price_itemview, null);
						for(int i=1; i<excelview.getChildCount() && page*5+i-1<result.size(); i++){
							LinearLayout oneline = (LinearLayout) excelview.getChildAt(i);
							// Each pass writes the same seven cells (children 0–6) from one item,
							// so each row needs at least seven TextView children.
							for(int j=0; j<oneline.getChildCount(); j++){
								TextView textView = (TextView) oneline.getChildAt(0);
								textView.setText(result.get(page*5+i-1).getPricePlace());
								textView = (TextView) oneline.getChildAt(1);
								textView.setText(result.get(page*5+i-1).getPriceStyle());
								textView = (TextView) oneline.getChildAt(2);
								textView.setText(result.get(page*5+i-1).getPriceProductDate());
								textView = (TextView) oneline.getChildAt(3);
								textView.setText(result.get(page*5+i-1).getPriceProductPlace());
								textView = (TextView) oneline.getChildAt(4);
								textView.setText(result.get(page*5+i-1).getDealPlace());
								textView = (TextView) oneline.getChildAt(5);
								textView.setText(result.get(page*5+i-1).getPrice());
								textView = (TextView) oneline.getChildAt(6);
								textView.setText(result.get(page*5+i-1).getDate());
							}
						}
						// Pages go into the list captured at the start, not this.viewData, so a
						// table built after a later variety change stays separate.
						viewData.add(excelview);
					}
					// Called once after all pages are added, so the pager picks them all up
					// together.
					vpAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}
	/*
	 * 获取价格内容
	 */
	protected List<PriceData> getPrice(String pinzhongID) {
		// On empty content this method returns null with a toast, so onPostExecute adds no pages.
		List<PriceData> prices = new ArrayList<PriceData>();
		try {
			//参数列表
			List<Entry<String,String>> params= new ArrayList<Entry<String,String>>();
			params.add(new Entry<String, String>("cmd", "SJ030104"));
			params.add(new Entry<String, String>("nclassid", pinzhongID));
			// Twenty items is exactly what the table's 4 pages of 5 rows can show.
			params.add(new Entry<String, String>("pagesize", "20"));
			params.add(new Entry<String, String>("endposition", "0"));
			Entry<Boolean, JSONObject> result= HttpClientUtil.getInstance(getActivity()).getJSONData(params, false, true);
			if(result.key){//网络走通
				if(result.value.getString("code").equals("1")){//返回值ok
					JSONArray ja = result.value.getJSONArray("content");
					if(ja!=null && ja.length()>0){
						for(int i=0;i<ja.length();i++){
							JSONObject jo = ja.getJSONObject(i);
							PriceData priceData = new PriceData();
							// Fields n0 to n7 map in order to id, place, style, production date,
							// production place, deal place, price and date.
							priceData.setPriceID(jo.getString("n0"));
							priceData.setPricePlace(jo.getString("n1"));
							priceData.setPriceStyle(jo.getString("n2"));
							priceData.setPriceProductDate(jo.getString("n3"));
							priceData.setPriceProductPlace(jo.getString("n4"));
							priceData.setDealPlace(jo.getString("n5"));
							priceData.setPrice(jo.getString("n6"));
							priceData.setDate(jo.getString("n7"));
							prices.add(priceData);
						}
					}else{//返回空值处理
						messageToToast = "内容获取失败，请检查网络设置并稍后重试";
						handler.sendEmptyMessage(SHOW_TOAST);
						prices = null;
					}
				}else{//有返回值，但返回错误，后台错误处理
					messageToToast = result.value.getString("state");
					handler.sendEmptyMessage(SHOW_TOAST);
					prices = null;
					
				}
			}else{//网络不通
				messageToToast = "网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				prices = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageToToast = "程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST);
			prices = null;
		}
		return prices;
	}
	/*
	 * 设置底部文字
	 */
	private void setbottomtext(final TextView laiyuan, final TextView phonetxt) {
		new AsyncTask<Object, Object, Entry<String, String>>(){
			@Override
			protected Entry<String, String> doInBackground(Object... params) {
				return getBottomTextData();
			}
			@Override
			protected void onPostExecute(Entry<String, String> result) {
				// Each text is shown with a leading "*"; on null the layout's own text stays.
				if(result!= null){
					laiyuan.setText("*"+result.key);
					phonetxt.setText("*"+result.value);
				}
			}
		}.execute();
	}
	/*
	 * 获取底部文字数据
	 */
	protected Entry<String, String> getBottomTextData() {
		// On success, key holds element 0's n2 and value holds element 1's n2, shown as source and
		// phone lines.
		Entry<String, String> data = new Entry<String, String>();
		try {
			//参数列表
			List<Entry<String,String>> params= new ArrayList<Entry<String,String>>();
			params.add(new Entry<String, String>("cmd", "sj030105"));
			params.add(new Entry<String, String>("settingname", "priceaboutinfo"));
			Entry<Boolean, JSONObject> result= HttpClientUtil.getInstance(getActivity()).getJSONData(params, false, true);
			if(result.key){//网络走通
				if(result.value.getString("code").equals("1")){//返回值ok
					JSONArray ja = result.value.getJSONArray("content");
					if(ja!=null && ja.length()>0){
						// This branch needs at least two content elements, though the check above
						// only requires one.
						data.key = ja.getJSONObject(0).getString("n2");
						data.value = ja.getJSONObject(1).getString("n2");
					}else{//返回空值处理
						messageToToast = "内容获取失败，请检查网络设置并稍后重试";
						handler.sendEmptyMessage(SHOW_TOAST);
						data = null;
					}
				}else{//有返回值，但返回错误，后台错误处理
					messageToToast = result.value.getString("state");
					handler.sendEmptyMessage(SHOW_TOAST);
					data = null;
					
				}
			}else{//网络不通
				messageToToast = "网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				data = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageToToast = "程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST);
			data = null;
		}
		return data;
	}
	/*
	 * 页面handler
	 */
	Handler handler = new Handler(){
		// SHOW_TOAST shows the current messageToToast; other codes are ignored, and any exception
		// while showing is only printed.
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SHOW_TOAST:
					showToast(messageToToast);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	public void onStop() {
		// Asks for a garbage collection on every stop; the runtime may ignore the request.
		System.gc();
		super.onStop();
	}
	
}
