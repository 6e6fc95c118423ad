/*
 * Builds the "mine" page, which reads the login state and an offline flag from a private
 * preferences file and wires each row and the login icon and text to an activity, a share popup or
 * a logout dialog. The collection row runs two background requests, for an annual-meeting list and
 * an article list, and opens one of two activities depending on whether either returned an item.
 * Logout confirms in a popup, sends an exit command in the background, and on success clears the
 * stored credentials and rebinds the login listeners. The preferences objects, the offline flag,
 * the current popup and the toast message are fields shared by these paths, and the handler brings
 * background failures back to a toast.
 */
package com.zenvavik.cngrainnewsapp.pages;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvavik.cngrainnewsapp.Aboutme;
import com.zenvavik.cngrainnewsapp.LoginActivity;
import com.zenvavik.cngrainnewsapp.MyFragment;
import com.zenvavik.cngrainnewsapp.R;
import com.zenvavik.cngrainnewsapp.entity.ArticleList;
import com.zenvavik.cngrainnewsapp.entity.CommenEntity;
import com.zenvavik.cngrainnewsapp.entity.ResultContent;
import com.zenvavik.cngrainnewsapp.entity.SemList;
import com.zenvavik.cngrainnewsapp.myjson.JSONArray;
import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.setting.Nullcollection;
import com.zenvavik.cngrainnewsapp.setting.PushListActivity;
import com.zenvavik.cngrainnewsapp.setting.SettingActivity;
import com.zenvavik.cngrainnewsapp.setting.collection;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.widget.Entry;
import com.zenvavik.cngrainnewsapp.widget.SharePopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.nutz.json.Json;

/**
 * 我的
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class FragmentMine extends MyFragment {

	// Row that starts the collection check; it gets a listener only when the offline flag is
	// false.
	private LinearLayout mycollect;// 收藏夹
	private ImageView loginbtn; // 左上角登录按钮
	private LinearLayout aboutme;// 关于CNGrain
	// Shows the login id or the login prompt; its click listener is swapped between the login and
	// logout behaviour by setLogin and setOnLogout.
	public TextView onlogin; // 登陆or注册
	// Taken from sp in onCreateView and used by exitSystem to clear the login keys, so a logout
	// needs onCreateView to have run first.
	private SharedPreferences.Editor editor;
	private SharedPreferences sp;
	// Holds the most recently shown logout dialog; its confirm and cancel buttons dismiss whatever
	// this field holds at click time.
	private PopupWindow addPopWindow; // 提示框
	// Message codes that handleMessage switches on: SHOW_TOAST shows the text in message,
	// CHANGE_TEXT puts the isOnline preference into onlogin.
	protected final int SHOW_TOAST = 1; // 弹出toast提示
	protected final int CHANGE_TEXT = 0;// 更新text提示
	// Written by the background fetch methods just before they send SHOW_TOAST, so the handler has
	// the text to show.
	private String message = "";
	// Offline flag, read once in onCreateView; when true, the share, push-list and collection rows
	// get no listener, and login or logout clicks show a toast instead.
	private boolean ifSeeDownLoadData=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// On a restored state, the view already held is returned as is, without inflating again,
		// reading preferences or binding listeners; a new instance, which holds none, builds it.
		if (savedInstanceState != null && view != null) {
			return view;
		}
		view = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_mine, null);
		// The same preferences file name is opened again in setOnlogin and getArtDetailData, so
		// all of them see the same keys.
		sp = getActivity().getSharedPreferences("com_zenvavik_androidnews_preferenc",
				getActivity().MODE_PRIVATE);
		editor = sp.edit();
		ifSeeDownLoadData=sp.getBoolean("ifSeeDownLoadData", false);
		view = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_mine, null);
		 mycollect = (LinearLayout) view.findViewById(R.id.mycollectgo);
			loginbtn = (ImageView) view.findViewById(R.id.login_img); // 左上角登录按钮
			aboutme = (LinearLayout) view.findViewById(R.id.Aboutmego_btn);
			onlogin = (TextView) view.findViewById(R.id.onlogin);
			LinearLayout setting = (LinearLayout) view.findViewById(R.id.mine_setting);
			LinearLayout share = (LinearLayout) view.findViewById(R.id.mine_share);
			LinearLayout push_list = (LinearLayout) view.findViewById(R.id.push_list);
			
			// Login state is the string "yes" under alreadyLogin; any other value, including the
			// missing-key default "", counts as logged out and binds the login listeners.
			if (sp.getString("alreadyLogin", "").equals("yes")) { // 如果是已登录状态
				setOnLogout();
				loginbtn.setImageResource(R.drawable.e_useron);
			} else {
				setLogin();
				loginbtn.setImageResource(R.drawable.e_user);
			}
			// These three rows need the network or stored data, so in offline mode they stay
			// without a listener and taps on them do nothing.
			if(!ifSeeDownLoadData)
			{
				setShare(share);
				setPushList(push_list);
				setMycollect();//我的收藏
			}
			setAboutMe();//关于我们
			// Sets the name text and icon from the same alreadyLogin key, so the icon chosen just
			// above is set again here to the same image.
			setOnlogin();
			setSettingBtn(setting);
			
		return view;
	}
	

	
	//推送列表
	private void setPushList(LinearLayout push_list) {
		push_list.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			Intent intent = new Intent(getActivity(),PushListActivity.class);
			startActivity(intent);
				
			}
		});
		
	}

	//分享
	private void setShare(LinearLayout share) {
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The share text comes from a string resource, and the popup is anchored at the
				// bottom of the window that holds the tapped row.
				String	detailToSend = getActivity().getString(R.string.Zenvavik_Share);
			
					SharePopupWindow window = new SharePopupWindow(getActivity(),detailToSend);
					window.showAtLocation(v, Gravity.BOTTOM, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
		});
	}

	//设置按钮
	private void setSettingBtn(LinearLayout setting) {
		setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SettingActivity.class);
				startActivity(intent);
			}
		});
	}
//我的收藏
	private void setMycollect() {
		mycollect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both requests run one after the other inside doInBackground; the result is also
				// stored in the isnull field, which onPostExecute reads on the main thread.
				new AsyncTask<Object, Object, Object>() {
					
					boolean isnull;
							@Override
							protected Object doInBackground(Object... params) {
								
								boolean semnull = true;
								boolean artnull = true;
								List<SemList> SemdetailDataList;
								List<ArticleList> artList;
								SemdetailDataList = getSemDetailData();
								artList = getArtDetailData();
								if(artList!=null&&artList.size()>0)
									artnull = false;
									
								if(SemdetailDataList!=null&&SemdetailDataList.size()>0)
									semnull = false;
								// Empty only when both lists are null or empty; for example, one
								// article and a null meeting list give artnull false, so isnull is
								// false and the collection activity opens.
								if(!artnull||!semnull)
									isnull = false;
								else
									isnull = true;
								return isnull;
							}
		
							@Override
							protected void onPostExecute(Object result) {
								// A non-empty result opens the collection activity; an empty one
								// opens Nullcollection.
								if (!isnull) {// 我的收藏内容不为空的时候
									Intent intent = new Intent(getActivity(),
											collection.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											Nullcollection.class);
									startActivity(intent);
								}
							}
		
						}.execute();
			}
			// 获取年会数据
			protected List<SemList> getSemDetailData() {
				List<CommenEntity> SemGroupList = new ArrayList<CommenEntity>();
				List<SemList> Cxfinallist = new ArrayList<SemList>();
				try {
					List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
					params.add(new Entry<String, String>("platform", "android"));
					params.add(new Entry<String, String>("cmd", "YH060204"));
					// With no stored ssoid, the member id sent is "-1".
					params.add(new Entry<String, String>("memberID",sp.getString("ssoid", "-1")));
					params.add(new Entry<String, String>("deviceID",sp.getString("devicetoken", "")));
					int Semount = 1;
				
					params.add(new Entry<String, String>("pageSize", Semount+""));
					params.add(new Entry<String, String>("endPosition", "0"));
					Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(getActivity()).getJSONData(params, false,false);
					// key false means the call itself failed; the toast goes through the handler
					// instead of being shown from this background thread.
					if (result.key) {// 取出API调用结果
						if (result.value.getString("code").equals("1")) {
							// 取出年会列表内容
							JSONArray ja = result.value.getJSONArray("content");
							if ((ja != null) && (ja.length() > 0)) {
								// The content string is parsed as a list of ResultContent, which
								// is why each element can be cast back to ResultContent in the
								// loop below.
								SemGroupList.addAll(Json.fromJsonAsList(ResultContent.class,result.value.getString("content")));
								if (SemGroupList == null|| SemGroupList.size() <= 0) {
									Cxfinallist = null;
								} else { // 获取成功则顺序装填数据
									ResultContent groupModel = new ResultContent();
									// Fields n0 to n3 map in order to id, title, picture URL and
									// time of each meeting.
									for (int i = 0; i < SemGroupList.size(); i++) {
										CommenEntity commenentity = SemGroupList.get(i);
										groupModel = (ResultContent) commenentity;
										String s_id = groupModel.getN0();// 年会id
										String s_title = groupModel.getN1();// 年会标题
										String s_picurl = groupModel.getN2();
										String s_time = groupModel.getN3();// 年会时间
										SemList Semsingle = new SemList();
										Semsingle.setSemID(s_id);
										Semsingle.setSemTitle(s_title);
										Semsingle.setSemPicUrl(s_picurl);
										Semsingle.setSemTime(s_time);
										Cxfinallist.add(Semsingle);
									}
								}
							} else {
								Cxfinallist = null;
							}
						} else {
							Cxfinallist = null;
						}
					} else {
						message = "网络故障请检查网络";
						handler.sendEmptyMessage(SHOW_TOAST);
						Cxfinallist = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return Cxfinallist;
			}
			// 获取文章数据
			public List<ArticleList> getArtDetailData() {
				sp = getActivity().getSharedPreferences(
						"com_zenvavik_androidnews_preferenc",
						getActivity().MODE_PRIVATE);
				List<CommenEntity> ArtGroupList = new ArrayList<CommenEntity>();
				List<ArticleList> Artfinallist = new ArrayList<ArticleList>();
				try {
					List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();

					params.add(new Entry<String, String>("platform", "android"));
					params.add(new Entry<String, String>("cmd", "YH060201"));
					params.add(new Entry<String, String>("memberID", sp
							.getString("ssoid", "-1")));
					params.add(new Entry<String, String>("MobileNum", sp
							.getString("phoneNumber", "")));
					params.add(new Entry<String, String>("deviceID", sp
							.getString("devicetoken", "")));
					int artcount = 1;

					params.add(new Entry<String, String>("pageSize", artcount
							+ ""));
					params.add(new Entry<String, String>("endPosition", "0"));
					Entry<Boolean, JSONObject> result = HttpClientUtil
							.getInstance(getActivity()).getJSONData(params,
									false, false);
					if (result.key) {// 取出API调用结果
						if (result.value.getString("code")
								.equals("1")) {
							// 取出文章列表内容
							
								JSONArray ja = result.value
										.getJSONArray("content");
								if ((ja != null) && (ja.length() > 0)) {
									// Here the parsed text is the JSONArray rendered back to a
									// string, not the raw content field.
									ArtGroupList.addAll(Json.fromJsonAsList(
											ResultContent.class,
											ja.toString()));
									if (ArtGroupList == null
											|| ArtGroupList.size() <= 0) {
										Artfinallist = null;
									} else { // 获取成功则顺序装填数据
										ResultContent groupModel = new ResultContent();
										for (int i = 0; i < ArtGroupList.size(); i++) {
											ArticleList artsingle = new ArticleList();
											CommenEntity commenentity = ArtGroupList.get(i);
											groupModel = (ResultContent) commenentity;
											String s_id = groupModel.getN0();// 文章id
											String s_title = groupModel.getN1();// 文章标题
											String s_picnum = groupModel.getN2();
											String s_time = groupModel.getN3();
											String s_permission = groupModel.getN4();
											artsingle.setArtID(s_id);
											artsingle.setArtTitle(s_title);
											artsingle.setArtPicNum(s_picnum);
											artsingle.setArtTime(s_time);
											artsingle.setArtpermission(s_permission);
											Artfinallist.add(artsingle);
										}
									}
								} else {
									Artfinallist = null;
								}
						} else {
							Artfinallist = null;
						}
					} else {
						message = "网络故障请检查网络";
						handler.sendEmptyMessage(SHOW_TOAST);
						Artfinallist = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return Artfinallist;
			}
		});
	}
//获取登录ID、名字等
	private void setOnlogin() {
		// Called after the first login-state check in onCreateView and sets the text to the stored
		// loginid when logged in, or to the login prompt when not.
		sp = getActivity().getSharedPreferences("com_zenvavik_androidnews_preferenc",
				getActivity().MODE_PRIVATE);
		boolean isLogin = sp
				.getString("alreadyLogin", "").equals("yes");
		if (isLogin) {
			String name = sp.getString("loginid", "");
			onlogin.setText(name);
			loginbtn.setImageResource(R.drawable.e_useron);
		} else {
			onlogin.setText("登录/注册");
			loginbtn.setImageResource(R.drawable.e_user);
		}
		
	}
	
	// Runs on every resume, for example after returning from LoginActivity, re-reading the login
	// state and rebinding the matching listeners; sp is null until onCreateView has run, and the
	// check skips the update in that case.
	@Override
	public void onResume() {
		super.onResume();
		if (sp!=null) {
		boolean isLogin = sp
				.getString("alreadyLogin", "").equals("yes");
		if (isLogin) {
			String name = sp.getString("loginid", "");
			onlogin.setText(name);
			loginbtn.setImageResource(R.drawable.e_useron);
			setOnLogout();
		} else {
			onlogin.setText("登录/注册");
			loginbtn.setImageResource(R.drawable.e_user);
			setLogin();
		}
		}
	}

	// 已登录状态设置点击事件
	private void setOnLogout() {
		loginbtn.setClickable(true);
		loginbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!ifSeeDownLoadData)
				{
					View addPopWindowvView = getActivity().getLayoutInflater().inflate(
							R.layout.logout_popupwindow, null);
					addPopWindow = new PopupWindow(addPopWindowvView);
					TextView canclebtn = (TextView) addPopWindowvView
							.findViewById(R.id.cancel_Btn);
					TextView ensruebtn = (TextView) addPopWindowvView
							.findViewById(R.id.ensure_Btn);
					// Full-width and full-height with a null background, so the dialog layout
					// covers the whole screen; focusable and outside-touchable let a touch outside
					// or the back key close it.
					addPopWindow.setWidth(LayoutParams.MATCH_PARENT);
					addPopWindow.setHeight(LayoutParams.MATCH_PARENT);
					addPopWindow.setAnimationStyle(R.style.PopupWindowAnimation);
					addPopWindow.setFocusable(true);
					addPopWindow.setTouchable(true);
					addPopWindow.setOutsideTouchable(true);
					addPopWindow
				.setBackgroundDrawable(null);

					addPopWindow.showAtLocation(v.getRootView(), Gravity.CENTER,
							0, 0);

					// 确认退出按钮
					ensruebtn
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										// exitSystem only starts the background task, so the
										// dialog closes at once, before the server answers.
										exitSystem();
									} catch (Exception e) {
										e.printStackTrace();
									}
									addPopWindow.dismiss();
								}
							});
					// 取消按钮
					canclebtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							addPopWindow.dismiss();
						}
					});
				}else {
					showToast("离线模式下无法注销登陆");
				}

			}
		});
		onlogin.setClickable(true);
		onlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!ifSeeDownLoadData)
				{
					View addPopWindowvView = getActivity().getLayoutInflater().inflate(
							R.layout.logout_popupwindow, null);
					addPopWindow = new PopupWindow(addPopWindowvView);
					TextView canclebtn = (TextView) addPopWindowvView
							.findViewById(R.id.cancel_Btn);
					TextView ensruebtn = (TextView) addPopWindowvView
							.findViewById(R.id.ensure_Btn);
					addPopWindow.setWidth(LayoutParams.MATCH_PARENT);
					addPopWindow.setHeight(LayoutParams.MATCH_PARENT);
					addPopWindow.setAnimationStyle(R.style.PopupWindowAnimation);
					addPopWindow.setFocusable(true);
					addPopWindow.setTouchable(true);
					addPopWindow.setOutsideTouchable(true);
					addPopWindow
				.setBackgroundDrawable(null);

					addPopWindow.showAtLocation(v.getRootView(), Gravity.CENTER,
							0, 0);

					// 确认退出按钮
					ensruebtn
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										exitSystem();
									} catch (Exception e) {
										e.printStackTrace();
									}
									addPopWindow.dismiss();
								}
							});
					// 取消按钮
					canclebtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							addPopWindow.dismiss();
						}
					});
				}else {
					showToast("离线模式下无法注销登陆");
				}
			}
		});

	}

	// 退出账号
	public void exitSystem() {
		new AsyncTask<Object, Object, Object>() {

			// 开始执行
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			// 执行后台耗时操作
			@Override
			protected Object doInBackground(Object... params) {
				return doExit();
			}

			@Override
			protected void onPostExecute(Object result) {
				// doExit always returns a boolean, so the cast to Boolean holds.
				boolean isSuccessed = ((Boolean) result).booleanValue();
				if (isSuccessed) {
					// Five keys are reset: the id, password and ssoid become empty, the level
					// becomes "0" and alreadyLogin becomes "no". commit writes them synchronously
					// before the UI switches back to the login state.
					editor.putString("loginid", "");
					editor.putString("pwd", "");
					editor.putString("ssoid", "");
					editor.putString("userLevel", "0");
					editor.putString("alreadyLogin", "no");
					editor.commit();
					onlogin.setText("登录/注册");
					loginbtn.setImageResource(R.drawable.e_user);
					setLogin();
				}
			}
		}.execute();
	}

	// 发送退出账号信号
	public boolean doExit() {
		boolean isSuccesed = false;
		try {
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();

			params.add(new Entry<String, String>("cmd", "sz051101"));
			params.add(new Entry<String, String>("ssoid", sp.getString(
					"ssoid", "")));
			params.add(new Entry<String, String>("devicetoken", sp
					.getString("devicetoken", "")));
			params.add(new Entry<String, String>("baseplatform", "2"));
			Entry<Boolean, JSONObject> result = HttpClientUtil.getInstance(
					getActivity()).getJSONData(params, false, false);
			if (result.key) {// 取出API调用结果
				if (result.value.getString("code")
						.equals("1")) {
					// 取出退出结果内容
					JSONObject jo = result.value
							.getJSONObject("content");
					// content must be a non-empty object.
					if ((jo != null) && (jo.length() > 0)) {
						// The content is parsed a second time, from its string form, into a
						// ResultContent so that n0 can be read.
						ResultContent resultContent = Json.fromJson(ResultContent.class,
								result.value.getString("content"));
						if (resultContent.getN0().equals("001")) {
							isSuccesed = true;
						} else {
							showToast("退出失败，请检查网络设置并稍后重试退出");
							isSuccesed = false;
						}
					} else {
						showToast("退出失败，请检查网络设置并稍后重试退出");
						isSuccesed = false;
					}
				} else {
					showToast("退出失败，请检查网络设置并稍后重试退出");
					isSuccesed = false;
				}
			} else {
				showToast("退出失败，请检查网络设置并稍后重试退出");
				isSuccesed = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccesed = false;
			showToast("退出失败，请检查网络设置并稍后重试退出");
		}
		return isSuccesed;
	}

	// 未登录则设置登录事件
	private void setLogin() {
		// 左上登录
		loginbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!ifSeeDownLoadData)
				{
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				}else {
					showToast("离线模式下无法进行登录");
				}
			}
		});
		// 登录or注册名字
		onlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!ifSeeDownLoadData)
				{
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				}else {
					showToast("离线模式下无法进行登录");
				}
			}
		});

	}

	// Bound whatever the offline flag holds, so About opens in both modes.
	private void setAboutMe() {
		aboutme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Aboutme.class);
				startActivity(intent);
			}
		});

	}

	// Receives messages from the background fetches and updates onlogin and toasts in
	// handleMessage; any exception there is caught and printed, so a failed update does not
	// propagate.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case CHANGE_TEXT:
					try {
						// Shows the isOnline preference as the text "true" or "false", with false
						// as the default.
						onlogin.setText(sp.getBoolean("isOnline",
								false) + "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case SHOW_TOAST:
					// A network failure also resets the name text to the login prompt, whatever
					// the stored login state.
					onlogin.setText("登录/注册");
					showToast(message);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
