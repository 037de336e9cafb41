/*
 * Wraps an activity's default shared preferences for reading and writing int, string and boolean
 * values, and builds sized, tinted icons for that activity. Writes use apply, so they return
 * before reaching disk, though later reads through the same preferences already see the new value.
 */
package com.valtebex.bbcenglish.utilities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

public class AppHelper {
    Activity activity;
    SharedPreferences prefs;

    public AppHelper(Activity activity) {
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    public int getIntPref(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void setIntPref(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * A missing key reads as an empty string, not null.
     */
    public String getprefString(String key) {
        return prefs.getString(key, "");
    }

    public void setPrefString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void setBoolPref(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public Drawable createIcon(IIcon icon, int sizeDp, int color) {
        return new IconicsDrawable(activity, icon).sizeDp(sizeDp).color(color);
    }
}
