/*
 * A ScrollView whose height can be capped. When maxHeight is set, onMeasure replaces the parent's
 * height spec with an AT_MOST limit of that many dp converted to pixels.
 */
package com.valtebex.bbcenglish.dictionary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MaxHeightScrollView extends ScrollView
{
	/**
	 * Height cap in dp; -1 or below means no cap.
	 */
	int maxHeight = -1;

	public MaxHeightScrollView(Context context)
	{
		super(context);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int newHeightSpec = heightMeasureSpec;
		if (maxHeight > -1)
		{
			// The parent's spec is ignored entirely. For example, maxHeight 200 measures at most
			// convertDpToPx(200) pixels even when the parent allows more.
			newHeightSpec = MeasureSpec.makeMeasureSpec(
					ViewUtils.convertDpToPx(maxHeight),
					MeasureSpec.AT_MOST);
		}

		super.onMeasure(widthMeasureSpec, newHeightSpec);
	}

	public int getMaxHeight()
	{
		return maxHeight;
	}

	public void setMaxHeight(int maxHeight)
	{
		this.maxHeight = maxHeight;
	}
}
