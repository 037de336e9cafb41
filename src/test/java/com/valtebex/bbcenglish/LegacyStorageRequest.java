package com.valtebex.bbcenglish;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * Host adaptation: a device lets an app that targets SDK 27 (legacy storage) download into any folder of shared
 * storage, under the external storage directory; Robolectric's DownloadManager.Request always applies the SDK 29
 * rule of standard folders only, and puts them elsewhere.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
    /**
     * The request being shadowed. It is returned so that calls chain, as with the real method.
     */
    @RealObject
    DownloadManager.Request request;

    @Override
    @Implementation
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
        // The destination is <external storage>/<dirType>/<subPath>. This is the folder that
        // LessonRowTest.audioFile reads.
        File base = new File(Environment.getExternalStorageDirectory(), dirType);
        base.mkdirs();
        setDestinationFromBase(base, subPath);
        return request;
    }
}
