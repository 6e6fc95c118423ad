/*
 * Shows an empty-collection screen whose only control, the back layout, finishes the activity. The
 * static Nullisopen flag is true from onCreate until onStop, so code in the package can check
 * whether this screen is currently in front.
 */
package com.zenvavik.cngrainnewsapp.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenvavik.cngrainnewsapp.MyFragmentActivity;
import com.zenvavik.cngrainnewsapp.R;

public class Nullcollection extends MyFragmentActivity{
	public boolean Isopen=false;
	private SharedPreferences sp;
	private LinearLayout backLayout;
	
	/**
	 * Static and shared by every instance, so it holds whatever the most recent onCreate or onStop
	 * of any instance set.
	 */
	static boolean Nullisopen=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collectionnull);
		
		backLayout = (LinearLayout) findViewById(R.id.collectnull_backBtn);
		setBackbtn();
		
		Nullisopen=true;
	}
	private void setBackbtn() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public void onStop() {
		super.onStop();
		// Cleared in onStop rather than onDestroy, so the flag turns false as soon as the screen
		// is hidden, even if the activity still exists.
		Nullisopen=false;
	}
	
}
