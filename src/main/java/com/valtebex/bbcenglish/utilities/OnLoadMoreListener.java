/*
 * One-method callback; implementers decide what onLoadMore does when called.
 */
package com.valtebex.bbcenglish.utilities;

public interface OnLoadMoreListener {
    void onLoadMore();
}
