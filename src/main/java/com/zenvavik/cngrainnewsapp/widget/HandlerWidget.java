/*
 * A Handler that forwards every received message to the IBaseActivity passed to its constructor,
 * which does the actual handling.
 */
package com.zenvavik.cngrainnewsapp.widget;

import android.os.Handler;
import android.os.Message;

import com.zenvavik.cngrainnewsapp.IBaseActivity;

public class HandlerWidget extends Handler {

	IBaseActivity activity;
	
	public HandlerWidget(IBaseActivity set){
		this.activity = set;
	}
	
	@Override
	public void handleMessage(Message msg) {
		activity.handleMessage(msg);
	}
	
}
