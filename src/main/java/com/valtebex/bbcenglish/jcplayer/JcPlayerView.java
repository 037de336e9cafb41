/*
 * A compound view that plays a playlist of JcAudio tracks through one MediaPlayer at a time and
 * tells registered listeners about each state change. playAudio releases any earlier player and
 * prepares the new track asynchronously. onPrepared sets the seek bar's range and starts playback,
 * and completion moves on to the next track, if there is one. While playing, a Runnable posted on
 * a Handler updates the position once a second, and it stops reposting itself once playback stops.
 * Every report builds a single JcStatus from the current position and hands it to each listener in
 * a copy of the listener list.
 */
package com.valtebex.bbcenglish.jcplayer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valtebex.bbcenglish.R;
import com.valtebex.bbcenglish.SingletonPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The audio player of the lesson and playlist screens: a playlist played with MediaPlayer. */
public class JcPlayerView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Shared by createNotification and removeNotificationPlayer, so each new notification replaces
     * the last one and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 100;
    /**
     * On Android O and later, a channel with this id is created before every notify, because
     * NotificationCompat needs the channel to exist there.
     */
    private static final String CHANNEL_ID = "jcplayer";

    /**
     * Each callback receives a JcStatus holding the player's position at the moment of the report,
     * or 0 when no MediaPlayer exists.
     */
    public interface JcPlayerViewStatusListener {
        void onPausedStatus(JcStatus status);
        void onStopedStatus(JcStatus status);
        void onCompletedAudioStatus(JcStatus status);
        void onContinueAudioStatus(JcStatus status);
        void onPlayingStatus(JcStatus status);
        void onTimeChangedStatus(JcStatus status);
        void onPreparedAudioStatus(JcStatus status);
    }

    /**
     * This class gives click handling only to btnPlay, btnPrev and btnNext; the other buttons are
     * looked up and left public for callers to use.
     */
    public ImageButton btnPlay, btnPrev, btnNext, btnDownload, btnPlaylist, btnFavorites;
    private final TextView txtTitle, txtCurrentDuration, txtDuration;
    private final SeekBar seekBar;
    /**
     * getMyPlaylist hands out this list itself, so changes made by callers alter what next and the
     * previous button play.
     */
    private final List<JcAudio> playlist = new ArrayList<>();
    private final List<JcPlayerViewStatusListener> statusListeners = new ArrayList<>();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so
     * timeUpdater runs on that thread.
     */
    private final Handler handler = new Handler();
    private MediaPlayer mediaPlayer;
    private JcAudio currentAudio;
    /**
     * Becomes true only when pause() stops a playing track; start() and release() clear it.
     */
    private boolean paused;
    /**
     * Stays false from playAudio until onPrepared, and continueAudio ignores the play button
     * meanwhile, because start() needs a prepared player.
     */
    private boolean prepared;

    /**
     * Reposts itself every 1000 ms only while playing, so the chain dies on pause or completion,
     * and start() has to post it again on resume.
     */
    private final Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                int position = mediaPlayer.getCurrentPosition();
                seekBar.setProgress(position);
                txtCurrentDuration.setText(formatTime(position));
                report(JcPlayerViewStatusListener::onTimeChangedStatus);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public JcPlayerView(Context context) {
        super(context);
        // Inflated with attachToRoot true, so the layout's views become children of this view and
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_jcplayer, this, true);
        btnPlay = findViewById(R.id.btnPlay);
        btnPrev = findViewById(R.id.btnPrev);
        btnNext = findViewById(R.id.btnNext);
        btnDownload = findViewById(R.id.btnDownload);
        btnPlaylist = findViewById(R.id.btnPlaylist);
        btnFavorites = findViewById(R.id.btnFavorites);
        txtTitle = findViewById(R.id.txtTitle);
        txtCurrentDuration = findViewById(R.id.run_time);
        txtDuration = findViewById(R.id.total_time);
        seekBar = findViewById(R.id.media_seekbar);
        btnPlay.setOnClickListener(this);
        btnPrev.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        showPlayButton();
    }

    /** Replaces the playlist, stopping what played before. */
    public void initPlaylist(List<JcAudio> audios) {
        // Releasing first keeps the old track from playing on. Afterwards the first title is
        // shown, but nothing plays until continueAudio.
        resetPlayer();
        playlist.clear();
        playlist.addAll(audios);
        if (!playlist.isEmpty()) {
            txtTitle.setText(playlist.get(0).getTitle());
        }
    }

    public List<JcAudio> getMyPlaylist() {
        return playlist;
    }

    public void registerStatusListener(JcPlayerViewStatusListener listener) {
        statusListeners.add(listener);
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return paused;
    }

    public void playAudio(JcAudio audio) {
        // Ensures there is never more than one MediaPlayer and cancels the old time updates.
        release();
        currentAudio = audio;
        paused = false;
        prepared = false;
        txtTitle.setText(audio.getTitle());
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Sets prepared first, so that continueAudio works from here on. The seek bar's
                // maximum is the duration in milliseconds, matching the getCurrentPosition values
                // that timeUpdater feeds it.
                prepared = true;
                seekBar.setMax(mp.getDuration());
                txtDuration.setText(formatTime(mp.getDuration()));
                report(JcPlayerViewStatusListener::onPreparedAudioStatus);
                start();
                report(JcPlayerViewStatusListener::onPlayingStatus);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the last track next() does nothing, so the play icon stays and the finished
                // player is kept.
                report(JcPlayerViewStatusListener::onCompletedAudioStatus);
                showPlayButton();
                next();
            }
        });
        try {
            mediaPlayer.setDataSource(audio.getPath());
            // prepareAsync returns at once, and the result arrives through onPrepared. If
            // setDataSource throws one of the caught exceptions, the player is released but
            // currentAudio stays set, so a later continueAudio tries the same track again.
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            release();
        }
    }

    /**
     * With no player, this starts currentAudio or else the first track; for example, right after
     * initPlaylist with three tracks it plays the first. While a track is still preparing it does
     * nothing.
     */
    public void continueAudio() {
        if (mediaPlayer == null) {
            if (currentAudio != null || !playlist.isEmpty()) {
                playAudio(currentAudio != null ? currentAudio : playlist.get(0));
            }
            return;
        }
        if (!prepared) {
            return;
        }
        start();
        report(JcPlayerViewStatusListener::onContinueAudioStatus);
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            paused = true;
            showPlayButton();
            report(JcPlayerViewStatusListener::onPausedStatus);
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            // Reports before releasing, so listeners still get the real position instead of 0.
            report(JcPlayerViewStatusListener::onStopedStatus);
            release();
        }
    }

    public void setSeekto(int milliseconds) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(milliseconds);
            seekBar.setProgress(milliseconds);
        }
    }

    /**
     * JcAudio does not override equals, so this removal and every indexOf here match tracks by
     * identity.
     */
    public void removeAudio(JcAudio audio) {
        if (audio == currentAudio) {
            stop();
            currentAudio = null;
        }
        playlist.remove(audio);
    }

    public void resetPlayer() {
        release();
        currentAudio = null;
        seekBar.setProgress(0);
        txtCurrentDuration.setText(formatTime(0));
        txtDuration.setText(formatTime(0));
    }

    /** Shows what plays in the notification area; a tap returns to the activity that SingletonPlayer holds. */
    public void createNotification() {
        Context context = getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title, the text and whether the notification is ongoing are read at call time, so
        // the notification has to be rebuilt after each state change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Player", NotificationManager.IMPORTANCE_LOW));
        }
        // Targets the runtime class of the object that SingletonPlayer.Instance().getPlayer()
        // returns. The flags bring an existing instance of it to the front.
        Intent intent = new Intent(context, SingletonPlayer.Instance().getPlayer().getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(currentAudio != null ? currentAudio.getTitle() : "")
                .setContentText(isPlaying() ? "Playing" : "Paused")
                .setContentIntent(pendingIntent)
                .setOngoing(isPlaying())
                .build());
    }

    public void removeNotificationPlayer() {
        ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    @Override
    public void onClick(View view) {
        if (view == btnPlay) {
            if (isPlaying()) {
                pause();
            } else {
                continueAudio();
            }
        } else if (view == btnNext) {
            next();
        } else if (view == btnPrev) {
            // indexOf returns -1 when currentAudio is null or no longer in the list, so, as at the
            // first track, nothing happens.
            int index = playlist.indexOf(currentAudio);
            if (index > 0) {
                playAudio(playlist.get(index - 1));
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // The progress that timeUpdater sets arrives with fromUser false, so only drags by the
        // user seek.
        if (fromUser) {
            setSeekto(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    private void next() {
        int index = playlist.indexOf(currentAudio);
        // At the last index, index + 1 equals the size: with three tracks and index 2, 3 < 3 fails
        // and playback stops.
        if (index >= 0 && index + 1 < playlist.size()) {
            playAudio(playlist.get(index + 1));
        }
    }

    private void start() {
        mediaPlayer.start();
        paused = false;
        btnPlay.setImageResource(R.drawable.ic_pause_black);
        // The tag mirrors the icon, so other code can tell which icon is shown.
        btnPlay.setTag(R.drawable.ic_pause_black);
        // Removing before posting keeps a second update chain from running alongside the first.
        handler.removeCallbacks(timeUpdater);
        handler.post(timeUpdater);
    }

    private void release() {
        handler.removeCallbacks(timeUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        paused = false;
        showPlayButton();
    }

    private void showPlayButton() {
        btnPlay.setImageResource(R.drawable.ic_play_black);
        btnPlay.setTag(R.drawable.ic_play_black);
    }

    /**
     * Lets report take unbound method references such as
     * JcPlayerViewStatusListener::onPausedStatus, with the listener first and the status second.
     */
    private interface Report {
        void to(JcPlayerViewStatusListener listener, JcStatus status);
    }

    private void report(Report report) {
        JcStatus status = new JcStatus(mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0);
        // Iterates over a copy, so a listener that registers another listener during its callback
        // causes no ConcurrentModificationException.
        for (JcPlayerViewStatusListener listener : new ArrayList<>(statusListeners)) {
            report.to(listener, status);
        }
    }

    /**
     * Integer division drops the milliseconds: 125400 gives 125 s, which prints as "02:05".
     * Minutes are not capped, so 3725000 gives "62:05".
     */
    private static String formatTime(int milliseconds) {
        int seconds = milliseconds / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
