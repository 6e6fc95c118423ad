/*
 * Stand-in for Baidu Mobstat's StatService, an analytics service: the calls record nothing.
 * The app calls them only when its BaiduSDK flag is true.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Fragment fragment) {
	}

	public static void onPause(Fragment fragment) {
	}
}
