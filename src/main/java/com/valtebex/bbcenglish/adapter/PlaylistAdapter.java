/*
 * Shows a list of Parse records as playlist rows, each with a cleaned title, an optional Fresco
 * thumbnail, a section badge and a red trash icon. The caller supplies the list and a context at
 * construction, and the adapter reads that list directly for counts and binding. Taps on a row or
 * on its trash icon go to the one OnItemClickListener set through setOnItemClickListener, with the
 * row's adapter position at the time of the tap. The badge's text and color are both looked up
 * from the record's numeric "section" field.
 */
package com.valtebex.bbcenglish.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtebex.bbcenglish.MyApplication;
import com.valtebex.bbcenglish.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.parse.ParseObject;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter {
    /**
     * getItemViewType returns VIEW_ITEM for a non-null entry and VIEW_PROG for a null one, while
     * onCreateViewHolder inflates the same row layout for either type.
     */
    private final int VIEW_PROG = 0;
    private final int VIEW_ITEM = 1;
    private List<ParseObject> testList;
    Context mContext;

    /**
     * Holds at most one listener: a later setOnItemClickListener call replaces it, and while it is
     * null both click handlers do nothing.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener{
        void onItemClick(int position);
        void onSongItemDeleteClicked(int position);
    }

    public PlaylistAdapter( List<ParseObject> testList, Context context) {
        this.testList = testList;
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;

    }


    @Override
    public int getItemViewType(int position) {
        // A null entry in the list maps to VIEW_PROG, and any record maps to VIEW_ITEM.
        return testList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_playlist_item, parent, false);
        TestViewHolder holder = new TestViewHolder(v);
        v.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The adapter is declared with the raw ViewHolder type, so the holder is checked before
        // the cast and any other holder is left unbound.
        if(viewHolder instanceof TestViewHolder) {
            TestViewHolder holder = (TestViewHolder) viewHolder;
            ParseObject test = testList.get(position);
            String textTitle = test.getString("title");
            // Line breaks are removed before trimming, so " A\r\nB " becomes " AB " and then "AB".
            textTitle = textTitle.replace("\n", "").replace("\r", "");
            holder.textTitle.setText(textTitle.trim());


            // A record without an image clears the controller, so a recycled row does not keep
            // showing the previous record's picture.
            if (test.getString("image") != null) {
                Uri uri = Uri.parse(test.getString("image"));
                // Asks Fresco to decode at about 150 by 150 pixels, which keeps memory low for
                // small thumbnails.
                ResizeOptions resizeOptions = new ResizeOptions(150, 150);
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setResizeOptions(resizeOptions)
                        .build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(holder.avatar.getController())
                        .setImageRequest(request).build();
                holder.avatar.setController(controller);
            } else {
                holder.avatar.setController(null);
            }

            holder.imageViewPlaylist.setImageResource(R.drawable.ic_trash);
            holder.imageViewPlaylist.setColorFilter(Color.parseColor("#ff0000"));
            // The section string is trimmed and parsed; the features label uses that value minus
            // one, so section "3" shows features[2].
            holder.firstFilter.setText(mContext.getApplicationContext().getResources().getStringArray(R.array.features)[Integer.parseInt(test.getString("section").trim()) - 1]);
            GradientDrawable firstDrawable = new GradientDrawable();
            firstDrawable.setCornerRadius(1000);
            // The color index is not shifted, so section "3" uses mColors[3] while its label comes
            // from features[2].
            int colorFirst = MyApplication.mColors[Integer.parseInt(test.getString("section").trim())];
            firstDrawable.setColor(colorFirst);
            holder.firstFilter.setBackgroundDrawable(firstDrawable);


        }

    }

    @Override
    public int getItemCount() {
        return testList.size();
    }


    public class TestViewHolder extends RecyclerView.ViewHolder{
        TextView textTitle;
        TextView firstFilter;
        SimpleDraweeView avatar;
        AppCompatImageView imageViewPlaylist;
        public TestViewHolder(View v) {
            super(v);
            textTitle = (TextView)itemView.findViewById(R.id.text_title);
            firstFilter = (TextView)itemView.findViewById(R.id.filter_first);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            imageViewPlaylist = (AppCompatImageView) itemView.findViewById(R.id.view_playlist);
            imageViewPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!=null){
                        // The position is read at tap time, so it follows moves made after
                        // binding.
                        mListener.onSongItemDeleteClicked(getAdapterPosition());
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!=null){
                        mListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
