/*
 * Full-screen pager over a news article's photos, with a caption showing "position / count
 * title". The stored ifSeeDownLoadData preference picks the source. When it is false, pages come
 * from the addresses intent array and are loaded through HttpClientUtil. When it is true, pages
 * come from image bytes in the NewsImages table for newsID. Each photo becomes an inflated page in
 * the views list shared with MyPagerAdapter, which is told to refresh once filling ends.
 * MyOnPageChangeListener rewrites the caption on every page change.
 */
package com.zenvavik.cngrainnewsapp.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvavik.cngrainnewsapp.MyFragmentActivity;
import com.zenvavik.cngrainnewsapp.R;
import com.zenvavik.cngrainnewsapp.entity.CommenEntity;
import com.zenvavik.cngrainnewsapp.entity.NewsImages;
import com.zenvavik.cngrainnewsapp.utils.DataBaseManager;
import com.zenvavik.cngrainnewsapp.utils.DataFormat;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.utils.MyPagerAdapter;
import com.zenvavik.cngrainnewsapp.widget.MyImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class NewsInsidePagePhotos extends MyFragmentActivity {

	private MyPagerAdapter adapter;
	private List<View> views;
	private SharedPreferences sp;
	/**
	 * Both flags are read from preferences in onCreate before setViewPager uses them.
	 */
	private boolean isOnline = false;
	private boolean ifSeeDownLoadData = false;
	private String[] addresses;
	private String newsID;
	private String[] titles;
	private String title;

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_picture_view);

		sp = getSharedPreferences("com_zenvavik_androidnews_preferenc", Context.MODE_PRIVATE);
		ifSeeDownLoadData = sp.getBoolean("ifSeeDownLoadData", false);
		isOnline = sp.getBoolean("isOnline", false);
		addresses = this.getIntent().getStringArrayExtra("addresses");
		titles = this.getIntent().getStringArrayExtra("titles");

		// newsID and title are read only in stored-data mode; otherwise they stay null.
		if (ifSeeDownLoadData) {
			newsID = getIntent().getStringExtra("newsID");
			title = getIntent().getStringExtra("title");
		} 

		ImageView back = (ImageView) findViewById(R.id.photos_back);
		ViewPager vp = (ViewPager) findViewById(R.id.picture_viewPager);
		TextView txt = (TextView) findViewById(R.id.photos_txt);

		setBackBtn(back);
		setViewPager(vp, txt);
	}

	private void setViewPager(ViewPager vp, TextView txt) {
		views = new ArrayList<View>();
		// The adapter keeps this list, so pages added to views later show up after
		// notifyDataSetChanged.
		adapter = new MyPagerAdapter(views);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(new MyOnPageChangeListener(txt));
		// Both modes take the count from titles, so titles must be present and non-empty even in
		// stored-data mode; with three titles the caption starts as "1 / 3  " plus titles[0].
		if (!ifSeeDownLoadData) {
			getPhotos();
			String finaltxt = "1 / " + titles.length + "  " + titles[0];
			txt.setText(finaltxt);
		} else {
			getPhotosFromDatabase();
			// In stored-data mode every page uses the single title, while the count still comes
			// from titles.length rather than the number of rows.
			String finaltxt = "1 / " + titles.length + "  " + title;
			txt.setText(finaltxt);
		}
	}

	/**
	 * 查询数据库获得图片
	 */
	private void getPhotosFromDatabase() {
		try {
			// sqlEscapeString wraps newsID in quotes and escapes it as a SQL literal;
			// String.valueOf turns a null newsID into "null".
			List<CommenEntity> temp = DataBaseManager.getInstants().queryList(NewsImages.class, "select * from NewsImages where newsID=" + DatabaseUtils.sqlEscapeString(String.valueOf(newsID)) + " and imageType='INSIDEIMAGES'");
			for (int i = 0; i < temp.size(); i++) {
				View view = getLayoutInflater().inflate(R.layout.news_picture_view_item, null);
				MyImageView img = (MyImageView) view.findViewById(R.id.photos_photo);
				// Pages follow the order in which the query returns rows.
				img.setImageBitmap(DataFormat.getInstants().Bytes2Bimap(((NewsImages) temp.get(i)).getImage()));
				views.add(view);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getPhotos() {
		for (int i = 0; i < addresses.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.news_picture_view_item, null);
			MyImageView img = (MyImageView) view.findViewById(R.id.photos_photo);
			// Loading of addresses[i] into img is handed to HttpClientUtil together with the
			// isOnline flag.
			HttpClientUtil.getInstance(NewsInsidePagePhotos.this).setImageView2(this, addresses[i], img, isOnline);
			views.add(view);
		}
		adapter.notifyDataSetChanged();
	}

	private void setBackBtn(ImageView back) {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		private TextView txt;

		public MyOnPageChangeListener(TextView txt) {
			this.txt = txt;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			if (!ifSeeDownLoadData) {
				// Page indexes start at zero, so arg0 = 1 with four titles shows "2 / 4  " plus
				// titles[1]; titles must be at least as long as the page list.
				String finaltxt = (arg0 + 1) + " / " + titles.length + "  " + titles[arg0];
				txt.setText(finaltxt);
			} else {
				String finaltxt = (arg0 + 1) + " / " + titles.length + "  " + title;
				txt.setText(finaltxt);
			}
		}

	}
}
