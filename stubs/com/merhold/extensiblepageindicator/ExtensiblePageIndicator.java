/* Small replacement for the ExtensiblePageIndicator library (not served): one dot per page of a ViewPager,
   the current page's dot drawn wide. */
package com.merhold.extensiblepageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ExtensiblePageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;

    public ExtensiblePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    public void initViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        float dot = getHeight() / 2f;
        float x = 0;
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            float width = i == viewPager.getCurrentItem() ? dot * 3 : dot;
            canvas.drawRoundRect(new RectF(x, dot / 2, x + width, dot * 1.5f), dot / 2, dot / 2, paint);
            x += width + dot;
        }
    }
}
