/* Small replacement for Yalantis' Filter library (not served): a row of chips; tapping one selects or
   deselects it, and collapse() hands the selection to the listener. */
package com.yalantis.filter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yalantis.filter.adapter.FilterAdapter;
import com.yalantis.filter.listener.FilterListener;

import java.util.ArrayList;

public class Filter<T> extends LinearLayout {
    private FilterAdapter<T> adapter;
    private FilterListener<T> listener;
    private final TextView header;
    private final LinearLayout chips;
    private final ArrayList<FilterItem> views = new ArrayList<>();
    private String noSelectedItemText = "";

    public Filter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new TextView(context);
        addView(header);
        chips = new LinearLayout(context);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(chips);
        addView(scroll);
    }

    public void setAdapter(FilterAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setListener(FilterListener<T> listener) {
        this.listener = listener;
    }

    public void setNoSelectedItemText(String text) {
        noSelectedItemText = text;
    }

    public void build() {
        chips.removeAllViews();
        views.clear();
        for (int i = 0; i < adapter.items.size(); i++) {
            final T item = adapter.items.get(i);
            final FilterItem view = adapter.createView(i, item);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (view.isChecked()) {
                        view.deselect();
                        listener.onFilterDeselected(item);
                        collapse();
                    } else {
                        view.select();
                        listener.onFilterSelected(item);
                    }
                }
            });
            views.add(view);
            chips.addView(view);
        }
        showHeader(new ArrayList<T>());
    }

    public void deselectAll() {
        for (FilterItem view : views) {
            view.deselect();
        }
    }

    /** Hands the chosen filters to the listener: onFiltersSelected, or onNothingSelected when none is chosen. */
    public void collapse() {
        ArrayList<T> selected = new ArrayList<>();
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i).isChecked()) {
                selected.add(adapter.items.get(i));
            }
        }
        showHeader(selected);
        if (selected.isEmpty()) {
            listener.onNothingSelected();
        } else {
            listener.onFiltersSelected(selected);
        }
    }

    private void showHeader(ArrayList<T> selected) {
        header.setText(selected.isEmpty() ? noSelectedItemText : selected.size() + " selected");
    }
}
