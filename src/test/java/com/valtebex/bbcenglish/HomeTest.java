/*
 * Robolectric tests of the home screen's lesson list. They cover the first page of published
 * lessons and its pinning, loading more on scroll, pull to refresh, the section filters, search,
 * offline start-up from pinned lessons, and server failures. Lessons are read straight from
 * HomeFragment.items, where the tests take a null entry as the loading row. setOnline(false)
 * clears the shadow's active network, and serverDown reinitialises Parse against a port where no
 * server answers. pull triggers a refresh through the layout's private listener, because no frames
 * are drawn to finish the gesture.
 */
package com.valtebex.bbcenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseReset;
import com.valtebex.bbcenglish.adapter.SearchResultAdapter;
import com.valtebex.bbcenglish.utilities.ParseProxyObject;
import com.yalantis.filter.widget.FilterItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    AppCompatActivity activity;
    RecyclerView list;

    /**
     * Each call launches anew and replaces both fields, so the offline test can launch a second
     * time after pinning.
     */
    void launchHome() throws Exception {
        activity = Host.launch();
        list = activity.findViewById(R.id.recyclerview);
    }

    void waitForRows(int count) {
        // Also waits for the adapter to exist, since the list has none until the first load sets
        // one.
        Host.waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (ParseObject lesson : Host.fragment(activity, HomeFragment.class).items) {
            // A null item stands for the loading row, so its title is recorded as null.
            titles.add(lesson == null ? null : lesson.getString("title"));
        }
        return titles;
    }

    void tapFilter(String text) {
        // The chips are the children of the first child of the filter view's second child, and
        // each is a FilterItem matched by its exact text.
        ViewGroup chips = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.filter)).getChildAt(1)).getChildAt(0);
        for (int i = 0; i < chips.getChildCount(); i++) {
            FilterItem chip = (FilterItem) chips.getChildAt(i);
            if (chip.getText().toString().equals(text)) {
                chip.performClick();
                return;
            }
        }
        throw new AssertionError("no filter " + text);
    }

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only going offline changes anything: true leaves the shadow's default network in place.
        if (!online) {
            shadowOf(manager).setActiveNetworkInfo(null);
        }
    }

    @Test
    public void homeListsTheNewestTwentyPublishedLessonsAndPinsThem() throws Exception {
        launchHome();
        waitForRows(20);

        List<String> titles = titles();
        assertEquals("Coffee culture", titles.get(0));
        assertEquals("Learning languages", titles.get(19));
        assertFalse(titles.contains("Unpublished draft"));
        Host.waitUntil("the lessons pinned", () -> {
            try {
                // The first page must also be stored under the pin name, which is what the offline
                // test later reads back.
                return ParseQuery.getQuery("Test").fromPin("SixMinuteEnglishLessons").count() == 20;
            } catch (Exception e) {
                return false;
            }
        });
        View row = list.getChildAt(0);
        assertEquals("The English We Speak", ((TextView) row.findViewById(R.id.filter_first)).getText().toString());
        assertEquals("Nov 30, 2026", ((TextView) row.findViewById(R.id.text_date)).getText().toString());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageThenAnEmptyPageJustEndsTheList() throws Exception {
        launchHome();
        waitForRows(20);

        // Reaching row 19, the last of 20, triggers the next page: 26 rows means six more lessons,
        // with the loading row gone.
        list.scrollToPosition(19);
        Host.waitUntil("the second page", () -> list.getAdapter().getItemCount() == 26 && !titles().contains(null));
        assertEquals("Old maps", titles().get(25));

        list.scrollToPosition(25);
        // A second load returns nothing, so the loading row appears and leaves without adding
        // rows.
        Host.waitUntil("the loading row", () -> titles().contains(null));
        Host.waitUntil("the loading row removed", () -> !titles().contains(null));
        assertEquals(26, list.getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        launchHome();
        waitForRows(20);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        list.scrollToPosition(19);
        Host.waitUntil("the second page", () -> list.getAdapter().getItemCount() == 26 && !titles().contains(null));

        pull(swipe);
        // A refresh drops the second page and returns to the first 20 lessons.
        Host.waitUntil("the refreshed list", () -> list.getAdapter().getItemCount() == 20 && !swipe.isRefreshing());
        assertEquals("Coffee culture", titles().get(0));

        tapFilter("Drama");
        waitForRows(2);
        tapFilter("All");
        waitForRows(20);
    }

    /** What the pull gesture ends in (the host draws no frames, so the spinner's animation never ends by itself). */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        swipe.setRefreshing(true);
        // Reads the private mListener field by reflection, so a support library that renames it
        // fails here with NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void sectionFiltersReloadThoseSectionsAndAllShowsEveryLessonAgain() throws Exception {
        launchHome();
        waitForRows(20);

        tapFilter("6 Minute English");
        waitForRows(2);
        assertEquals(List.of("Robots at work", "Wild animals"), titles());

        tapFilter("Drama");
        // Filters add up: with Drama chosen as well, both sections' lessons are listed together.
        waitForRows(4);
        assertEquals(List.of("Robots at work", "Space tourism", "Wild animals", "Healthy breakfasts"), titles());

        tapFilter("All");
        waitForRows(20);
        assertEquals("Coffee culture", titles().get(0));

        tapFilter("Drama");
        waitForRows(2);
        // Tapping a chosen filter a second time clears it, which brings back the full list, and
        // paging still works afterwards.
        tapFilter("Drama");
        waitForRows(20);
        list.scrollToPosition(19);
        Host.waitUntil("the second page", () -> list.getAdapter().getItemCount() == 26 && !titles().contains(null));
        assertEquals("Old maps", titles().get(25));
    }

    @Test
    public void searchFindsLessonsByTitleAndATapOpensTheLesson() throws Exception {
        launchHome();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        RecyclerView results = activity.findViewById(R.id.search_results);

        // Passing true submits the query, as pressing search would.
        search.setQuery("Learning", true);
        Host.waitUntil("the results", () -> results.getVisibility() == View.VISIBLE && results.getChildCount() == 2);
        assertEquals("Learning to swim", ((TextView) results.getChildAt(0).findViewById(R.id.text_title)).getText().toString());

        results.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        // The opened lesson is passed both as a ParseProxyObject extra named "testObject" and
        // through SingletonItem.
        assertEquals("Learning languages", ((ParseProxyObject) opened.getSerializableExtra("testObject")).getString("title"));
        assertEquals("Learning languages", SingletonItem.Instance().getObjectItem().getString("title"));
    }

    @Test
    public void offlineTheListComesFromThePinnedLessons() throws Exception {
        launchHome();
        waitForRows(20);
        Host.waitUntil("the lessons pinned", () -> {
            try {
                return ParseQuery.getQuery("Test").fromLocalDatastore().count() == 20;
            } catch (Exception e) {
                return false;
            }
        });

        setOnline(false);
        // The second launch asserts at once, without waiting, so the pinned lessons must be shown
        // synchronously.
        launchHome();
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("Coffee culture", titles().get(0));
        // Offline, the ad view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void offlineWithNothingPinnedSaysThereIsNoConnection() throws Exception {
        setOnline(false);
        launchHome();

        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.str_connection)));
    }

    /** Points the app's Parse client at a port where no server answers. */
    static void serverDown() {
        // Parse keeps static state, so ParseReset clears it before the second initialize.
        // maxRetries(0) makes each request fail without retrying.
        ParseReset.reset();
        Parse.initialize(new Parse.Configuration.Builder(RuntimeEnvironment.getApplication())
                .applicationId("YOUR_PARSE_APP_ID").clientKey("YOUR_PARSE_CLIENT_KEY")
                .server("http://127.0.0.1:9/parse/bbcenglish/").maxRetries(0).enableLocalDataStore().build());
    }

    @Test
    public void aServerErrorSaysSoAndLeavesTheListEmpty() throws Exception {
        serverDown();
        launchHome();

        Host.waitUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error updating data - please make sure you have internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aServerErrorOnRefreshOrLoadMoreEndsTheSpinnerAndTheLoadingRow() throws Exception {
        launchHome();
        waitForRows(20);
        serverDown();

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        pull(swipe);
        // A failed refresh must stop the spinner and keep the 20 rows already shown.
        Host.waitUntil("the refresh to end", () -> !swipe.isRefreshing());
        assertEquals(20, list.getAdapter().getItemCount());

        // Two rounds check that a failed load more shows and then removes the loading row each
        // time, so one failure does not block the next attempt.
        for (int attempt = 0; attempt < 2; attempt++) {
            list.scrollToPosition(0);
            Host.idle();
            list.scrollToPosition(19);
            Host.waitUntil("the loading row", () -> titles().contains(null));
            Host.waitUntil("the loading row removed", () -> !titles().contains(null));
        }
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void aSearchRowBoundAgainToAResultWithNoImageShowsNoImage() throws Exception {
        launchHome();
        waitForRows(20);
        List<ParseObject> results = new ArrayList<>(Host.fragment(activity, HomeFragment.class).items.subList(0, 2));
        // The copied list shares its ParseObjects with the home list, so this removes the image
        // from the lesson shown there as well.
        results.get(1).remove("image");
        SearchResultAdapter adapter = new SearchResultAdapter(results, activity);
        SearchResultAdapter.SearchResultViewHolder row = adapter.onCreateViewHolder(list, 0);
        SimpleDraweeView avatar = row.itemView.findViewById(R.id.avatar);

        // Binding the same holder first to a row with an image and then to one without must clear
        // the controller, so that a reused row shows no stale image.
        adapter.onBindViewHolder(row, 0);
        assertNotNull(avatar.getController());
        adapter.onBindViewHolder(row, 1);
        assertNull(avatar.getController());
    }
}
