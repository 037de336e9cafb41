/*
 * Keeps one shared holder for a single ParseProxyObject that any caller can set and read. It is
 * created lazily without synchronisation, and its slot stays null until set.
 */
package com.valtebex.bbcenglish;

import com.valtebex.bbcenglish.utilities.ParseProxyObject;

public class SingletonItem {
    private static SingletonItem instance;
    private ParseProxyObject mItem;
    private SingletonItem() {}
    public static SingletonItem Instance() {
        if (instance == null) {
            instance = new SingletonItem();
        }
        return instance;
    }

    public ParseProxyObject getObjectItem() {
        return mItem;
    }

    public void setObjectItem(ParseProxyObject item) {
        mItem = item;
    }
}
