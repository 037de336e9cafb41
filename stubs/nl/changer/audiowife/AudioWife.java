/* Small replacement for the AudioWife library (not served): plays one audio with MediaPlayer and binds
   play and pause views, a seek bar and time texts to it. */
package nl.changer.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AudioWife {
    private static AudioWife instance;
    private final Handler handler = new Handler();
    private final List<MediaPlayer.OnCompletionListener> completionListeners = new ArrayList<>();
    private final List<View.OnClickListener> playListeners = new ArrayList<>();
    private final List<View.OnClickListener> pauseListeners = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private View playView, pauseView;
    private SeekBar seekBar;
    private TextView runtimeView;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (seekBar != null) {
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                }
                if (runtimeView != null) {
                    runtimeView.setText(time(mediaPlayer.getCurrentPosition()));
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static AudioWife getInstance() {
        if (instance == null) {
            instance = new AudioWife();
        }
        return instance;
    }

    public AudioWife init(Context context, Uri uri) {
        release();
        mediaPlayer = MediaPlayer.create(context, uri);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showPlay(true);
                for (MediaPlayer.OnCompletionListener listener : completionListeners) {
                    listener.onCompletion(mp);
                }
            }
        });
        return this;
    }

    public AudioWife setPlayView(View view) {
        playView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
                for (View.OnClickListener listener : playListeners) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public AudioWife setPauseView(View view) {
        pauseView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                showPlay(true);
                for (View.OnClickListener listener : pauseListeners) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public AudioWife setSeekBar(SeekBar bar) {
        seekBar = bar;
        bar.setMax(mediaPlayer != null ? mediaPlayer.getDuration() : 0);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return this;
    }

    public AudioWife setRuntimeView(TextView view) {
        runtimeView = view;
        return this;
    }

    public AudioWife setTotalTimeView(TextView view) {
        view.setText(time(mediaPlayer != null ? mediaPlayer.getDuration() : 0));
        return this;
    }

    public void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            showPlay(false);
            handler.post(progress);
        }
    }

    public void release() {
        handler.removeCallbacks(progress);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void addOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListeners.add(listener);
    }

    public void addOnPlayClickListener(View.OnClickListener listener) {
        playListeners.add(listener);
    }

    public void addOnPauseClickListener(View.OnClickListener listener) {
        pauseListeners.add(listener);
    }

    private void showPlay(boolean showPlay) {
        if (playView != null) {
            playView.setVisibility(showPlay ? View.VISIBLE : View.GONE);
        }
        if (pauseView != null) {
            pauseView.setVisibility(showPlay ? View.GONE : View.VISIBLE);
        }
    }

    private static String time(int milliseconds) {
        return String.format(Locale.US, "%02d:%02d", milliseconds / 60000, milliseconds / 1000 % 60);
    }
}
