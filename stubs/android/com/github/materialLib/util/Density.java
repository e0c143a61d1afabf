// Stands in for com.github.materialLib.util.Density of an outside library that is not served here.
package com.github.materialLib.util;

import android.content.Context;

public class Density {

	/** dp to whole pixels at the display's density, rounded. */
	public static int dp2px(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
