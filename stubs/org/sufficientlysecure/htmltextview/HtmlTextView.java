/* Small replacement for the HtmlTextView library (not served): a TextView that shows HTML as spannable text. */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {
    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Plain Html.fromHtml here, without the library's own tag handling.
     */
    public void setHtml(String html) {
        setText(Html.fromHtml(html), BufferType.SPANNABLE);
    }
}
