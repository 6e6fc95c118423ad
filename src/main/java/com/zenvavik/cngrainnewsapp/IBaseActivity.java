/*
 * Declares what activities provide: their MyApplication and a message handler.
 */
package com.zenvavik.cngrainnewsapp;

import android.os.Message;

/**
 * activity 需要执行的接口
 *
 */
public interface IBaseActivity {


	public MyApplication getMyApplication();


	public void handleMessage(Message msg);
}
