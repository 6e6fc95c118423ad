/*
 * Shows a screen with a QR-code image whose save button writes the bundled drawable into the
 * shared image store through MediaStore. It then reports success or failure with a toast.
 * scanPhotos sends a media-scanner broadcast for a path so that gallery apps pick up new images.
 * The back button only finishes the activity.
 */
package com.zenvavik.cngrainnewsapp.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvavik.cngrainnewsapp.MyFragmentActivity;
import com.zenvavik.cngrainnewsapp.R;

import java.io.File;

public class GZWeiXinActivity extends MyFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, otherwise Android throws when the
		// window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_gz_weixin);
		
		ImageView back = (ImageView) findViewById(R.id.gzWeiXin_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageView save = (ImageView) findViewById(R.id.save_wxerweima);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gz_weixin3);
					// insertImage returns the new item's content URI as a string, or null when the
					// insert fails; that value alone decides which toast is shown below.
					String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "中华粮网", "中华粮网微信公众号二维码");
					String path = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
					// The scan broadcast is sent before url is checked, so it goes out even when
					// the insert returned null.
					scanPhotos(path,GZWeiXinActivity.this);
					
					if (url != null && url.length() > 0) {
						Toast.makeText(GZWeiXinActivity.this, "二维码保存成功,请打开微信扫描进行关注", Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(GZWeiXinActivity.this, "二维码保存失败", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// Any exception, for example while decoding the drawable or writing to the
					// store, ends in the same failure toast as a null url.
					Toast.makeText(GZWeiXinActivity.this, "二维码保存失败", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Wraps filePath in a file URI and broadcasts a scan request for it, without checking that the
	 * path exists.
	 */
	public static void scanPhotos(String filePath,Context context) { 
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
        Uri uri = Uri.fromFile(new File(filePath)); 
        intent.setData(uri); 
        context.sendBroadcast(intent); 
    } 
}
