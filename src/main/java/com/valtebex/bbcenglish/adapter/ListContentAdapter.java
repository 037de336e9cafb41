/*
 * Lists transcript lines as HTML, each paired with a start time in whole seconds held as text in
 * mSeekTo. Tapping a line seeks the JcPlayerView to that time, resuming playback first when the
 * play button shows the play icon. As a registered status listener, the adapter receives time
 * updates, finds the line whose time span contains the current position, highlights it and scrolls
 * to it. selected_position is the one piece of highlight state shared by taps, time updates and
 * binding.
 */
package com.valtebex.bbcenglish.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtebex.bbcenglish.R;
import com.valtebex.bbcenglish.jcplayer.JcPlayerView;
import com.valtebex.bbcenglish.jcplayer.JcStatus;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ListContentAdapter extends RecyclerView.Adapter<ListContentAdapter.ViewHolder> implements JcPlayerView.JcPlayerViewStatusListener {
    /**
     * -1 means no line is highlighted yet.
     */
    int selected_position = -1;
    private JcPlayerView player;
    String[] mValues;
    String[] mSeekTo;
    Context mContext;
    RecyclerView recyclerView;

    /**
     * items and seekto must be index-aligned: line i starts at seekto[i] seconds.
     */
    public ListContentAdapter(String[] items, String[] seekto, Context context, JcPlayerView player, RecyclerView recyclerView) {
        mValues = items;
        mSeekTo = seekto;
        mContext = context;
        this.player = player;
        // Status callbacks can arrive as soon as the constructor finishes, since registration
        // happens here.
        this.player.registerStatusListener(this);
        this.recyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mTitleView.setHtml(mValues[position]);
        // The highlighted line gets a grey background and yellow text, and every other line is
        // reset; this matters because holders are recycled.
        holder.itemView.setBackgroundColor(selected_position == position ? Color.parseColor("#ababab") : Color.TRANSPARENT);
        holder.mTitleView.setTextColor(selected_position == position ? Color.YELLOW : Color.BLACK);
        holder.mTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button's tag is compared with the play icon id to tell that audio is
                // not running; in that case playback is continued before the seek.
                if (player.btnPlay.getTag().equals(R.drawable.ic_play_black)) {
                    player.continueAudio();
                    // Appending "000" turns seconds into milliseconds as text: " 75 " trims to
                    // "75", becomes "75000" and parses to 75000. The index comes from
                    // holder.position, which is written at the end of binding.
                    player.setSeekto(Integer.parseInt(mSeekTo[holder.position].trim() + "000"));
                    // The seek has already happened by this point; only the highlight update is
                    // skipped for a detached holder.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Both the old and the new highlighted rows are rebound so each one redraws
                    // its colours.
                    notifyItemChanged(selected_position);
                    selected_position = holder.getAdapterPosition();
                    notifyItemChanged(selected_position);
                } else {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    notifyItemChanged(selected_position);
                    selected_position = holder.getAdapterPosition();
                    notifyItemChanged(selected_position);
                    player.setSeekto(Integer.parseInt(mSeekTo[holder.position].trim() + "000"));
                }
            }
        });

        // Set after the listener is attached; the listener reads it later, at click time.
        holder.position = position;
    }


    @Override
    public int getItemCount() {
        return mValues.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final HtmlTextView mTitleView;
        public int position;

        private ViewHolder(View view) {
            super(view);
            mTitleView = (HtmlTextView) view.findViewById(R.id.title);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }

    /**
     * The pause, stop and continue callbacks only log the position and leave the highlight alone.
     */
    @Override
    public void onPausedStatus(JcStatus status) {
        Log.d(ContentValues.TAG, "song position = " + status.getCurrentPosition());
    }

    @Override
    public void onStopedStatus(JcStatus status) {
        Log.d(ContentValues.TAG, "song position = " + status.getCurrentPosition());
    }

    @Override
    public void onCompletedAudioStatus(JcStatus status) {

    }

    @Override
    public void onContinueAudioStatus(JcStatus status) {
        Log.d(ContentValues.TAG, "song position = " + status.getCurrentPosition());
    }

    @Override
    public void onPlayingStatus(JcStatus status) {

    }

    @Override
    public void onTimeChangedStatus(final JcStatus jcStatus) {
        updateProgress(jcStatus);
    }

    private void updateProgress(final JcStatus jcStatus) {
        // View.post runs the highlight work on the UI thread, where adapter notifications must be
        // made.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                changePostion(jcStatus.getCurrentPosition());
            }
        });
    }

    private void changePostion(long currentPosition) {
        for (int i = 0; i < mSeekTo.length; i++) {
            long seekTo_1 = Integer.parseInt(mSeekTo[i].trim() + "000");
            long seekTo_2 = i + 1 < mSeekTo.length ? Integer.parseInt(mSeekTo[i + 1].trim() + "000") : Long.MAX_VALUE;
            if (currentPosition >= seekTo_1 && currentPosition < seekTo_2) {
                if (selected_position != i) {
                    notifyItemChanged(selected_position);
                    selected_position = i;
                    notifyItemChanged(selected_position);
                    recyclerView.scrollToPosition(selected_position);
                }
            }

        }
    }

    @Override
    public void onPreparedAudioStatus(JcStatus jcStatus) {

    }
}
