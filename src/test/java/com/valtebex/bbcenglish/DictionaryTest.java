/*
 * Robolectric tests of the dictionary dialog and of saved vocabulary. Before each test, Host
 * grants storage, launches the app and finds the home list, and lessons are opened by their
 * position in that list. The helpers tap a ClickableSpan as a finger would, then read the latest
 * dialog's field, lists and visibility. Answers arrive asynchronously, so checks use
 * Host.waitUntil with a label rather than asserting at once. Bookmarks are checked through
 * ParseQuery counts against both the server class and the local datastore.
 */
package com.valtebex.bbcenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.rey.material.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    AppCompatActivity main;
    RecyclerView home;

    /**
     * Runs before each test, so every test starts from a newly launched app.
     */
    @Before
    public void launch() throws Exception {
        Host.grantStorage();
        main = Host.launch();
        home = Host.homeList(main);
    }

    AppCompatActivity openLesson(int position) throws Exception {
        return Host.openLesson(main, home, position);
    }

    /** Taps a word of a text, as a finger on it does. */
    static void tapWord(TextView view, String word) {
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word)) {
                span.onClick(view);
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no word " + word);
    }

    /**
     * Returns the most recently shown dialog, so it follows whichever dialog the last tap or menu
     * action opened.
     */
    static Dialog dictionary() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the rows of one of the dialog's lists: R.id.meaning (main meanings) or R.id.examples. */
    static List<String> rows(int list) {
        List<String> texts = new ArrayList<>();
        LinearLayout rows = dictionary().findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Meaning rows are layouts whose R.id.mainMeaning child holds the text, while example
            // rows are TextViews themselves.
            texts.add(((TextView) (list == R.id.meaning ? row.findViewById(R.id.mainMeaning) : row)).getText().toString());
        }
        return texts;
    }

    /** Waits until the dialog shows this answer (answers to earlier lookups may still come in first). */
    static void waitForAnswer(int list, String text) {
        // Uses contains rather than equality, because rows left over from an earlier lookup may
        // still be present while the new answer arrives.
        Host.waitUntil(text, () -> rows(list).contains(text));
    }

    static String typedWord() {
        return ((EditText) dictionary().findViewById(R.id.word)).getText().toString();
    }

    static View page(AppCompatActivity lesson, int number) {
        return LessonScreenTest.page(lesson, number);
    }

    @Test
    public void tappingAWordShowsItsMeaningsAndExamplesTryingLowerCase() throws Exception {
        AppCompatActivity lesson = openLesson(0);
        tapWord(page(lesson, 0).findViewById(R.id.contentTextView), "Hello");

        // "Hello" is tapped but the field must show "hello", so the lookup uses the lower-case
        // form.
        Host.waitUntil("the lower-case word", () -> typedWord().equals("hello"));
        waitForAnswer(R.id.meaning, "bonjour");
        waitForAnswer(R.id.examples, "Hello, how are you?\n-> Bonjour, comment allez-vous ?");
        LinearLayout row = (LinearLayout) ((LinearLayout) dictionary().findViewById(R.id.meaning)).getChildAt(0);
        assertEquals("used as a greeting when you meet someone",
                ((TextView) ((LinearLayout) row.findViewById(R.id.subMeanings)).getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, dictionary().findViewById(R.id.tabWrapper).getVisibility());

        List<DataSource> played = new ArrayList<>();
        // Records each data source given to a shadow MediaPlayer and gives it a 1000 ms duration
        // with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        long now = SystemClock.uptimeMillis();
        // Sends a down and an up touch, 50 ms apart, rather than calling performClick.
        dictionary().findViewById(R.id.playAudio).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        dictionary().findViewById(R.id.playAudio).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Exactly one source must have been played, with the looked-up word as its query
        // parameter.
        assertEquals(List.of(DataSource.toDataSource("http://127.0.0.1:8085/get_audios1.php?q=hello")), played);
    }

    @Test
    public void aWordWithNoResultSaysItCannotBeFound() throws Exception {
        AppCompatActivity lesson = openLesson(0);
        tapWord(page(lesson, 1).findViewById(R.id.section_label), "Neil");

        Host.waitUntil("the lower-case word", () -> typedWord().equals("neil"));
        // A word with no answer shows the cannotfound view and adds no meaning rows.
        Host.waitUntil("cannot found", () -> dictionary().findViewById(R.id.cannotfound).getVisibility() == View.VISIBLE);
        assertEquals(List.of(), rows(R.id.meaning));
    }

    @Test
    public void theTranslateActionOpensTheDialogEmptyAndTheChosenLanguageIsKept() throws Exception {
        AppCompatActivity lesson = openLesson(0);
        shadowOf(lesson).clickMenuItem(R.id.action_translate);
        Host.idle();
        assertTrue(dictionary().isShowing());
        // Opened from the menu, the dialog starts with an empty word field.
        assertEquals("", typedWord());

        ((EditText) dictionary().findViewById(R.id.word)).setText("brave");
        dictionary().findViewById(R.id.translate).performClick();
        waitForAnswer(R.id.meaning, "courageux");
        ((Spinner) dictionary().findViewById(R.id.chooseLanguage)).setSelection(2);
        // Lets the spinner's selection listener run, which looks the word up again in the language
        // at position 2.
        Host.idle();
        waitForAnswer(R.id.meaning, "mutig");

        AppCompatActivity next = openLesson(1);
        shadowOf(next).clickMenuItem(R.id.action_translate);
        Host.idle();
        // Opening the dialog from another lesson must keep position 2, so the language choice
        // outlives the lesson screen.
        assertEquals(2, ((Spinner) dictionary().findViewById(R.id.chooseLanguage)).getSelectedItemPosition());
    }

    @Test
    public void bookmarkingAVocabularyWordSavesItOnceLocallyAndOnTheServer() throws Exception {
        AppCompatActivity lesson = openLesson(1);
        RecyclerView vocabulary = page(lesson, 2).findViewById(R.id.recyclerView);
        vocabulary.getChildAt(0).findViewById(R.id.imageViewBookmark).performClick();
        assertEquals("Added successfully.", ShadowToast.getTextOfLatestToast());
        Host.waitUntil("the word on the server", () -> count(ParseQuery.getQuery("Vocabularies").whereEqualTo("title", "brave")) == 1);
        Host.waitUntil("the word kept locally",
                () -> count(ParseQuery.getQuery("Vocabularies_Local").fromLocalDatastore().whereEqualTo("title", "brave")) == 1);

        vocabulary.getChildAt(0).findViewById(R.id.imageViewBookmark).performClick();
        // The second tap must not save a copy: the server count stays 1, and the whole local class
        // holds one word.
        assertEquals("Already exists.", ShadowToast.getTextOfLatestToast());
        Host.idle();
        assertEquals(1, count(ParseQuery.getQuery("Vocabularies").whereEqualTo("title", "brave")));
        assertEquals(1, count(ParseQuery.getQuery("Vocabularies_Local").fromLocalDatastore()));
    }

    /**
     * Any failure gives -1, so waitUntil conditions that compare with 1 or 2 stay false and keep
     * waiting instead of throwing.
     */
    static int count(ParseQuery<ParseObject> query) {
        try {
            return query.count();
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void theWordsScreenListsSavedWordsTranslatesThemAndDeletesTheTappedOne() throws Exception {
        AppCompatActivity lesson = openLesson(1);
        RecyclerView vocabulary = page(lesson, 2).findViewById(R.id.recyclerView);
        vocabulary.getChildAt(0).findViewById(R.id.imageViewBookmark).performClick();
        vocabulary.getChildAt(1).findViewById(R.id.imageViewBookmark).performClick();
        Host.waitUntil("two words kept", () -> count(ParseQuery.getQuery("Vocabularies_Local").fromLocalDatastore()) == 2);

        // Tab 4 holds the WordsFragment, and its rows are expected in saving order, with "brave"
        // first.
        Host.openTab(main, 4);
        RecyclerView words = Host.fragment(main, WordsFragment.class).getView().findViewById(R.id.recyclerview);
        Host.waitUntil("the words", () -> words.getChildCount() == 2);
        assertEquals("brave", ((TextView) words.getChildAt(0).findViewById(R.id.title)).getText().toString());

        tapWord(words.getChildAt(1).findViewById(R.id.title), "journey");
        waitForAnswer(R.id.meaning, "voyage");
        dictionary().dismiss();

        words.getChildAt(1).findViewById(R.id.imageViewDelete).performClick();
        // Deletion waits for the confirmation dialog's positive button, and only the tapped second
        // word is removed.
        Host.answerDialog(android.app.AlertDialog.BUTTON_POSITIVE);
        Host.waitUntil("the word removed", () -> words.getChildCount() == 1);
        Host.waitUntil("the word deleted", () -> count(ParseQuery.getQuery("Vocabularies_Local").fromLocalDatastore()) == 1);
        assertEquals(1, count(ParseQuery.getQuery("Vocabularies_Local").fromLocalDatastore().whereEqualTo("title", "brave")));
    }

    @Test
    public void pullingTheWordsScreenShowsTheWordsSavedNow() throws Exception {
        // The words screen is opened before the word is bookmarked, so it shows the word only
        // after a pull.
        Host.openTab(main, 4);
        WordsFragment screen = Host.fragment(main, WordsFragment.class);
        RecyclerView words = screen.getView().findViewById(R.id.recyclerview);
        SwipeRefreshLayout swipe = screen.getView().findViewById(R.id.swipeRefresh);
        AppCompatActivity lesson = openLesson(1);
        page(lesson, 2).<RecyclerView>findViewById(R.id.recyclerView).getChildAt(0).findViewById(R.id.imageViewBookmark).performClick();
        Host.waitUntil("the word kept", () -> count(ParseQuery.getQuery("Vocabularies_Local").fromLocalDatastore()) == 1);

        HomeTest.pull(swipe);
        Host.waitUntil("the saved word", () -> words.getChildCount() == 1);
        // Unpins every local vocabulary word directly, so the next pull must show an empty list.
        ParseObject.unpinAll(ParseQuery.getQuery("Vocabularies_Local").fromLocalDatastore().find());
        HomeTest.pull(swipe);
        Host.waitUntil("no words", () -> words.getChildCount() == 0);
    }
}
