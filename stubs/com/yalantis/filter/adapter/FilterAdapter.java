/* Small replacement for Yalantis' Filter library (not served). */
package com.yalantis.filter.adapter;

import com.yalantis.filter.widget.FilterItem;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterAdapter<T> {
    public final List<T> items;

    public FilterAdapter(List<? extends T> items) {
        this.items = new ArrayList<>(items);
    }

    public abstract FilterItem createView(int position, T item);
}
