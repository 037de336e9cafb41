/* Small replacement for Yalantis' Filter library (not served): one chip of the filter. */
package com.yalantis.filter.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

public class FilterItem extends TextView {
    private int strokeColor, textColor, checkedTextColor, color, checkedColor;
    private float cornerRadius;
    private boolean checked;

    public FilterItem(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(24, 8, 24, 8);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    @Override
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        super.setTextColor(textColor);
    }

    public void setCheckedTextColor(int checkedTextColor) {
        this.checkedTextColor = checkedTextColor;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCheckedColor(int checkedColor) {
        this.checkedColor = checkedColor;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public boolean isChecked() {
        return checked;
    }

    public void select() {
        checked = true;
        paint();
    }

    public void deselect() {
        checked = false;
        paint();
    }

    private void paint() {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(cornerRadius);
        background.setColor(checked ? checkedColor : color);
        background.setStroke(2, checked ? checkedColor : strokeColor);
        setBackground(background);
        super.setTextColor(checked ? checkedTextColor : textColor);
    }
}
