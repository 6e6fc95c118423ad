/*
 * ListView with a fixed text header and footer. A downward drag that starts while the first row is
 * visible calls the listener's refreshing() once. Further pulls are ignored until REFRESH_DONE
 * arrives on mHandler, which resets the header and passes msg.obj to refreshed(). The footer tap
 * follows the same pattern, with more() and finishFootView().
 */
package com.zenvavik.cngrainnewsapp.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新头和“更多”脚的列表。
 * 在顶部下拉超过 REFRESH_DISTANCE 松手后调用 refreshing()，直到 mHandler 收到 what=REFRESH_DONE 才恢复；
 * 点击脚调用 more()，直到 finishFootView()。
 */
public class MyListView extends ListView {

	/** 刷新结束的消息 */
	public static final int REFRESH_DONE = 3;
	/**
	 * Measured in raw pixels between down and up, not dp. Down at y=100 and up at y=190 gives 90 >
	 * 80, so a refresh starts; up at 170 gives 70 and nothing happens.
	 */
	private static final int REFRESH_DISTANCE = 80;

	public interface RefreshListener {
		Object refreshing();

		void refreshed(Object obj);

		void more();
	}

	private final TextView headView;
	private final TextView footView;
	private RefreshListener refreshListener;
	private boolean refreshing;
	private boolean loadingMore;
	private boolean hasHead = true;
	private float downY = -1;

	/**
	 * A main-looper handler, so a worker thread can send REFRESH_DONE and the header text still
	 * changes on the UI thread.
	 */
	public Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_DONE) {
				refreshing = false;
				headView.setText("下拉刷新");
				if (refreshListener != null) refreshListener.refreshed(msg.obj);
			}
		}
	};

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = newRow(context, "下拉刷新");
		addHeaderView(headView, null, false);
		footView = newRow(context, "更多");
		addFooterView(footView, null, true);
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// loadingMore blocks repeat taps until finishFootView runs.
				if (refreshListener == null || loadingMore) return;
				loadingMore = true;
				footView.setText("加载中...");
				refreshListener.more();
			}
		});
	}

	private static TextView newRow(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 20, 0, 20);
		return tv;
	}

	public void setOnRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// -1 marks a drag that did not start at the top; ACTION_UP then skips the refresh.
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && ev.getY() - downY > REFRESH_DISTANCE && !refreshing
					&& refreshListener != null && hasHead) {
				refreshing = true;
				headView.setText("正在刷新...");
				// The returned value is ignored here; results come back through REFRESH_DONE.
				refreshListener.refreshing();
			}
			downY = -1;
			break;
		}
		// super always receives the event, so normal scrolling still works during a pull.
		return super.onTouchEvent(ev);
	}

	public void finishFootView() {
		loadingMore = false;
		footView.setText("更多");
	}

	public void removeHeadView() {
		// With hasHead false, no pull can start a refresh after the header is gone.
		hasHead = false;
		removeHeaderView(headView);
	}
}
