/* Stand-in for the platform's com.jiuqi.util.StringUtils, handing on to commons-lang3. */
package com.jiuqi.util;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return org.apache.commons.lang3.StringUtils.isEmpty(s);
	}

	public static boolean isNotEmpty(String s) {
		return org.apache.commons.lang3.StringUtils.isNotEmpty(s);
	}

	public static String trim(String s) {
		return org.apache.commons.lang3.StringUtils.trim(s);
	}
}
