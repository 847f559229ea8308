/*
 * Null-or-blank string test; for example "  " counts as empty.
 */
package com.valletro.tools;

public class StringUtils {
	/**
	 * 字符串是否为空(null或只有空白)
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
