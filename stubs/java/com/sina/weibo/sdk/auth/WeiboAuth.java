/*
 * Stand-in for the Weibo SDK (a sign-in service, not served): takes the app's key, redirect and scope.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
