/*
 * Runs the app's launch sequence and then hosts a five-tab main screen. On start it checks
 * connectivity and stores the online flag and the device's ANDROID_ID, used as the device token,
 * in shared preferences. Offline, a dialog asks whether to continue with offline data. Online, it
 * registers the token and fetches the push setting in background tasks. Either way it ends in a
 * welcome screen that shows an image whose address comes from the server and slides away after
 * five seconds, then opens either the first-run activity or the tab layout. In that layout the
 * bottom ImageViews, tagged 1 to 5, swap fragments into one frame, and currentIndex tracks the
 * selected tab.
 */
package com.zenvavik.cngrainnewsapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.pages.FragmentDY;
import com.zenvavik.cngrainnewsapp.pages.FragmentMine;
import com.zenvavik.cngrainnewsapp.pages.FragmentNews;
import com.zenvavik.cngrainnewsapp.pages.FragmentPrice;
import com.zenvavik.cngrainnewsapp.pages.FragmentTopic;
import com.zenvavik.cngrainnewsapp.pushservice.PushServiceManager;
import com.zenvavik.cngrainnewsapp.utils.ACache;
import com.zenvavik.cngrainnewsapp.utils.DataFormat;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.widget.Entry;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class MainActivity extends MyFragmentActivity
{
	/**
	 * Preferences file opened by the same name in the application class; the launch flags and
	 * device token written here are read back later in this activity.
	 */
	private SharedPreferences sp;
	
	private ImageView btn1, btn2, btn3, btn4,btn5;
	
	/**
	 * Tag number (1 to 5) of the selected bottom tab; it starts at 1 because the news fragment is
	 * shown first.
	 */
	private int currentIndex;
	
	private SharedPreferences.Editor editor;
	
	/**
	 * Result of the one connectivity check made in onCreate; it later decides whether an image
	 * missing from the cache is downloaded.
	 */
	private boolean isOnline = false;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before any setContentView call, which is why it precedes the layouts set
		// later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		sp = getSharedPreferences("com_zenvavik_androidnews_preferenc",Context.MODE_PRIVATE);
		editor=sp.edit();
		
		isOnline = CheckNetworkState();
		String deviceToken=getDeviceToken();
		
		// The token is committed here, before the background registration and push-state requests
		// read it back from the preferences.
		editor.putBoolean("isOnline",isOnline);
		editor.putString("devicetoken",deviceToken);
		editor.commit();
		
		// Offline, the user chooses between offline data and quitting. Online, the token is
		// registered, the push setting is fetched and the welcome screen starts at once without
		// waiting for either request.
		if(isOnline!=true)
		{
			showAlertDialog();
		}else
		{
			addDeviceToken();
			getPushState();
			
			// Cleared before the welcome screen starts, because getWelcomeImage reads this flag to
			// decide whether to request an image.
			editor.putBoolean("ifSeeDownLoadData",false);
			editor.commit();
			
			startActivity();
		}
	}
	
	/**
	 * Fetches the push setting off the main thread, then records "ON" or "OFF" and starts or stops
	 * the push service to match.
	 */
	private void getPushState()
	{
		 new  AsyncTask<Object, Object,Boolean>(){
			@Override
			protected Boolean doInBackground(Object... params)
			{
				return getPushStateAPI();
			}
			
			protected void onPostExecute(Boolean result)
			{
				if(result!=null)
				{
					if(result)
					{
						editor.putString("PushService", "ON");
						editor.commit();
						openPushService();
					}else if(result==false)
					{
						editor.putString("PushService", "OFF");
						editor.commit();
						stopPushService();
					}
				}
			}
	    }.execute();
	}
	
	/**
	 * Starting and stopping the push service also run off the main thread, and nothing is done
	 * with the result.
	 */
	private void openPushService()
	{
		new  AsyncTask<Object, Object,Object>(){
			@Override
			protected Object doInBackground(Object... params)
			{
				PushServiceManager.actionStart(MainActivity.this);
				return null;
			}
			
	    }.execute();
	}
	
	private void stopPushService()
	{
		new  AsyncTask<Object, Object,Object>(){
			@Override
			protected Object doInBackground(Object... params)
			{
				PushServiceManager.actionStop(MainActivity.this);
				return null;
			}
			
	    }.execute();
	}
	
	/**
	 * Returns true only when the reply has code "1" and content field n1 is "1". A value of "0",
	 * any other value, empty content or any exception returns false, which getPushState treats as
	 * off, so it stops the service.
	 */
	protected boolean getPushStateAPI()
	{
		boolean PushState = false;
		try
		{
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("cmd", "sz051003"));
			params.add(new Entry<String, String>("baseplatform", "2"));
			params.add(new Entry<String, String>("devicetoken", sp.getString("devicetoken", "")));
			Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(this).getJSONData(params,false,false);

			if (result.key == true)
			{
				if (result.value.getString("code").equals("1"))
				{
					JSONObject jo = result.value.getJSONObject("content");
					if ((jo != null) && (jo.length() > 0))
					{
						String state=jo.getString("n1");
						if(state.equals("0"))
						{
							PushState=false;
						}else if(state.equals("1"))
						{
							PushState=true;
						}
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return PushState;
	}
	
	/**
	 * Registers the device token in the background and only logs whether that succeeded; nothing
	 * else uses the result.
	 */
	private void addDeviceToken()
	{
       new  AsyncTask<Object, Object,Boolean>(){
		@Override
		protected Boolean doInBackground(Object... params)
		{
			return addDeviceID();
		}
		
		protected void onPostExecute(Boolean result)
		{
			Log.i("添加设备号", result+"");
		}
    }.execute();
	}
	
	/**
	 * Sends the token, the OS release and the fixed app version "3.0". It returns true only when
	 * code is "1" and content field n0 is "001", and false on any other reply or on an exception.
	 */
	protected boolean addDeviceID()
	{
		boolean isAdded=false;
		try
		{
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("cmd", "SZ051001"));
			params.add(new Entry<String, String>("baseplatform", "2"));
			params.add(new Entry<String, String>("devicetoken",sp.getString("devicetoken", "")));
			params.add(new Entry<String, String>("sysversion", getSystemVersion()));
			params.add(new Entry<String, String>("appversion", "3.0"));
			Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(this).getJSONData(params, false, false);

			if (result.key == true)
			{
				if (result.value.getString("code").equals("1"))
				{
					JSONObject jo = result.value.getJSONObject("content");
					if ((jo != null) && (jo.length() > 0))
					{
						if(jo.getString("n0").equals("001"))
						{
							isAdded=true;
						}
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return isAdded;
	}
	
	private String getSystemVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}
	
	private void showAlertDialog()
	{
		// Confirming sets ifSeeDownLoadData so the welcome screen skips its image request;
		// cancelling clears the flag and closes the activity.
		new AlertDialog.Builder(this).setMessage("网络未开启或设置有误，是否登录平台并查看离线数据？")
				.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						editor.putBoolean("ifSeeDownLoadData",true);
						editor.commit();
						startActivity();
					}
				}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						editor.putBoolean("ifSeeDownLoadData",false);
						editor.commit();
						MainActivity.this.finish();
					}
				}).create().show();
	}

	/**
	 * No-argument overload beside Activity.startActivity; it only shows the welcome screen, and
	 * the actual activity switch happens when its animation ends.
	 */
	protected void startActivity()
	{
		showWelcomeView();
	}

	private void showWelcomeView()
	{
		// Slides the view from its own position to one full width to the right (X from 0 to 1.0 of
		// its width, Y unchanged) over 1000 ms. Fill-after keeps it off screen until the next
		// layout replaces it.
		TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		ta.setDuration(1000);
		ta.setFillAfter(true);

		ta.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Defaults to true, so the very first launch opens LeaderActivity and closes this
				// one. The flag is written false first, so later launches build the tab layout
				// instead.
				boolean isFirstLogin = sp.getBoolean("isFirstLogin", true);
				if (isFirstLogin)
				{
					editor.putBoolean("isFirstLogin", false);
					editor.commit();
					Intent intent = new Intent(MainActivity.this, LeaderActivity.class);
					startActivity(intent);
					finish();
				} else
				{
					// InitContral must follow setContentView, because the tab buttons it looks up
					// exist only in this layout.
					setContentView(R.layout.main_activity);
					InitContral();

					InitFirstView();
				}
			}

		});
		LayoutInflater inflater = getLayoutInflater();
		final View welcomeView = inflater.inflate(R.layout.welcome_activity, null);
		setContentView(welcomeView);
		ImageView img = (ImageView) welcomeView.findViewById(R.id.welcome_img);
		// The image request runs while the welcome screen is shown; the slide starts after 5000 ms
		// whether or not the image has arrived.
		getWelcomeImage(img);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				welcomeView.startAnimation(ta);
			}
		}, 5000);
	}

	private void getWelcomeImage(ImageView img)
	{
		// True only when the user chose offline data in the dialog; then no address is requested
		// and the welcome layout keeps its own image.
		boolean isSeeDownLoadDate=sp.getBoolean("ifSeeDownLoadData", false);
		if(isSeeDownLoadDate==false)
		{
			new AsyncTask<Object, Object, String>()
			{
				@Override
				protected String doInBackground(Object... params)
				{
					return getADVAddress();
				}

				protected void onPostExecute(String address)
				{
					// getADVAddress returns an empty string on any failure, so this check also
					// covers failed requests.
					if (address != null && !address.equals(""))
					{
						setADVImageView(MainActivity.this, address, img, isOnline);
					}
				}
			}.execute();
		}
	}
	
	/**
	 * Looks the image up in ACache, keyed by the raw address. A hit is shown at once; a miss is
	 * downloaded only when online.
	 */
	public void setADVImageView(final Context context, final String address, final ImageView imageView, boolean isOnline)
	{
		final ACache mcache = ACache.get(context);
		final String key = address;
		Bitmap bitmap = mcache.getAsBitmap(key);
		if (bitmap != null)
		{
			// The foreground bitmap is cleared so the image set as background is not covered.
			imageView.setImageBitmap(null);
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			imageView.setBackgroundDrawable(bd);
		} else
		{
			if(isOnline)
			{
				new AsyncTask<Object, Object, Bitmap>()
				{
					@Override
					protected Bitmap doInBackground(Object... params)
					{
						Bitmap bp=null;
						try
						{
							if ((address.trim() != null) && (address.trim().length() > 0))
							{
								// The full URL is a base string resource followed by the trimmed
								// address, passed through encodeURL before connecting.
								String temp=context.getResources().getString(R.string.adv_image)+ address.trim();
								Log.e("获取图片", temp);
								temp=DataFormat.getInstants().encodeURL(temp);
								URL url = new URL(temp);
								HttpURLConnection con = (HttpURLConnection) url.openConnection();
								con.setRequestMethod("GET");
								con.setDoInput(true);
								con.connect();
								InputStream inputStream = con.getInputStream();
							    // decodeStream yields null for data it cannot decode;
							    // onPostExecute then leaves the view unchanged and caches nothing.
							    bp= BitmapFactory.decodeStream(inputStream);
							    inputStream.close();
							}
						} catch (MalformedURLException e)
						{
							e.printStackTrace();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
						return bp;
					}

					protected void onPostExecute(Bitmap result)
					{
						if (result != null)
						{
							// Only a decoded bitmap is cached, with 172800 as the cache-time
							// argument, under the untrimmed address used for the lookup above.
							mcache.put(key, result, 172800);
							Bitmap bitmap = result;
							imageView.setImageBitmap(null);
							BitmapDrawable bd = new BitmapDrawable(bitmap);
							imageView.setBackgroundDrawable(bd);
						}
					}
				}.execute();
			}
		}
	}
	
	/**
	 * Returns content field n2 when the reply has code "1" and non-empty content; otherwise,
	 * including on any exception, it returns the empty string.
	 */
	protected String getADVAddress()
	{
		String data = "";
		try
		{
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("cmd", "gg010103"));
			params.add(new Entry<String, String>("position", "3"));
			params.add(new Entry<String, String>("platform", "3"));
			params.add(new Entry<String, String>("appsubclasstype", "20"));
			params.add(new Entry<String, String>("appsite", "1"));
			Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(MainActivity.this).getADVJSONData(params,false,true);
			if (result.key == true)
			{
				if (result.value.getString("code").equals("1"))
				{
					JSONObject jo = result.value.getJSONObject("content");
					if ((jo != null) && (jo.length() > 0))
					{
						data = jo.getString("n2");
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return data;
	}

	private String getDeviceToken()
	{
		// ANDROID_ID serves as the device token sent with the registration and push-state
		// requests.
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.i("getDeviceid", id);
		return id;
	}

	/**
	 * Each tag holds its button's position as text, and one shared listener parses it back to pick
	 * the fragment.
	 */
	private void InitContral()
	{
		currentIndex = 1;
		btn1 = (ImageView) findViewById(R.id.main_Btn1);
		btn2 = (ImageView) findViewById(R.id.main_Btn2);
		btn3 = (ImageView) findViewById(R.id.main_Btn3);
		btn4 = (ImageView) findViewById(R.id.main_Btn4);
		btn5 = (ImageView) findViewById(R.id.main_Btn5);
		btn1.setTag("1");
		btn2.setTag("2");
		btn3.setTag("3");
		btn4.setTag("4");
		btn5.setTag("5");
		btn1.setOnClickListener(onClickListener);
		btn2.setOnClickListener(onClickListener);
		btn3.setOnClickListener(onClickListener);
		btn4.setOnClickListener(onClickListener);
		btn5.setOnClickListener(onClickListener);
	}

	/**
	 * Matches the starting currentIndex of 1: tab one shows its selected image and the news
	 * fragment.
	 */
	private void InitFirstView()
	{
		btn1.setImageResource(R.drawable.footbar_xw1);
		FragmentNews smsfragment = new FragmentNews();
		super.changeMenu(R.id.main_framelayout, smsfragment);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int position = Integer.parseInt(v.getTag().toString());
			MyFragment fragment = null;
			
			// Tapping the selected tab does nothing. For example, going from tab 4 to tab 2 gives
			// 4 > 2, so isRight is true; tab 4 gets its unselected image and tab 2 its selected
			// one.
			if (currentIndex != position)
			{
				boolean isRight=false;
				if(currentIndex>position)
				{
					isRight=true;
				}
				resetBtn(currentIndex);
				switch (position)
				{
				case 1:
					btn1.setImageResource(R.drawable.footbar_xw1);
					fragment = new FragmentNews();
					break;
				case 2:
					btn2.setImageResource(R.drawable.footbar_jg1);
					fragment = new FragmentPrice();
					break;
				case 3:
					btn3.setImageResource(R.drawable.footbar_zt1);
					fragment = new FragmentTopic();
					break;
				case 4:
					btn4.setImageResource(R.drawable.footbar_dy1);
					fragment = new FragmentDY();
					break;
				case 5:
					btn5.setImageResource(R.drawable.footbar_wd1);
					fragment = new FragmentMine();
					break;
				}
				// Updated before the switch, so the next tap is compared against the new tab.
				currentIndex = position;
				changeMenu(R.id.main_framelayout, fragment,isRight);
			}
		}
	};

	/**
	 * The parameter shadows the field; it receives the old index so that tab can be set back to
	 * its unselected image.
	 */
	protected void resetBtn(int currentIndex)
	{
		switch (currentIndex)
		{
		case 1:
			btn1.setImageResource(R.drawable.footbar_xw0);
			break;
		case 2:
			btn2.setImageResource(R.drawable.footbar_jg0);
			break;
		case 3:
			btn3.setImageResource(R.drawable.footbar_zt0);
			break;
		case 4:
			btn4.setImageResource(R.drawable.footbar_dy0);
			break;
		case 5:
			btn5.setImageResource(R.drawable.footbar_wd0);
			break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back does not close the activity directly; it calls showQuitTips from the base activity
		// instead.
		showQuitTips();
	}
	
	// 检查网络
		public boolean CheckNetworkState()
		{
			// No active network counts as offline.
			boolean flag = false;
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager.getActiveNetworkInfo() != null)
			{
				flag = manager.getActiveNetworkInfo().isAvailable();
			}
			return flag;
		}
}
