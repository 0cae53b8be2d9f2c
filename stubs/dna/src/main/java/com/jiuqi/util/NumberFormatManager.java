/* Stand-in for the platform's com.jiuqi.util.NumberFormatManager. */
package com.jiuqi.util;

import java.text.NumberFormat;

public class NumberFormatManager {
	public static NumberFormat createNumberFormat(int fractionDigits, boolean grouping) {
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMinimumFractionDigits(fractionDigits);
		format.setMaximumFractionDigits(fractionDigits);
		format.setGroupingUsed(grouping);
		return format;
	}
}
