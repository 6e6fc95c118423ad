/*
 * Stand-in for the Weibo SDK (a sign-in service, not served). create follows an account for the
 * token's user and answers on the caller's thread: the followed user, or an error_code when the
 * token is not valid.
 */
package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class FriendshipsAPI {

	private final Oauth2AccessToken token;

	public FriendshipsAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void create(long uid, String screenName, RequestListener listener) {
		if (token == null || !token.isSessionValid()) {
			listener.onComplete("{\"error_code\":21332,\"error\":\"invalid_access_token\"}");
		} else {
			listener.onComplete("{\"id\":" + uid + ",\"screen_name\":\"" + screenName + "\",\"following\":true}");
		}
	}
}
