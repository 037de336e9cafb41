/*
 * Shows a long toast unless the message is empty, then, when the context is an Activity, requests
 * external storage write and read permissions with request code 1. Non-activity contexts get the
 * toast only.
 */
package com.valtebex.bbcenglish.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

public class PermissionsHelper {
    private static final int REQUEST_STORAGE = 1;

    public static void show(Context context, String message) {
        if (!message.isEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }
}
