/*
 * Lists saved vocabulary words from Parse objects as HTML title and description rows, and lets the
 * user delete a word. The adapter is passed to CustomSpanWordUtils as the TranslateWordListenner,
 * so tapping a word in a row calls translateWord, which opens the DictionaryDialogGlobe built in
 * the constructor. Deleting asks for confirmation, queries the Parse local datastore for the row's
 * title, deletes the first match in the background, and then removes the row with removeAt.
 */
package com.valtebex.bbcenglish.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtebex.bbcenglish.R;
import com.valtebex.bbcenglish.dictionary.CustomSpanWordUtils;
import com.valtebex.bbcenglish.dictionary.DictionaryDialogGlobe;
import com.valtebex.bbcenglish.dictionary.TranslateWordListenner;
import com.valtebex.bbcenglish.utilities.AppHelper;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Adapter that also receives word taps from its own rows, as their TranslateWordListenner.
 */
public class WordsAdapter extends RecyclerView.Adapter implements TranslateWordListenner {
    Activity mContext;
    AppHelper helper;
    DictionaryDialogGlobe dicDialog;
    private List<ParseObject> testList;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;


    /**
     * The dictionary dialog is built once with the same AppHelper the adapter uses for
     * preferences.
     */
    public WordsAdapter(List<ParseObject> testList, RecyclerView recyclerView, Activity context) {
        this.testList = testList;
        this.mContext = context;
        if (helper == null) {
            helper = new AppHelper(mContext);
        }
        dicDialog = new DictionaryDialogGlobe(context, helper);

    }

    /**
     * Makes the hardware volume keys adjust the media stream while the dialog is open, opens the
     * lookup, and sets "remind_lookup" to true.
     */
    @Override
    public void translateWord(String word) {
        mContext.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        dicDialog.translate(word);
        helper.setBoolPref("remind_lookup", true);
    }

    /**
     * Makes the words of each text view open the dictionary when tapped.
     *
     * @param listTextView
     */
    private void initSpanClickDictionary(List<HtmlTextView> listTextView) {

        for (TextView textView : listTextView) {
            CustomSpanWordUtils.init(textView, this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries report VIEW_PROG, but onCreateViewHolder inflates the same word layout for
        // every view type.
        return testList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_word_item, parent, false);
        vh = new TestViewHolder(v);
        v.setTag(vh);
        return vh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TestViewHolder) {
            final ParseObject test = testList.get(position);
            TestViewHolder item = (TestViewHolder) holder;
            // Title and description are trimmed and rendered as HTML.
            item.mTitleView.setHtml(test.getString("title").trim());
            item.mDetailView.setHtml(test.getString("des").trim());
            // Spans are rebuilt on each bind so a recycled row makes the new text tappable.
            CustomSpanWordUtils.init(item.mTitleView, this);
            CustomSpanWordUtils.init(item.mDetailView, this);
            item.imageViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("WARNING");
                    builder.setMessage("Are you sure you want delete word this?");
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The match is by title only, so if several saved words share a title,
                            // only the first one found is deleted.
                            ParseQuery<ParseObject> query = new ParseQuery<>("Vocabularies_Local");
                            query.fromLocalDatastore();
                            query.whereEqualTo("title", test.getString("title"));

                            //Find the results from local datastore
                            query.getFirstInBackground(new GetCallback<ParseObject>() {
                                @Override
                                public void done(ParseObject object, ParseException e) {
                                    // The row is removed whether or not a stored object was found.
                                    if (object != null) object.deleteInBackground();
                                    // Uses the holder's current position rather than the bound
                                    // one, because earlier removals shift rows: after index 0 is
                                    // deleted, the row bound at 2 sits at 1.
                                    removeAt(holder.getAdapterPosition());
                                }
                            });
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            });

        }
    }

    /**
     * Example: removing index 1 from 5 items leaves 4, so notifyItemRangeChanged(1, 4) rebinds the
     * rows that moved up.
     */
    public void removeAt(int position) {
        testList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, testList.size());
    }

    @Override
    public int getItemCount() {
        return testList.size();
    }

    /**
     * Holder for a word row; the title and detail views accept HTML and receive dictionary spans
     * on each bind.
     */
    public class TestViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView imageViewDelete;
        public String mItem;
        HtmlTextView mTitleView;
        HtmlTextView mDetailView;
        public int position;
        View mView;

        public TestViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mTitleView = (HtmlTextView) itemView.findViewById(R.id.title);
            mDetailView = (HtmlTextView) itemView.findViewById(R.id.detail);
            imageViewDelete = (AppCompatImageView) itemView.findViewById(R.id.imageViewDelete);
        }
    }
}
