/*
 * Builds the settings screen and wires each row to a click handler that changes one stored
 * preference or opens another screen. All stored choices live in one private SharedPreferences
 * file, which every listener reads through sp and writes through the shared editor, committing
 * after each change. When ifSeeDownLoadData is stored as true, the network-backed rows (offline
 * download, feedback, WeChat, Weibo, rating, update, push) are disabled and get no listeners,
 * while back, night mode, display mode, cache clearing, text size and the guide always work. The
 * push toggle calls the server on a background task and only then updates the preference and the
 * push service. Following the official Weibo account goes through SSO authorization,
 * onActivityResult, AuthListener and then GuanZhuRequestListener, and the cache-cleared popup is
 * closed from a timer through the handler.
 */
package com.zenvavik.cngrainnewsapp.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvavik.cngrainnewsapp.Feedback;
import com.zenvavik.cngrainnewsapp.LeaderActivity;
import com.zenvavik.cngrainnewsapp.MyFragmentActivity;
import com.zenvavik.cngrainnewsapp.R;
import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.pushservice.PushServiceManager;
import com.zenvavik.cngrainnewsapp.utils.ACache;
import com.zenvavik.cngrainnewsapp.utils.AccessTokenKeeper;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.utils.ScreenBrightnessTool;
import com.zenvavik.cngrainnewsapp.utils.UpdateConfig;
import com.zenvavik.cngrainnewsapp.widget.Entry;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置界面
 *
 */
@SuppressLint({ "CommitPrefEdits", "InflateParams", "HandlerLeak" })
public class SettingActivity extends MyFragmentActivity {

    // Message code the clear-cache timer sends 2000 ms after clearing, so that clear_popup is
    // dismissed on the main thread rather than on the timer thread.
    private final int CLEAR_POPUP = 0;

    // Message code whose handler branch shows messageToToast as a toast.
    private final int SHOW_TOAST = 1;

    // 文字大小弹出窗口
    private PopupWindow ts_popup;

    // Kept as a field, not a local, because the handler must reach it later to dismiss it.
    private PopupWindow clear_popup;

    // Keys read from this file here: ifSeeDownLoadData, PushService, devicetoken, textSize,
    // DisplayStyle and NightStyle.
    private SharedPreferences sp;

    // One editor shared by every listener; each write is followed by commit() so the value is
    // stored before the label changes.
    private SharedPreferences.Editor editor;
    
    // Read once in onCreate and decides which rows get listeners; changing the stored value takes
    // effect only when the activity is created again.
    private boolean ifSeeDownLoadData = false;
    
    // Text that the SHOW_TOAST branch of the handler displays.
    private String messageToToast = "";//消息队列处理
    // Rebuilt on each Weibo row click with the app key, redirect URL and requested scopes.
    private WeiboAuth mWeiboAuth;
    // Must stay a field because onActivityResult forwards the SSO result to it; each click
    // replaces it with a new instance.
    private SsoHandler mSsoHandler;
    // Set by AuthListener from the authorization bundle, then replaced with the copy read back
    // from storage.
    private Oauth2AccessToken mAccessToken;
    // One listener instance is reused for every follow request made from AuthListener.
    private GuanZhuRequestListener mGuanZhuRequestListener = new GuanZhuRequestListener();
    
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_activity);

        sp = getSharedPreferences("com_zenvavik_androidnews_preferenc", MODE_PRIVATE);
        editor = sp.edit();
        ifSeeDownLoadData = sp.getBoolean("ifSeeDownLoadData", false);
        
        ImageView back = (ImageView) findViewById(R.id.setting_back);
        LinearLayout nightStyle = (LinearLayout) findViewById(R.id.nightStyle);
        LinearLayout displayStyle = (LinearLayout) findViewById(R.id.displayStyle);
        LinearLayout clearCache = (LinearLayout) findViewById(R.id.clearCache);
        LinearLayout offline_download = (LinearLayout) findViewById(R.id.offline_download);

        RelativeLayout feedback = (RelativeLayout) findViewById(R.id.Feedbackbtn);
        RelativeLayout textSize = (RelativeLayout) findViewById(R.id.textSize);
        RelativeLayout weiXin = (RelativeLayout) findViewById(R.id.weiXin);
        RelativeLayout weiBo = (RelativeLayout) findViewById(R.id.weiBo);
        RelativeLayout pingFen = (RelativeLayout) findViewById(R.id.pingFen);
        RelativeLayout update = (RelativeLayout) findViewById(R.id.update);
        RelativeLayout leader = (RelativeLayout) findViewById(R.id.leader);
        RelativeLayout pushBtn = (RelativeLayout) findViewById(R.id.pushBtn);
        ImageView push_switch = (ImageView) findViewById(R.id.push_switch);
        
        // In offline mode none of the network-backed setters runs, so those rows stay disabled and
        // have no click handlers.
        if(ifSeeDownLoadData)
        {
        	offLineMode(offline_download, feedback, weiXin, weiBo, pingFen,update,push_switch);
        }else
        {
        	setOfflineDownLoad(offline_download);
	        setFeedback(feedback);
	        GuanZhuWeiXin(weiXin);
	        GuanZhuWeiBo(weiBo);
	        GoToPingFen(pingFen);
	        CheckForNew(update);
	        setPushBtn(pushBtn, push_switch);
        }
        // These rows need no network and are wired the same way in both modes.
        setBackBtn(back);
        setNightStyle(nightStyle);
        setDisplayStyle(displayStyle);
        setClearCache(clearCache);
        setTextSize(textSize);
        NewGuysLeader(leader);
    }

	// Disables the network-backed rows. Disabling push_switch only affects the image; pushBtn gets
	// no listener because setPushBtn is never called on this path.
	private void offLineMode(LinearLayout offline_download,
			RelativeLayout feedback, RelativeLayout weiXin,	RelativeLayout weiBo, RelativeLayout pingFen,
			RelativeLayout update, ImageView push_switch) {
		offline_download.setEnabled(false);
		feedback.setEnabled(false);
		weiXin.setEnabled(false);
		weiBo.setEnabled(false);
		pingFen.setEnabled(false);
		update.setEnabled(false);
		push_switch.setEnabled(false);
	}

    private void setPushBtn(RelativeLayout pushBtn, final ImageView push_switch) {
        // A missing key counts as "ON". A value other than "ON" or "OFF" leaves the image from the
        // layout unchanged.
        String pushState = sp.getString("PushService", "ON");
        if (pushState.equals("ON")) {// 如果是开启状态，就设置push_switch为开启图片
            push_switch.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.push_switch_on));
        } else if (pushState.equals("OFF")) {
            push_switch.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.push_switch_off));
        }

        pushBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the preference at click time instead of using the value from setup, so
                // each tap sees the state left by the last successful toggle.
                if (sp.getString("PushService", "ON").equals("ON")) {// 如果是开启状态，那么关闭Push服务
                    stopPushService(push_switch);
                } else {
                    startPushService(push_switch);
                }
            }
        });
    }

    /**
     * 打开推送服务
     * 
     * @param push_switch 切换图标
     */
    protected void startPushService(final ImageView push_switch) {
        // The request runs in doInBackground off the main thread. onPostExecute runs on the main
        // thread, where the icon and toast can safely be updated.
        new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {
                return changePush("1");
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The preference and the push service change only after the server confirms; on
                // failure the stored state and the icon stay as they were.
                if (result == true) {
                    showToast("打开推送成功");
                    push_switch.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.push_switch_on));
                    editor.putString("PushService", "ON");
                    editor.commit();
                    // 开启Push服务
                    PushServiceManager.actionStart(SettingActivity.this);
                } else if (result == false) {
                    showToast("打开推送失败");
                }
            }
        }.execute();
    }

    /**
     * 关闭推送服务
     * 
     * @param push_switch 切换图标
     */
    protected void stopPushService(final ImageView push_switch) {
        // Mirror of startPushService with status "0". A failed call leaves "ON" stored, so the
        // next tap tries to stop again.
        new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {
                return changePush("0");
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result == true) {
                    showToast("关闭推送成功");
                    push_switch.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.push_switch_off));
                    editor.putString("PushService", "OFF");
                    editor.commit();
                    // 关闭Push服务
                    PushServiceManager.actionStop(SettingActivity.this);
                } else if (result == false) {
                    showToast("关闭推送失败");
                }
            }
        }.execute();
    }

    /**
     * 设置推送服务状态
     * 
     * @param status 1为打开服务 0为关闭服务
     * @return 是否设置成功
     */
    protected Boolean changePush(String status) {
        // Returns true only if the request returned data, the top-level code is "1", content is a
        // non-empty object and its n0 is "001". For example, {"code":"1","content":{"n0":"001"}}
        // gives true, while code "0", an empty content or n0 "002" gives false. Any exception is
        // caught and also gives false, so callers never receive null.
        boolean PushState = false;
        try {
            List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
            params.add(new Entry<String, String>("cmd", "sz051004"));
            params.add(new Entry<String, String>("baseplatform", "2"));
            // The stored device token identifies this device to the server. Status carries the
            // caller's "1" or "0".
            params.add(new Entry<String, String>("devicetoken", sp.getString("devicetoken", "")));
            params.add(new Entry<String, String>("Status", status));

            Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(SettingActivity.this).getJSONData(params,
                    false, false);
            // result.key为true则表示请求到数据
            if (result.key && result.value.getString("code").equals("1")) {
                JSONObject jo = result.value.getJSONObject("content");
                if (jo != null && jo.length() > 0) {
                    if (jo.getString("n0").equals("001")) {
                        PushState = true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return PushState;
    }

    // Opens the guide screen with the extra fromSetting=true on the Intent.
    private void NewGuysLeader(RelativeLayout leader) {//新人导读
        leader.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, LeaderActivity.class);
                intent.putExtra("fromSetting", true);
                startActivity(intent);
            }
        });
    }

    // Each tap creates a new UpdateConfig bound to this activity and starts a version check.
    private void CheckForNew(RelativeLayout update) {
        update.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new UpdateConfig(SettingActivity.this).checkForNewVersion(true);
            }

        });
    }

    private void GoToPingFen(RelativeLayout pingFen) {
        pingFen.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();

                // Uses a VIEW action with an http URI, so the system picks the browser or app that
                // handles the link.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri
                        .parse("http://apps.wandoujia.com/detail?pn=com.zenvavik.cngrainnewsapp&from=sidebar&pos=wdcai/userHot&wdflag=1");
                intent.setData(content_url);
                startActivity(intent);
            }
        });
    }

    // 关注微信：打开微信二维码页面
    private void GuanZhuWeiXin(RelativeLayout weiXin) {
        // Opens GZWeiXinActivity on top of this screen with an explicit Intent.
        weiXin.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, GZWeiXinActivity.class));
            }
        });
    }

    // 只是在原窗口提升的对话框实现关注官方微博
    private void GuanZhuWeiBo(RelativeLayout weiBo) {
        weiBo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// A new WeiboAuth and SsoHandler are built on each tap. Because mSsoHandler is
            	// overwritten, onActivityResult always forwards to the handler from the latest
            	// tap.
            	mWeiboAuth = new WeiboAuth(SettingActivity.this, "YOUR_WEIBO_APP_KEY", "http://www.newsapp.example",
            	        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            	mSsoHandler = new SsoHandler(SettingActivity.this, mWeiboAuth);
                mSsoHandler.authorize(new AuthListener());
            }
        });
    }
    
    /**
     * 当 SSO 授权 Activity 退出时，该函数被调用。
     * 
     * @see {@link Activity#onActivityResult}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Calls the superclass first so it still gets its own results, then hands the same triple
        // to the SSO handler.
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
        if (mSsoHandler != null) {
        	// Without this forwarding the SSO flow never reaches AuthListener.onComplete, and the
        	// follow request is never sent.
        	mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    
    /**
     * 微博认证授权回调类。
     * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 后，
     *    该回调才会被执行。
     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
     * 当授权成功后，请保存该 access_token、expires_in、uid 等信息到 SharedPreferences 中。
     */
    class AuthListener implements WeiboAuthListener {
        
        /**
         * On a valid token, saves it, reads it back and asks FriendshipsAPI to follow one fixed
         * account, reporting to mGuanZhuRequestListener. On an invalid token, only logs the
         * returned code.
         */
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(SettingActivity.this, mAccessToken);
                // Re-reading means the follow request uses exactly the token that was persisted.
                mAccessToken = AccessTokenKeeper.readAccessToken(SettingActivity.this);
                FriendshipsAPI friendships = new FriendshipsAPI(mAccessToken);
				// Fixed account id and screen name passed to friendships.create; both are
				// constants in code.
				long uid = 1790441243L;//机构官方微博
                String nickname="示例新闻";
				friendships.create(uid, nickname, mGuanZhuRequestListener);
            } else {
                // 当您注册的应用程序签名不正确时，就会收到错误Code，请确保签名正确
                String code = values.getString("code");
                String message = "授权失败";
                // The code is appended only when present, so the log reads just the failure text
                // if the bundle has none.
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Log.e("code", message);
            }
        }
        
        /**
         * Cancelling only shows a toast; no token is stored and no follow request is made.
         */
        public void onCancel() {
        	Toast.makeText(SettingActivity.this, "取消授权", Toast.LENGTH_LONG).show();
        }
        
        /**
         * Authorization errors are only printed to the log; the user sees nothing.
         */
        public void onWeiboException(WeiboException e) {
        	e.printStackTrace();
        }
        
    }
    
    // Handles the follow request's result. Success is judged only by the raw response lacking the
    // substring "error_code". An error response shows nothing, and a transport failure shows the
    // exception message as a toast.
    private class GuanZhuRequestListener implements RequestListener {
        
        public void onComplete(String response) {
            // The dialog's single button only dismisses it.
            if (!response.contains("error_code")){
        		new AlertDialog.Builder(SettingActivity.this).setMessage("关注示例新闻官方微博成功!")
        		.setNegativeButton("确定",new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        			}
        		}).create().show();
        	}
        }
        
        public void onWeiboException(WeiboException e) {
            showToast( e.getMessage());
        }
    }
    
    // The label starts from the stored textSize, defaulting to "中". Each choice in the popup
    // stores the same string it shows, commits, updates the label and closes the popup.
    private void setTextSize(RelativeLayout textSize) {
        final TextView txt = (TextView) findViewById(R.id.txt_textsize2);
        txt.setText(sp.getString("textSize", "中"));
        
        textSize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View popupView = getLayoutInflater().inflate(R.layout.textsize_popupwindow, null);

                // A new popup is inflated on every tap and replaces ts_popup, so onBackPressed
                // always closes the latest one.
                ts_popup = new PopupWindow(popupView);
                ts_popup.setWidth(LayoutParams.MATCH_PARENT);
                ts_popup.setHeight(LayoutParams.MATCH_PARENT);
                ts_popup.setAnimationStyle(R.style.PopupWindowBottomAnimation);
                // Shown full screen from the bottom with the slide animation; the child views are
                // looked up after showing, which is fine because they already exist in the
                // inflated view.
                ts_popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);

                TextView superBig = (TextView) popupView.findViewById(R.id.superBig);
                TextView Big = (TextView) popupView.findViewById(R.id.Big);
                TextView middle = (TextView) popupView.findViewById(R.id.middle);
                TextView small = (TextView) popupView.findViewById(R.id.small);

                TextView cancel = (TextView) popupView.findViewById(R.id.textSize_cancel);

                superBig.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stored values are the display strings 特大, 大, 中 and 小, not numbers,
                        // so readers elsewhere must compare against these exact texts.
                        editor.putString("textSize", "特大");
                        editor.commit();
                        txt.setText("特大");
                        ts_popup.dismiss();
                    }
                });

                Big.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editor.putString("textSize", "大");
                        editor.commit();
                        txt.setText("大");
                        ts_popup.dismiss();
                    }
                });

                middle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editor.putString("textSize", "中");
                        editor.commit();
                        txt.setText("中");
                        ts_popup.dismiss();
                    }
                });

                small.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editor.putString("textSize", "小");
                        editor.commit();
                        txt.setText("小");
                        ts_popup.dismiss();
                    }
                });

                cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guards against a null or already closed popup before dismissing.
                        if (ts_popup != null && ts_popup.isShowing()) {
                            ts_popup.dismiss();
                        }
                    }
                });

            }
        });
    }

    private void setFeedback(RelativeLayout feedback) {
        // Makes sure the row accepts clicks even if the layout did not set it clickable.
        feedback.setClickable(true);
        feedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, Feedback.class);
                startActivity(intent);
            }
        });
    }

    // Chooses a path by the active network. On Wi-Fi it shows a confirm dialog; on any other
    // connected type it shows a full-screen popup; with no active network (info is null) the tap
    // does nothing. Both confirm paths rebuild the database before downloading.
    private void setOfflineDownLoad(LinearLayout offline_download) {
        offline_download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v_ll) {
                ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectMgr.getActiveNetworkInfo();
                //wifi网络
                if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    new AlertDialog.Builder(SettingActivity.this).
                    setTitle("离线下载").setMessage("离线下载将覆盖之前的离线数据，确定下载?").
                    setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	// Deletes and then re-adds the database so the download starts from
                        	// empty storage; this is the overwrite the dialog warns about.
                        	getMyApplication().delDataBase();
    						getMyApplication().addDataBase();
                            OfflineDownload downLoader = new OfflineDownload(SettingActivity.this);
                            downLoader.beginToDownLoad();
                        }
                    }).
                    setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                    
                } else {
                    // The info != null check excludes the no-network case, so only non-Wi-Fi
                    // connections reach this popup.
                    if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {//其他类型的网络
                        View popupView = getLayoutInflater().inflate(R.layout.offline_download_popwindow, null);

                        final PopupWindow dl_popup = new PopupWindow(popupView);
                        dl_popup.setWidth(LayoutParams.MATCH_PARENT);
                        dl_popup.setHeight(LayoutParams.MATCH_PARENT);
                        dl_popup.setAnimationStyle(R.style.PopupWindowAnimation);
                        // Anchored to the root view and centered, covering the screen.
                        dl_popup.showAtLocation(v_ll.getRootView(), Gravity.CENTER, 0, 0);

                        TextView begin = (TextView) popupView.findViewById(R.id.begin_download);
                        TextView cancel = (TextView) popupView.findViewById(R.id.cancel_download);

                        cancel.setOnClickListener(new OnClickListener() {// 取消离线下载
                            public void onClick(View v) {
                                dl_popup.dismiss();
                            }
                        });
                        begin.setOnClickListener(new OnClickListener() {// 开始下载
                            public void onClick(View v) {
                                // Dismisses first so the popup is gone before the download starts.
                                dl_popup.dismiss();
                                getMyApplication().delDataBase();
        						getMyApplication().addDataBase();
                                OfflineDownload downLoader = new OfflineDownload(SettingActivity.this);
                                downLoader.beginToDownLoad();

                            }
                        });
                    }
                }
            }

        });
    }

    // After confirmation, clears the ACache storage and shows a small centered popup. A Timer then
    // posts CLEAR_POPUP after 2000 ms, and the handler closes the popup on the main thread.
    private void setClearCache(LinearLayout clearCache) {
        clearCache.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                new AlertDialog.Builder(SettingActivity.this)
                        .setTitle("清除缓存")
                        .setMessage("确定要清除缓存数据吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ACache mcache = ACache.get(SettingActivity.this);
                                mcache.clear();// 清除了缓存目录的所有文件和记录

                                clear_popup = new PopupWindow(getLayoutInflater().inflate(R.layout.setting_popupshow, null));
                                clear_popup.setWidth(LayoutParams.WRAP_CONTENT);
                                clear_popup.setHeight(LayoutParams.WRAP_CONTENT);
                                clear_popup.setAnimationStyle(R.style.PopupWindowAnimation);

                                // Focusable plus outside-touchable lets a tap outside close the
                                // popup before the timer fires.
                                clear_popup.setFocusable(true);
                                clear_popup.setTouchable(true);
                                clear_popup.setOutsideTouchable(true);
                                clear_popup.setBackgroundDrawable(null);
                                clear_popup.showAtLocation(v.getRootView(), Gravity.CENTER, 0, 0);

                                // 两秒后关闭提示
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        handler.sendEmptyMessage(CLEAR_POPUP);
                                    }
                                };
                                // Passing true makes the timer thread a daemon, so it does not
                                // keep the process alive.
                                Timer timer = new Timer(true);
                                timer.schedule(task, 2000);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
    }

    private void setBackBtn(ImageView back) {
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // The label and icon name the mode a tap switches to: stored "P&W" shows 文字模式, and stored "W"
    // shows 图文模式. A missing key counts as "P&W". Any other stored value leaves both unchanged, and
    // taps then do nothing.
    private void setDisplayStyle(LinearLayout displayStyle) {
        final TextView txt = (TextView) findViewById(R.id.displayStyle_txt);
        final ImageView img = (ImageView) findViewById(R.id.displayStyle_img);
        String style = sp.getString("DisplayStyle", "P&W");
        if (style.equals("P&W")) {
            txt.setText("文字模式");
            img.setImageResource(R.drawable.e_set_ico2);
        } else if (style.equals("W")) {
            txt.setText("图文模式");
            img.setImageResource(R.drawable.e_set_ico2_);
        }

        displayStyle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the stored value on each tap, so the toggle always flips from the
                // current state, e.g. "P&W" becomes "W" and then "P&W" again.
                String style = sp.getString("DisplayStyle", "P&W");
                if (style.equals("P&W")) {// 图文模式
                    editor.putString("DisplayStyle", "W");
                    editor.commit();
                    txt.setText("图文模式");
                    img.setImageResource(R.drawable.e_set_ico2_);
                } else if (style.equals("W")) {// 文字模式
                    editor.putString("DisplayStyle", "P&W");
                    editor.commit();
                    txt.setText("文字模式");
                    img.setImageResource(R.drawable.e_set_ico2);
                }
            }
        });
    }

    // The stored NightStyle value is the label text itself, defaulting to 夜间模式. The icon's _
    // variant is used when the text is 白天模式.
    private void setNightStyle(LinearLayout nightStyle) {
        final TextView txt = (TextView) nightStyle.findViewById(R.id.nightStyle_txt);
        final ImageView img = (ImageView) nightStyle.findViewById(R.id.nightStyle_img);
        // 设置夜间模式中描述文字内容
        txt.setText(sp.getString("NightStyle", "夜间模式"));

        if (sp.getString("NightStyle", "夜间模式").equals("白天模式")) {
            img.setImageResource(R.drawable.e_set_ico1_);
        } else {
            img.setImageResource(R.drawable.e_set_ico1);
        }

        nightStyle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The toggle follows the label text, not the preference. A tap on 夜间模式 passes 10
			    // to saveBrightness and stores 白天模式; a tap on 白天模式 passes 500 and stores 夜间模式. Any
			    // other label text makes the tap do nothing.
			    if (txt.getText().toString().trim().equals("夜间模式")) {
			    	ScreenBrightnessTool.saveBrightness(getContentResolver(), 10);
			        txt.setText("白天模式");
			        img.setImageResource(R.drawable.e_set_ico1_);
			        editor.putString("NightStyle", "白天模式");
			        editor.commit();
			    } else if (txt.getText().toString().trim().equals("白天模式")) {
			    	ScreenBrightnessTool.saveBrightness(getContentResolver(), 500);
			        txt.setText("夜间模式");
			        img.setImageResource(R.drawable.e_set_ico1);
			        editor.putString("NightStyle", "夜间模式");
			        editor.commit();
			    }

			}
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open text-size popup and only leaves the screen when none is
        // showing. clear_popup is not checked here.
        if (ts_popup != null && ts_popup.isShowing()) {
            ts_popup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    // Created with the no-argument constructor while the activity is being built on the main
    // thread, so messages sent from the timer thread are handled on the main thread.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case CLEAR_POPUP:
                        // The popup may already have been closed by an outside touch, so it is
                        // checked before dismissing.
                        if (clear_popup != null && clear_popup.isShowing()) {
                            clear_popup.dismiss();
                        }
                        break;
                    case SHOW_TOAST:
                        showToast(messageToToast);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
