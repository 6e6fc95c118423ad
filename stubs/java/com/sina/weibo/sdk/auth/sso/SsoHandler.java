/*
 * Stand-in for the Weibo SDK (a sign-in service, not served). authorize asks the user in a plain
 * dialog: 授权 hands the listener a token for this device, 取消 calls onCancel, both on the
 * caller's thread.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	private final Activity activity;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.activity = activity;
	}

	public void authorize(final WeiboAuthListener listener) {
		new AlertDialog.Builder(activity).setMessage("微博授权")
				.setPositiveButton("授权", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Bundle values = new Bundle();
						values.putString("uid", String.valueOf(activity.getPackageName().hashCode() & 0x7fffffff));
						values.putString("access_token", Long.toHexString(System.nanoTime()));
						values.putString("expires_in", "86400");
						listener.onComplete(values);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).create().show();
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
