/*
 * Public directory paths under the external storage root. Loading the class runs mkdirs for the
 * download directory, which also creates ROOT along the way.
 */
package com.zenvavik.cngrainnewsapp.utils;

import android.os.Environment;

import java.io.File;

/**
 * 程序使用的目录：数据库、图片、下载的安装包。类加载时建立。
 */
public class Constants {

	private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/cngrainnews";
	/** androidnews.db 所在目录 */
	public static String DatabasePath = ROOT + "/database";
	/** 图片目录，存放 temp.jpg */
	public static String ImagePath = ROOT + "/images";
	/** 更新安装包 news.apk 的目录 */
	public static String DataPath = ROOT + "/download";

	static {
		new File(DataPath).mkdirs();
	}
}
