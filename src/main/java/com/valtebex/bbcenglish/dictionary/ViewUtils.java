/*
 * Converts dp to pixels using the system display density, rounding to nearest.
 */
package com.valtebex.bbcenglish.dictionary;

import android.content.res.Resources;

public class ViewUtils
{
	public static int convertDpToPx(int dp)
	{
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
