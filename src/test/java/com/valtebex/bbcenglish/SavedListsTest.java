/*
 * Tests the favourites, downloads and playlist tabs of the main screen: each must list the lessons
 * held in its stored key list, open or play them, and remove them after a confirm dialog. Lessons
 * reach the lists through the home rows' buttons, so a test first taps home rows and then selects
 * the tab with Host.openTab. Rows are read by child index from the tab fragment's recyclerview.
 * Setup grants storage so downloads start without a request, and Host.completeDownload finishes
 * them.
 */
package com.valtebex.bbcenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valtebex.bbcenglish.jcplayer.JcAudio;
import com.valtebex.bbcenglish.utilities.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedListsTest {
    /**
     * These are set before each test; home is replaced in one test after the tabs are switched.
     */
    AppCompatActivity activity;
    RecyclerView home;
    Context app;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.grantStorage();
        activity = Host.launch();
        home = Host.homeList(activity);
    }

    /**
     * Child index matches the adapter position here only because the home list is never scrolled.
     */
    void tapOnHomeRow(int position, int id) {
        home.getChildAt(position).findViewById(id).performClick();
    }

    /**
     * Every tab fragment's layout is read through a recyclerview with this id.
     */
    RecyclerView screenList(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recyclerview);
    }

    /**
     * Reads only the rows laid out as children, in screen order, so the result matches the whole
     * list only while every row fits on screen.
     */
    static List<String> shownTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.text_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void favoritesListsTheFavouriteLessonsOpensThemAndDeletesAfterAsking() throws Exception {
        // The favourites are tapped at position 1 and then 0, yet the tab lists them in home-list
        // order.
        tapOnHomeRow(1, R.id.view_likes);
        tapOnHomeRow(0, R.id.view_likes);
        Host.openTab(activity, 2);
        RecyclerView list = screenList(Host.fragment(activity, FavoritesFragment.class));
        Host.waitUntil("the favourites", () -> list.getChildCount() == 2);
        assertEquals(List.of("Coffee culture", "City cycling"), shownTitles(list));

        list.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());

        // The negative answer keeps both rows; the positive one removes City cycling from the
        // screen and from f_favorites.
        list.getChildAt(1).findViewById(R.id.view_delete).performClick();
        Host.answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(1).findViewById(R.id.view_delete).performClick();
        Host.answerDialog(AlertDialog.BUTTON_POSITIVE);
        Host.waitUntil("the favourite removed", () -> list.getChildCount() == 1);
        assertEquals(List.of("Coffee culture"), shownTitles(list));
        assertFalse(Util.checkKey(app, "f_favorites", "City cycling"));

        // Back on the home tab, the home list is looked up again before the tap. The favourites
        // tab must then show two rows again, so it reflects a change made since it was last shown.
        Host.openTab(activity, 0);
        home = Host.fragment(activity, HomeFragment.class).getView().findViewById(R.id.recyclerview);
        tapOnHomeRow(1, R.id.view_likes);
        Host.openTab(activity, 2);
        RecyclerView fresh = screenList(Host.fragment(activity, FavoritesFragment.class));
        Host.waitUntil("the list fresh again", () -> fresh.getChildCount() == 2);
    }

    /**
     * A title that no loaded home row holds must still appear, which only the server's answer can
     * supply; waitUntil keeps the looper running until that answer arrives.
     */
    @Test
    public void favoritesThatAreNotStoredLocallyComeFromTheServer() {
        Util.addKey(app, "f_favorites", "Old maps"); // on the second page, so not pinned
        Host.openTab(activity, 2);
        RecyclerView list = screenList(Host.fragment(activity, FavoritesFragment.class));
        Host.waitUntil("the favourite", () -> list.getChildCount() == 1);
        assertEquals(List.of("Old maps"), shownTitles(list));
    }

    /**
     * With f_favorites empty, the tab shows the No Favorites toast and an empty adapter.
     */
    @Test
    public void favoritesSaysWhenThereAreNone() {
        Host.openTab(activity, 2);
        Host.waitUntil("the message", () -> ShadowToast.showedToast("No Favorites"));
        assertEquals(0, screenList(Host.fragment(activity, FavoritesFragment.class)).getAdapter().getItemCount());
    }

    /**
     * Deleting from the downloads tab removes the row, the file and the f_downloads entry together
     * after the positive answer.
     */
    @Test
    public void downloadsListsTheDownloadedLessonsAndDeletesTheFileAfterAsking() throws Exception {
        tapOnHomeRow(0, R.id.view_download);
        Host.completeDownload();
        Host.waitUntil("the download", () -> Util.checkKey(app, "f_downloads", "Coffee culture"));
        Host.openTab(activity, 3);
        RecyclerView list = screenList(Host.fragment(activity, DownloadsFragment.class));
        Host.waitUntil("the downloads", () -> list.getChildCount() == 1);
        assertEquals(List.of("Coffee culture"), shownTitles(list));

        list.getChildAt(0).findViewById(R.id.view_delete).performClick();
        Host.answerDialog(AlertDialog.BUTTON_POSITIVE);
        Host.waitUntil("the download removed", () -> list.getChildCount() == 0);
        assertFalse(Util.checkFile("lesson01.mp3"));
        assertFalse(Util.checkKey(app, "f_downloads", "Coffee culture"));
    }

    @Test
    public void aDownloadsRowWithoutItsFileKeepsNoDeleteOfTheRowShownThereBefore() throws Exception {
        // The list then holds City cycling, which has an f_downloads entry but no file, and the
        // freshly downloaded Coffee culture at child 0. Coffee culture is opened from the tab and
        // its download is deleted through the player while the main screen is paused; on resume,
        // the tab must drop it.
        Util.addKey(app, "f_downloads", "City cycling"); // downloaded once, its file since removed outside the app
        tapOnHomeRow(0, R.id.view_download);
        Host.completeDownload();
        Host.waitUntil("the download", () -> Util.checkFile("lesson01.mp3"));
        Host.openTab(activity, 3);
        RecyclerView list = screenList(Host.fragment(activity, DownloadsFragment.class));
        Host.waitUntil("the downloads", () -> list.getChildCount() == 2);

        // The main screen's controller is kept here because openNext replaces Host.opened with the
        // lesson's controller.
        ActivityController<? extends AppCompatActivity> main = Host.opened;
        list.getChildAt(0).performClick();
        main.pause();
        Host.openNext(activity);
        ((MyApplication) app).player.btnDownload.performClick();
        Host.answerDialog(AlertDialog.BUTTON_POSITIVE);
        main.resume();
        Host.waitUntil("the deleted download gone", () -> list.getChildCount() == 1);
        assertEquals(List.of("City cycling"), shownTitles(list));

        // A delete tap on the remaining row, whose file is gone, must show no new dialog: the
        // latest dialog stays the same object as before the tap.
        Dialog shown = ShadowDialog.getLatestDialog();
        list.getChildAt(0).findViewById(R.id.view_delete).performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void playlistPlaysItsLessonsAndDeletesAfterAsking() throws Exception {
        // Only the second lesson is downloaded, so the playlist mixes a streamed entry and a file
        // entry, as the two paths checked below show.
        tapOnHomeRow(1, R.id.view_download);
        Host.completeDownload();
        Host.waitUntil("the download", () -> Util.checkFile("lesson02.mp3"));
        tapOnHomeRow(0, R.id.view_playlist);
        tapOnHomeRow(1, R.id.view_playlist);
        Host.openTab(activity, 1);
        PlaylistFragment playlist = Host.fragment(activity, PlaylistFragment.class);
        // The No Playlist toast is expected right after the tab opens; the rows appear only after
        // a pull to refresh.
        assertTrue(ShadowToast.showedToast("No Playlist"));

        HomeTest.pull((SwipeRefreshLayout) playlist.getView().findViewById(R.id.swipeRefresh));
        RecyclerView list = screenList(playlist);
        Host.waitUntil("the playlist", () -> list.getChildCount() == 2);
        assertEquals(List.of("Coffee culture", "City cycling"), shownTitles(list));
        MyApplication application = (MyApplication) app;
        List<JcAudio> audios = application.player.getMyPlaylist();
        assertEquals("http://127.0.0.1:8000/audio/lesson01.mp3", audios.get(0).getPath());
        assertTrue(audios.get(1).getPath().endsWith("/sixminuteenglish_audio_files/lesson02.mp3"));
        assertEquals(View.VISIBLE, playlist.getView().findViewById(R.id.linearLayout_player_detail).getVisibility());

        // A row tap plays that lesson; prev and next then move between the two entries, and each
        // check waits for playback before reading the player's title.
        list.getChildAt(1).performClick();
        Host.waitUntil("the second lesson playing", () -> application.player.isPlaying());
        assertEquals("City cycling", ((TextView) application.player.findViewById(R.id.txtTitle)).getText().toString());
        application.player.btnPrev.performClick();
        Host.waitUntil("the first lesson playing", () -> application.player.isPlaying());
        assertEquals("Coffee culture", ((TextView) application.player.findViewById(R.id.txtTitle)).getText().toString());
        application.player.btnNext.performClick();
        Host.waitUntil("the second lesson playing", () -> application.player.isPlaying());
        assertEquals("City cycling", ((TextView) application.player.findViewById(R.id.txtTitle)).getText().toString());

        // On this tab, a row's playlist button asks to remove the lesson; the positive answer
        // shrinks the screen list, the player's playlist and f_playlist together.
        list.getChildAt(0).findViewById(R.id.view_playlist).performClick();
        Host.answerDialog(AlertDialog.BUTTON_POSITIVE);
        Host.waitUntil("the lesson removed", () -> list.getChildCount() == 1);
        assertEquals(List.of("City cycling"), shownTitles(list));
        assertEquals(1, application.player.getMyPlaylist().size());
        assertFalse(Util.checkKey(app, "f_playlist", "Coffee culture"));
    }
}
