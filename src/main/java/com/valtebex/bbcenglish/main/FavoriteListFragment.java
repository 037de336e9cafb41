/*
 * Lists the items whose titles are saved as keys in the "f_key_bbcenglish" preferences, fetched
 * from the Parse "Test" class, so the user can open or unfavorite them. The flow matches the
 * downloads list: onCreateView calls init, which either starts loadData("init") or reuses the
 * retained testList, and a swipe calls loadData("refresh"). The adapter shares testList, so
 * loadData and delete change it and then notify. This list differs in three ways: an empty result
 * clears the list, a query error shows a toast, and delete removes only the preference key and the
 * row.
 */
package com.valtebex.bbcenglish.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtebex.bbcenglish.R;
import com.valtebex.bbcenglish.utilities.ParseProxyObject;
import com.valtebex.bbcenglish.utilities.Utilities;
import com.facebook.ads.AdView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteListFragment extends Fragment  {
    private RecyclerView mRecyclerView;
    private MyBaseAdapter mAdapter;
    private View rootView;
    public TestApplication appState;
    CircularProgressView progressView;
    /**
     * This list object is shared with the adapter and kept across view recreation on the same
     * fragment instance.
     */
    private List<ParseObject> testList = new ArrayList<>();
    private TextView tvEmptyView;
    SwipeRefreshLayout swipeRefreshLayout;
    AdView facebookAd;
    com.google.android.gms.ads.AdView googleAd;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the downloads layout, so the ids looked up below must exist in fragment_download.
        rootView = inflater.inflate(R.layout.fragment_download, container, false);
        appState = ((TestApplication)getActivity().getApplicationContext());
        progressView = (CircularProgressView)rootView.findViewById(R.id.progress_view);
        progressView.startAnimation();

        tvEmptyView = (TextView) rootView.findViewById(R.id.empty_view);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        init(mRecyclerView);

        //Ads Traker
        if (getResources().getString(R.string.flag_ads_traker).equals("1")){
            loadAdGoogle();
        }else {
            hideAds();
        }
        // SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.s1,R.color.s1,R.color.s1,R.color.s1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData("refresh");
            }
        });

        return rootView;
    }

    private void init(RecyclerView recyclerView) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);

        // Load list data
        if (testList.isEmpty()){
            loadData("init");

        } else {
            progressView.setVisibility(View.GONE);
        }

        mAdapter = new MyBaseAdapter(testList, getActivity());
        recyclerView.setAdapter(mAdapter);
    }

    private void loadData(final String type){
        // Every key in this file is a favorite title. The values are only logged, and only the
        // keys go into the query.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("f_key_bbcenglish", Context.MODE_PRIVATE);
        Map<String,?> keys = sharedPreferences.getAll();
        List<String> listKey = new ArrayList<>();
        for(Map.Entry<String,?> entry : keys.entrySet()){
            Log.d("map values",entry.getKey() + ": " + entry.getValue().toString());
            listKey.add(entry.getKey());
        }
        //Get Parse data
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Test");
        // Network first, falling back to Parse's query cache. Results are filtered to the saved
        // titles and to post strings containing "1", newest postedDate first.
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.whereContainedIn("title", listKey);
        query.orderByDescending("postedDate");
        query.whereContains("post","1");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> tests, ParseException e) {
                if (e == null) {
                    if (tests.size() > 0) {
                        // A refresh replaces the list; an init load appends to the empty list.
                        if (type.equals("refresh")) testList.clear();
                        mRecyclerView.setVisibility(View.VISIBLE);
                        tvEmptyView.setVisibility(View.GONE);
                        for (ParseObject test : tests) {
                            testList.add(test);
                        }
                        mAdapter.notifyDataSetChanged();
                        progressView.setVisibility(View.GONE);
                    } else {
                        // An empty result clears the list and notifies the adapter, so rows
                        // removed elsewhere disappear here as well. The empty view is then shown.
                        testList.clear();
                        mAdapter.notifyDataSetChanged();
                        progressView.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.GONE);
                        tvEmptyView.setVisibility(View.VISIBLE);
                    }
                    if (type.equals("init")) progressView.setVisibility(View.GONE);
                    if (type.equals("refresh")) swipeRefreshLayout.setRefreshing(false);
                } else {
                    Log.d("Test", "Error: " + e.getMessage());
                    // Besides logging, the user sees a long toast. The list keeps whatever it held
                    // before the error.
                    Toast.makeText(getActivity(), "Error updating data - please make sure you have internet connection", Toast.LENGTH_LONG).show();
                    progressView.setVisibility(View.GONE);
                    if (type.equals("refresh")) swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    class MyBaseAdapter extends RecyclerView.Adapter<MyBaseAdapter.MyViewHolder> {
        List<ParseObject> testList;
        Context mContext;
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView section;
            TextView date;
            SimpleDraweeView thumbnail;
            ImageButton buttonDelete;
            RelativeLayout content;

            MyViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.title);
                section = (TextView) view.findViewById(R.id.section);
                date = (TextView) view.findViewById(R.id.date);
                thumbnail = (SimpleDraweeView) view.findViewById(R.id.thumbnail);
                buttonDelete = (ImageButton) view.findViewById(R.id.buttonDelete);
                content = (RelativeLayout) view.findViewById(R.id.content);

            }
        }


        MyBaseAdapter(List<ParseObject> testList, Context context) {
            this.testList = testList;
            this.mContext = context;

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_row_download, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, @SuppressLint("RecyclerView")final int position) {

            // Both click handlers below close over this object and the position as it was at bind
            // time.
            final ParseObject test = testList.get(position);

            // The trimmed title doubles as the preference key removed on delete.
            holder.title.setText(test.getString("title").trim());

            holder.thumbnail.setImageURI(Uri.parse(Utilities.getURLImage( new ParseProxyObject(test),mContext)));

            Utilities.setDate(test.getDate("postedDate"), holder.date);

            Utilities.setSectionText(test.getString("section"), holder.section);

            holder.buttonDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {


                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());

                    alertDialog.setTitle("Confirm Delete...");

                    alertDialog.setMessage("Are you sure you want delete favorite this?");

                    alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes only the favorite key and the list entry; no file or
                            // permission is involved. The key is removed before the row so that a
                            // later loadData leaves this title out.
                            ParseProxyObject parseItem = new ParseProxyObject(testList.get(position));
                            SharedPreferences sharedPreferences = v.getContext().getSharedPreferences("f_key_bbcenglish", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.remove(parseItem.getString("title").trim());
                            editor.apply();
                            testList.remove(position);
                            mAdapter.notifyDataSetChanged();
                            // When the last favorite goes, the empty view replaces the list.
                            if (testList.isEmpty()){
                                mRecyclerView.setVisibility(View.GONE);
                                tvEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    alertDialog.show();
                }
                });

            holder.content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ParseProxyObject parseItem = new ParseProxyObject(testList.get(position));
                    Context context = v.getContext();
                    Intent intent = new Intent(context, Activity_Detail.class);
                    // The detail screen receives the row as a ParseProxyObject extra under
                    // "testObject".
                    intent.putExtra("testObject", parseItem);
                    context.startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return testList.size();
        }
    }

    public void hideAds(){
        // Hides the entire ad container.
        RelativeLayout adContainer =(RelativeLayout)rootView.findViewById(R.id.adContainer);
        adContainer.setVisibility(View.GONE);
    }

    public void loadAdGoogle(){
        //AdMob
        googleAd = (com.google.android.gms.ads.AdView)rootView.findViewById(R.id.googleAd);
        // On failure the listener calls loadAdGoogle again, which re-binds the listener and issues
        // a new request.
        googleAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("Ad load", "Successful");
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("Ad load", "Failed");
                loadAdGoogle();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        googleAd.loadAd(adRequest);
    }
}
