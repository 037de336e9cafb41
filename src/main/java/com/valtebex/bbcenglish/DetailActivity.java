/*
 * Shows one lesson item, taken from a shared singleton, in a screen with an audio player bar, a
 * page pager and a transcript sheet. onCreate reads the item and its section code, then either
 * hides the player (section "4", video) or hands the app-wide player a one-track list built from a
 * local file or a URL. It then wires the pager, the floating button and the player's playlist,
 * favorites and download buttons. Downloads run in an AsyncTask that writes to an external-storage
 * folder, reports progress to a managed ProgressDialog and records finished titles in the
 * "f_downloads" preferences. Each pager page is a PlaceholderFragment that picks its layout from
 * the section code and its position, and sends tapped words to a dictionary dialog.
 */
package com.valtebex.bbcenglish;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtebex.bbcenglish.adapter.ListContentAdapter;
import com.valtebex.bbcenglish.adapter.ListVocabularyAdapter;
import com.valtebex.bbcenglish.dictionary.CustomSpanWordUtils;
import com.valtebex.bbcenglish.dictionary.DictionaryDialogGlobe;
import com.valtebex.bbcenglish.dictionary.TranslateWordListenner;
import com.valtebex.bbcenglish.jcplayer.JcAudio;
import com.valtebex.bbcenglish.utilities.AppHelper;
import com.valtebex.bbcenglish.utilities.ParseProxyObject;
import com.valtebex.bbcenglish.utilities.Util;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.merhold.extensiblepageindicator.ExtensiblePageIndicator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Acts as the word-tap callback for its own dictionary menu action; the pages register their own
 * fragment as the listener instead.
 */
public class DetailActivity extends AppCompatActivity implements TranslateWordListenner {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * The lesson item read from SingletonItem in onCreate; every button handler and the pager read
     * its fields by key, such as "title", "audio" and "section".
     */
    ParseProxyObject mItem;
    /**
     * Trimmed section code in the range "1" to "13"; it picks the layout, the toolbar title, the
     * page count and each page's content.
     */
    String section;
    AppHelper helper;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication app = (MyApplication) getApplicationContext();
        // Any failure here, such as no item being stored in the singleton, jumps to the catch,
        // which restarts the app's launch activity and returns before any view is set up.
        try {
            mItem = SingletonItem.Instance().getObjectItem();
            section = mItem.getString("section").trim();
            SingletonPlayer.Instance().setPlayer(this);
        } catch (Exception exception) {
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing launch activity and clears the
            // activities above it, including this one.
            Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);
            return;
        }
        // Section "4" is the video section; its layout differs, and it gets no audio player below.
        if(section.equals("4")) {
            setContentView(R.layout.activity_detail_video);
        } else {
            setContentView(R.layout.activity_detail);
        }
        if(helper == null) {
            helper = new AppHelper(DetailActivity.this);
        }
        //Player
        LinearLayout layout = findViewById(R.id.linearLayout_player_detail);
        // Video lessons hide the player strip; every other section builds a playlist of exactly
        // one JcAudio for this item.
        if(section.equals("4")) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            String title = mItem.getString("title");
            ArrayList<JcAudio> jcAudios = new ArrayList<>();
            // A downloaded copy wins over streaming: Util.checkFile is asked about the file name
            // taken from the audio URL, and when it says yes the track is built from the local
            // path in the audio folder under external storage.
            if (Util.checkFile(Util.getFileNameFromUrl(mItem.getString("audio")))) {
                File audioFolder = new File(Environment.getExternalStorageDirectory() + "/sixminuteenglish_audio_files");
                jcAudios.add(JcAudio.createFromFilePath(title, audioFolder.getAbsolutePath() + "/" + Util.getFileNameFromUrl(mItem.getString("audio").trim())));
                // With a local file, playback works offline, so the play, previous and next
                // buttons stay enabled and only a connection notice is shown.
                if(!Util.isOnline(this)) {
                    app.player.btnPlay.setEnabled(true);
                    app.player.btnPrev.setEnabled(true);
                    app.player.btnNext.setEnabled(true);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_connection), Toast.LENGTH_LONG).show();
                }
            } else {
                jcAudios.add(JcAudio.createFromURL(title, mItem.getString("audio")));
                // When streaming and offline, the play, previous and next controls are disabled,
                // because the URL track cannot be fetched.
                if(!Util.isOnline(this)) {
                    app.player.btnPlay.setEnabled(false);
                    app.player.btnPrev.setEnabled(false);
                    app.player.btnNext.setEnabled(false);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_connection), Toast.LENGTH_LONG).show();
                }
            }

            // The player lives in MyApplication and outlives this activity; it is given the new
            // track list and this screen's player layout, and the download, playlist and favorites
            // buttons are switched on at full opacity. A failure restarts the app in the same way
            // as above.
            try {
                app.playPlayerView(jcAudios, mItem, layout);
                app.layoutDetail = layout;
                app.player.btnDownload.setEnabled(true);
                app.player.btnDownload.setAlpha(1.0f);
                app.player.btnPlaylist.setEnabled(true);
                app.player.btnPlaylist.setAlpha(1.0f);
                app.player.btnFavorites.setEnabled(true);
                app.player.btnFavorites.setAlpha(1.0f);
            } catch (Exception exception) {
                Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return;
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Section codes are 1-based and the "features" array is 0-based, so section "3" shows
        // features[2]; a code that is not a number throws NumberFormatException here.
        getSupportActionBar().setTitle(getResources().getStringArray(R.array.features)[Integer.parseInt(section) - 1]);
        getSupportActionBar().setSubtitle(mItem.getString("title"));

        // The adapter fixes the number of pages from the section code; the page indicator is then
        // bound to the same ViewPager, so both show the same count.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), mItem, section);

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        ExtensiblePageIndicator extensiblePageIndicator = findViewById(R.id.flexibleIndicator);
        extensiblePageIndicator.initViewPager(mViewPager);

        FloatingActionButton fab = findViewById(R.id.fab);
        String listTranscript = mItem.getString("listTranscript");
        // The sentence sheet needs both the transcript lines and their seek positions, so the
        // button only shows when both fields are present.
        if (mItem.getString("listSeekTo") != null && listTranscript != null) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomSheetDialog();
            }
        });
        // These calls run after the player was set up above, because the button setups change
        // app.player's buttons and would fail if the player had not been created yet.
        initTextToSpeech();
        setupPlaylistButton();
        setupFavoritesButton();
        setupDownloadButton();
        Util.ratingApp(DetailActivity.this);
    }

    /**
     * The download button toggles between download and delete, with the state taken from the file
     * on disk rather than from preferences.
     */
    private void setupDownloadButton() {
        final MyApplication app = (MyApplication) getApplicationContext();
        // If the file already exists, the title is added to "f_downloads" again, so the download
        // list stays in step with what is on disk.
        if (Util.checkFile(Util.getFileNameFromUrl(mItem.getString("audio")))) {
            app.player.btnDownload.setImageResource(R.drawable.ic_delete_black_24dp);
            app.player.btnDownload.setColorFilter(Color.parseColor("#ff0000"));
            Util.addKey(DetailActivity.this, "f_downloads", mItem.getString("title").trim());
        } else {
            app.player.btnDownload.setImageResource(R.drawable.ic_cloud_download_black_24dp);
            app.player.btnDownload.setColorFilter(Color.parseColor("#827f93"));
        }
        // Each click checks the disk again, so the result stays correct after a download finishes
        // or a file is removed elsewhere.
        app.player.btnDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Util.checkFile(Util.getFileNameFromUrl(mItem.getString("audio")))) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(DetailActivity.this);
                    alertDialog.setTitle("WARNING");
                    alertDialog.setMessage("Are you sure you want delete audio this?");
                    alertDialog.setIcon(R.drawable.ic_delete_black_24dp);
                    alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Deleting takes two steps: the title key is removed from the
                            // "f_downloads" preferences, then the file in the audio folder is
                            // removed if it is still there, and the button goes back to the
                            // download icon.
                            SharedPreferences.Editor editor = DetailActivity.this.getSharedPreferences("f_downloads", MODE_PRIVATE).edit();
                            editor.remove(mItem.getString("title").trim());
                            editor.apply();
                            if (Util.checkFile(Util.getFileNameFromUrl(mItem.getString("audio")))) {
                                File audioFolder = new File(Environment.getExternalStorageDirectory() + "/sixminuteenglish_audio_files");
                                File file = new File(audioFolder, Util.getFileNameFromUrl(mItem.getString("audio")));
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            app.player.btnDownload.setImageResource(R.drawable.ic_cloud_download_black_24dp);
                            app.player.btnDownload.setColorFilter(Color.parseColor("#827f93"));
                            Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_LONG).show();
                        }
                    });
                    alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();
                } else {
                    // A download starts only if one of the two checks passes; otherwise a
                    // connection notice is shown and nothing is fetched.
                    if(Util.checkConnect(DetailActivity.this) || Util.checkFile(Util.getFileNameFromUrl(mItem.getString("audio")))) {
                        startDownload(mItem.getString("audio"));
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_connection), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Playlist membership is a key equal to the trimmed title in the "f_playlist" preferences,
     * read and written through Util.checkKey, addKey and removeKey; the icon and color follow that
     * key.
     */
    private void setupPlaylistButton() {
        final MyApplication app = (MyApplication) getApplicationContext();
        if (Util.checkKey(DetailActivity.this, "f_playlist", mItem.getString("title").trim())) {
            app.player.btnPlaylist.setImageResource(R.drawable.ic_playlist_add_check_black_24dp);
            app.player.btnPlaylist.setColorFilter(Color.parseColor("#ff0000"));
        } else {
            app.player.btnPlaylist.setImageResource(R.drawable.ic_playlist_add_black_24dp);
            app.player.btnPlaylist.setColorFilter(Color.parseColor("#827f93"));
        }
        app.player.btnPlaylist.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each click flips the stored key and the icon together, so the button always
                // shows the state that was just saved.
                if (Util.checkKey(DetailActivity.this, "f_playlist", mItem.getString("title").trim())) {
                    Util.removeKey(DetailActivity.this, "f_playlist", mItem.getString("title").trim());
                    app.player.btnPlaylist.setImageResource(R.drawable.ic_playlist_add_black_24dp);
                    app.player.btnPlaylist.setColorFilter(Color.parseColor("#827f93"));
                } else {
                    Util.addKey(DetailActivity.this, "f_playlist", mItem.getString("title").trim());
                    app.player.btnPlaylist.setImageResource(R.drawable.ic_playlist_add_check_black_24dp);
                    app.player.btnPlaylist.setColorFilter(Color.parseColor("#ff0000"));
                }
            }
        });
    }

    /**
     * Works like the playlist button, but with the "f_favorites" preferences and heart icons.
     */
    private void setupFavoritesButton() {
        final MyApplication app = (MyApplication) getApplicationContext();
        if (Util.checkKey(DetailActivity.this, "f_favorites", mItem.getString("title").trim())) {
            app.player.btnFavorites.setImageResource(R.drawable.ic_favorite_black_24dp);
            app.player.btnFavorites.setColorFilter(Color.parseColor("#ff0000"));
        } else {
            app.player.btnFavorites.setImageResource(R.drawable.ic_favorite_border_black_24dp);
            app.player.btnFavorites.setColorFilter(Color.parseColor("#827f93"));
        }
        app.player.btnFavorites.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Util.checkKey(DetailActivity.this, "f_favorites", mItem.getString("title").trim())) {
                    Util.removeKey(DetailActivity.this, "f_favorites", mItem.getString("title").trim());
                    app.player.btnFavorites.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                    app.player.btnFavorites.setColorFilter(Color.parseColor("#827f93"));
                } else {
                    Util.addKey(DetailActivity.this, "f_favorites", mItem.getString("title").trim());
                    app.player.btnFavorites.setImageResource(R.drawable.ic_favorite_black_24dp);
                    app.player.btnFavorites.setColorFilter(Color.parseColor("#ff0000"));
                }
            }
        });
    }

    /**
     * Opens a bottom sheet listing the transcript sentence by sentence, backed by the running
     * app-wide player.
     */
    private void showBottomSheetDialog() {
        // split takes a regex, so the pipe must be escaped; "a|b" gives ["a", "b"]. The transcript
        // and seek-position lists are passed together as parallel arrays, so entry i of each
        // belongs to the same sentence.
        String listTranscript[] = mItem.getString("listTranscript").split("\\|");
        String listSeekTo[] = mItem.getString("listSeekTo").split("\\|");
        MyApplication app = (MyApplication) getApplicationContext();
        // The sheet only opens while audio is playing; otherwise a hint tells the user to press
        // play first.
        if (app.player.isPlaying()) {
            mBottomSheetDialog = new BottomSheetDialog(DetailActivity.this);

            View view_sheet = getLayoutInflater().inflate(R.layout.bottomsheet_transcript, null);

            RecyclerView recyclerView = view_sheet.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(DetailActivity.this);
            recyclerView.setLayoutManager(mLayoutManager);
            ListContentAdapter mAdapter = new ListContentAdapter(listTranscript, listSeekTo, DetailActivity.this, app.player, recyclerView);
            recyclerView.setAdapter(mAdapter);

            mBottomSheetDialog.setContentView(view_sheet);
            mBottomSheetDialog.show();
            // Clearing the field on dismiss drops the reference to the closed sheet; the next tap
            // creates a new one.
            mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mBottomSheetDialog = null;
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Listen to English by sentence. Tap the \"play\" button to play the audio file.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Video lessons reset and tear down their WebView on pause. Audio lessons keep playing in
        // the background, so a notification is posted when the app allows it and the player is
        // running.
        try {
            if(section.equals("4")) {
                resumeVideo();
                destroyVideo();
            } else {
                MyApplication app = (MyApplication) getApplicationContext();
                if (app.bCreateNotification) {
                    if (app.player.isPlaying()) {
                        app.player.createNotification();
                    }
                }
            }
            // The singleton's player is given this activity again on each pause, as it was in
            // onCreate. Any failure relaunches the app, but unlike onCreate it does not return
            // early, because nothing follows.
            SingletonPlayer.Instance().setPlayer(this);
        } catch (Exception e) {
            Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_detail, menu);
        return true;
    }

    /**
     * The home arrow goes through onBackPressed, so it shares the random interstitial below; the
     * translate action opens the dictionary dialog with an empty word.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_translate) {
            translateWord("");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Created by initTextToSpeech in onCreate; translateWord needs it, so it must be set before
     * the translate menu action can be used.
     */
    DictionaryDialogGlobe dicDialog;

    private void initTextToSpeech(){
        dicDialog = new DictionaryDialogGlobe(DetailActivity.this, helper);
    }

    /**
     * Points the hardware volume keys at the music stream, so they change media volume while the
     * dictionary is open, then hands the word to the dialog and sets the "remind_lookup"
     * preference.
     */
    @Override
    public void translateWord(String word) {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        dicDialog.translate(word);
        helper.setBoolPref("remind_lookup", true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // nextInt(3) returns 0, 1 or 2, so an interstitial is requested on about one in three back
        // presses, after the activity has started to finish.
        int randomnum = new Random().nextInt(3);
        if(randomnum == 1){
            MyApplication app = (MyApplication)getApplicationContext();
            app.displayInterstitial();
        }
    }

    /**
     * Runs for every section, not only video, and calls the same WebView resume steps.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumeVideo();
    }

    /**
     * Tears down the video WebView for every section when the activity is destroyed, after the
     * framework's own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyVideo();
    }

    /**
     * Inflates layout_video and, if it has a WebView, resumes it and its timers; the null checks
     * skip both calls when the view is missing.
     */
    public void resumeVideo() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout rootLayout = (RelativeLayout) inflater.inflate(R.layout.layout_video, null);
        WebView webView = rootLayout.findViewById(R.id.webView);
        if (webView != null) webView.onResume();
        if (webView != null) webView.resumeTimers();
    }
    /**
     * Inflates layout_video, then loads a blank page and stops loading before it clears both
     * clients and destroys the WebView, so no page work is still running when it is destroyed.
     */
    public void destroyVideo() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout rootLayout = (RelativeLayout) inflater.inflate(R.layout.layout_video, null);

        WebView webView = rootLayout.findViewById(R.id.webView);
        webView.loadUrl("about:blank");
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
    }

    /**
     * Id of the managed progress dialog; showDialog and dismissDialog use it, and onCreateDialog
     * builds the dialog for it.
     */
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    ProgressDialog mProgressDialog;
    /**
     * Holds the running download so the dialog's Stop button can cancel it.
     */
    DownloadFileAsync mTask;

    /**
     * Each call builds a new task, because an AsyncTask can be executed only once.
     */
    private void startDownload(String myurl) {
        mTask = new DownloadFileAsync();
        mTask.execute(myurl);
    }

    /**
     * Managed dialogs are built on the first showDialog for an id and then reused, so
     * mProgressDialog is assigned once and later downloads use the same dialog and the same Stop
     * handler.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS:
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Downloading file..");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Not cancelable, so the Stop button is the only way to abort; that way the
                // cleanup below always runs.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Stop",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton){
                            // Stop undoes a partial download: it removes the title from
                            // "f_downloads", deletes whatever file has been written so far,
                            // interrupts the task and closes the dialog.
                            SharedPreferences.Editor editor = DetailActivity.this.getSharedPreferences("f_downloads", MODE_PRIVATE).edit();
                            editor.remove(mItem.getString("title"));
                            editor.apply();
                            if (Util.checkFile(Util.getFileNameFromUrl(mItem.getString("audio")))) {
                                File audioFolder = new File(Environment.getExternalStorageDirectory() + "/sixminuteenglish_audio_files");
                                File file = new File(audioFolder, Util.getFileNameFromUrl(mItem.getString("audio")));
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            mTask.cancel(true);
                            mProgressDialog.dismiss();
                        }
                    });
                mProgressDialog.show();
                return mProgressDialog;
            default:
                return null;
        }
    }

    /**
     * Streams the audio URL into the audio folder, reports percent progress to the dialog and
     * returns null on success or the exception text on failure.
     */
    public class DownloadFileAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
            mTask.cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(DIALOG_DOWNLOAD_PROGRESS);
        }

        @Override
        protected String doInBackground(String... aurl) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // getContentLength returns -1 when the server sends no length; progress is then
                // never published and the bar stays at zero.
                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
                input = new BufferedInputStream(url.openStream());

                File audioFolder = new File(Environment.getExternalStorageDirectory() + "/sixminuteenglish_audio_files");
                // mkdirs also creates any missing parent folders; its result is not checked, so a
                // folder that cannot be made shows up as a failure when the output stream is
                // opened.
                if (!audioFolder.exists()) {
                    audioFolder.mkdirs();
                }

                // Named with the same Util.getFileNameFromUrl rule that checkFile and the delete
                // code use, so all of them agree on the file's path.
                String NameOfFile = Util.getFileNameFromUrl(url.toString());
                File file = new File(audioFolder, NameOfFile);
                output = new FileOutputStream(file);
                byte data[] = new byte[1024];

                long total = 0;
                int count;
                // Reads 1 KB at a time and checks isCancelled before each read, so Stop ends the
                // loop within one chunk.
                while (!isCancelled() && (count = input.read(data)) != -1) {
                    total += count;
                    // The byte count is a long, so total * 100 cannot overflow for large files;
                    // 512 of 2048 bytes gives 25, and 2048 of 2048 gives 100.
                    if (lenghtOfFile > 0) publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                // Closing here on success and again in finally is harmless, since the finally
                // block only tries to close each stream once more.
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Any failure, such as a bad URL, no connection or a storage error, is returned as
                // text; onPostExecute treats any non-null result as failure.
                return e.toString();
            } finally {
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread; the percent string built in doInBackground is parsed back into an
         * int for the bar.
         */
        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String error) {
            // On failure the partial file is deleted so a later checkFile does not take it for a
            // finished download, and no preferences are written.
            if (error != null) {
                new File(Environment.getExternalStorageDirectory() + "/sixminuteenglish_audio_files", Util.getFileNameFromUrl(mItem.getString("audio"))).delete();
                Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_LONG).show();
                dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
                return;
            }
            // Only after a full download is the title stored in "f_downloads" as both key and
            // value, and the button switches to the delete icon.
            SharedPreferences.Editor editor = DetailActivity.this.getSharedPreferences("f_downloads", MODE_PRIVATE).edit();
            editor.putString(mItem.getString("title"), mItem.getString("title"));
            editor.apply();
            MyApplication app = (MyApplication) getApplicationContext();
            app.player.btnDownload.setImageResource(R.drawable.ic_delete_black_24dp);
            app.player.btnDownload.setColorFilter(Color.parseColor("#ff0000"));
            Toast.makeText(getApplicationContext(), "Downloaded", Toast.LENGTH_LONG).show();
            dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
        }

    }

    //SECTIONS

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        ParseProxyObject mItem;
        String mSection;
        int count;

        /**
         * Page counts per section code: 1, 5, 10, 11 and 13 give 2; 3, 8, 9 and 12 give 3; 2 gives
         * 5; 4 gives 1. A code not listed leaves count at 0, so the pager shows no pages.
         */
        public SectionsPagerAdapter(FragmentManager fm, ParseProxyObject item, String section) {
            super(fm);
            mItem = item;
            mSection = section;
            if(mSection.equals("1")) {
                count = 2;
            }
            if(mSection.equals("2")) {
                count = 5;
            }
            if(mSection.equals("3")) {
                count = 3;
            }
            if(mSection.equals("4")) {
                count = 1;
            }
            if(mSection.equals("5")) {
                count = 2;
            }
            if(mSection.equals("6") || mSection.equals("7")) {
                // Sections 6 and 7 add a third, vocabulary, page only when the item has
                // vocabulary; for example, a null "vocabulary" gives 2 pages.
                count = item.getString("vocabulary") == null ? 2 : 3;
            }
            if(mSection.equals("8")) {
                count = 3;
            }
            if(mSection.equals("9")) {
                count = 3;
            }
            if(mSection.equals("10")) {
                count = 2;
            }
            if(mSection.equals("11")) {
                count = 2;
            }
            if(mSection.equals("12")) {
                count = 3;
            }
            if(mSection.equals("13")) {
                count = 2;
            }
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment for the position exists yet in the
         * FragmentManager, so each page is built once and kept.
         */
        @Override
        public Fragment getItem(int position) {
            return PlaceholderFragment.newInstance(position, mItem, mSection);
        }

        @Override
        public int getCount() {
            return count;
        }
    }

    /**
     * One pager page; which layout and content it shows depends on the section code and position
     * stored in its arguments.
     */
    public static class PlaceholderFragment extends Fragment implements TranslateWordListenner {
        private static final String ARG_SECTION_NUMBER = "section_number";
        private View rootView;
        List<HtmlTextView> tvs = new ArrayList<HtmlTextView>();

        public PlaceholderFragment() {
        }

        /**
         * Copies every item field into the argument Bundle, so the system can rebuild the fragment
         * from its arguments alone, using the public no-argument constructor, after a restart.
         */
        public static PlaceholderFragment newInstance(int sectionNumber, ParseProxyObject object, String section) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            // The section stored here is read from the item's own "section" field, not from the
            // section parameter; onCreateView compares it without trimming.
            args.putString("section", object.getString("section"));
            args.putString("summary", object.getString("summary"));
            args.putString("transcript", object.getString("transcript"));
            args.putString("image", object.getString("image"));
            args.putString("vocabulary", object.getString("vocabulary"));
            args.putString("des", object.getString("des"));
            args.putString("video", object.getString("video"));
            args.putString("exercise", object.getString("exercise"));
            args.putString("answers", object.getString("answers"));
            args.putString("urls", object.getString("urls"));
            args.putString("listWords", object.getString("listWords"));
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Holds the last ad view loaded; on transcript pages the banner is loaded first and then
         * the main ad, so the field ends up holding R.id.adView.
         */
        AdView adViewGoogle;
        AppHelper helper;

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The AppHelper is needed by the dictionary dialog built in initTextToSpeech at the
            // end of this method.
            if (helper == null) {
                helper = new AppHelper(getActivity());
            }
            // Each branch below matches one section code and one position; a page only shows its
            // content if its section and position match a branch here.
            String section = getArguments().getString("section");
            if (section.equals("1")) {
                if (getArguments().getInt(ARG_SECTION_NUMBER) == 0) {
                    rootView = inflater.inflate(R.layout.layout_summary, container, false);
                    loadSummaryHtml(); loadImage(); loadAdView();
                }
                if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
                    rootView = inflater.inflate(R.layout.layout_transcript, container, false);
                    loadTranscriptHtml(); loadAdViewBanner(); loadAdView();
                }
            }
            if (section.equals("2")) {
                if (getArguments().getInt(ARG_SECTION_NUMBER) == 0) {
                    rootView = inflater.inflate(R.layout.layout_summary, container, false);
                    HtmlTextView contentTextView = rootView.findViewById(R.id.contentTextView);
                    contentTextView.setHtml(getArguments().getString("des"));
                    loadImage(); loadAdView();
                    tvs.add(contentTextView);
                }
                if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
                    rootView = inflater.inflate(R.layout.layout_transcript, container, false);
                    HtmlTextView contentTextView = rootView.findViewById(R.id.section_label);
                    // Section 2's transcript is turned into HTML together with the vocabulary,
                    // after each "&nbsp;" is replaced by a plain space.
                    contentTextView.setHtml(Util.convertTranscriptToHTMl(getArguments().getString("transcript").replace("&nbsp;", " "), getArguments().getString("vocabulary")));
                    loadAdViewBanner(); loadAdView();
                    tvs.add(contentTextView);
                }
                if(getArguments().getInt(ARG_SECTION_NUMBER) == 2) {
                    rootView = inflater.inflate(R.layout.layout_detail_vocabulary, container, false);
                    // The vocabulary string is split into parallel arrays of words and meanings,
                    // and the list adapter pairs them by index.
                    String vocabularies[] = Util.getVocabularies(getArguments().getString("vocabulary"));
                    String meaningVocabularies[] = Util.getMeaningVocabularies(getArguments().getString("vocabulary"));
                    RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
                    recyclerView.setHasFixedSize(true);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(mLayoutManager);
                    ListVocabularyAdapter mAdapter = new ListVocabularyAdapter(vocabularies, meaningVocabularies, getActivity(), recyclerView);
                    recyclerView.setAdapter(mAdapter);
                }
                // Positions 3 and 4 of section 2 show the exercise and then its answers, with the
                // answers' links built from the "urls" field; these are the pages that give
                // section 2 its count of 5.
                if (getArguments().getInt(ARG_SECTION_NUMBER) == 3) {
                    rootView = inflater.inflate(R.layout.layout_transcript, container, false);
                    HtmlTextView contentTextView = rootView.findViewById(R.id.section_label);
                    contentTextView.setHtml(Util.convertTodoToHTMl(getArguments().getString("exercise"), getArguments().getString("vocabulary")));
                    loadAdViewBanner(); loadAdView();
                    tvs.add(contentTextView);
                }
                if (getArguments().getInt(ARG_SECTION_NUMBER) == 4) {
                    rootView = inflater.inflate(R.layout.layout_transcript, container, false);
                    HtmlTextView contentTextView = rootView.findViewById(R.id.section_label);
                    contentTextView.setHtml(Util.convertAnswersToHTML(getArguments().getString("answers"), getArguments().getString("urls")));
                    loadAdViewBanner(); loadAdView();
                    tvs.add(contentTextView);
                }
            }
            if (section.equals("3")) {
                if (getArguments().getInt(ARG_SECTION_NUMBER) == 0) {
                    rootView = inflater.inflate(R.layout.layout_summary, container, false);
                    loadSummaryHtml(); loadImage(); loadAdView();
                }
                if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
                    rootView = inflater.inflate(R.layout.layout_transcript, container, false);
                    loadTranscriptHtml(); loadAdViewBanner(); loadAdView();
                }
                if (getArguments().getInt(ARG_SECTION_NUMBER) == 2) {
                    rootView = inflater.inflate(R.layout.layout_detail_vocabulary, container, false);
                    String vocabularies[] = Util.getVocabularies(getArguments().getString("vocabulary"));
                    String meaningVocabularies[] = Util.getMeaningVocabularies(getArguments().getString("vocabulary"));
                    RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
                    recyclerView.setHasFixedSize(true);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(mLayoutManager);
                    ListVocabularyAdapter mAdapter = new ListVocabularyAdapter(vocabularies, meaningVocabularies, getActivity(), recyclerView);
                    recyclerView.setAdapter(mAdapter);
                }
            }
            // Video
            if (section.equals("4")) {
                // The video section has one page; its text comes from the transcript when there is
                // one, otherwise from the summary.
                if (getArguments().getInt(ARG_SECTION_NUMBER) == 0) {
                    rootView = inflater.inflate(R.layout.layout_summary_video, container, false);
                    if(getArguments().getString("transcript") == null) {
                        loadSummaryHtml();
                    } else {
                        HtmlTextView contentTextView = rootView.findViewById(R.id.contentTextView);
                        contentTextView.setHtml(getArguments().getString("transcript"));
                        tvs.add(contentTextView);
                    }
                    loadAdView();
                    WebView webView = rootView.findViewById(R.id.webView);
                    String urlVideo = getArguments().getString("video");
                    // The player page is built only when a video URL exists and the current date
                    // is not before the fixed date parsed below; before that date nothing is
                    // loaded into the WebView.
                    if (urlVideo != null) {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                            Date strDate = sdf.parse("14/08/2017");
                            if (new Date().compareTo(strDate) < 0) {
                                System.out.println("date2 is Greater than my date1");
                            } else {
                                // The page loads the YouTube iframe API, builds a player on the
                                // iframe once the API is ready and calls playVideo on its ready
                                // event; playsinline=1 keeps playback inside the page.
                                String video = "<html><body style='margin:0px;padding:0px;'>"
                                        + "<script type='text/javascript' src='http://www.youtube.com/iframe_api'></script>"
                                        + "<script type='text/javascript'>" + "function onYouTubeIframeAPIReady(){ytplayer=new YT.Player('playerId',{events:{onReady:onPlayerReady}})}"
                                        + "function onPlayerReady(a){a.target.playVideo();}" + "</script>"
                                        + "<iframe id='playerId' type='text/html' width='100%' height='100%' src='http://www.youtube.com/embed/"
                                        + Util.getYoutubeVideoId(urlVideo) + "?enablejsapi=1&rel=0&playsinline=1&autoplay=1' frameborder='0'></body></html>";
                                if (webView != null) {
                                    // Returning false lets the WebView load any link it follows
                                    // itself, instead of handing it to another app.
                                    webView.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                            return false;
                                        }
                                    });
                                }
                                // JavaScript must be on for the iframe API script and the autoplay
                                // handler to run.
                                webView.getSettings().setJavaScriptEnabled(true);
                                webView.loadData(video, "text/html", "utf-8");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Sections 6 and 7 show the description with an image, the transcript and, when the
            // pager gives a third page, the vocabulary list.
            if (section.equals("6") || section.equals("7")) {
                if (getArguments().getInt(ARG_SECTION_NUMBER) == 0) {
                    rootView = inflater.inflate(R.layout.layout_summary, container, false);
                    HtmlTextView contentTextView = rootView.findViewById(R.id.contentTextView);
                    contentTextView.setHtml(getArguments().getString("des"));
                    loadImage(); loadAdView();
                    tvs.add(contentTextView);
                }
                if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
                    rootView = inflater.inflate(R.layout.layout_transcript, container, false);
                    loadTranscriptHtml(); loadAdViewBanner(); loadAdView();
                }
                if (getArguments().getInt(ARG_SECTION_NUMBER) == 2) {
                    rootView = inflater.inflate(R.layout.layout_detail_vocabulary, container, false);
                    String vocabularies[] = Util.getVocabularies(getArguments().getString("vocabulary"));
                    String meaningVocabularies[] = Util.getMeaningVocabularies(getArguments().getString("vocabulary"));
                    RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
                    recyclerView.setHasFixedSize(true);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(mLayoutManager);
                    ListVocabularyAdapter mAdapter = new ListVocabularyAdapter(vocabularies, meaningVocabularies, getActivity(), recyclerView);
                    recyclerView.setAdapter(mAdapter);
                }
            }
            // Sections 5, 10 and 11 have two pages: the description with an image, then the
            // transcript.
            if (section.equals("5") || section.equals("10") || section.equals("11")) {
                if (getArguments().getInt(ARG_SECTION_NUMBER) == 0) {
                    rootView = inflater.inflate(R.layout.layout_summary, container, false);
                    HtmlTextView contentTextView = rootView.findViewById(R.id.contentTextView);
                    contentTextView.setHtml(getArguments().getString("des"));
                    loadImage(); loadAdView();
                    tvs.add(contentTextView);
                }
                if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
                    rootView = inflater.inflate(R.layout.layout_transcript, container, false);
                    loadTranscriptHtml(); loadAdViewBanner(); loadAdView();
                }
            }
            // Sections 8, 9 and 12 show the summary and transcript; the third page is a word list
            // when "listWords" is present, and otherwise the raw vocabulary HTML.
            if (section.equals("8") || section.equals("9") || section.equals("12")) {
                if (getArguments().getInt(ARG_SECTION_NUMBER) == 0) {
                    rootView = inflater.inflate(R.layout.layout_summary, container, false);
                    loadSummaryHtml(); loadImage(); loadAdView();
                }
                if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
                    rootView = inflater.inflate(R.layout.layout_transcript, container, false);
                    loadTranscriptHtml(); loadAdViewBanner(); loadAdView();
                }
                if (getArguments().getInt(ARG_SECTION_NUMBER) == 2) {
                    if(getArguments().getString("listWords") != null) {
                        rootView = inflater.inflate(R.layout.layout_detail_vocabulary, container, false);
                        String vocabularies[] = Util.getVocabularies(getArguments().getString("listWords"));
                        String meaningVocabularies[] = Util.getMeaningVocabularies(getArguments().getString("listWords"));
                        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
                        recyclerView.setHasFixedSize(true);
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(mLayoutManager);
                        ListVocabularyAdapter mAdapter = new ListVocabularyAdapter(vocabularies, meaningVocabularies, getActivity(), recyclerView);
                        recyclerView.setAdapter(mAdapter);
                    } else {
                        rootView = inflater.inflate(R.layout.layout_transcript, container, false);
                        HtmlTextView contentTextView = rootView.findViewById(R.id.section_label);
                        contentTextView.setHtml(getArguments().getString("vocabulary"));
                        loadAdViewBanner(); loadAdView();
                        tvs.add(contentTextView);
                    }
                }
            }
            if (section.equals("13")) {
                if (getArguments().getInt(ARG_SECTION_NUMBER) == 0) {
                    rootView = inflater.inflate(R.layout.layout_summary, container, false);
                    loadSummaryHtml(); loadImage(); loadAdView();
                }
                if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
                    rootView = inflater.inflate(R.layout.layout_transcript, container, false);
                    loadTranscriptHtml(); loadAdViewBanner(); loadAdView();
                }
            }
            // Every HtmlTextView collected in tvs is handed to CustomSpanWordUtils.init with this
            // fragment as the listener, which is how tapped words reach translateWord.
            initSpanClickDictionary(tvs);
            initTextToSpeech();
            return rootView;
        }

        DictionaryDialogGlobe dicDialog;

        /**
         * Builds this page's dictionary dialog from the host activity and the helper; it is built
         * after the views are set up, and before any word can be tapped.
         */
        private void initTextToSpeech(){
            dicDialog = new DictionaryDialogGlobe(getActivity(),helper);
        }

        /**
         * Same steps as the activity's translateWord, but it goes through getActivity(), so it
         * needs the fragment to be attached.
         */
        public void translateWord(String word) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            dicDialog.translate(word);
            helper.setBoolPref("remind_lookup", true);
        }

        /**
         * Accepts the list as TextView entries, which are all that CustomSpanWordUtils.init takes.
         */
        private void initSpanClickDictionary(List<HtmlTextView> views) {
            for (TextView view: views) {
                CustomSpanWordUtils.init(view, this);
            }
        }

        /**
         * Fills R.id.contentTextView with the summary HTML and adds the view to tvs so its words
         * can be tapped; it needs rootView to be inflated first.
         */
        private void loadSummaryHtml() {
            HtmlTextView contentTextView = rootView.findViewById(R.id.contentTextView);
            contentTextView.setHtml(getArguments().getString("summary"));
            tvs.add(contentTextView);
        }

        /**
         * Fills R.id.section_label with the transcript HTML and adds the view to tvs so its words
         * can be tapped.
         */
        private void loadTranscriptHtml() {
            HtmlTextView contentTextView = rootView.findViewById(R.id.section_label);
            contentTextView.setHtml(getArguments().getString("transcript"));
            tvs.add(contentTextView);
        }

        /**
         * Skips loading when the item has no image, leaving the view as it is.
         */
        private void loadImage() {
            SimpleDraweeView draweeView = rootView.findViewById(R.id.imageView);
            if (getArguments().getString("image") != null) {
                // ResizeOptions asks Fresco to decode the image down to about 250 by 250 pixels,
                // which saves memory on large images.
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(getArguments().getString("image")))
                        .setResizeOptions(new ResizeOptions(250, 250)).build();

                // Passing the current controller lets Fresco reuse it rather than build a new one.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(draweeView.getController())
                        .setImageRequest(request).build();

                draweeView.setController(controller);
            }
        }

        /**
         * Loads the ad at R.id.adView and logs whether it loaded; every page that calls this needs
         * an adView and a ScrollView with id content in its layout.
         */
        private void loadAdView() {
            adViewGoogle = rootView.findViewById(R.id.adView);
            adViewGoogle.setAdListener(new AdListener() {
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
            adViewGoogle.loadAd(adRequest);

            // The ScrollView takes focus before any of its children, so focus does not land on a
            // child view when the page opens.
            ScrollView scroll = rootView.findViewById(R.id.content);
            scroll.setFocusableInTouchMode(true);
            scroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        }

        /**
         * Loads the second ad slot, R.id.adView1, which only the transcript-style layouts use; it
         * replaces the adViewGoogle field, and loadAdView sets it again right after.
         */
        private void loadAdViewBanner() {
            adViewGoogle = rootView.findViewById(R.id.adView1);
            adViewGoogle.setAdListener(new AdListener() {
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
            adViewGoogle.loadAd(adRequest);
        }
    }
}
