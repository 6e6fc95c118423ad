/*
 * Shows a four-page guide in a ViewPager. Tapping the image on the last page ends the guide. If
 * the guide was opened from settings through the fromSetting extra, the activity just finishes;
 * otherwise it opens MainActivity first.
 */
package com.zenvavik.cngrainnewsapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.zenvavik.cngrainnewsapp.utils.MyPagerAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class LeaderActivity extends MyFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leader_activity);

		// Defaults to false, so a launch without the extra continues to MainActivity after the
		// guide.
		boolean fromSetting = getIntent().getBooleanExtra("fromSetting", false);

		ViewPager viewPager = (ViewPager) findViewById(R.id.leader_viewPager);
		View view1 = getLayoutInflater().inflate(R.layout.leader_first, null);
		View view2 = getLayoutInflater().inflate(R.layout.leader_second, null);
		View view3 = getLayoutInflater().inflate(R.layout.leader_third, null);
		View view4 = getLayoutInflater().inflate(R.layout.leader_forth, null);
		// Only the fourth page has a control that leaves the guide; the earlier pages are reached
		// by swiping.
		ImageView end_leader = (ImageView) view4.findViewById(R.id.end_leader);
		end_leader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fromSetting) {
					LeaderActivity.this.finish(); // 设置中的新手引导，直接结束即可
				} else {
					Intent intent = new Intent(LeaderActivity.this,
							MainActivity.class);
					startActivity(intent);
					LeaderActivity.this.finish();
				}
			}
		});

		// The pages appear in the pager in the order they are added to this list.
		List<View> listViews = new ArrayList<View>();
		listViews.add(view1);
		listViews.add(view2);
		listViews.add(view3);
		listViews.add(view4);

		MyPagerAdapter mPagerAdapter = new MyPagerAdapter(listViews);
		viewPager.setAdapter(mPagerAdapter);

		// The guide always opens on its first page.
		viewPager.setCurrentItem(0);
		mPagerAdapter.notifyDataSetChanged();

	}

}
