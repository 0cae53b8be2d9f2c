/*
 * Abbreviates text by replacing each character that pinyin4j can romanise with the first letter of
 * its first toneless reading, and leaves other characters as they are.
 */
package com.priratec.deploy.core;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class PyHelper {
	/**
	 * Shared by all calls; the static block configures it once and nothing changes it afterwards.
	 */
	private static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	static {
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}
	
	/**
	 * 汉字取拼音首字母，其他字符原样保留
	 */
	public static String toShortPinYinString(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				// not a Chinese character
			}
			// A character with several readings uses the first; a null result, an empty array or a
			// caught exception keeps the original character.
			sb.append(pinyins != null && pinyins.length > 0 ? pinyins[0].charAt(0) : c);
		}
		return sb.toString();
	}
}
