/*
 * Static helpers for the lesson screens. They cover checking for a downloaded audio file in a
 * fixed folder on external storage, treating a named SharedPreferences file as a set of string
 * keys, checking storage write permission, splitting vocabulary strings into words and meanings,
 * and counting calls to prompt for a rating. The key-set helpers store each key as its own value,
 * so addKey on a present key changes nothing.
 */
package com.valtebex.bbcenglish.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Util extends Utilities {
    static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static boolean checkFile(String filename) {
        // A null filename returns false without touching storage.
        return filename != null
                && new File(Environment.getExternalStorageDirectory() + "/sixminuteenglish_audio_files", filename).exists();
    }

    public static void addKey(Context context, String prefs, String key) {
        context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putString(key, key).apply();
    }

    public static void removeKey(Context context, String prefs, String key) {
        context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    public static boolean checkKey(Context context, String prefs, String key) {
        return context.getSharedPreferences(prefs, Context.MODE_PRIVATE).contains(key);
    }

    public static List<String> getListKey(Context context, String prefs) {
        // Keys are copied into a new list whose order follows the map from getAll, not the order
        // they were added.
        return new ArrayList<>(context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getAll().keySet());
    }

    public static boolean checkPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The words of a "word~meaning|word~meaning" list. */
    public static String[] getVocabularies(String vocabulary) {
        return part(vocabulary, 0);
    }

    /** The meanings of a "word~meaning|word~meaning" list. */
    public static String[] getMeaningVocabularies(String vocabulary) {
        return part(vocabulary, 1);
    }

    /**
     * The split takes a regex, so the bar is escaped. For "tea~a drink|cup", words are
     * ["tea","cup"] and meanings ["a drink",""], since an item without "~" yields an empty
     * meaning. An empty input gives one empty entry, and a null input throws NullPointerException.
     */
    private static String[] part(String vocabulary, int index) {
        String[] items = vocabulary.split("\\|");
        String[] result = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            String[] pair = items[i].split("~");
            result[i] = pair.length > index ? pair[index].trim() : "";
        }
        return result;
    }

    /** Asks for a rating every LAUNCHES_UNTIL_PROMPT-th call, until the user rates or declines. */
    public static void ratingApp(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        // The count is saved on every call before the check, so the dialog appears on the 5th,
        // 10th and 15th calls. Once dontshowagain is set, counting stops.
        int launches = prefs.getInt("launch_count", 0) + 1;
        prefs.edit().putInt("launch_count", launches).apply();
        if (launches % LAUNCHES_UNTIL_PROMPT != 0) {
            return;
        }
        // "Later" sets no flag, so the prompt returns after five more calls.
        new AlertDialog.Builder(activity)
                .setTitle("Rate BBC English")
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved before the store page opens, so the prompt stops even
                        // if starting that activity fails.
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                    }
                })
                .show();
    }
}
