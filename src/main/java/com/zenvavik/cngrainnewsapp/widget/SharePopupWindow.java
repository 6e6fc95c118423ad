/*
 * Builds its two-row menu in code rather than from a layout. The window is full width, wraps its
 * content and slides in with the bottom animation style.
 */
package com.zenvavik.cngrainnewsapp.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvavik.cngrainnewsapp.R;

/**
 * 底部弹出的分享窗口：“分享”把文字交给系统的分享（Intent.ACTION_SEND），“取消”关闭窗口。
 */
public class SharePopupWindow extends PopupWindow {

	/**
	 * text is captured by the share listener and sent unchanged as EXTRA_TEXT.
	 */
	public SharePopupWindow(final Activity context, final String text) {
		super(context);
		LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundColor(Color.WHITE);
		TextView share = addItem(menu, "分享");
		TextView cancel = addItem(menu, "取消");
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before launching so the popup is gone when the chooser appears.
				// createChooser shows the app picker every time instead of a remembered default.
				dismiss();
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_TEXT, text);
				context.startActivity(Intent.createChooser(send, "分享"));
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(menu);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup gets the back key. With the background drawable set, a touch
		// outside the popup dismisses it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(R.style.PopupWindowBottomAnimation);
	}

	private static TextView addItem(LinearLayout menu, String text) {
		TextView item = new TextView(menu.getContext());
		item.setText(text);
		item.setTextColor(Color.BLACK);
		// 18 is in sp, the default unit of setTextSize(float); the padding of 30 is in pixels.
		item.setTextSize(18);
		item.setGravity(Gravity.CENTER);
		item.setPadding(0, 30, 0, 30);
		menu.addView(item, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		return item;
	}
}
