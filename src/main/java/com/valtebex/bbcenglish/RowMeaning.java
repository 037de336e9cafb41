/*
 * Builds one row that shows a main meaning and its sub-meanings from Gson JSON objects. Both
 * constructors inflate row_meaning into the view itself, so setPhrase can find its children.
 * setPhrase shows the main "text", or hides its wrapper when there is none. It then appends one
 * HTML-rendered TextView for each sub-meaning whose text has not been added before.
 */
package com.valtebex.bbcenglish;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class RowMeaning extends LinearLayout {
    Context mContext;

    public RowMeaning(Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.row_meaning, this, true);
    }

    public RowMeaning(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.row_meaning, this, true);
    }

    /**
     * Texts already shown in this row. The list lasts for the life of the view, so calling
     * setPhrase again adds only new texts and never removes views.
     */
    List<String> subm = new ArrayList<String>();
    /**
     * m must have a "text" field. sub must be a JSON array of objects that each have "text";
     * otherwise getAsJsonArray or getAsJsonObject throws.
     */
    public void setPhrase(JsonObject m, JsonElement sub) {
        if (m != null) {
            TextView phrase = (TextView) findViewById(R.id.mainMeaning);
            phrase.setText(m.get("text").getAsString());
        }else{
            View pn = findViewById(R.id.mainMeaningwrapper);
            pn.setVisibility(View.GONE);
        }
        LinearLayout subWrapper = (LinearLayout) findViewById(R.id.subMeanings);
        if (sub != null) {
            JsonArray subs = sub.getAsJsonArray();
            int size = subs.size();
            for (int i = 0; i < size; i++) {
                if (subs.get(i) != null) {
                    JsonObject s = subs.get(i).getAsJsonObject();
                    TextView smt = new TextView(getContext());
                    smt.setBackgroundResource(R.drawable.border_bottom);
                    // Duplicates are found by comparing the raw HTML string before it is rendered.
                    // Example: sub texts "a", "b", "a" give two views, "a" and "b".
                    if (subm == null || !subm.contains(s.get("text").getAsString())) {
                        subm.add(s.get("text").getAsString());
                        smt.setText(Html.fromHtml(s.get("text").getAsString()));
                        subWrapper.addView(smt);
                    }
                }
            }
        }
    }
}
