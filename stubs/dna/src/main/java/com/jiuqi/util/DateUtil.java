/* Stand-in for the platform's com.jiuqi.util.DateUtil. */
package com.jiuqi.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	public static String dateTime2String(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}
}
