/*
 * Stand-in for the Weibo SDK (a sign-in service, not served): its error.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
