/*
 * Shows vocabulary entries as pairs of HTML title and detail, with the words in both made tappable
 * by CustomSpanWordUtils. A tapped word comes back through translateWord, which runs the
 * DictionaryDialogGlobe lookup and sets the "remind_lookup" preference. The bookmark icon saves
 * the entry to the local Parse datastore class "Vocabularies_Local" when no entry with that title
 * exists there. When Util.isOnline reports a connection, it also saves to the server class
 * "Vocabularies" if the count for the trimmed title is zero.
 */
package com.valtebex.bbcenglish.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valtebex.bbcenglish.R;
import com.valtebex.bbcenglish.dictionary.CustomSpanWordUtils;
import com.valtebex.bbcenglish.dictionary.DictionaryDialogGlobe;
import com.valtebex.bbcenglish.dictionary.TranslateWordListenner;
import com.valtebex.bbcenglish.utilities.AppHelper;
import com.valtebex.bbcenglish.utilities.Util;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ListVocabularyAdapter extends RecyclerView.Adapter<ListVocabularyAdapter.ViewHolder> implements TranslateWordListenner {
    DictionaryDialogGlobe dicDialog;
    int selected_position = -1;
    /**
     * mTitle and mDetail are index-aligned: entry i is mTitle[i] together with mDetail[i].
     */
    String[] mTitle;
    String[] mDetail;
    Activity mContext;
    RecyclerView recyclerView;
    AppHelper helper;

    public ListVocabularyAdapter(String[] title, String[] detail, Activity context, RecyclerView recyclerView) {
        mTitle = title;
        mDetail = detail;
        mContext = context;
        this.recyclerView = recyclerView;
        // helper is still null at this point in construction, so each adapter creates its own
        // AppHelper, which is also handed to the dictionary dialog.
        if (helper == null) {
            helper = new AppHelper(mContext);
        }
        dicDialog = new DictionaryDialogGlobe(context, helper);
    }

    @Override
    public void translateWord(String word) {
        // Makes the hardware volume keys adjust the media stream while the lookup runs.
        mContext.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        dicDialog.translate(word);
        helper.setBoolPref("remind_lookup", true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_vocabulary_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mTitle[position];
        // The text is set before the CustomSpanWordUtils.init calls below, so the word spans are
        // built over this row's text on every bind, including for recycled holders.
        holder.mTitleView.setHtml(mTitle[position]);
        holder.mDetailView.setHtml(mDetail[position]);

        // Init Translation text for explain words.
        CustomSpanWordUtils.init(holder.mTitleView, this);
        CustomSpanWordUtils.init(holder.mDetailView, this);

        // A row is green only when its position equals selected_position, which starts at -1.
        holder.itemView.setBackgroundColor(selected_position == position ? Color.GREEN : Color.TRANSPARENT);
        holder.mTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        holder.position = position;
        holder.imageViewBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Vocabularies_Local");
                try {
                    // count() runs the local query at once, on the click thread. The local check
                    // uses the title as given, while the server check below trims it, so a title
                    // with outer spaces is compared differently in the two stores.
                    if(query.whereEqualTo("title", mTitle[position]).fromLocalDatastore().count()==0){
                        ParseObject testObject = new ParseObject("Vocabularies_Local");
                        testObject.put("title",mTitle[position]);
                        testObject.put("des",mDetail[position]);
                        // Pinning runs in the background, so the success toast appears before the
                        // pin finishes.
                        testObject.pinInBackground();
                        Toast.makeText(mContext.getApplicationContext(),"Added successfully.",Toast.LENGTH_LONG).show();
                    }
                    else{
                        Toast.makeText(mContext.getApplicationContext(),"Already exists.",Toast.LENGTH_LONG).show();
                    }

                } catch (ParseException e) {
                    // A failed local query shows its message but does not stop the server step
                    // below.
                    e.printStackTrace();
                    Toast.makeText(mContext.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // A server record is created only when the count for the trimmed title is zero.
                // That count is a network call made on this thread, and its failures are only
                // printed.
                if (Util.isOnline(mContext)) {
                    ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Vocabularies");
                    try {
                        if(query2.whereEqualTo("title", mTitle[position].trim()).count()==0){
                            ParseObject testObject = new ParseObject("Vocabularies");
                            testObject.put("title",mTitle[position].trim());
                            testObject.put("des",mDetail[position]);
                            testObject.saveInBackground();
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }


            }
        });
    }

    @Override
    public int getItemCount() {
        return mTitle.length;
    }

    /**
     * Caches the row's views; mItem and position are rewritten on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        HtmlTextView mTitleView;
        HtmlTextView mDetailView;
        public String mItem;
        public int position;
        AppCompatImageView imageViewBookmark;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = (HtmlTextView) view.findViewById(R.id.title);
            mDetailView = (HtmlTextView) view.findViewById(R.id.detail);
            imageViewBookmark = (AppCompatImageView) view.findViewById(R.id.imageViewBookmark);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
