/* Small replacement for Yalantis' Filter library (not served). */
package com.yalantis.filter.listener;

import java.util.ArrayList;

public interface FilterListener<T> {
    void onFiltersSelected(ArrayList<T> filters);

    void onNothingSelected();

    void onFilterSelected(T item);

    void onFilterDeselected(T item);
}
