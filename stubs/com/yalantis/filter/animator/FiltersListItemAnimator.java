/* Small replacement for Yalantis' Filter library (not served): the list's item animator. */
package com.yalantis.filter.animator;

import android.support.v7.widget.DefaultItemAnimator;

public class FiltersListItemAnimator extends DefaultItemAnimator {
}
