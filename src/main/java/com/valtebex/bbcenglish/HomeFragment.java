/*
 * Shows a paged, pull-to-refresh list of ParseObject rows from the "Test" class, newest postedDate
 * first, with a tag filter bar that narrows the query to the chosen section ids. On first show it
 * starts a Facebook native ad request and queries data only from that ad's success or error
 * callback, or reads the local datastore at once when offline. Query results go through bindObject
 * or bindObjectAll, which edit the shared items list, advance the page counter start and notify
 * TestAdapter. allItems keeps the unfiltered first page so clearing the filter can restore it
 * without a query. flagFullLoad decides whether refresh and load-more query all thirteen sections
 * or newSections, the ids picked in the filter.
 */
package com.valtebex.bbcenglish;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valtebex.bbcenglish.adapter.TestAdapter;
import com.valtebex.bbcenglish.utilities.OnLoadMoreListener;
import com.valtebex.bbcenglish.utilities.Util;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.yalantis.filter.adapter.FilterAdapter;
import com.yalantis.filter.animator.FiltersListItemAnimator;
import com.yalantis.filter.listener.FilterListener;
import com.yalantis.filter.widget.Filter;
import com.yalantis.filter.widget.FilterItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HomeFragment extends Fragment  implements FilterListener<Tag> {
    Context mContext;
    TestAdapter mAdapter;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page index, not a row offset: each query skips start * limit rows, so start 2 with limit 20
     * skips 40. It is reset to 0 on init and online refresh, and incremented after each non-empty
     * bind.
     */
    int start = 0;
    int limit = 20;
    /**
     * Rows backing the adapter. It can also hold duplicated entries inserted at positions 1 and 2
     * next to the ads, and a trailing null while a load-more is pending.
     */
    List<ParseObject> items = new ArrayList<>();
    /**
     * Snapshot of the unfiltered list taken after the first load and replaced on each full
     * refresh, so onNothingSelected can restore it without querying.
     */
    List<ParseObject> allItems = new ArrayList<>();
    Handler handler;
    /**
     * Set false when a load starts and true when its results are bound; onNothingSelected also
     * sets it true.
     */
    Boolean flagLoadMore = false;
    /**
     * True while no filter is active, so refresh and load-more use every section.
     * onFiltersSelected sets it false and onNothingSelected sets it back to true.
     */
    Boolean flagFullLoad = true;
    CircularProgressView progressView;
    AdView adView;
    View rootView;
    NativeAd nativeAd;
    NativeExpressAdView adNativeExpressView;

    private Filter<Tag> mFilter;
    /**
     * Section ids, as strings, of the tags picked in the filter; these are used for queries while
     * flagFullLoad is false.
     */
    List<String> newSections = new ArrayList<>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        mContext =  getActivity();
        handler = new Handler();
        SingletonPlayer.Instance().setPlayer(getActivity());
        progressView = (CircularProgressView)rootView.findViewById(R.id.progress_view);
        progressView.startAnimation();
        progressView.setVisibility(View.VISIBLE);

        // Tag chips come from getTags, and this fragment is the listener, so selection changes
        // arrive in onFiltersSelected, onFilterSelected and onNothingSelected.
        mFilter = (Filter<Tag>) rootView.findViewById(R.id.filter);
        mFilter.setAdapter(new Adapter(getTags()));
        mFilter.setListener(this);
        mFilter.setNoSelectedItemText(getString(R.string.str_all_selected));
        mFilter.build();

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
            }
        });

        thread.start();

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        // Chooses the loader by mode: the unfiltered list goes through loadDataAll so that
        // allItems is refreshed too, while a filtered list reloads only newSections through
        // loadData.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        try {
                            if (flagFullLoad) {
                                loadDataAll("refresh", getSections());
                            } else {
                                loadData("refresh", newSections);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        mRecyclerView = (RecyclerView) swipeRefreshLayout.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));

        // Only an empty items list triggers a fetch. If the view is recreated on the same fragment
        // while rows are still held in the fields, the spinner is hidden and the existing rows are
        // reused.
        if (items.isEmpty()) {
            if (Util.isOnline(mContext)) {
                try {
                    // Online, nothing is queried here: the ad listener calls loadDataAll("init")
                    // once the ad loads or fails. The first page therefore waits for the ad
                    // outcome, and isAdLoaded() is settled before bindObjectAll checks it.
                    loadNativeFbAd();

                    // The native express ad is only shown before this date
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    String inActive = "27/02/2018";
                    Date finishDate = sdf.parse(inActive);
                    Date currentDate = new Date();
                    // A negative compareTo means the current time is strictly before midnight at
                    // the start of the parsed day; from that moment on adNativeExpressView stays
                    // null.
                    if (currentDate.compareTo(finishDate) < 0) {
                        System.out.println("date2 is Greater than my date1");
                        loadNativeExpressAd();
                    }
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Offline, loadDataAll binds synchronously from the local datastore, and
                    // bindObjectAll calls mAdapter, so an adapter must exist first. It is replaced
                    // below by a new TestAdapter over the same items list.
                    mAdapter = new TestAdapter(items, mRecyclerView, nativeAd, adNativeExpressView, mContext);

                    progressView.startAnimation();
                    loadDataAll("init", getSections());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            progressView.setVisibility(View.GONE);
        }

        // On the online path both ad requests are still in flight here. adNativeExpressView is
        // null when the cutoff has passed, and nativeAd is null when offline.
        mAdapter = new TestAdapter(items, mRecyclerView, nativeAd, adNativeExpressView, mContext);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new FiltersListItemAnimator());

        if (items.isEmpty()) {
            progressView.startAnimation();
        }

        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null row is appended as the loading placeholder. Every load-more path drops it
                // by removing the last element, so nothing may be appended after it before the
                // load finishes.
                items.add(null);
                mAdapter.notifyItemInserted(items.size() - 1);
                // After a 2000 ms delay the next page is queried. Both modes go through loadData,
                // so load-more results are pinned under the section label, bound with bindObject,
                // and not added to allItems.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (flagFullLoad) {
                                loadData("more", getSections());
                            } else {
                                loadData("more", newSections);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });
        loadAdGoogle();
        Util.ratingApp(getActivity());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is null only before the first onCreateView. A rebind happens only when there
        // are rows to show.
        if (mAdapter != null) {
            if (items.size() > 0) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void loadAdGoogle() {

        // The banner view is only found and hidden when offline; no ad request is built here.
        adView = (AdView) rootView.findViewById(R.id.adView);

        if(!Util.isOnline(mContext)) {
            adView.setVisibility(View.GONE);
        }

    }

    /**
     * The thirteen section ids "1" to "13" as strings, matched against the "section" column with
     * whereContainedIn; this set defines the unfiltered list.
     */
    private List<String> getSections() {
        List<String> mSections = new ArrayList<>();

        mSections.add("1");
        mSections.add("2");
        mSections.add("3");
        mSections.add("4");
        mSections.add("5");
        mSections.add("6");
        mSections.add("7");
        mSections.add("8");
        mSections.add("9");
        mSections.add("10");
        mSections.add("11");
        mSections.add("12");
        mSections.add("13");

        return mSections;
    }

    /**
     * The only accepted value for the "post" column, applied to every query in both loaders.
     */
    private List<String> getPost() {
        List<String> mPost = new ArrayList<>();

        mPost.add("1");

        return mPost;
    }

    /**
     * Builds a full-width native express ad 250 dp tall. Its listener only logs, and the view is
     * passed into TestAdapter whether or not it has loaded.
     */
    private void loadNativeExpressAd(){
        adNativeExpressView = new NativeExpressAdView(getActivity());
        adNativeExpressView.setAdUnitId(getResources().getString(R.string.native_ad_unit_id));
        adNativeExpressView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 250));
        adNativeExpressView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("Ad load", "Successful");
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("Ad load", "Failed");
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adNativeExpressView.loadAd(adRequest);
    }

    /**
     * Both onError and onAdLoaded start the initial full load, so a failed ad still loads data.
     * onAdLoaded ignores callbacks whose ad is not the current nativeAd.
     */
    private void loadNativeFbAd() {
        nativeAd = new NativeAd(getActivity(), getResources().getString(R.string.fb_native_ad_unit_id));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("Ad load Facebook", adError.getErrorMessage());
                try {
                    loadDataAll("init", getSections());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (ad != nativeAd) {
                    return;
                }

                try {
                    loadDataAll("init", getSections());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        nativeAd.loadAd();
    }

    /**
     * Merges one query result into items for the given type ("init", "refresh" or "more"). It then
     * always hands items to the adapter, rebinds and shows the list, which also covers the
     * filtered init that hid the list.
     */
    private void bindObject(List<ParseObject> object, final String type) {

        flagLoadMore = true;

        // A non-empty result replaces or extends the rows and advances start. An empty result only
        // cleans up a pending load-more.
        if (object.size() > 0){
            // Reload list
            if (type.equals("refresh")) {
                // A refresh discards all rows, including the old ad duplicates, before the first
                // page is added again.
                items.clear();
            }

            // Remove loading item
            if (type.equals("more")) {
                // The placeholder is the last element. After removal the new size equals its old
                // index, for example 21 entries become 20, and notifyItemRemoved(20) reports the
                // placeholder row.
                if (items.size() > 0) {

                    items.remove(items.size() - 1);
                    mAdapter.notifyItemRemoved(items.size());
                }
            }

            items.addAll(object);

            if (items.size() > 1) {

                // Add Fb native ad
                if (nativeAd != null && nativeAd.isAdLoaded()) {
                    if (type.equals("init") || type.equals("refresh")) {
                        // Duplicates entries to give the ads their slots, on first load and
                        // refresh only. With results A,B,C the Facebook step gives A,B,B,C and the
                        // next step inserts items.get(2), another B, giving A,B,B,B,C, so 20
                        // results become 22 rows.
                        items.add(1, items.get(1));
                    }
                }

                // Add G native ad
                if (adNativeExpressView != null){
                    if (type.equals("init") || type.equals("refresh")){
                        items.add(2, items.get(2));
                    }
                }
            }

            // For "more" only setLoaded is called here; the full rebind at the end of the method
            // runs for every type.
            if (type.equals("more"))
            {
                mAdapter.setLoaded();
            }
            else
            {
                mAdapter.notifyDataSetChanged();
            }
            // Advances one page per non-empty bind, so after the first page the next skip is 1 *
            // 20 = 20.
            start ++;
        }
        else
        {
            // An empty "more" result still has to drop the null placeholder and call setLoaded.
            if (type.equals("more")) {
                // Remove loading item
                items.remove(items.size() - 1);
                mAdapter.notifyItemRemoved(items.size());

                // Set status more again
                mAdapter.setLoaded();
            }
        }

        // The spinner is hidden only for "init"; a refresh instead stops the swipe indicator
        // below.
        if (type.equals("init")) {
            progressView.setVisibility(View.GONE);
        }

        if (type.equals("refresh")) {
            swipeRefreshLayout.setRefreshing(false);
        }

        mAdapter.setQuestions(items);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Same merge as bindObject, used for the unfiltered list. It inserts the ad duplicates without
     * checking the list size, keeps allItems in step on init and refresh, and does not call
     * setQuestions or change the list's visibility.
     */
    private void bindObjectAll(List<ParseObject> object, final String type) {

        flagLoadMore = true;

        if (object.size() > 0){
            // Reload list
            if (type.equals("refresh")) {
                items.clear();
            }

            // Remove loading item
            if (type.equals("more")) {
                if (items.size() > 0) {
                    items.remove(items.size() - 1);
                    mAdapter.notifyItemRemoved(items.size());
                }
            }

            items.addAll(object);

            // Add Fb native ad
            if (nativeAd != null && nativeAd.isAdLoaded()) {
                if (type.equals("init") || type.equals("refresh")) {
                    items.add(1, items.get(1));
                }
            }

            // Add G native ad
            if (adNativeExpressView != null){
                if (type.equals("init") || type.equals("refresh")){
                    items.add(2, items.get(2));
                }
            }

            if (type.equals("more"))
            {
                mAdapter.setLoaded();
            }
            else
            {
                mAdapter.notifyDataSetChanged();
            }
            start ++;
        }
        else
        {
            if (type.equals("more")) {
                // Remove loading item
                items.remove(items.size() - 1);
                mAdapter.notifyItemRemoved(items.size());

                // Set status more again
                mAdapter.setLoaded();
            }
        }

        if (type.equals("init")) {
            progressView.setVisibility(View.GONE);
            // allItems receives the ad duplicates as well, so a restore in onNothingSelected keeps
            // the ad slots in place.
            allItems.addAll(items);
        }

        if (type.equals("refresh")) {
            swipeRefreshLayout.setRefreshing(false);
            allItems.clear();
            allItems.addAll(items);
        }
    }

    /**
     * Queries the "Test" class for the given sections in pages of limit rows, newest first, and
     * binds the rows through bindObject. Online queries run in the background; offline queries
     * read pinned objects synchronously and pass any ParseException to the caller.
     */
    private void loadData(final String type, List<String> mSection) throws ParseException {

        flagLoadMore = false;

        // Pull to refesh
        if (type.equals("refresh")) {
            if (Util.isOnline(mContext)) {
                // start is reset only when online; offline, the refresh ends with a toast and the
                // rows and page counter stay as they were.
                start = 0;
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Test");
                query.orderByDescending("postedDate");
                query.whereContainedIn("section", mSection);
                query.whereContainedIn("post", getPost());
                query.setSkip(start * limit);
                query.setLimit(limit);
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> object, ParseException e) {
                        if (e == null) {
                            // Each fetched page replaces its local copy under this label, and the
                            // offline branches read those copies with fromLocalDatastore.
                            ParseObject.unpinAllInBackground("SixMinuteEnglishLessonsSection", object);
                            ParseObject.pinAllInBackground("SixMinuteEnglishLessonsSection", object);
                            bindObject(object, type);
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(mContext, "Error updating data - please make sure you have internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            else {
                Toast.makeText(mContext, getResources().getString(R.string.str_connection), Toast.LENGTH_LONG).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        // First load data
        if (type.equals("init")) {
            // Reset before branching so the online and offline paths both read the first page.
            start = 0;

            if (Util.isOnline(mContext)) {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Test");
                query.setSkip(start * limit);
                query.setLimit(limit);
                query.orderByDescending("postedDate");
                query.whereContainedIn("section", mSection);
                query.whereContainedIn("post", getPost());
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> object, ParseException e) {
                        if (e == null) {
                            ParseObject.unpinAllInBackground("SixMinuteEnglishLessonsSection", object);
                            ParseObject.pinAllInBackground("SixMinuteEnglishLessonsSection", object);
                            bindObject(object, type);
                        } else {
                            Toast.makeText(mContext, "Error updating data - please make sure you have internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            // Offline else
            else {
                ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Test");
                query1.setSkip(start * limit);
                query1.setLimit(limit);
                query1.orderByDescending("postedDate");
                query1.whereContainedIn("section", mSection);
                query1.whereContainedIn("post", getPost());
                query1.fromLocalDatastore();
                // find() blocks the calling thread and can throw ParseException, which propagates
                // to the caller's catch.
                List<ParseObject> dataQuestion1 = query1.find();

                if (dataQuestion1.size() > 0) {
                    bindObject(dataQuestion1, type);
                }
                else
                {

                    // No cached rows exist for these sections, so the spinner is hidden and the
                    // list stays empty.
                    Toast.makeText(mContext, getResources().getString(R.string.str_connection), Toast.LENGTH_LONG).show();
                    progressView.setVisibility(View.GONE);
                }
            }
        }

        // Load more
        if (type.equals("more")) {
            if (Util.isOnline(mContext)) {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Test");
                // Continues where the last bind left off: after the first page start is 1, so rows
                // 20 to 39 are requested.
                query.setSkip(start * limit);
                query.setLimit(limit);
                query.orderByDescending("postedDate");
                query.whereContainedIn("section", mSection);
                query.whereContainedIn("post", getPost());
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> object, ParseException e) {
                        if (e == null) {
                            // An empty page is handled here and bindObject is not called: the
                            // placeholder is removed and the adapter is released for another
                            // load-more.
                            if (object.size() > 0) {
                                ParseObject.unpinAllInBackground("SixMinuteEnglishLessonsSection", object);
                                ParseObject.pinAllInBackground("SixMinuteEnglishLessonsSection", object);
                                bindObject(object, type);
                            }
                            else
                            {
                                items.remove(items.size() - 1);
                                mAdapter.notifyItemRemoved(items.size());

                                // Set status more again
                                mAdapter.setLoaded();
                            }
                        } else {
                            // On a failed query the placeholder still has to be removed and
                            // setLoaded called before the error toast.
                            items.remove(items.size() - 1);
                            mAdapter.notifyItemRemoved(items.size());
                            mAdapter.setLoaded();
                            Toast.makeText(mContext, "Error updating data - please make sure you have internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            // Offline else
            else {
                ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Test");
                query1.setSkip(start * limit);
                query1.setLimit(limit);
                query1.orderByDescending("postedDate");
                query1.whereContainedIn("section", mSection);
                query1.whereContainedIn("post", getPost());
                query1.fromLocalDatastore();
                List<ParseObject> dataQuestion1 = query1.find();

                if (dataQuestion1.size() > 0) {
                    bindObject(dataQuestion1, type);
                }
                else
                {
                    // Offline with no further cached rows, the placeholder is dropped just as on
                    // an online error.
                    items.remove(items.size() - 1);
                    mAdapter.notifyItemRemoved(items.size());
                    mAdapter.setLoaded();
                    Toast.makeText(mContext, "Error updating data - please make sure you have internet connection", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Mirror of loadData for the unfiltered list. It pins under a separate label and binds through
     * bindObjectAll, so the results also update allItems.
     */
    private void loadDataAll(final String type, List<String> mSection) throws ParseException {

        flagLoadMore = false;

        // Pull to refesh
        if (type.equals("refresh")) {
            if (Util.isOnline(mContext)) {
                start = 0;
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Test");
                query.orderByDescending("postedDate");
                query.whereContainedIn("section", mSection);
                query.whereContainedIn("post", getPost());
                query.setSkip(start * limit);
                query.setLimit(limit);
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> object, ParseException e) {
                        if (e == null) {
                            // A label separate from the filtered loads, so pinning a full page
                            // does not touch the copies pinned by loadData.
                            ParseObject.unpinAllInBackground("SixMinuteEnglishLessons", object);
                            ParseObject.pinAllInBackground("SixMinuteEnglishLessons", object);
                            bindObjectAll(object, type);
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(mContext, "Error updating data - please make sure you have internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            else {
                Toast.makeText(mContext, getResources().getString(R.string.str_connection), Toast.LENGTH_LONG).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        // First load data
        if (type.equals("init")) {
            start = 0;

            if (Util.isOnline(mContext)) {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Test");
                query.setSkip(start * limit);
                query.setLimit(limit);
                query.orderByDescending("postedDate");
                query.whereContainedIn("section", mSection);
                query.whereContainedIn("post", getPost());
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> object, ParseException e) {
                        if (e == null) {
                            ParseObject.unpinAllInBackground("SixMinuteEnglishLessons", object);
                            ParseObject.pinAllInBackground("SixMinuteEnglishLessons", object);
                            bindObjectAll(object, type);
                        } else {
                            Toast.makeText(mContext, "Error updating data - please make sure you have internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            // Offline else
            else {
                ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Test");
                query1.setSkip(start * limit);
                query1.setLimit(limit);
                query1.orderByDescending("postedDate");
                query1.whereContainedIn("section", mSection);
                query1.whereContainedIn("post", getPost());
                query1.fromLocalDatastore();
                List<ParseObject> dataQuestion1 = query1.find();

                if (dataQuestion1.size() > 0) {
                    bindObjectAll(dataQuestion1, type);
                }
                else
                {
                    Toast.makeText(mContext, getResources().getString(R.string.str_connection), Toast.LENGTH_LONG).show();
                    progressView.setVisibility(View.GONE);
                }
            }
        }

        // Load more
        if (type.equals("more")) {
            if (Util.isOnline(mContext)) {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Test");
                query.setSkip(start * limit);
                query.setLimit(limit);
                query.orderByDescending("postedDate");
                query.whereContainedIn("section", mSection);
                query.whereContainedIn("post", getPost());
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> object, ParseException e) {
                        if (e == null) {
                            if (object.size() > 0) {
                                ParseObject.unpinAllInBackground("SixMinuteEnglishLessons", object);
                                ParseObject.pinAllInBackground("SixMinuteEnglishLessons", object);
                                bindObjectAll(object, type);
                            }
                            else
                            {
                                items.remove(items.size() - 1);
                                mAdapter.notifyItemRemoved(items.size());

                                // Set status more again
                                mAdapter.setLoaded();
                            }
                        } else {
                            items.remove(items.size() - 1);
                            mAdapter.notifyItemRemoved(items.size());
                            mAdapter.setLoaded();
                            Toast.makeText(mContext, "Error updating data - please make sure you have internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            // Offline else
            else {
                ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Test");
                query1.setSkip(start * limit);
                query1.setLimit(limit);
                query1.orderByDescending("postedDate");
                query1.whereContainedIn("section", mSection);
                query1.whereContainedIn("post", getPost());
                query1.fromLocalDatastore();
                List<ParseObject> dataQuestion1 = query1.find();

                if (dataQuestion1.size() > 0) {
                    bindObjectAll(dataQuestion1, type);
                }
                else
                {
                    items.remove(items.size() - 1);
                    mAdapter.notifyItemRemoved(items.size());
                    mAdapter.setLoaded();
                    Toast.makeText(mContext, "Error updating data - please make sure you have internet connection", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Builds one Tag per entry in MyApplication.mTitles, taking the colour at the same index and
     * using the index as the section id, so mColors must be at least as long as mTitles.
     */
    private List<Tag> getTags() {
        final List<Tag> mDisplayTags = new ArrayList<>();

        for (int i = 0; i < MyApplication.mTitles.length; i++) {
            mDisplayTags.add(new Tag(MyApplication.mTitles[i], MyApplication.mColors[i], i));
        }

        return mDisplayTags;
    }

    @Override
    public void onNothingSelected() {
        // Restores the cached unfiltered rows without a query. It runs only when allItems has
        // rows, which it gets after a full first load.
        if (mRecyclerView != null) {

            if (allItems.size() > 0){
                mRecyclerView.stopScroll();
                flagFullLoad = true;
                flagLoadMore = true;
                // allItems holds one page, so start is set to 1 and the next load-more skips 20
                // rows instead of repeating the first page.
                start = 1;
                items.clear();
                items.addAll(allItems);
                mAdapter.setQuestions(items);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Maps tags to section id strings: tags with sections 3 and 7 give ["3", "7"], the values
     * matched against the "section" column.
     */
    private List<String> findByTags(final List<Tag> tags) {
        List<String> mCurrentItems = new ArrayList<>();
        for (final Tag tag : tags) {
            mCurrentItems.add(Integer.toString(tag.getSection()));
        }

        return mCurrentItems;
    }

    @Override
    public void onFiltersSelected(@NotNull ArrayList<Tag> filters) {
        // Switches to filtered mode: it stores the selected sections, resets paging, empties the
        // rows, and shows the spinner in place of the list.
        mRecyclerView.stopScroll();
        mAdapter.notifyDataSetChanged();

        // The old list is cleared and then replaced by the fresh list from findByTags.
        newSections.clear();
        newSections = findByTags(filters);
        flagFullLoad = false;
        start = 0;
        items.clear();
        mRecyclerView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();

        // Wait animation show
        CountDownTimer timer = new CountDownTimer(500, 500)
        {
            public void onTick(long millisUntilFinished)
            {

            }

            public void onFinish()
            {
                try {
                    loadData("init", newSections);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onFilterSelected(final Tag item) {
        mRecyclerView.stopScroll();
        // The tag whose text matches the first title works as "all": picking it deselects every
        // chip. In either case the filter collapses.
        if (item.getText().equals(MyApplication.mTitles[0])) {
            mFilter.deselectAll();
            mFilter.collapse();
        } else {
            mFilter.collapse();
        }
    }

    @Override
    public void onFilterDeselected(final Tag item) {

    }

    /**
     * Builds the chip view for each tag in the filter bar.
     */
    class Adapter extends FilterAdapter<Tag> {

        Adapter(@NotNull List<? extends Tag> items) {
            super(items);
        }

        @NotNull
        @Override
        public FilterItem createView(int position, Tag item) {
            final FilterItem filterItem = new FilterItem(mContext);

            // Unchecked chips share colour index 0 for stroke and text on a white fill. A checked
            // chip fills with the colour at its own position and shows white text.
            filterItem.setStrokeColor(MyApplication.mColors[0]);
            filterItem.setTextColor(MyApplication.mColors[0]);
            filterItem.setCornerRadius(90);
            filterItem.setCheckedTextColor(ContextCompat.getColor(mContext, android.R.color.white));
            filterItem.setColor(ContextCompat.getColor(mContext, android.R.color.white));
            filterItem.setCheckedColor(MyApplication.mColors[position]);
            filterItem.setText(item.getText());
            filterItem.deselect();

            return filterItem;
        }
    }
}
