/*
 * Sets up app-wide services when the process starts and holds state that screens share: a flag
 * saying whether a ping host answered, the current interstitial ad, and one inflated audio player
 * view with its popup. onCreate initializes image loading and push services, starts a background
 * ping that sets bServer, requests the first interstitial and inflates the audio layout. Screens
 * take the layout from getPopupView, put it in a PopupWindow and pass that window to setPopup so
 * the close button can dismiss it. configAudio plays whatever URL and title were last stored in
 * the "AudioManager" preferences.
 */
package com.valtebex.bbcenglish.main;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtebex.bbcenglish.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.onesignal.OneSignal;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.io.IOException;

import nl.changer.audiowife.AudioWife;

public class TestApplication extends MultiDexApplication {

    /**
     * Written by the background ping thread started in onCreate and read from other threads, such
     * as Utilities.getURLImage; volatile makes that write visible to them. It stays false until
     * the ping exits with code 0.
     */
    public volatile boolean bServer = false;
    /**
     * Replaced by a new instance on every request, so displayInterstitial always works on the
     * latest one.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Set only through setPopup; the close button dereferences it, so it must be set before the
     * user can tap close.
     */
    private PopupWindow popupAudio;
    /**
     * Inflated once in onCreate and reused by every configAudio call, so each track is driven
     * through the same views.
     */
    private View layout;

    /**
     * Shows the ad only if it has finished loading; otherwise it starts a new load and shows
     * nothing, leaving a later call to show it.
     */
    public void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            requestNewInterstitial();
        }
    }

    /**
     * A new ad object is built for every load. The listener requests again after a failed load or
     * after the ad is closed, so a load is normally pending.
     */
    private void requestNewInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)        // emulator
                .build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                requestNewInterstitial();
            }

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
    }

    /**
     * Runs one ping to the configured host and blocks until it exits, returning ping's exit code
     * (0 when a reply came back), or -1 if the process could not be started. Because it blocks,
     * onCreate calls it on a separate thread.
     */
    public int isConnectedToServer() {
        Runtime runtime = Runtime.getRuntime();
        Process proc = null;
        try {
            proc = runtime.exec("ping -c 1 " + getString(R.string.ping_host));
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        try {
            proc.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return proc.exitValue();
    }

    @Override
    public void onCreate() {
        // Installed first so classes kept in secondary dex files can be loaded by the setup steps
        // that follow.
        MultiDex.install(getApplicationContext());

        Fresco.initialize(this);

        super.onCreate();

        // OneSignal Initialization
        OneSignal.startInit(this)
                .init();

        // The ping runs off the main thread because waitFor blocks; until it finishes, bServer
        // keeps its default of false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int connectResult = isConnectedToServer();
                if (connectResult == 0) {
                    bServer = true;
                } else {
                    bServer = false;
                }
            }
        }).start();

        // Starts the first load so displayInterstitial may find an ad ready.
        requestNewInterstitial();

        // Any exception during Parse setup is shown as a short toast, and startup goes on to
        // inflate the audio view.
        try {
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId("YOUR_PARSE_APP_ID")
                    .clientKey("YOUR_PARSE_CLIENT_KEY")
                    .server(getString(R.string.parse_server_url))
                    .enableLocalDataStore()
                    .build()
            );
            // The subscription completes in the background; its result is only logged.
            ParsePush.subscribeInBackground("bbcenglish", new SaveCallback() {

                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        Log.d("com.parse.push", "successfully subscribed to the broadcast channel.");
                    } else {
                        Log.e("com.parse.push", "failed to subscribe for push", e);
                    }
                }
            });
        } catch (Exception e) {
            CharSequence text = e.getMessage();
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(this, text, duration);
            toast.show();
        }

        // Inflating here means getPopupView returns the layout as soon as the application has been
        // created.
        inflateAudioView();
    }

    private void inflateAudioView() {
        // Inflate the audio_view layout
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // No parent is given, so the view is not attached to anything here; it gets its window
        // from the popup it is later placed in.
        layout = layoutInflater.inflate(R.layout.audio_view, null);

        ImageButton btnClose = (ImageButton) layout.findViewById(R.id.media_close);

        // Close button action
        // dismiss the popup window
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupAudio.dismiss();
            }
        });
    }

    /**
     * Releases any previous playback, reads the requested URL and title from preferences, then
     * after a one-second delay starts playing and saves that URL as the last one played. The
     * listeners below are added on each call.
     */
    public void configAudio() {
        AudioWife.getInstance().release();

        final ImageView mPlayMedia = (ImageView) layout.findViewById(R.id.play);
        final ImageView mPauseMedia = (ImageView) layout.findViewById(R.id.pause);
        final SeekBar mMediaSeekBar = (SeekBar) layout.findViewById(R.id.media_seekbar);
        final TextView mRunTime = (TextView) layout.findViewById(R.id.run_time);
        final TextView mTotalTime = (TextView) layout.findViewById(R.id.total_time);
        final TextView mTitle = (TextView) layout.findViewById(R.id.txtTitle);
        mTitle.setText("Loading, please waiting...");

        SharedPreferences pref = getApplicationContext().getSharedPreferences("AudioManager", MODE_PRIVATE);
        String url = pref.getString("url_open", null);
        String urlPlay = pref.getString("url_play", null);
        String title = pref.getString("title_open", null);

        String strAudioPlay;

        // url_open is the track just requested; url_play is the last track started, written by the
        // delayed runnable below.
        if (urlPlay != null && url.equals(urlPlay)) {
            strAudioPlay = urlPlay;
        } else {
            strAudioPlay = url;
        }

        final String audioUrl = strAudioPlay;

        // The handler posts to the calling thread's looper, so the runnable runs on that thread
        // about 1000 ms later; until then the title shows the loading text.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTitle.setText(title);
                // Play audio
                AudioWife.getInstance()
                        .init(getBaseContext(), Uri.parse(audioUrl))
                        .setPlayView(mPlayMedia)
                        .setPauseView(mPauseMedia)
                        .setSeekBar(mMediaSeekBar)
                        .setRuntimeView(mRunTime)
                        .setTotalTimeView(mTotalTime)
                        .play();

                // Stored so the next configAudio call can compare the requested URL with the one
                // played last.
                SharedPreferences pref = getApplicationContext().getSharedPreferences("AudioManager", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("url_play", audioUrl);
                editor.apply();
            }
        }, 1000);

        // MediaPlayer listener
        AudioWife.getInstance().addOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Toast.makeText(getBaseContext(), "Completed", Toast.LENGTH_SHORT).show();
                AudioWife.getInstance().play();
            }
        });

        // Play button on click listener
        AudioWife.getInstance().addOnPlayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getBaseContext(), "Play", Toast.LENGTH_SHORT).show();
            }
        });

        // Pause button on click listener
        AudioWife.getInstance().addOnPauseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getBaseContext(), "Pause", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Callers place this view in a PopupWindow and then pass that window to setPopup.
     */
    public View getPopupView() {
        return layout;
    }

    public void setPopup(PopupWindow popup) {
        this.popupAudio = popup;
    }
}
