/*
 * Shows downloaded lesson records from the Parse class "Test" in a swipe-to-refresh RecyclerView,
 * with a spinner during the first load and the ad view hidden when the device is offline. Records
 * are matched by title against the list Util.getListKey returns for "f_downloads" and by a "post"
 * value of "1", newest postedDate first. loadData queries the local datastore synchronously and
 * falls back to a background server query, whose results are re-pinned under a label. Both paths
 * end in bindObject or an equivalent cleanup of the spinner and refresh indicator. The items list
 * is shared state: the adapter is built over it, and every load adds to or clears it.
 */
package com.valtebex.bbcenglish;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valtebex.bbcenglish.adapter.DownloadsAdapter;
import com.valtebex.bbcenglish.utilities.Util;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.AdView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class DownloadsFragment extends Fragment {
    View rootView;
    Context mContext;
    AdView adView;
    int start = 0;
    CircularProgressView progressView;
    Handler handler;
    /**
     * Loads append into this list, so any caller that must replace its contents clears it first.
     */
    List<ParseObject> items = new ArrayList<>();
    DownloadsAdapter mAdapter;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout swipeRefreshLayout;

    public DownloadsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_do_fa_wo, container, false);
        mContext = getActivity();
        handler = new Handler();
        progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);
        progressView.startAnimation();
        progressView.setVisibility(View.VISIBLE);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                start = 0;
                try {
                    // A pull-to-refresh still reads the local datastore first, so the server is
                    // queried only when nothing pinned matches; the "refresh" type makes
                    // bindObject replace the items and stop the indicator.
                    loadData("refresh");
                } catch (ParseException e) {
                    e.printStackTrace();
                    // Only the synchronous local find throws, so bindObject never ran and the
                    // indicator must be stopped here.
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        mRecyclerView = (RecyclerView) swipeRefreshLayout.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));

        // The items field outlives the view, so when the view is recreated with data already
        // loaded the load is skipped and only the spinner is hidden.
        if (items.isEmpty()){
            try {
                loadData("init");
            } catch (ParseException e) {
                e.printStackTrace();
                progressView.setVisibility(View.GONE);
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            progressView.setVisibility(View.GONE);
        }
        // The adapter is built after loadData, so a synchronous local hit has already filled
        // items; that is why bindObject checks mAdapter for null.
        mAdapter = new DownloadsAdapter(items,mContext);
        mRecyclerView.setAdapter(mAdapter);

        loadAdGoogle();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is set only in onCreateView, so this reload runs on resumes after the view
        // exists and the list holds data.
        if (mAdapter!=null){
            if (items.size()>0){
                // "init" loads append without clearing, so without this, 3 pinned items would
                // become 6 after the reload.
                items.clear();
                try {
                    loadData("init");
                } catch (ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Notifying after the clear updates the list even when the reload goes to the
                // background query and fills items later.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void loadAdGoogle(){
        adView = (AdView) rootView.findViewById(R.id.adView);
        if (!Util.isOnline(mContext)){
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Allowed values for the "post" field in both queries: the single value "1".
     */
    private List<String> getPost(){
        List<String> list = new ArrayList<>();
        list.add("1");
        return list;
    }

    /**
     * Empty results leave items untouched and only show a toast; the type, "init" or "refresh",
     * decides whether items are replaced and which indicator is stopped.
     */
    private void bindObject(List<ParseObject> results, String type){
        if (results.size()>0){
            // Only a refresh replaces the list; "init" appends to whatever is already there.
            if (type.equals("refresh")){
                items.clear();
            }
            items.addAll(results);
            // mAdapter is still null when the local path runs from onCreateView.
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(mContext.getApplicationContext(),"No Downloads",Toast.LENGTH_LONG).show();
        }

        // The spinner is tied to "init" and the swipe indicator to "refresh", so each type resets
        // only its own.
        if (type.equals("init")){
            progressView.setVisibility(View.GONE);
        }

        if (type.equals("refresh")){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void loadData(final String type) throws ParseException {
        ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("Test");
        parseQuery.whereContainedIn("title",Util.getListKey(mContext,"f_downloads"));
        parseQuery.orderByDescending("postedDate");
        parseQuery.whereContainedIn("post",getPost());
        parseQuery.fromLocalDatastore();
        // find() blocks on the calling thread, the main thread for every caller here, and throws
        // ParseException to the caller's catch.
        List<ParseObject> parseObjects = parseQuery.find();
        if (parseObjects.size()>0){
            bindObject(parseObjects,type);
        } else {
            // Nothing cached locally: fetch from the server and cache the result
            ParseQuery<ParseObject> async = ParseQuery.getQuery("Test");
            // The same filters as the local query but without fromLocalDatastore, so this one goes
            // to the server.
            async.whereContainedIn("title", Util.getListKey(mContext, "f_downloads"));
            async.orderByDescending("postedDate");
            async.whereContainedIn("post",getPost());
            async.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> results, ParseException e) {
                    if (e == null) {
                        if (results.size() > 0) {
                            // Old pins under this label are dropped and the new results pinned, so
                            // the next local query finds this fetch.
                            ParseObject.unpinAllInBackground("SixMinuteEnglishLessonsDownload");
                            ParseObject.pinAllInBackground("SixMinuteEnglishLessonsDownload", results);
                            bindObject(results,type);
                        } else {
                            // With nothing on the server, stale items are cleared and both
                            // indicators stopped here, since bindObject is not called.
                            items.clear();
                            mAdapter.notifyDataSetChanged();
                            Toast.makeText(mContext.getApplicationContext(),"No Downloads",Toast.LENGTH_LONG).show();
                            progressView.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    } else {
                        // On a failed fetch the current items stay as they are; only the spinner
                        // and refresh indicator are reset.
                        Toast.makeText(mContext,
                                "Error updating data - please make sure you have internet connection", Toast.LENGTH_LONG).show();

                        progressView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }
}
