/*
 * Tests the lesson screen that a home row opens: its title and page count per section, the texts
 * on its pages, the player and its buttons, downloads, offline play, the notification while the
 * screen is paused, the transcript sheet and the rating request on back. Setup grants storage and
 * launches the main screen. Each test then opens lessons through Host.openLesson, which taps a
 * home row and builds the activity that the tap started. The player under test is the one held by
 * the application (app.player), so checks reach it there. Checks that depend on the player or on
 * background answers use Host.waitUntil, which keeps running the main looper until the condition
 * holds.
 */
package com.valtebex.bbcenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.valtebex.bbcenglish.jcplayer.JcPlayerView;
import com.valtebex.bbcenglish.jcplayer.JcStatus;
import com.valtebex.bbcenglish.utilities.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LessonScreenTest {
    /**
     * app is cast to MyApplication so that its player field can be reached.
     */
    AppCompatActivity main;
    RecyclerView home;
    MyApplication app;

    /**
     * Storage is granted before launch, so a row tap opens the lesson at once instead of first
     * requesting the permission.
     */
    @Before
    public void launch() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        Host.grantStorage();
        main = Host.launch();
        home = Host.homeList(main);
    }

    /**
     * Always taps the home list kept from setup, so one test can open several lessons in turn from
     * the same main screen.
     */
    AppCompatActivity openLesson(int position) throws Exception {
        return Host.openLesson(main, home, position);
    }

    /**
     * Selects the page and then returns its fragment's view, found by the tag that the support
     * FragmentPagerAdapter gives each page: the container id and the page number. The idle after
     * the selection lets the pager create that fragment before the lookup.
     */
    static View page(AppCompatActivity lesson, int number) {
        ((ViewPager) lesson.findViewById(R.id.container)).setCurrentItem(number);
        Host.idle();
        return lesson.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + number).getView();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Opens the first 13 home rows in turn; the row at position n-1 must show section n's title
     * from the features array and the page count at pages[n-1]. For example, the second row must
     * give 5 pages. The home row's title becomes the action bar subtitle, and only section 4 hides
     * the player.
     */
    @Test
    public void eachSectionShowsItsTitleAndItsPages() throws Exception {
        int[] pages = {2, 5, 3, 1, 2, 3, 3, 3, 3, 2, 2, 3, 2};
        String[] sections = main.getResources().getStringArray(R.array.features);
        for (int section = 1; section <= 13; section++) {
            AppCompatActivity lesson = openLesson(section - 1);
            assertEquals(sections[section - 1], lesson.getSupportActionBar().getTitle());
            assertEquals(((TextView) home.findViewHolderForAdapterPosition(section - 1).itemView.findViewById(R.id.text_title)).getText(),
                    lesson.getSupportActionBar().getSubtitle());
            assertEquals("section " + section, pages[section - 1],
                    ((ViewPager) lesson.findViewById(R.id.container)).getAdapter().getCount());
            assertEquals(section == 4 ? View.GONE : View.VISIBLE, lesson.findViewById(R.id.linearLayout_player_detail).getVisibility());
        }
        AppCompatActivity noVocabulary = openLesson(19);
        assertEquals(2, ((ViewPager) noVocabulary.findViewById(R.id.container)).getAdapter().getCount());
    }

    /**
     * The second row's five pages are checked in order: the summary text, the transcript, a
     * vocabulary list of three entries, a page holding a numbered question, and a page that starts
     * with the numbered word and its example sentence.
     */
    @Test
    public void pagesShowTheLessonsTexts() throws Exception {
        AppCompatActivity lesson = openLesson(1);
        assertEquals("A lesson about city cycling.", text(page(lesson, 0), R.id.contentTextView));
        // The transcript is read as a Spanned so that its first StyleSpan can be checked: it must
        // be bold and cover exactly the word brave.
        Spanned transcript = (Spanned) ((TextView) page(lesson, 1).findViewById(R.id.section_label)).getText();
        StyleSpan bold = transcript.getSpans(0, transcript.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("brave", transcript.subSequence(transcript.getSpanStart(bold), transcript.getSpanEnd(bold)).toString());
        RecyclerView vocabulary = page(lesson, 2).findViewById(R.id.recyclerView);
        assertEquals(3, vocabulary.getAdapter().getItemCount());
        assertEquals("journey", text(vocabulary.getChildAt(1), R.id.title));
        assertEquals("the act of travelling from one place to another", text(vocabulary.getChildAt(1), R.id.detail));
        assertTrue(text(page(lesson, 3), R.id.section_label).contains("2. Where does the journey end?"));
        assertTrue(text(page(lesson, 4), R.id.section_label).startsWith("1. brave\nShe was brave to ask."));

        // The row at position 3 gives a first page that carries a WebView below its text; position
        // 7 is read only for the third vocabulary entry.
        AppCompatActivity video = openLesson(3);
        assertTrue(text(page(video, 0), R.id.contentTextView).startsWith("Neil: Hello and welcome."));
        assertNotNull(page(video, 0).findViewById(R.id.webView));

        AppCompatActivity words = openLesson(7);
        assertEquals("ambition", text(((RecyclerView) page(words, 2).findViewById(R.id.recyclerView)).getChildAt(2), R.id.title));
    }

    /**
     * A listener records every time report the player sends. The play button's tag holds the id of
     * the drawable it shows, so the tag tells whether the button now offers pause or play.
     */
    @Test
    public void thePlayerPlaysPausesAndReportsTheTimeOfTheStreamedAudio() throws Exception {
        openLesson(0);
        JcPlayerView player = app.player;
        // With nothing downloaded, the playlist entry for the lesson is the remote audio address,
        // not a file path.
        assertEquals("http://127.0.0.1:8000/audio/lesson01.mp3", player.getMyPlaylist().get(0).getPath());
        List<Long> times = new ArrayList<>();
        player.registerStatusListener(new StatusAdapter() {
            @Override
            public void onTimeChangedStatus(JcStatus status) {
                times.add(status.getCurrentPosition());
            }
        });

        player.btnPlay.performClick();
        Host.waitUntil("playing", player::isPlaying);
        assertEquals(R.drawable.ic_pause_black, player.btnPlay.getTag());
        // Three reports are awaited so that the third can be compared with the first, which shows
        // time advancing.
        Host.waitUntil("time passing", () -> times.size() >= 3);
        assertTrue(times.get(2) > times.get(0));

        player.btnPlay.performClick();
        assertTrue(player.isPaused());
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_black, player.btnPlay.getTag());
        // A seek to 30000 ms made while paused must carry over: once play resumes, the latest
        // reported time is at least that.
        player.setSeekto(30000);
        player.btnPlay.performClick();
        Host.idle();
        assertTrue(player.isPlaying());
        assertTrue(times.get(times.size() - 1) >= 30000);
    }

    /**
     * These are the same toggles as on the home row, reached through the player's buttons. The
     * player's download shows a dialog and reaches the Downloaded toast without any
     * Host.completeDownload call, unlike the row's download.
     */
    @Test
    public void thePlayerButtonsKeepTheLessonAndDownloadItsAudio() throws Exception {
        AppCompatActivity lesson = openLesson(0);
        JcPlayerView player = app.player;
        player.btnFavorites.performClick();
        player.btnPlaylist.performClick();
        assertTrue(Util.checkKey(app, "f_favorites", "Coffee culture"));
        assertTrue(Util.checkKey(app, "f_playlist", "Coffee culture"));
        player.btnFavorites.performClick();
        assertFalse(Util.checkKey(app, "f_favorites", "Coffee culture"));

        player.btnDownload.performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        Host.waitUntil("the download", () -> "Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Util.checkFile("lesson01.mp3"));
        assertTrue(Util.checkKey(app, "f_downloads", "Coffee culture"));

        // Deleting from the player asks first, removes the file and the f_downloads entry, and
        // must leave the lesson screen open.
        player.btnDownload.performClick();
        Host.answerDialog(android.app.AlertDialog.BUTTON_POSITIVE);
        assertFalse(Util.checkFile("lesson01.mp3"));
        assertFalse(Util.checkKey(app, "f_downloads", "Coffee culture"));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(lesson.isFinishing());
    }

    @Test
    public void aDownloadThatFailsSaysSoAndKeepsNothing() throws Exception {
        // The first home item's audio is changed in the fragment's data before the lesson opens,
        // so the lesson takes an address whose download is expected to fail. The failure must
        // leave neither a file nor an f_downloads entry.
        Host.fragment(main, HomeFragment.class).items.get(0).put("audio", "http://127.0.0.1:8000/audio/missing.mp3");
        openLesson(0);
        app.player.btnDownload.performClick();
        Host.waitUntil("the failure", () -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Util.checkFile("missing.mp3"));
        assertFalse(Util.checkKey(app, "f_downloads", "Coffee culture"));
    }

    /**
     * Setup's provider gave no preparation delay; this one gives 1000 ms, and ASSERT makes any
     * call in a wrong player state fail the test. A second play tap during preparation must
     * therefore neither misuse the player nor stop it from playing.
     */
    @Test
    public void playTappedAgainWhileTheAudioPreparesStillPlaysIt() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 1000));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        openLesson(0);
        app.player.btnPlay.performClick();
        app.player.btnPlay.performClick();
        Host.waitUntil("playing", app.player::isPlaying);
    }

    /**
     * After a download, the same lesson opened offline must take the file under
     * sixminuteenglish_audio_files and keep play enabled. The second lesson, which was never
     * downloaded, gets its play and next buttons disabled.
     */
    @Test
    public void offlineADownloadedAudioPlaysFromItsFileAndAStreamedOneCannotPlay() throws Exception {
        openLesson(0);
        app.player.btnDownload.performClick();
        Host.waitUntil("the download", () -> Util.checkFile("lesson01.mp3"));
        HomeTest.setOnline(false);

        openLesson(0);
        assertTrue(app.player.getMyPlaylist().get(0).getPath().endsWith("/sixminuteenglish_audio_files/lesson01.mp3"));
        assertTrue(app.player.btnPlay.isEnabled());
        app.player.btnPlay.performClick();
        Host.waitUntil("playing", app.player::isPlaying);

        openLesson(1);
        assertFalse(app.player.btnPlay.isEnabled());
        assertFalse(app.player.btnNext.isEnabled());
    }

    /**
     * Pausing the lesson's controller, as the system does when the screen goes away, must post a
     * notification titled with the lesson that leads back to DetailActivity. Opening the lesson
     * again clears all notifications.
     */
    @Test
    public void aNotificationShowsWhatPlaysWhileTheLessonIsAway() throws Exception {
        openLesson(1);
        app.player.btnPlay.performClick();
        Host.waitUntil("playing", app.player::isPlaying);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Host.opened is the lesson that openLesson(1) built just above.
        Host.opened.pause();
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("City cycling", shadowOf(notification).getContentTitle());
        assertEquals(DetailActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        openLesson(1);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    /**
     * Before playback, the fab only shows a help toast. Once playing, it opens a sheet of four
     * lines, and a tap on the line at position 2 seeks the player to at least 10000 ms and
     * highlights that row.
     */
    @Test
    public void theTranscriptSheetSeeksToALineAndFollowsThePlayingLine() throws Exception {
        AppCompatActivity lesson = openLesson(0);
        View fab = lesson.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Listen to English by sentence."));

        app.player.btnPlay.performClick();
        Host.waitUntil("playing", app.player::isPlaying);
        fab.performClick();
        Host.idle();
        RecyclerView lines = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        assertEquals(4, lines.getAdapter().getItemCount());
        assertEquals("It takes a brave person.", text(lines.getChildAt(2), R.id.title));

        lines.getChildAt(2).findViewById(R.id.title).performClick();
        Host.idle();
        assertTrue(positionOf(app.player) >= 10000);
        assertTrue(highlighted(lines.getChildAt(2)));

        // Seeking to 4000 ms moves the highlight to row 1, and seeking to 20000 ms moves it to row
        // 3, so the highlight follows the player's position and not the last tap.
        app.player.setSeekto(4000);
        Host.waitUntil("the next line highlighted", () -> highlighted(lines.getChildAt(1)));
        assertFalse(highlighted(lines.getChildAt(2)));
        app.player.setSeekto(20000);
        Host.waitUntil("the last line highlighted", () -> highlighted(lines.getChildAt(3)));

        // The row at position 12 opens a lesson whose fab is gone.
        assertEquals(View.GONE, openLesson(12).findViewById(R.id.fab).getVisibility());
    }

    /** The position that the player reports next. */
    static long positionOf(JcPlayerView player) {
        // Only the first report heard after this listener is added is returned, so it reflects any
        // seek made just before the call.
        List<Long> positions = new ArrayList<>();
        player.registerStatusListener(new StatusAdapter() {
            @Override
            public void onTimeChangedStatus(JcStatus status) {
                positions.add(status.getCurrentPosition());
            }
        });
        Host.waitUntil("the player's time", () -> !positions.isEmpty());
        return positions.get(0);
    }

    static boolean highlighted(View row) {
        // A row counts as highlighted only when its background is a ColorDrawable of exactly this
        // colour value; a null background or any other drawable counts as not highlighted.
        return row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor() == 0xffababab;
    }

    /**
     * Backing out of three lessons shows no dialog, but opening a fourth in this test shows the
     * rating request; back from that lesson must still finish it.
     */
    @Test
    public void backLeavesTheLessonAndEveryFifthVisitAsksForARating() throws Exception {
        for (int i = 0; i < 3; i++) {
            openLesson(i).onBackPressed();
        }
        assertNull(ShadowDialog.getLatestDialog());
        AppCompatActivity lesson = openLesson(3);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("If you enjoy this app, please take a moment to rate it."));
        lesson.onBackPressed();
        assertTrue(lesson.isFinishing());
    }

    /** A status listener that hears nothing but what a test overrides. */
    static class StatusAdapter implements JcPlayerView.JcPlayerViewStatusListener {
        /**
         * The empty bodies let a test override just onTimeChangedStatus, as the tests above do.
         */
        public void onPausedStatus(JcStatus status) {}
        public void onStopedStatus(JcStatus status) {}
        public void onCompletedAudioStatus(JcStatus status) {}
        public void onContinueAudioStatus(JcStatus status) {}
        public void onPlayingStatus(JcStatus status) {}
        public void onTimeChangedStatus(JcStatus status) {}
        public void onPreparedAudioStatus(JcStatus status) {}
    }
}
