/*
 * Lists bookmarked vocabulary records of class "Vocabularies_Local", sorted by title, read only
 * from the local datastore. The first view creation loads as "init" and a swipe loads as
 * "refresh". bindObject appends on init and replaces the list on refresh. Only a refresh notifies
 * the adapter, because on init the adapter is created afterwards from the filled list. Query
 * failures end the spinner and show the exception message in a toast.
 */
package com.valtebex.bbcenglish;

import android.app.Activity;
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

import com.valtebex.bbcenglish.adapter.WordsAdapter;
import com.valtebex.bbcenglish.utilities.Util;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.AdView;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class WordsFragment extends Fragment {

    RecyclerView mRecyclerView;
    WordsAdapter mAdapter;
    Activity mContext;
    Handler handler;
    int start = 0;
    /**
     * Shared with the adapter and kept on the fragment, so when the view is rebuilt a filled list
     * skips the reload.
     */
    List<ParseObject> items = new ArrayList<ParseObject>();
    CircularProgressView progressView;
    AdView adView;
    View rootView;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_do_fa_wo, container, false);
        mContext = getActivity();
        handler = new Handler();
        progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);
        progressView.startAnimation();
        progressView.setVisibility(View.VISIBLE);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting start is the only use of it in this class.
                start = 0;
                try {
                    loadData("refresh");
                } catch (ParseException e) {
                    e.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Look up the recyclerview in the fragment layout
        mRecyclerView = (RecyclerView) swipeRefreshLayout.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        // The init load runs before the adapter exists. bindObject does not touch mAdapter for
        // init, and mAdapter would be null at this point.
        if(items.isEmpty()){
            try {
                loadData("init");
            } catch (ParseException e) {
                e.printStackTrace();
                progressView.setVisibility(View.GONE);
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }else
            progressView.setVisibility(View.GONE);
        // Create adapter with the bookmarked words
        mAdapter = new WordsAdapter(items,mRecyclerView, mContext);
        // Attach the adapter to the recyclerview to populate items
        mRecyclerView.setAdapter(mAdapter);
        loadAdGoogle();
        return rootView;
    }

    public void loadAdGoogle() {
        // Google Ads
        adView = (AdView) rootView.findViewById(R.id.adView);
        if (!Util.isOnline(mContext)) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * A refresh clears items before adding, so 3 stored bookmarks give exactly 3 rows rather than
     * 3 more. An empty result shows "No Words Bookmark"; after a refresh it leaves the list empty.
     */
    private void bindObject(List<ParseObject> list, String type){
        if(type.equals("refresh")) items.clear();
        if(list.size()>0){
            for(ParseObject p : list){
                items.add(p);
            }
        }else{
            Toast toast = Toast.makeText(mContext.getApplicationContext(),"No Words Bookmark", Toast.LENGTH_LONG);
            toast.show();
        }
        if(type.equals("init"))
            progressView.setVisibility(View.GONE);
        if(type.equals("refresh")) {
            swipeRefreshLayout.setRefreshing(false);
            // Only refresh notifies the adapter here; on init mAdapter does not exist yet.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Never contacts the server. find blocks the calling thread, which is the UI thread in both
     * callers, and ParseException goes to those callers, which show it in a toast.
     */
    private void loadData(String type) throws ParseException {
        ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Vocabularies_Local");
        query1.fromLocalDatastore();
        query1.orderByAscending("title");
        List<ParseObject> objectList = query1.find();
        bindObject(objectList, type);
    }
}
