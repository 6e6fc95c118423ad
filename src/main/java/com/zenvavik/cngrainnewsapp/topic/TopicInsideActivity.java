/*
 * Shows one topic's detail page. onCreate reads the topic ID from the launching intent and the
 * display preferences, then Init starts separate AsyncTasks for the base data (title, picture,
 * brief), the related-news list and the favourite state, and wires the back, favourite and share
 * buttons. Each worker method sends a parameter list through HttpClientUtil and returns parsed
 * data, or null on failure. On most failures it first stores text in messageToToast and posts
 * SHOW_TOAST, so the handler shows it on the UI thread. The multi-picture request starts only
 * after base data arrives in picture mode, and the share text exists only after base data arrives.
 */
package com.zenvavik.cngrainnewsapp.topic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvavik.cngrainnewsapp.MyFragmentActivity;
import com.zenvavik.cngrainnewsapp.R;
import com.zenvavik.cngrainnewsapp.entity.Topic;
import com.zenvavik.cngrainnewsapp.entity.TopicCorrelation;
import com.zenvavik.cngrainnewsapp.myjson.JSONArray;
import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.news.NewsInsidePagePhotos;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;
import com.zenvavik.cngrainnewsapp.widget.Entry;
import com.zenvavik.cngrainnewsapp.widget.MyImageView;
import com.zenvavik.cngrainnewsapp.widget.SharePopupWindow;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class TopicInsideActivity extends MyFragmentActivity {

	// Topic ID from the "ID" intent extra; sent as objectid or topicID in every request.
	// getStringExtra returns null when the extra is absent.
	private String ID;
	private SharedPreferences sp;
	// Written by background threads just before posting SHOW_TOAST and read by the handler when it
	// handles the message, so the text shown is whatever was stored last at that moment.
	private String messageToToast = "";
	// The only message code the handler acts on.
	private final int SHOW_TOAST = 0;
	private boolean isOnline = false;// 是否新闻内容离线
	// Base text size that the views offset from, applied through setTextSize (sp units). Example:
	// "中" gives 20, so the title gets 18, the brief 15 and each related row 14.
	private int textSize = 0;
	// Filled only in getBaseData's onPostExecute; a share click before base data arrives passes
	// the initial empty string.
	private String detailToSend = "";// 发送信息的详细内容

	/**
	 * 页面销毁时执行
	 */
	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 设置页面内容
		setContentView(R.layout.topic_insidepage);

		// 获取专题ID
		ID = getIntent().getStringExtra("ID");

		// 获取用户偏好设置
		sp = getSharedPreferences("com_zenvavik_androidnews_preferenc", Context.MODE_PRIVATE);
		// Used only as the last argument to setImageView2 when the topic picture is loaded;
		// defaults to false.
		isOnline = sp.getBoolean("isOnline", false);// 获取新闻页面设置，即：是否离线
		String size = sp.getString("textSize", "中");// 默认字体大小为中
		// Maps 特大/大/中/小 to 30/25/20/15. Any other stored string leaves textSize at 0.
		if (size.equals("特大"))
			textSize = 30;
		else if (size.equals("大"))
			textSize = 25;
		else if (size.equals("中"))
			textSize = 20;
		else if (size.equals("小"))
			textSize = 15;

		// 初始化
		Init();
	}

	/**
	 * 初始化
	 */
	private void Init() {

		// 标题
		TextView title_txt = (TextView) findViewById(R.id.topicInside_title);
		// 图片
		MyImageView image = (MyImageView) findViewById(R.id.topicInside_image);
		// 简介
		TextView brief_txt = (TextView) findViewById(R.id.topicInside_brief);
		// 相关
		LinearLayout correlation = (LinearLayout) findViewById(R.id.topicInside_correlation);

		// The favourite button's tag stays null until getCollectState finishes. A click before
		// then still sends a request, but onPostExecute drops the result on the null-tag check.
		ImageView back = (ImageView) findViewById(R.id.topic_inside_back);
		ImageView collect = (ImageView) findViewById(R.id.topic_inside_collect);
		ImageView share = (ImageView) findViewById(R.id.topic_inside_share);

		// Container of the topic picture; hidden entirely when the display style is "W".
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.topicInside_rl);

		// 获取基本数据
		getBaseData(title_txt, image, brief_txt, rl);

		// 获取相关信息
		setCorrelationList(correlation);

		// 返回键设置
		setBackBtn(back);

		// 获取收藏状态
		getCollectState(collect);

		// 收藏按钮
		setCollectBtn(collect);

		// 分享按钮设置
		setShareBtn(share);
	}

	/**
	 * 分享按钮设置
	 * 
	 * @param shareBtn
	 */
	private void setShareBtn(ImageView shareBtn) {
		// Each click builds a new popup from the current detailToSend and shows it at the bottom
		// of the window, with offsets -2, -2.
		shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 弹出分享页面
				SharePopupWindow menuWindow = new SharePopupWindow(
						TopicInsideActivity.this, detailToSend);
				menuWindow.showAtLocation(v, Gravity.BOTTOM, -2, -2);
			}
		});
	}

	/**
	 * 收藏按钮设置
	 * 
	 * @param collectBtn
	 */
	private void setCollectBtn(final ImageView collectBtn) {
		// Each click starts a new favourite request. The icon and tag change only after the reply,
		// in onPostExecute on the UI thread.
		collectBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 完成异步网络请求
				new AsyncTask<Object, Object, Entry<String, String>>() {

					// 异步请求数据
					@Override
					protected Entry<String, String> doInBackground(
							Object... params) {
						// 收藏信息
						return collectNews();
					}

					// 完成数据获取后执行
					@Override
					protected void onPostExecute(
							Entry<String, String> isSuccess) {

						// 请求失败时已提示，不再处理
						if (isSuccess == null || collectBtn.getTag() == null) {
							// A null result means collectNews has already queued its own error
							// toast. A null tag means the initial state is not yet known, so
							// nothing is changed.
							return;
						}

						// 判断信息是否已收藏 yes已收藏，no未收藏
						String isCollected = collectBtn.getTag().toString();
						// Only exact key/value pairs count: ("1","收藏成功") marks the topic as
						// favourite, ("2","收藏失败") reports failure, ("3","取消收藏") unmarks it. Any
						// other pair shows nothing. Example: key "3" while the tag is "yes" sets
						// the tag to "no", switches the icon and shows 取消收藏成功.
						if (isSuccess.key.equals("1")
								&& isSuccess.value.equals("收藏成功")) {

							// When the tag is already "yes", only a toast is shown and the tag and
							// icon are left as they are.
							if (isCollected.equals("yes")) {
								showToast("已收藏");
							} else if (isCollected.equals("no")) {
								collectBtn.setTag("yes");
								collectBtn
										.setImageResource(R.drawable.a_info_ico1_check_cut);
								showToast("收藏成功");
							}

						} else if (isSuccess.key.equals("2")
								&& isSuccess.value.equals("收藏失败")) {

							showToast("操作失败");
						} else if (isSuccess.key.equals("3")
								&& isSuccess.value.equals("取消收藏")) {

							if (isCollected.equals("yes")) {
								collectBtn.setTag("no");
								collectBtn
										.setImageResource(R.drawable.a_info_ico1_cut);
								showToast("取消收藏成功");
							} else if (isCollected.equals("no")) {
								showToast("已取消收藏");
							}

						}
					}
				}.execute();

			}

		});
	}

	/**
	 * 收藏新闻
	 * 
	 * @return key为操作结果代码，value为结果说明；请求失败时返回null
	 */

	private Entry<String, String> collectNews() {
		Entry<String, String> isSuccess = new Entry<String, String>();
		try {
			// 处理参数
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			// Same identity fields as ifisCollected; only cmd differs. memberid falls back to "-1"
			// and phone and device token fall back to empty strings when the preferences lack
			// them. collectionTypeID is fixed at "2".
			params.add(new Entry<String, String>("cmd", "YH060202"));
			params.add(new Entry<String, String>("memberid", sp.getString(
					"ssoid", "-1")));
			params.add(new Entry<String, String>("mobileNum", sp.getString(
					"phoneNumber", "")));
			params.add(new Entry<String, String>("deviceID", sp.getString(
					"devicetoken", "")));
			params.add(new Entry<String, String>("collectionTypeID", "2"));
			params.add(new Entry<String, String>("objectid", ID));

			// package json
			final Entry<Boolean, JSONObject> result = HttpClientUtil
					.getInstance(this).getJSONData(params, false, false);

			// 服务器请求成功
			if (result.key) {
				// 服务器返回值可理解北
				if (result.value.getString("code").equals("1")) {

					// The content object's n0 is the result code and n1 is its text; both are
					// compared verbatim by the click handler.
					JSONObject jo = result.value.getJSONObject("content");

					// 判断返回结果是否有效
					if (jo != null && jo.length() > 0) {
						isSuccess.key = jo.getString("n0");// 操作结果
						isSuccess.value = jo.getString("n1");// 返回结果说明
					} else {
						messageToToast = "收藏操作失败，请检查网络设置并稍后重试";
						handler.sendEmptyMessage(SHOW_TOAST);
						return null;
					}

				} else {// 消息无法解析
					// When code is not "1", the server's state string itself becomes the toast
					// text.
					messageToToast = result.value.getString("state");
					handler.sendEmptyMessage(SHOW_TOAST);
					return null;
				}
			} else {
				// 零：服务器请求失败
				messageToToast = "网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				return null;
			}
		} catch (Exception e) {
			// Any exception, including a missing JSON key, ends in the generic message and a null
			// result.
			e.printStackTrace();
			// 请求服务器异常
			messageToToast = "程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST);
			return null;
		}

		return isSuccess;
	}

	/**
	 * 获取页面默认收藏状态
	 * 
	 * @param collectBtn
	 *            收藏按钮
	 */
	private void getCollectState(final ImageView collectBtn) {
		// 完成异步网络请求
		new AsyncTask<Object, Object, Boolean>() {

			// 异步请求数据
			@Override
			protected Boolean doInBackground(Object... params) {
				// 判断新闻是否已收藏
				return ifisCollected();
			}

			// 完成数据获取后执行
			@Override
			protected void onPostExecute(Boolean result) {
				// 修改收藏图标样式及tag
				if (result != null && result) {
					collectBtn
							.setImageResource(R.drawable.a_info_ico1_check_cut);
					collectBtn.setTag("yes");
				} else {
					collectBtn.setImageResource(R.drawable.a_info_ico1_cut);
					collectBtn.setTag("no");
				}
			}
		}.execute();
	}

	/**
	 * 新闻是否已收藏
	 * 
	 * @return true：已收藏，false：未收藏，请求失败时返回null
	 */

	protected Boolean ifisCollected() {
		// Returns true only when n0 is "1" and n1 is exactly "已收藏". Any other non-empty content
		// gives false, which shows the not-favourite icon.
		boolean ifisCollected = false;
		try {
			// 处理参数
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("cmd", "YH060203"));
			params.add(new Entry<String, String>("memberid", sp.getString(
					"ssoid", "-1")));
			params.add(new Entry<String, String>("mobileNum", sp.getString(
					"phoneNumber", "")));
			params.add(new Entry<String, String>("deviceID", sp.getString(
					"devicetoken", "")));
			params.add(new Entry<String, String>("collectionTypeID", "2"));
			params.add(new Entry<String, String>("objectid", ID));

			// package json
			Entry<Boolean, JSONObject> result = HttpClientUtil
					.getInstance(this).getJSONData(params, false, false);

			// 服务器请求成功
			if (result.key) {
				// 服务器返回值可理解北
				if (result.value.getString("code").equals("1")) {

					// An empty or absent content object counts as a failure, returning null with a
					// toast rather than false.
					JSONObject jo = result.value.getJSONObject("content");

					// 判断返回结果是否有效
					if (jo != null && jo.length() > 0) {
						// 1：已收藏
						if (jo.getString("n0").equals("1")
								&& jo.getString("n1").equals("已收藏")) {
							ifisCollected = true;
						}
					} else {
						messageToToast = "收藏操作失败，请检查网络设置并稍后重试";
						handler.sendEmptyMessage(SHOW_TOAST);
						return null;
					}

				} else {// 消息无法解析
					messageToToast = result.value.getString("state");
					handler.sendEmptyMessage(SHOW_TOAST);
					return null;
				}
			} else {
				// 零：服务器请求失败
				messageToToast = "网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 请求服务器异常
			messageToToast = "程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST);
			return null;
		}
		return ifisCollected;
	}

	/**
	 * 返回键设置
	 * 
	 * @param back
	 *            返回键ＩｍａｇｅＶｉｅｗ
	 */
	private void setBackBtn(ImageView back) {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 结束当前页面
				finish();
			}
		});
	}

	/**
	 * 相关新闻列表设置
	 * 
	 * @param correlation
	 *            相关新闻列表线型布局
	 */
	private void setCorrelationList(final LinearLayout correlation) {
		// 完成异步网络请求
		new AsyncTask<Object, Object, List<TopicCorrelation>>() {

			// 异步请求数据
			@Override
			protected List<TopicCorrelation> doInBackground(Object... params) {
				return getInsideList();
			}

			// 完成数据获取后执行
			@Override
			protected void onPostExecute(List<TopicCorrelation> list) {
				// A null or empty list leaves the related-news layout untouched.
				if (list != null && list.size() > 0) {

					// Rows are appended in the order the server returned them.
					for (int i = 0; i < list.size(); i++) {
						final TopicCorrelation single = list.get(i);

						// 创建相关新闻列表项
						View correlationItem = getLayoutInflater().inflate(
								R.layout.topic_item_contactnews, null);
						// 标题间线条
						ImageView contactnews_line = (ImageView) correlationItem
								.findViewById(R.id.contactnews_line);
						// The first row hides its separator line, so lines appear only between
						// rows.
						if (i == 0) {
							contactnews_line.setVisibility(View.GONE);
						}

						// 标题
						TextView title = (TextView) correlationItem
								.findViewById(R.id.contactnews_title);
						// 图片
						ImageView img = (ImageView) correlationItem
								.findViewById(R.id.contactnews_image);
						// 日期
						TextView date = (TextView) correlationItem
								.findViewById(R.id.contactnews_date);

						// Related titles and dates are 6 smaller than the base size, e.g. 14 when
						// the base is 20.
						title.setTextSize(textSize - 6);
						date.setTextSize(textSize - 6);
						// 设置标题
						title.setText(single.getTopicCorrelationTitle());
						// 设置发表日期
						date.setText(single.getTopicCorrelationDate());
						// 设置图片
						if (single.getTopicCorrelationPic().trim().equals("0")) {
							// A picture field of "0" hides the image with INVISIBLE, which keeps
							// its space in the row. Any other value shows the view.
							img.setVisibility(View.INVISIBLE);
						} else {
							img.setVisibility(View.VISIBLE);
						}

						// 设置当前新闻列表项新闻ＩＤ,并添加点击事件
						correlationItem.setTag(single.getTopicCorrelationID());

						// The row's tag carries the related-news ID. The click sends it as
						// "newsID" along with the topic ID as "articleID".
						correlationItem.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// 创建用于跳转的intent
								Intent intent = new Intent(
										TopicInsideActivity.this,
										TopicDetailActivity.class);
								// 设置该新闻ＩＤ
								intent.putExtra("newsID", v.getTag().toString());
								// 设置所属专题ＩＤ
								intent.putExtra("articleID", ID);
								// 开始跳转
								startActivity(intent);
							}
						});

						// 添加该项到列表
						correlation.addView(correlationItem);
					}
				}
			}

		}.execute();
	}

	/**
	 * 通过专题ID获取相关新闻
	 * 
	 * @return 返回TopicCorrelation列表，失败时返回null
	 */

	protected List<TopicCorrelation> getInsideList() {
		List<TopicCorrelation> l = new ArrayList<TopicCorrelation>();
		try {
			// 处理参数
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			// One request of up to 10 items from endposition "0"; no further pages are requested
			// here.
			params.add(new Entry<String, String>("cmd", "ZT020202"));
			params.add(new Entry<String, String>("topicID", ID));
			params.add(new Entry<String, String>("pagesize", "10"));
			params.add(new Entry<String, String>("endposition", "0"));

			// package json
			final Entry<Boolean, JSONObject> result = HttpClientUtil
					.getInstance(this).getJSONData(params, false, true);

			// 服务器请求成功
			if (result.key) {
				// 服务器返回值可理解北
				if (result.value.getString("code").equals("1")) {

					JSONArray ja = result.value.getJSONArray("content");

					// 判断返回结果是否有效
					if (ja != null && ja.length() > 0) {
						// Maps n0..n3 to ID, title, picture flag and date, in that order.
						for (int i = 0; i < ja.length(); i++) {

							JSONObject jo = ja.getJSONObject(i);

							TopicCorrelation topicCorrelation = new TopicCorrelation();

							topicCorrelation.setTopicCorrelationID(jo
									.getString("n0"));
							topicCorrelation.setTopicCorrelationTitle(jo
									.getString("n1"));
							topicCorrelation.setTopicCorrelationPic(jo
									.getString("n2"));
							topicCorrelation.setTopicCorrelationDate(jo
									.getString("n3"));

							l.add(topicCorrelation);
						}
					} else {
						// An empty array is reported as 无专题内容 and returns null, so no rows are
						// added.
						messageToToast = "无专题内容";
						handler.sendEmptyMessage(SHOW_TOAST);
						return null;
					}

				} else {// 消息无法解析
					// A non-"1" code returns null without a toast, unlike the favourite requests,
					// which show the server's state text.
					return null;
				}
			} else {
				// 零：服务器请求失败
				messageToToast = "网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 请求服务器异常
			messageToToast = "程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST);
			return null;
		}

		return l;
	}

	/**
	 * 专题内页基本数据设置
	 * 
	 * @param title_txt
	 * @param image
	 * @param brief_txt
	 * @param rl
	 */
	private void getBaseData(final TextView title_txt,
			final MyImageView image, final TextView brief_txt,
			final RelativeLayout rl) {
		// 完成异步网络请求
		new AsyncTask<Object, Object, List<String>>() {

			// 异步请求数据
			@Override
			protected List<String> doInBackground(Object... params) {
				return getData();
			}

			// 完成数据获取后执行
			@Override
			protected void onPostExecute(List<String> result) {
				// 判断返回值是否不为空
				if (result != null && result.size() > 0) {

					// Title and brief are 2 and 5 smaller than the base size: 18 and 15 for "中".
					title_txt.setTextSize(textSize - 2);
					brief_txt.setTextSize(textSize - 5);

					// getData returns either null or exactly five entries, so the size guard also
					// makes indexes 1, 2 and 4 valid. Index 1 is the title and index 4 the brief.
					title_txt.setText(result.get(1));
					// The leading spaces act as a first-line indent for the brief.
					brief_txt.setText("               " + result.get(4));

					// Briefs longer than 56 characters are cut to their first 56 before the fixed
					// suffix. Example: a 100-character brief keeps 56 characters plus "...".
					// Shorter briefs are kept whole but still get "...".
					if (result.get(4).length() > 56) {
						detailToSend = result
								.get(4)
								.substring(0, 56)
								+ "..."
								+ "\n欢迎关注示例资讯网!我们的网址是:"
								+ "http://www.news.example  "
								+ "天下粮事，尽在示例资讯网!"
								+ "\n更多信息请下载示例资讯网客户端:"
								+ getResources().getString(R.string.Zenvavik_APP);
					} else {
						detailToSend = result.get(4)
								+ "..."
								+ "\n欢迎关注示例资讯网!我们的网址是:"
								+ "http://www.news.example  "
								+ "天下粮事，尽在示例资讯网!"
								+ "\n更多信息请下载示例资讯网客户端:"
								+ getResources().getString(R.string.Zenvavik_APP);
					}

					// Only an exact "W" style hides the picture block. The default "P&W" or any
					// other value loads result.get(2) into the image and then checks for extra
					// pictures.
					if (sp.getString("DisplayStyle", "P&W").equals("W")) {
						rl.setVisibility(View.GONE);
					} else {
						// 用HttpClient从网络获取图片数据设置图片
						HttpClientUtil.getInstance(TopicInsideActivity.this)
								.setImageView2(TopicInsideActivity.this,
										result.get(2), image, isOnline);

						// 是否设置图片按钮
						howManyPictrues(image);
					}

				}
			}

		}.execute();
	}

	/**
	 * 是否显示图片按钮
	 * 
	 * @param image
	 *            　新闻图片ｉｍａｇｅｖｉｅｗ
	 */
	protected void howManyPictrues(final ImageView image) {
		// 完成异步网络请求
		new AsyncTask<Object, Object, List<Topic>>() {

			// 异步请求数据
			@Override
			protected List<Topic> doInBackground(Object... params) {
				return getInsidePictures();
			}

			// 完成数据获取后执行
			@Override
			protected void onPostExecute(final List<Topic> topic) {

				// 数据不为空
				if (topic != null && topic.size() > 1) {

					// 由于数据有效，设置"查看多图"按钮
					ImageView pics = (ImageView) findViewById(R.id.topic_inside_pics);

					// The multi-picture indicator appears only for more than one picture. With
					// zero or one picture, neither the indicator nor the image click handler is
					// set.
					pics.setVisibility(View.VISIBLE);

					// The click handler goes on the main topic image, not on the indicator.
					image.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Two index-aligned arrays are built at click time from the captured
							// list, so titles[i] and addresses[i] describe the same picture.
							String[] titles = new String[topic.size()];
							String[] addresses = new String[topic.size()];

							for (int i = 0; i < topic.size(); i++) {
								titles[i] = topic.get(i).getTopicTitle();
								addresses[i] = topic.get(i)
										.getTopicPicture();
							}
							
							Intent intent = new Intent(TopicInsideActivity.this,
									NewsInsidePagePhotos.class);
							intent.putExtra("addresses", addresses);
							intent.putExtra("titles", titles);
							startActivity(intent);
							// Called right after startActivity, so the scale animations apply to
							// this transition.
							overridePendingTransition(R.anim.scale_in,R.anim.scale_out);
						}
					});

				}
			}

		}.execute();
	}

	/**
	 * 通过专题ID联网获取相关图片信息列表，解析数据并且返回
	 * 
	 * @return Topic列表，失败时返回null
	 */

	protected List<Topic> getInsidePictures() {
		List<Topic> l = new ArrayList<Topic>();
		try {
			// 处理参数
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			// Unlike the related-news request, this one also sends the platform field.
			params.add(new Entry<String, String>("platform", "android"));
			params.add(new Entry<String, String>("cmd", "ZT020301"));
			params.add(new Entry<String, String>("topicID", ID));

			// package json
			final Entry<Boolean, JSONObject> result = HttpClientUtil
					.getInstance(this).getJSONData(params, false, true);

			// 服务器请求成功
			if (result.key) {
				// 服务器返回值可理解北
				if (result.value.getString("code").equals("1")) {

					JSONArray ja = result.value.getJSONArray("content");

					// 判断返回结果是否有效
					if (ja != null && ja.length() > 0) {
						for (int i = 0; i < ja.length(); i++) {

							JSONObject jo = ja.getJSONObject(i);

							Topic topic = new Topic();

							// In this reply n1 is the picture and n2 the title, the reverse of the
							// related-news field order.
							topic.setTopicID(jo.getString("n0"));
							topic.setTopicTitle(jo.getString("n2"));
							topic.setTopicPicture(jo.getString("n1"));
							topic.setTopicBrief(jo.getString("n3"));

							l.add(topic);
						}
					} else {
						// An empty array shows 专题无图片 and returns null, which leaves the indicator
						// hidden.
						messageToToast = "专题无图片";
						handler.sendEmptyMessage(SHOW_TOAST);
						return null;
					}

				} else {// 消息无法解析
					return null;
				}
			} else {
				// 零：服务器请求失败
				messageToToast = "网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 请求服务器异常
			messageToToast = "程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST);
			return null;
		}

		return l;
	}

	/**
	 * 通过专题ID联网获取基本数据并解析,[1]是标题,[2]是图片,[4]是简介
	 * 
	 * @return List<String> 基本数据列表，失败时返回null
	 */
	protected List<String> getData() {
		List<String> l = new ArrayList<String>();
		try {
			// 处理参数
			List<Entry<String, String>> params = new ArrayList<Entry<String, String>>();
			params.add(new Entry<String, String>("platform", "android"));
			params.add(new Entry<String, String>("cmd", "ZT020201"));
			params.add(new Entry<String, String>("topicID", ID));

			// package json
			final Entry<Boolean, JSONObject> result = HttpClientUtil
					.getInstance(this).getJSONData(params, false, true);

			// 服务器请求成功
			if (result.key) {
				// 服务器返回值可理解北
				if (result.value.getString("code").equals("1")) {

					JSONObject jo = result.value.getJSONObject("content");

					// 判断返回结果是否有效
					if (jo != null && jo.length() > 0) {

						// List positions 0..4 hold n0..n4 in order; callers read positions 1, 2
						// and 4.
						l.add(jo.getString("n0"));
						l.add(jo.getString("n1"));
						l.add(jo.getString("n2"));
						l.add(jo.getString("n3"));
						l.add(jo.getString("n4"));

					} else {
						messageToToast = "无专题内容";
						handler.sendEmptyMessage(SHOW_TOAST);
						return null;
					}

				} else {// 消息无法解析
					return null;
				}
			} else {
				// 零：服务器请求失败
				messageToToast = "网络故障请检查网络";
				handler.sendEmptyMessage(SHOW_TOAST);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 请求服务器异常
			messageToToast = "程序异常，请检查程序及网络设置";
			handler.sendEmptyMessage(SHOW_TOAST);
			return null;
		}

		return l;
	}

	// Created during activity construction on the main thread, so messages posted from
	// doInBackground are handled on the UI thread.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Exceptions thrown while showing the toast are caught and printed, not propagated.
			try {
				switch (msg.what) {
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
