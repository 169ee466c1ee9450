package com.obvovik.yunjiapei.util;

/**
 * 字符串工具类
 */
public class StringManager {

	/**
	 * null, empty and blank text all count as empty.
	 */
	public static boolean isEmpty(String str) {
		// trim drops only chars up to U+0020, so a full-width space U+3000 is not blank.
		return str == null || str.trim().length() == 0;
	}
}
