/*
 * Consumes every long click by returning true, so no default long-press action runs; the
 * constructor argument is unused.
 */
package com.valtebex.bbcenglish.dictionary;

import android.view.View;

/**
 * Disable all long clicks.
 */
class NoLongClickListener implements View.OnLongClickListener {

    NoLongClickListener(WebViewBase base) {
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }

}
