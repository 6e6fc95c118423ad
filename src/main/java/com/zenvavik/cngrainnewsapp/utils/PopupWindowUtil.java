/*
 * Makes a full-width popup whose height fits the given view, over a transparent background so that
 * only the content shows.
 */
package com.zenvavik.cngrainnewsapp.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * 生成以给定视图为内容的弹出窗口。
 */
public class PopupWindowUtil {

	public static PopupWindow getPopWindow(Context context, View content) {
		PopupWindow pw = new PopupWindow(content, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return pw;
	}
}
