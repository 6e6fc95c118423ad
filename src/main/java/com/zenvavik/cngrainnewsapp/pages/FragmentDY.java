/*
 * Settings screen for choosing channels. It reads the subscribed list from preferences as
 * comma-joined text and builds one row per entry in CHANNELS, with a filled or empty mark. Each
 * tap flips that channel in topItems and writes the list back at once. This is the same
 * preferences file that PushService reads.
 */
package com.zenvavik.cngrainnewsapp.pages;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvavik.cngrainnewsapp.MyFragment;
import com.zenvavik.cngrainnewsapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 订阅：列出全部频道，标出 topItems 中已订阅的，点击订阅或退订并保存 topItems。
 * 新闻页与离线下载按 topItems 显示频道。
 */
public class FragmentDY extends MyFragment {

	/** 全部频道，topItems 按此顺序保存 */
	static final String[] CHANNELS = { "重点", "视点", "调研", "政策", "会员", "拍卖", "解读", "期货", "分析", "遥感", "必读" };
	private SharedPreferences sp;
	private List<String> topItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_dy, null);
		sp = getActivity().getSharedPreferences("com_zenvavik_androidnews_preferenc", Context.MODE_PRIVATE);
		// An empty or absent value falls back to the first six channels. Otherwise the text is
		// split on commas, so a saved "重点,会员" yields two items.
		String saved = sp.getString("topItems", "");
		topItems = new ArrayList<String>(Arrays.asList(
				saved.equals("") ? new String[] { "重点", "视点", "调研", "政策", "会员", "拍卖" } : saved.split(",")));
		LinearLayout channels = (LinearLayout) view.findViewById(R.id.dy_channels);
		for (final String channel : CHANNELS) {
			View item = inflater.inflate(R.layout.dy_item, channels, false);
			((TextView) item.findViewById(R.id.dy_item_txt)).setText(channel);
			final ImageView mark = (ImageView) item.findViewById(R.id.dy_item_img);
			mark.setImageResource(topItems.contains(channel) ? R.drawable.e_fav_ico2 : R.drawable.e_fav_ico1);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap adds the channel if it is absent or removes it if present, then
					// redraws only this row's mark.
					boolean subscribe = !topItems.contains(channel);
					if (!subscribe && topItems.size() == 1) return; // 至少保留一个频道
					if (subscribe) topItems.add(channel); else topItems.remove(channel);
					mark.setImageResource(subscribe ? R.drawable.e_fav_ico2 : R.drawable.e_fav_ico1);
					saveTopItems();
				}
			});
			channels.addView(item);
		}
		return view;
	}

	/**
	 * Writes in CHANNELS order, not in the order tapped: subscribing 必读 and then 遥感 saves …,遥感,必读.
	 * Entries not found in CHANNELS are dropped from the saved text. commit() writes
	 * synchronously.
	 */
	private void saveTopItems() {
		StringBuilder sb = new StringBuilder();
		for (String channel : CHANNELS) {
			if (topItems.contains(channel)) sb.append(sb.length() == 0 ? "" : ",").append(channel);
		}
		sp.edit().putString("topItems", sb.toString()).commit();
	}
}
