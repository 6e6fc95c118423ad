/*
 * Switches brightness to manual mode first so the written level is used, then stores the clamped
 * level: 300 becomes 255 and -5 becomes 0. The return value reflects only the level write.
 */
package com.zenvavik.cngrainnewsapp.utils;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * 屏幕亮度：写入系统设置，取值限制在 0 到 255。
 */
public class ScreenBrightnessTool {

	public static boolean saveBrightness(ContentResolver resolver, int brightness) {
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		return Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS,
				Math.max(0, Math.min(255, brightness)));
	}
}
