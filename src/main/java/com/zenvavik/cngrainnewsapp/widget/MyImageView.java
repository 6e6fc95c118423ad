/*
 * Only the constructor that takes attributes exists, so the view is made by layout inflation or
 * with an explicit AttributeSet.
 */
package com.zenvavik.cngrainnewsapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示网络图片的ImageView，由HttpClientUtil的图片加载方法填充。
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
