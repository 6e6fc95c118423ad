/*
 * Sends form-style HTTP requests to server endpoints read from string resources and returns Entry
 * pairs whose key flags success and whose value holds the response body or an error message. The
 * synchronous senders build a GET query or a UTF-8 form POST through doGet or doPost, run it on a
 * fresh Apache client, and shut that client down afterwards; the general and ADV senders first
 * check ACache under a key built from the parameter values and store each 200 body for 30 minutes.
 * The async overloads wrap these calls in AsyncTask subclasses that reach the shared singleton
 * from a worker thread and hand the raw Entry to a Result callback on the main thread, where
 * JSONResult parses it. The image methods follow a similar cache-then-download path for bitmaps
 * and write each shown bitmap to a temporary JPEG.
 */
package com.zenvavik.cngrainnewsapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

import com.zenvavik.cngrainnewsapp.R;
import com.zenvavik.cngrainnewsapp.myjson.JSONException;
import com.zenvavik.cngrainnewsapp.myjson.JSONObject;
import com.zenvavik.cngrainnewsapp.widget.Entry;
import com.zenvavik.cngrainnewsapp.widget.MyImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * @ClassName: HttpClientUtil
 * @Description: Httpclient连接工具类
 */
public class HttpClientUtil {
	/**
	 * Singleton set by getInstance; the static task classes and the JSON helpers call through it,
	 * so getInstance must have run before any send task executes.
	 */
	private static HttpClientUtil hcu;
	/**
	 * Kept for ACache lookups in send and sendforADV.
	 */
	private Context context;
	/**
	 * Base for general requests; doGet appends the first name=value pair directly after it with no
	 * separator, so the resource value must already end where that pair may follow.
	 */
	private String url = "";
	/**
	 * Prefix joined with the trimmed address in setImageView and setImageView2.
	 */
	private String ImageURL = "";
	private String urlLogin = "";
	private String urlRegedist = "";
	/**
	 * Endpoint used only by sendforADV.
	 */
	private String advtanURL = "";
	/**
	 * Prefix joined with the trimmed address in the two ADV image methods.
	 */
	private String advImageURL ="";
	/**
	 * XOR key used by decode inside sendForByte and by encrypt.
	 */
	private static String key = "YOUR_XOR_KEY";

	/**
	 * Reads every endpoint from resources once; because of the singleton, the first context passed
	 * in is the one kept and used for caching.
	 */
	private HttpClientUtil(Context context) {
		this.context = context;
		url = context.getResources().getString(R.string.http_clent_url);
		urlRegedist = context.getResources().getString(R.string.regedist);
		urlLogin = context.getResources().getString(R.string.login);
		ImageURL = context.getResources().getString(R.string.image_title);
		urlLogin = context.getResources().getString(R.string.login);
		advtanURL = context.getResources().getString(R.string.advan_url);
		advImageURL = context.getResources().getString(R.string.adv_image);
	}

	/**
	 * Creates the instance on the first call only; later calls return it and ignore their context
	 * argument.
	 */
	public static HttpClientUtil getInstance(Context context) {
		if (hcu == null) {
			hcu = new HttpClientUtil(context);
		}
		return hcu;
	}

	/**
	 * SendTask sees a ByteResult and routes to sendForByte, which has no cache, so IfGetCache has
	 * no effect in this overload.
	 */
	public void send(List<Entry<String, String>> params, Boolean IsPost,
			ByteResult result, Boolean IfGetCache) {
		SendTask st = new SendTask(result, IsPost, IfGetCache);
		st.execute(params);
	}

	/**
	 * The callback receives the Entry<Boolean, String> from the cached send unchanged.
	 */
	public void send(List<Entry<String, String>> params, Boolean IsPost,
			StringResult result, Boolean IfGetCache) {
		SendTask st = new SendTask(result, IsPost, IfGetCache);
		st.execute(params);
	}

	/**
	 * Same request path as the StringResult overload; JSONResult.result turns the string into a
	 * JSONObject before onResult.
	 */
	public void send(List<Entry<String, String>> params, Boolean IsPost,
			JSONResult result, Boolean IfGetCache) {
		SendTask st = new SendTask(result, IsPost, IfGetCache);
		st.execute(params);
	}

	/**
	 * Goes to sendforlogin, which neither caches nor decodes the body.
	 */
	public void sendforlogin(List<Entry<String, String>> params,
			Boolean IsPost, JSONResult result) {
		SendTaskForLogin st = new SendTaskForLogin(result, IsPost);
		st.execute(params);
	}

	/**
	 * Goes to sendforregedist, which neither caches nor decodes the body.
	 */
	public void sendforregedist(List<Entry<String, String>> params,
			Boolean IsPost, JSONResult result) {
		SendTaskForRegedist st = new SendTaskForRegedist(result, IsPost);
		st.execute(params);
	}

	/**
	 * Runs the cached send on the calling thread, so the network call blocks that thread. A failed
	 * request yields false with an empty object, while an unparsable success body throws
	 * JSONException to the caller.
	 */
	public Entry<Boolean, JSONObject> getJSONData(
			List<Entry<String, String>> params, Boolean IsPost,
			Boolean IfGetCache) throws com.zenvavik.cngrainnewsapp.myjson.JSONException {
		Entry<Boolean, String> result = hcu.send(params, IsPost, IfGetCache);
		if (result.key)
			return new Entry<Boolean, JSONObject>(true, new JSONObject(
					result.value));
		else
			return new Entry<Boolean, JSONObject>(false, new JSONObject("{}"));
	}

	/**
	 * Uses a default client with no timeouts set, unlike the other senders. On a 200 the body is
	 * XOR-decoded before it is returned; on another status the value is the UTF-8 bytes of the
	 * failure text.
	 */
	public Entry<Boolean, byte[]> sendForByte(
			List<Entry<String, String>> params, Boolean isPost) {
		Entry<Boolean, byte[]> entry = new Entry<Boolean, byte[]>();
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response;
		try {
			HttpRequestBase request;
			if (isPost) {
				HttpPost httpPost = doPost(params, url);
				request = httpPost;
				response = httpclient.execute(request);
			} else {
				HttpGet httpGet = doGet(params, url);
				request = httpGet;
				response = httpclient.execute(request);
			}
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				entry.setKey(true);
				String result = EntityUtils.toString(response.getEntity());
				// decode XORs the GBK bytes of the body with the key bytes in a cycle.
				result = decode(result, key);
				// getBytes() with no argument uses the platform default charset, not the GBK that
				// decode used internally.
				entry.setValue(result.getBytes());
			} else {
				entry.setKey(false);
				entry.setValue("请求失败".getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			entry.setKey(false);
			try {
				// String.valueOf turns a null exception message into the text "null", so the value
				// is never a null array.
				entry.setValue(String.valueOf(e.getMessage()).getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				entry.setValue(String.valueOf(e.getMessage()).getBytes());
			}
		} finally {
			try {
				// Runs on success, failure and exception alike, releasing the client's
				// connections; a failure here is only printed and does not change the returned
				// entry.
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entry;
	}

	/**
	 * Synchronous registration request with 60-second connect and read timeouts; the raw body is
	 * returned as is, with no cache and no decode.
	 */
	public Entry<Boolean, String> sendforregedist(
			List<Entry<String, String>> params, Boolean isPost) {
		Entry<Boolean, String> entry = new Entry<Boolean, String>();
		// 设置连接超时和 Socket 超时
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		HttpResponse response;
		try {
			HttpRequestBase request;
			if (isPost) {
				HttpPost httpPost = doPost(params, urlRegedist);
				request = httpPost;
				response = httpclient.execute(request);
			} else {
				HttpGet httpGet = doGet(params, urlRegedist);
				request = httpGet;
				response = httpclient.execute(request);
			}
			Log.i("url", "fashong"
					+ response.getStatusLine().getStatusCode());
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				entry.setKey(true);
				String result = EntityUtils.toString(response.getEntity());
				// Logs long bodies in 2000-character pieces. For a 4500-character body the loop
				// logs [0,2000) and [2000,4000) as parts 1 and 2, then the final call logs
				// [4000,4500) as part 3; at exactly 4000 characters the final part is empty.
				if (result.length() > 2000) {
					int i = 0;
					for (i = 0; i < result.length() / 2000; i++) {
						Log.i("url",
								"返回的解密的值(" + (i + 1) + "):"
										+ result.substring((i) * 2000, (i + 1)
												* 2000));
					}
					Log.i("url",
							"返回的解密的值(" + (i + 1) + "):"
									+ result.substring((i) * 2000,
											result.length()));
				} else {
					Log.i("url", "返回的解密的值：" + result);
				}
				entry.setValue(result);
			} else {
				entry.setKey(false);
				entry.setValue("请求失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			entry.setKey(false);
			// The value is the exception message, which can be null.
			entry.setValue(e.getMessage());
		} finally {
			try {
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entry;
	}

	/**
	 * Cached request to the general endpoint. params must not be null here, because the key loop
	 * iterates it before doGet or doPost sees it.
	 */
	public Entry<Boolean, String> send(List<Entry<String, String>> params,
			Boolean isPost, Boolean IfGetCache) {
		ACache mcache = ACache.get(context);
		// 以各参数值拼接成缓存key
		String key = "";
		// Only values go into the key, joined with underscores, so values "news" and "1" give
		// "_news_1" whatever their names are. This local key hides the static XOR key field inside
		// this method.
		for (Entry<String, String> temp : params) {
			key = key + "_" + temp.value;
		}

		String result = mcache.getAsString(key);
		// A cache hit needs a non-empty stored string and IfGetCache true; with IfGetCache false
		// the request still runs and refreshes the entry.
		if (result != null && result.length() > 0 && IfGetCache) {
			Entry<Boolean, String> entry = new Entry<Boolean, String>();
			entry.setKey(true);
			entry.setValue(result);
			return entry;
		} else {

			Entry<Boolean, String> entry = new Entry<Boolean, String>();
			// 设置连接超时和 Socket 超时
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					REQUEST_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			HttpResponse response;
			try {
				HttpRequestBase request;
				if (isPost) {
					HttpPost httpPost = doPost(params, url);
					request = httpPost;
					response = httpclient.execute(request);
				} else {
					HttpGet httpGet = doGet(params, url);
					request = httpGet;
					response = httpclient.execute(request);
				}
				Log.i("url", "fashong"
						+ response.getStatusLine().getStatusCode());
				if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
					entry.setKey(true);
					// Overwrites the cached string read above with the fresh body.
					result = EntityUtils.toString(response.getEntity());
					if (result.length() > 2000) {
						int i = 0;
						for (i = 0; i < result.length() / 2000; i++) {
							Log.i("url",
									"返回的解密的值("
											+ (i + 1)
											+ "):"
											+ result.substring((i) * 2000,
													(i + 1) * 2000));
						}
						Log.i("url",
								"返回的解密的值(" + (i + 1) + "):"
										+ result.substring((i) * 2000,
												result.length()));
					} else {
						Log.i("url", "返回的解密的值：" + result);
					}
					entry.setValue(result);
					// Only a 200 response replaces the entry; a failed status or an exception
					// leaves any earlier cached body in place.
					mcache.remove(key);
					mcache.put(key, result, 30 * 60);// 介质的保存时间30分钟
				} else {
					entry.setKey(false);
					entry.setValue("请求失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				entry.setKey(false);
				entry.setValue(e.getMessage());
			} finally {
				try {
					httpclient.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return entry;
		}
	}

	private HttpGet doGet(List<Entry<String, String>> params, String url)
			throws UnsupportedEncodingException {

		// Values are URL-encoded here, so callers pass them as typed.
		if (params != null && params.size() > 0) {
			// Parameter names are appended raw and only values are encoded; a null value becomes
			// the text "null". For pairs (a, "x y") and (b, "1") the result is the base plus
			// "a=x+y&b=1". With null or empty params the bare base URL is requested.
			url = url + "" + params.get(0).key + "=" + URLEncoder.encode(String.valueOf(params.get(0).value), "UTF-8") + "";
			for (int i = 1; i < params.size(); i++) {
				Entry<String, String> e = params.get(i);
				url = url + "&" + e.key + "=" + URLEncoder.encode(String.valueOf(e.value), "UTF-8") + "";
			}
		}
		Log.i("url", url);
		return new HttpGet(url);
	}

	private HttpPost doPost(List<Entry<String, String>> params, String url)
			throws UnsupportedEncodingException {
		// The url parameter hides the field of the same name, so each caller picks the endpoint.
		HttpPost httppost = new HttpPost(url);
		Log.i("url", url);
		// Null params give a POST with no body; otherwise names and values are form-encoded as
		// UTF-8 into the entity.
		if (params != null) {
			List<NameValuePair> temp = new ArrayList<NameValuePair>();
			for (Entry<String, String> e : params) {
				temp.add(new BasicNameValuePair(e.key, e.value));
			}

			UrlEncodedFormEntity paramsEntity = new UrlEncodedFormEntity(temp,
					HTTP.UTF_8);
			httppost.setEntity(paramsEntity);

			return httppost;
		} else
			return httppost;

	}

	/**
	 * @Title: decode
	 * @Description: 数据解密算法
	 */
	public String decode(String code, String key) {
		// XORs each GBK byte with the key byte at index i % key length, so with a 3-byte key, byte
		// 5 uses key byte 2; the result is rebuilt as a GBK string.
		try {
			byte bcode[] = code.getBytes("GBK");
			byte bkey[] = key.getBytes("GBK");
			int len = bcode.length;
			int mlen = bkey.length;
			for (int i = 0; i < len; i++) {
				bcode[i] ^= bkey[i % mlen];
			}
			return new String(bcode, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns a fixed JSON error object with code "003" instead of throwing,
			// so callers that parse the result still get valid JSON.
			return "{\"code\":\"003\",\"state\":\"程序异常\",\"content\":\"\"}";
		}
	}
/**
 * @Title: encrypt 
 * @Description: 数据加密算法
 */
	public String encrypt(String code) {
		// Same algorithm as decode, but it always uses the static key field rather than a key
		// argument.
		try {
			byte bcode[] = code.getBytes("GBK");
			byte bkey[] = key.getBytes("GBK");
			int len = bcode.length;
			int mlen = bkey.length;
			for (int i = 0; i < len; i++) {
				bcode[i] ^= bkey[i % mlen];
			}
			return new String(bcode, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
			return "{\"code\":\"003\",\"state\":\"程序异常\",\"content\":\"\"}";
		}
	}
	/**
	 * Synchronous login request to urlLogin with 60-second timeouts; the raw body is returned with
	 * no cache and no decode.
	 */
	public Entry<Boolean, String> sendforlogin(
			List<Entry<String, String>> params, Boolean isPost) {
		Entry<Boolean, String> entry = new Entry<Boolean, String>();
		// 设置连接超时和 Socket 超时
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		HttpResponse response;
		try {
			HttpRequestBase request;
			if (isPost) {
				HttpPost httpPost = doPost(params, urlLogin);
				request = httpPost;
				response = httpclient.execute(request);
			} else {
				HttpGet httpGet = doGet(params, urlLogin);
				request = httpGet;
				response = httpclient.execute(request);
			}
			Log.i("url", "fashong"
					+ response.getStatusLine().getStatusCode());
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				entry.setKey(true);
				String result = EntityUtils.toString(response.getEntity());
				if (result.length() > 2000) {
					int i = 0;
					for (i = 0; i < result.length() / 2000; i++) {
						Log.i("url",
								"返回的解密的值(" + (i + 1) + "):"
										+ result.substring((i) * 2000, (i + 1)
												* 2000));
					}
					Log.i("url",
							"返回的解密的值(" + (i + 1) + "):"
									+ result.substring((i) * 2000,
											result.length()));
				} else {
					Log.i("url", "返回的解密的值：" + result);
				}
				entry.setValue(result);
			} else {
				entry.setKey(false);
				entry.setValue("请求失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			entry.setKey(false);
			entry.setValue(e.getMessage());
		} finally {
			try {
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entry;
	}

	/**
	 * Milliseconds, applied to both the connect and the socket timeouts by every sender except
	 * sendForByte.
	 */
	private static final int REQUEST_TIMEOUT = 60 * 1000;// 设置请求超时60秒钟
	private static final int SO_TIMEOUT = 60 * 1000; // 设置等待数据超时时间60秒钟

	/**
	 * Shows the image as the view's background. The raw address is the cache key, so a hit is
	 * shown at once; on a miss with isOnline false nothing happens and the view is left unchanged.
	 */
	@SuppressWarnings("deprecation")
	public void setImageView2(Context context, final String address,
			final MyImageView imageView, boolean isOnline) {

		ACache mcache = ACache.get(context);
		//图片地址直接作为key
		final String key = address;
		Bitmap bitmap = mcache.getAsBitmap(key);
		if (bitmap != null) {
			try {
				imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				// Runs on the calling thread and overwrites the same temp.jpg each time, so the
				// file holds the most recently shown image.
				saveFile(bitmap, "temp.jpg");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (isOnline) {
			new AsyncTask<Object, Object, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Object... params) {

					Bitmap bp = null;
					try {
						// A blank address skips the download and returns null, so onPostExecute
						// shows nothing.
						if (address.trim() != null && address.trim().length() > 0) {
							String temp = ImageURL.trim() + address.trim();
							temp = DataFormat.getInstants().encodeURL(temp);// 对URL进行转码转义
							URL url = new URL(temp);
							HttpURLConnection con = (HttpURLConnection) url
									.openConnection();
							con.setRequestMethod("GET");
							con.setDoInput(true);
							con.connect();
							InputStream inputStream = con.getInputStream();
							bp = BitmapFactory.decodeStream(inputStream);
							inputStream.close();
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					return bp;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					if (result != null) {
						try {
							// onPostExecute runs on the main thread; the bitmap is cached under
							// the raw address, not the encoded URL, which matches the lookup key
							// above.
							mcache.put(key, result, 30 * 60);// 保存时间30分钟
							imageView.setBackgroundDrawable(new BitmapDrawable(result));
							saveFile(result, "temp.jpg");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				};

			}.execute();
		}
	}

	/**
	 * Same cache-then-download path as setImageView2, but it sets the bitmap as the view's image
	 * rather than its background.
	 */
	public void setImageView(Context context, final String address,
			final MyImageView imageView, boolean isOnline) {
		ACache mcache = ACache.get(context);
		//图片地址直接作为key
		final String key = address;
		Bitmap bitmap = mcache.getAsBitmap(key);
		if (bitmap != null) {
			try {

				imageView.setImageBitmap(bitmap);
				saveFile(bitmap, "temp.jpg");

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (isOnline) {
			new AsyncTask<Object, Object, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Object... params) {

					Bitmap bp = null;
					try {
						if (address.trim() != null && address.trim().length() > 0) {
							String temp = ImageURL.trim() + address.trim();
							temp = DataFormat.getInstants().encodeURL(temp);// 对URL进行转码转义
							URL url = new URL(temp);
							HttpURLConnection con = (HttpURLConnection) url
									.openConnection();
							con.setRequestMethod("GET");
							con.setDoInput(true);
							con.connect();
							InputStream inputStream = con.getInputStream();
							bp = BitmapFactory.decodeStream(inputStream);
							inputStream.close();
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					return bp;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					if (result != null) {
						try {
							mcache.put(key, result, 30 * 60);// 保存时间30分钟
							imageView.setImageBitmap(result);
							saveFile(result, "temp.jpg");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				};
			}.execute();
		}
	}

	/**
	 * Like setImageView but downloads from the advImageURL prefix and logs the full URL before
	 * encoding it.
	 */
	public void setADVImageView(Context context, final String address,
			final MyImageView imageView, boolean isOnline) {
		ACache mcache = ACache.get(context);
		//图片地址直接作为key
		final String key = address;
		Bitmap bitmap = mcache.getAsBitmap(key);
		if (bitmap != null) {
			try {
				imageView.setImageBitmap(bitmap);
				saveFile(bitmap, "temp.jpg");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (isOnline) {
			new AsyncTask<Object, Object, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Object... params) {

					Bitmap bp = null;
					try {
						if (address.trim() != null && address.trim().length() > 0) {
							String temp = advImageURL.trim() + address.trim();
							Log.e("获取图片",temp);
							temp = DataFormat.getInstants().encodeURL(temp);// 对URL进行转码转义
							URL url = new URL(temp);
							HttpURLConnection con = (HttpURLConnection) url
									.openConnection();
							con.setRequestMethod("GET");
							con.setDoInput(true);
							con.connect();
							InputStream inputStream = con.getInputStream();
							bp = BitmapFactory.decodeStream(inputStream);
							inputStream.close();
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					return bp;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					if (result != null) {
						try {
							mcache.put(key, result, 30 * 60);// 保存时间30分钟
							imageView.setImageBitmap(result);
							saveFile(result, "temp.jpg");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				};

			}.execute();
		}
	}

	/**
	 * Background-drawable form of setADVImageView, using the same advImageURL prefix and cache key
	 * scheme.
	 */
	public void setADVImageView2(Context context, final String address,
			final MyImageView imageView, boolean isOnline) {
		ACache mcache = ACache.get(context);
		//图片地址直接作为key
		final String key = address;
		Bitmap bitmap = mcache.getAsBitmap(key);
		if (bitmap != null) {
			try {
				imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				saveFile(bitmap, "temp.jpg");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (isOnline) {
			new AsyncTask<Object, Object, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Object... params) {

					Bitmap bp = null;
					try {
						if (address.trim() != null && address.trim().length() > 0) {
							String temp = advImageURL.trim() + address.trim();
							Log.e("获取图片",temp);
							temp = DataFormat.getInstants().encodeURL(temp);// 对URL进行转码转义
							URL url = new URL(temp);
							HttpURLConnection con = (HttpURLConnection) url
									.openConnection();
							con.setRequestMethod("GET");
							con.setDoInput(true);
							con.connect();
							InputStream inputStream = con.getInputStream();
							bp = BitmapFactory.decodeStream(inputStream);
							inputStream.close();
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					return bp;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					if (result != null) {
						try {
							mcache.put(key, result, 30 * 60);// 保存时间30分钟
							imageView.setBackgroundDrawable(new BitmapDrawable(result));
							saveFile(result, "temp.jpg");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				};

			}.execute();
		}
	}

	public void saveFile(Bitmap bm, String fileName) throws IOException {
		// mkdir creates only the last directory level, so the parent of the image path must
		// already exist or opening the stream fails.
		File dirFile = new File(Constants.ImagePath);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(Constants.ImagePath + "/" + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		try {
			// JPEG at quality 80; the stream is closed in finally even if compress or flush
			// throws, and the exception then reaches the caller.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}

	/**
	 * Synchronous counterpart of getJSONData for the ADV endpoint, with the same
	 * false-plus-empty-object result on failure.
	 */
	public Entry<Boolean, JSONObject> getADVJSONData(
			List<Entry<String, String>> params, Boolean IsPost,
			Boolean IfGetCache) throws com.zenvavik.cngrainnewsapp.myjson.JSONException {
		Entry<Boolean, String> result = hcu.sendforADV(params, IsPost,
				IfGetCache);
		if (result.key)
			return new Entry<Boolean, JSONObject>(true, new JSONObject(
					result.value));
		else
			return new Entry<Boolean, JSONObject>(false, new JSONObject("{}"));
	}

	/**
	 * Same flow as the cached send but against advtanURL; it builds keys the same way, so a send
	 * and a sendforADV with equal parameter values read and write the same cache entry.
	 */
	private Entry<Boolean, String> sendforADV(List<Entry<String, String>> params,
			Boolean isPost, Boolean IfGetCache) {
		ACache mcache = ACache.get(context);
		// 以各参数值拼接成缓存key
		String key = "";
		for (Entry<String, String> temp : params) {
			key = key + "_" + temp.value;
		}
		String result = mcache.getAsString(key);
		if (result != null && result.length() > 0 && IfGetCache) {
			Entry<Boolean, String> entry = new Entry<Boolean, String>();
			entry.setKey(true);
			entry.setValue(result);
			return entry;
		} else {

			Entry<Boolean, String> entry = new Entry<Boolean, String>();
			// 设置连接超时和 Socket 超时
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					REQUEST_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			HttpResponse response;
			try {
				HttpRequestBase request;
				if (isPost) {
					HttpPost httpPost = doPost(params, advtanURL);
					request = httpPost;
					response = httpclient.execute(request);
				} else {
					HttpGet httpGet = doGet(params, advtanURL);
					request = httpGet;
					response = httpclient.execute(request);
				}
				Log.i("advtanURL", "fashong"
						+ response.getStatusLine().getStatusCode());
				if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
					entry.setKey(true);
					result = EntityUtils.toString(response.getEntity());

					if (result.length() > 2000) {
						int i = 0;
						for (i = 0; i < result.length() / 2000; i++) {
							Log.i("advtanURL",
									"返回的解密的值("
											+ (i + 1)
											+ "):"
											+ result.substring((i) * 2000,
													(i + 1) * 2000));
						}
						Log.i("advtanURL",
								"返回的解密的值(" + (i + 1) + "):"
										+ result.substring((i) * 2000,
												result.length()));
					} else {
						Log.i("advtanURL", "返回的解密的值：" + result);
					}
					entry.setValue(result);
					mcache.remove(key);
					mcache.put(key, result, 30 * 60);// 介质的保存时间30分钟
				} else {
					entry.setKey(false);
					entry.setValue("请求失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				entry.setKey(false);
				entry.setValue(e.getMessage());
			} finally {
				try {
					httpclient.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return entry;
		}
	}
	/**
	 * 请求结果的回调接口
	 */
	private interface Result {
		/**
		 * Receives the untyped Entry produced by a task's doInBackground; each subclass casts it
		 * to the type its sender returns.
		 */
		void result(Object result);
	}

	/**
	 * Holds the callback and flags until the background call finishes; only the first list passed
	 * to execute is used.
	 */
	private static class SendTask extends
			AsyncTask<List<Entry<String, String>>, Object, Object> {
		private Boolean isPost;
		private Boolean IfGetCache;
		private Result rs;

		public SendTask(Result rs, Boolean isPost, Boolean IfGetCache) {
			this.rs = rs;
			this.isPost = isPost;
			this.IfGetCache = IfGetCache;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// Runs on the main thread; an exception thrown by the callback is printed rather
				// than rethrown.
				rs.result(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Object doInBackground(List<Entry<String, String>>... params) {
			List<Entry<String, String>> param = null;
			if (params != null) {
				param = params[0];
			}
			// The callback's type chooses the sender: ByteResult gets the uncached byte request,
			// and any other type gets the cached string request.
			return (rs instanceof ByteResult) ? hcu.sendForByte(param, isPost)
					: hcu.send(param, isPost, IfGetCache);
		}

	}

	/**
	 * Same structure as SendTask, but non-byte callbacks are routed to sendforlogin, which has no
	 * cache flag.
	 */
	private static class SendTaskForLogin extends
			AsyncTask<List<Entry<String, String>>, Object, Object> {

		private Boolean isPost;
		private Result rs;

		public SendTaskForLogin(Result rs, Boolean isPost) {
			this.rs = rs;
			this.isPost = isPost;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				rs.result(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Object doInBackground(List<Entry<String, String>>... params) {
			List<Entry<String, String>> param = null;
			if (params != null) {
				param = params[0];
			}
			return (rs instanceof ByteResult) ? hcu.sendForByte(param, isPost)
					: hcu.sendforlogin(param, isPost);
		}

	}

	/**
	 * Same structure as SendTask, but non-byte callbacks are routed to sendforregedist.
	 */
	private static class SendTaskForRegedist extends
			AsyncTask<List<Entry<String, String>>, Object, Object> {

		private Boolean isPost;
		private Result rs;

		public SendTaskForRegedist(Result rs, Boolean isPost) {
			this.rs = rs;
			this.isPost = isPost;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				rs.result(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Object doInBackground(List<Entry<String, String>>... params) {
			List<Entry<String, String>> param = null;
			if (params != null) {
				param = params[0];
			}
			return (rs instanceof ByteResult) ? hcu.sendForByte(param, isPost)
					: hcu.sendforregedist(param, isPost);
		}

	}

	/**
	 * @ClassName: JSONResult
	 * @Description: 响应和JsonObject的结果处理类
	 */
	public static abstract class JSONResult implements Result {
		/**
		 * Receives the parsed result; key is false when either the request or the JSON parse
		 * failed.
		 */
		public abstract void onResult(Entry<Boolean, JSONObject> result);

		@SuppressWarnings("unchecked")
		@Override
		public void result(Object result) {
			// Starts from false with an empty object, so a parse failure still passes a usable
			// object to onResult.
			Entry<Boolean, JSONObject> jr = new Entry<Boolean, JSONObject>(
					false, new JSONObject());
			// The cast holds because every sender that reaches a JSONResult returns Entry<Boolean,
			// String>.
			Entry<Boolean, String> sr = (Entry<Boolean, String>) result;
			jr.setKey(sr.key);
			try {
				jr.setValue(new JSONObject(sr.value));
			} catch (JSONException e) {
				// A failed request carries non-JSON text such as the failure message, which ends
				// here: the key becomes false and the empty object stays as the value.
				jr.setKey(false);
				e.printStackTrace();
				Log.e("url", "结果为false");
			}
			onResult(jr);

		}
	}

	/**
	 * Passes the sender's Entry<Boolean, String> to onResult without parsing.
	 */
	public static abstract class StringResult implements Result {
		public abstract void onResult(Entry<Boolean, String> result);

		@SuppressWarnings("unchecked")
		@Override
		public void result(Object result) {
			onResult((Entry<Boolean, String>) result);
		}
	}

	/**
	 * Used with sendForByte, whose value is the decoded body as bytes or the error text as UTF-8
	 * bytes.
	 */
	public static abstract class ByteResult implements Result {
		public abstract void onResult(Entry<Boolean, byte[]> result);

		@SuppressWarnings("unchecked")
		@Override
		public void result(Object result) {
			onResult((Entry<Boolean, byte[]>) result);
		}
	}
}
