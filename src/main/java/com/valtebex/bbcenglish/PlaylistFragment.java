/*
 * Shows the user's saved playlist lessons in a list and hands their audio to the application-wide
 * player. Titles stored under the "f_playlist" key select records of class "Test"; loadData reads
 * them from the local datastore first and asks the server only when nothing is stored locally,
 * pinning what the server returns. bindObject fills items, the rows the adapter shows, and
 * jcAudios, the tracks given to the player, one pair per lesson in the same loop. onItemClick and
 * removeItem use a row's position to index the player's playlist, so that playlist is expected to
 * follow the order of items. Pull-to-refresh reruns the load as "refresh", which stops and resets
 * the player before both lists are rebuilt.
 */
package com.valtebex.bbcenglish;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valtebex.bbcenglish.adapter.PlaylistAdapter;
import com.valtebex.bbcenglish.jcplayer.JcAudio;
import com.valtebex.bbcenglish.utilities.Util;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.AdView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends Fragment {

    RecyclerView mRecyclerView;
    PlaylistAdapter mAdapter;
    Context mContext;
    Handler handler;
    int start = 0;
    /**
     * Rows shared with the adapter. The list lives on the fragment, not the view, so it is still
     * filled when the view is rebuilt for the same fragment instance.
     */
    List<ParseObject> items = new ArrayList<ParseObject>();
    CircularProgressView progressView;
    AdView adView;
    View rootView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Tracks built alongside items, one per row. On refresh they are cleared and rebuilt.
     */
    ArrayList<JcAudio> jcAudios = new ArrayList<>();

    /**
     * On pause, a notification is created for playback that is still running, if the app flag
     * allows it, and removed if playback is paused. Any exception is swallowed, so pausing never
     * fails here.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            MyApplication app = (MyApplication) mContext.getApplicationContext();
            if (app.bCreateNotification && app.player.isPlaying()) {
                app.player.createNotification();
            }

            if(app.player.isPaused()){
                app.player.removeNotificationPlayer();
            }
        } catch (Exception e) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_playlist, container, false);
        mContext = getActivity();

        progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);
        progressView.startAnimation();
        progressView.setVisibility(View.VISIBLE);
        handler = new Handler();
        /*cancel any notifications that are still open*/
        SingletonPlayer.Instance().setPlayer(getActivity());
        // cancelAll runs on its own thread and clears every notification the app has posted, not
        // only the player's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if(notificationManager != null)
                    notificationManager.cancelAll();
            }
        }).start();
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                start = 0;
                try {
                    loadData("refresh");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        // Look up the recyclerview in the fragment layout
        mRecyclerView = (RecyclerView) swipeRefreshLayout.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        // A first view load queries for data. If the view is being rebuilt, the list is already
        // filled, so the player panel is reattached to the existing jcAudios instead of reloading.
        if(items.isEmpty()){
            try {
                loadData("init");
            } catch (ParseException e) { e.printStackTrace(); }
        }else{
            progressView.setVisibility(View.GONE);
            MyApplication app = (MyApplication) mContext.getApplicationContext();
            LinearLayout layoutDetail = (LinearLayout) rootView.findViewById(R.id.linearLayout_player_detail);
            layoutDetail.setVisibility(View.VISIBLE);
            app.playPlayerView(jcAudios, null,layoutDetail);
            app.layoutDetail = layoutDetail;
            // The download, playlist and favorites buttons are disabled and set to alpha 0. They
            // keep their place in the layout but cannot be seen or pressed.
            app.player.btnDownload.setEnabled(false);
            app.player.btnDownload.setAlpha(0f);
            app.player.btnPlaylist.setEnabled(false);
            app.player.btnPlaylist.setAlpha(0f);
            app.player.btnFavorites.setEnabled(false);
            app.player.btnFavorites.setAlpha(0f);
        }
        // Create adapter with the playlist items
        mAdapter = new PlaylistAdapter(items, mContext);
        // Attach the adapter to the recyclerview to populate items
        mRecyclerView.setAdapter(mAdapter);
        loadAdGoogle();

        mAdapter.setOnItemClickListener(new PlaylistAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Stops the current track and plays the player's playlist entry at the row's
                // position. Any failure, such as an index outside the player's playlist, sends the
                // user to MainActivity.
                try {
                    MyApplication app = (MyApplication) mContext.getApplicationContext();
                    app.player.stop();
                    app.player.playAudio(app.player.getMyPlaylist().get(position));
                }catch (Exception ex){
                    Intent goHome = new Intent(mContext.getApplicationContext(),MainActivity.class);
                    startActivity(goHome);
                }
            }

            @Override
            public void onSongItemDeleteClicked(final int position) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setTitle("WARNING");
                alert.setMessage("Are you sure you want delete audio this?");
                alert.setIcon(R.mipmap.ic_launcher);
                alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        removeItem(position);
                    }
                });
                alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        });

        // Change animations stay off so that notify calls don't cross-fade rows. removeItem turns
        // them on only around its own removal. The cast holds for RecyclerView's default animator,
        // which extends SimpleItemAnimator.
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        return rootView;
    }

    /**
     * Order matters: the row's title is read before items.remove shifts the indexes. Example:
     * removing position 2 of 5 rows drops that title under "f_playlist", removes player entry 2
     * and row 2, and the old rows 3 and 4 become 2 and 3. Removing the last row hides the player
     * panel. Any exception sends the user to MainActivity.
     */
    private void removeItem(int position) {
        try {
            MyApplication app = (MyApplication) mContext.getApplicationContext();
            RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(true);

            ParseObject obj = items.get(position);
            String title = obj.getString("title").trim();
            // Uses the trimmed title under the same "f_playlist" key whose list loadData uses to
            // choose which titles to query.
            Util.removeKey(mContext, "f_playlist", title);
            app.player.removeAudio(app.player.getMyPlaylist().get(position));
            items.remove(position);
            mAdapter.notifyItemRemoved(position);
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);

            if (items.size() == 0) {
                LinearLayout layoutDetail = (LinearLayout) rootView.findViewById(R.id.linearLayout_player_detail);
                layoutDetail.setVisibility(View.GONE);
            }
        }catch (Exception e){
            Intent goHome = new Intent(mContext.getApplicationContext(),MainActivity.class);
            startActivity(goHome);
        }
    }

    /**
     * Only hides the ad view when there is no connection. Nothing in this method loads an ad.
     */
    public void loadAdGoogle() {
        // Google Ads
        adView = (AdView) rootView.findViewById(R.id.adView);
        if (!Util.isOnline(mContext)) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the single-value filter list ["1"]; loadData keeps only records whose "post" field is
     * in it.
     */
    private List<String> getPost() {
        List<String> post = new ArrayList<String>();
        post.add("1");
        return post;
    }

    /**
     * An empty list shows "No Playlist" and hides the player panel. Otherwise items is rebuilt
     * from the list. A refresh also stops and resets the player and clears jcAudios first, so old
     * tracks are not kept next to new ones.
     */
    private void bindObject(List<ParseObject> list, final String type) {
        if (list.size() > 0) {
            items.clear();
            // The null check covers the first bind, which can run before onCreateView has created
            // the adapter.
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            if (type.equals("refresh")) {
                if(jcAudios.size()>0){
                    MyApplication app = (MyApplication) mContext.getApplicationContext();
                    if(app.player !=null){
                        app.player.stop();
                        app.player.resetPlayer();
                    }
                }
                jcAudios.clear();
            }
            for (ParseObject p : list) {
                // Offline, only lessons whose audio file Util.checkFile finds are listed, each
                // with a local track, so rows and tracks stay paired. Online, every lesson is
                // listed, playing the local file when present and otherwise streaming the "audio"
                // URL.
                if (!Util.isOnline(mContext)) {
                    String title = p.getString("title");
                    if (Util.checkFile(Util.getFileNameFromUrl(p.getString("audio")))) {
                        items.add(p);
                        // The local path is the external storage directory, then the
                        // sixminuteenglish_audio_files folder, then the name
                        // Util.getFileNameFromUrl gives for the trimmed audio value.
                        File path = new File(Environment.getExternalStorageDirectory() + "/sixminuteenglish_audio_files");
                        String audio = path.getAbsolutePath() + "/" + Util.getFileNameFromUrl(p.getString("audio").trim());
                        jcAudios.add(JcAudio.createFromFilePath(title, audio));
                    }
                } else {
                    items.add(p);
                    String title = p.getString("title");
                    String audio = "";
                    if (Util.checkFile(Util.getFileNameFromUrl(p.getString("audio")))) {
                        File path = new File(Environment.getExternalStorageDirectory() + "/sixminuteenglish_audio_files");
                        audio = path.getAbsolutePath() + "/" + Util.getFileNameFromUrl(p.getString("audio").trim());
                        jcAudios.add(JcAudio.createFromFilePath(title, audio));
                    } else {
                        audio = p.getString("audio");
                        jcAudios.add(JcAudio.createFromURL(title, audio));
                    }
                }
            }
            // Tracks exist only when items was filled too. If none exist, for example when offline
            // with nothing downloaded, "No Playlist" is shown and the spinner is hidden for any
            // load type.
            if (jcAudios.size() > 0) {

                MyApplication app = (MyApplication) mContext.getApplicationContext();
                LinearLayout layoutDetail = (LinearLayout) rootView.findViewById(R.id.linearLayout_player_detail);
                layoutDetail.setVisibility(View.VISIBLE);
                app.playPlayerView(jcAudios, null, layoutDetail);
                app.layoutDetail = layoutDetail;
                app.player.btnDownload.setEnabled(false);
                app.player.btnDownload.setAlpha(0f);
                app.player.btnPlaylist.setEnabled(false);
                app.player.btnPlaylist.setAlpha(0f);
                app.player.btnFavorites.setEnabled(false);
                app.player.btnFavorites.setAlpha(0f);
            } else {
                Toast toast = Toast.makeText(mContext.getApplicationContext(), "No Playlist", Toast.LENGTH_LONG);
                toast.show();
                progressView.setVisibility(View.GONE);
            }

        } else {
            Toast toast = Toast.makeText(mContext.getApplicationContext(), "No Playlist", Toast.LENGTH_LONG);
            toast.show();
            LinearLayout layoutDetail = (LinearLayout) rootView.findViewById(R.id.linearLayout_player_detail);
            layoutDetail.setVisibility(View.GONE);
        }

        // hide the progress indicator after the initial load
        if (type.equals("init"))
            progressView.setVisibility(View.GONE);
        // Stops the swipe spinner only for refresh loads. The init spinner is handled in the line
        // above.
        if (type.equals("refresh"))
            swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The local query runs synchronously on the caller's thread and throws ParseException to it.
     * It matches pinned "Test" objects under any pin label. The server is asked only when that
     * query finds nothing, so a refresh with local data never reaches the server.
     */
    private void loadData(final String type) throws ParseException {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Test");
        query.whereContainedIn("title", Util.getListKey(mContext, "f_playlist"));
        query.orderByDescending("postedDate");
        query.whereContainedIn("post", getPost());
        query.fromLocalDatastore();
        List<ParseObject> object = query.find();
        if (object.size() > 0) {
            bindObject(object, type);
        } else {
            ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Test");
            query1.whereContainedIn("title", Util.getListKey(mContext, "f_playlist"));
            query1.orderByDescending("postedDate");
            query1.whereContainedIn("post", getPost());
            // Server results arrive in a background callback. Unpinning old objects and pinning
            // new ones under the label are started without waiting, and the list is bound at once
            // from the returned objects.
            query1.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> objects, ParseException e) {
                    if (e == null) {
                        if (objects.size() > 0) {
                            // delete old objects if new objects exist
                            ParseObject.unpinAllInBackground("SixMinuteEnglishLessonsPlaylist");
                            // Add to local datastore
                            ParseObject.pinAllInBackground("SixMinuteEnglishLessonsPlaylist", objects);
                            bindObject(objects, type);
                        } else {
                            Toast toast = Toast.makeText(mContext.getApplicationContext(), "No Playlist", Toast.LENGTH_LONG);
                            toast.show();
                            progressView.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    } else {
                        // A failed query shows an error toast and stops both spinners.
                        Toast toast = Toast.makeText(mContext, "Error updating data - please make sure you have internet connection", Toast.LENGTH_LONG);
                        toast.show();
                        progressView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }
}
