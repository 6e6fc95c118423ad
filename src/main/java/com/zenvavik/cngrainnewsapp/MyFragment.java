/*
 * Base fragment that gives subclasses shared helpers. These are session values kept in the
 * application object and reached through the host activity, a single reusable toast, a lazily
 * built non-touchable wait popup, broadcast sending, and StatService page tracking switched on by
 * the BaiduSDK flag. On destroy it detaches its kept view from its parent, because a view that
 * still has a parent cannot be added to a new one.
 */
package com.zenvavik.cngrainnewsapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zenvavik.cngrainnewsapp.utils.PopupWindowUtil;

import java.util.concurrent.ConcurrentHashMap;

public class MyFragment extends Fragment implements Handler.Callback
{
	protected final String LOGTAG = LogUtil.makeLogTag(this.getClass());
	protected View view;
	protected final String VIEW = "view";
	private Toast toast;

	protected View stripView()
	{
		return stripView(view);
	}

	/**
	 * Removes v only when its parent is a ViewManager; a null or parentless view comes back
	 * unchanged.
	 */
	protected View stripView(View v)
	{
		if (v != null)
		{
			if (v.getParent() != null)
			{
				ViewParent vp = v.getParent();
				if (vp != null)
				{
					if (vp instanceof ViewManager)
					{
						((ViewManager) vp).removeView(v);
					}
				}

			}
		}
		return v;
	}

	protected void addSessionMap(String key, Object object)
	{
		getMyApplication().addSessionMap(key, object);
	}

	protected String getSessionValue(String key)
	{
		// Missing or empty keys give "" from the application, so callers get "" rather than null
		// for them.
		return getMyApplication().getSessionValue(key).toString();
	}

	protected Object getObjectValue(String key)
	{
		return getMyApplication().getSessionValue(key);
	}

	protected MyApplication getMyApplication()
	{
		// Works only while the fragment is attached, since getActivity is null otherwise.
		return (MyApplication) getParent().getApplication();
	}

	protected MyFragmentActivity getParent()
	{
		return (MyFragmentActivity) getActivity();
	}

	protected boolean isSavedInstanceState = false;

	@Override
	public void onDestroy()
	{
		this.stripView();
		isSavedInstanceState = true;
		super.onDestroy();
	}

	protected boolean BaiduSDK = false;

	/**
	 * StatService tracking runs only when a subclass sets BaiduSDK to true; the pause and resume
	 * calls are kept as a pair.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (BaiduSDK)
			StatService.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (BaiduSDK)
			StatService.onResume(this);
	}

	public void showToast(final String msg)
	{
		// A toast needs the main thread, so a call from a background task is posted there.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Cancels the previous toast so quick messages replace one another instead of
				// queuing.
				if (toast != null)
				{
					toast.cancel();
				}
				toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	};

	protected PopupWindow ShowWaite;

	public void showWaite()
	{
		// Built once and reused; it is non-focusable and non-touchable so it takes no input from
		// the screen beneath.
		if (ShowWaite == null)
		{
			View v = getActivity().getLayoutInflater().inflate(R.layout.aboutme, null);
			ShowWaite = PopupWindowUtil.getPopWindow(getActivity(), v);

			ShowWaite.setFocusable(false);
			ShowWaite.setTouchable(false);

		}
		if (!ShowWaite.isShowing())
		{
			// Anchored to getView(), so the fragment's view must already exist.
			ShowWaite.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	public ConcurrentHashMap<String, Object> getParamsMap()
	{
		return paramsMap;
	};

	protected ConcurrentHashMap<String, Object> paramsMap = new ConcurrentHashMap<String, Object>();

	@Override
	public boolean handleMessage(Message msg)
	{
		// Returning false reports the message as unhandled, so the Handler's own handleMessage
		// still runs.
		return false;
	}

	public void sendbroadcast(String BroadCastAction)
	{
		Intent intent = new Intent();
		intent.setAction(BroadCastAction);
		getActivity().sendBroadcast(intent);
	}

	public void sendbroadcast(String BroadCastAction, Bundle bundle)
	{
		Intent intent = new Intent();
		intent.setAction(BroadCastAction);
		intent.putExtras(bundle);
		getActivity().sendBroadcast(intent);
	}
}
