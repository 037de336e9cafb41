/*
 * Tests the buttons of one home-list row: the favourite and playlist toggles, the download button
 * with its progress view and delete dialog, and the row tap that opens the lesson screen. Before
 * each test, Host launches a fresh main screen and waits for the home list's first page. Rows are
 * then read by child index, so the top row, the lesson "Coffee culture", is the one under test
 * unless a test names another. Results are checked in the stored key lists through Util, in the
 * shadow DownloadManager and in the latest toast.
 */
package com.valtebex.bbcenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valtebex.bbcenglish.utilities.ParseProxyObject;
import com.valtebex.bbcenglish.utilities.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LessonRowTest {
    /**
     * These are set afresh before each test; app is the Robolectric application, used to read the
     * stored lists.
     */
    AppCompatActivity activity;
    RecyclerView list;
    Context app;

    /**
     * JUnit runs this before every test, so each test gets a new main screen; Host.homeList fails
     * the test if the first page does not arrive in time.
     */
    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Host.launch();
        list = Host.homeList(activity);
    }

    /**
     * Looks up a view in the list's first child, which is the top row only while the list is not
     * scrolled; no test here scrolls it.
     */
    View row(int id) {
        return list.getChildAt(0).findViewById(id);
    }

    /**
     * This is where a finished download must land: a folder directly under the external storage
     * directory, which LegacyStorageRequest lets the request target.
     */
    static File audioFile(String name) {
        return new File(Environment.getExternalStorageDirectory() + "/sixminuteenglish_audio_files", name);
    }

    /**
     * Each toggle changes only its own list: the second likes tap removes the lesson from
     * f_favorites while the earlier playlist tap still holds.
     */
    @Test
    public void favouriteAndPlaylistTogglesKeepTheLessonInTheirLists() {
        row(R.id.view_likes).performClick();
        row(R.id.view_playlist).performClick();
        assertTrue(Util.checkKey(app, "f_favorites", "Coffee culture"));
        assertTrue(Util.getListKey(app, "f_playlist").contains("Coffee culture"));

        row(R.id.view_likes).performClick();
        assertFalse(Util.checkKey(app, "f_favorites", "Coffee culture"));
        assertTrue(Util.checkKey(app, "f_playlist", "Coffee culture"));
    }

    /**
     * The permission is granted first so that the tap can enqueue its download; after the tap, the
     * shadow manager must hold exactly one request.
     */
    @Test
    public void downloadFetchesTheAudioThenDeleteAsksAndRemovesIt() throws Exception {
        Host.grantStorage();
        row(R.id.view_download).performClick();
        assertEquals(View.VISIBLE, row(R.id.downloadProgressView).getVisibility());
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());

        // Host.completeDownload writes the file and marks the request successful; the app reports
        // the end with the Downloaded toast, which is awaited before the file and f_downloads are
        // checked.
        Host.completeDownload();
        Host.waitUntil("the download to end", () -> "Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(audioFile("lesson01.mp3").exists());
        assertTrue(Util.checkKey(app, "f_downloads", "Coffee culture"));

        // A further tap on a downloaded row asks before deleting: the negative answer must leave
        // the file in place, and the positive one removes both the file and the list entry.
        row(R.id.view_download).performClick();
        Host.answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(audioFile("lesson01.mp3").exists());

        row(R.id.view_download).performClick();
        Host.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(audioFile("lesson01.mp3").exists());
        assertFalse(Util.checkKey(app, "f_downloads", "Coffee culture"));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The first row's download is never completed, so it is still running when the pull-to-refresh
     * rebuilds the list, and its progress view must still show afterwards.
     */
    @Test
    public void theProgressShowsWhileADownloadRunsThroughARefreshAndNotWhenOffline() throws Exception {
        Host.grantStorage();
        row(R.id.view_download).performClick();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        HomeTest.pull(swipe);
        Host.waitUntil("the refresh to end", () -> !swipe.isRefreshing());
        assertEquals(View.VISIBLE, row(R.id.downloadProgressView).getVisibility());

        // When offline, a tap on the second row's download shows the app's connection string as a
        // toast, and that row's progress view stays gone.
        HomeTest.setOnline(false);
        View next = list.getChildAt(1);
        next.findViewById(R.id.view_download).performClick();
        assertEquals(app.getString(R.string.str_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, next.findViewById(R.id.downloadProgressView).getVisibility());
    }

    /**
     * Without the permission, the tap only requests it, which Robolectric records as a started
     * activity with the permission-request action. The second getNextStartedActivity call returns
     * null because the first call already took that intent, so no lesson was started.
     */
    @Test
    public void aTapOpensTheLessonOnceStorageMayBeUsed() {
        list.getChildAt(0).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After the grant, the same tap starts DetailActivity, with the lesson serialized as a
        // ParseProxyObject under the testObject extra.
        Host.grantStorage();
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Coffee culture", ((ParseProxyObject) opened.getSerializableExtra("testObject")).getString("title"));
    }
}
