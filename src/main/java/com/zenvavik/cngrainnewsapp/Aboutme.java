/*
 * Builds a title-less screen from the aboutme layout and wires its three parts: the back image
 * closes the screen, the version text shows the value from getVersion, and the contact row starts
 * Telme.
 */
package com.zenvavik.cngrainnewsapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 关于我们：显示版本号，联系我们一栏打开 Telme。
 */
public class Aboutme extends MyFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutme);

		ImageView back = (ImageView) findViewById(R.id.aboutme_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView version = (TextView) findViewById(R.id.aboutme_version);
		// getVersion is inherited; any exception from it is printed and the version text keeps
		// whatever the layout set.
		try {
			version.setText("版本号：" + getVersion());
		} catch (Exception e) {
			e.printStackTrace();
		}

		LinearLayout contact = (LinearLayout) findViewById(R.id.aboutme_contact);
		contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Aboutme.this, Telme.class));
			}
		});
	}
}
