/*
 * Shows Parse records as search result rows with a title, description, posted date, Fresco
 * thumbnail and section badge, and opens DetailActivity for a row when it is tapped. The adapter
 * keeps the list object handed to its constructor rather than a copy. replaceWith, clear and
 * addAll therefore change that same list, then send the matching RecyclerView range notifications.
 * Each mutator changes the list before notifying, so getItemCount already gives the new size when
 * the RecyclerView reacts.
 */
package com.valtebex.bbcenglish.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtebex.bbcenglish.DetailActivity;
import com.valtebex.bbcenglish.MyApplication;
import com.valtebex.bbcenglish.R;
import com.valtebex.bbcenglish.SingletonItem;
import com.valtebex.bbcenglish.utilities.ParseProxyObject;
import com.valtebex.bbcenglish.utilities.Util;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.parse.ParseObject;

import java.util.Collection;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder>{


    /**
     * This is the caller's own list object, so the mutators below also change it for anyone else
     * holding it.
     */
    private List<ParseObject> mItemList;
    Context mContext;

    public SearchResultAdapter(List<ParseObject> itemList, Context context) {
        this.mItemList = itemList;
        this.mContext = context;
    }


    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_search_item, parent, false);
        SearchResultViewHolder searchResultViewHolder = new SearchResultViewHolder(view);
        return searchResultViewHolder;
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder holder, int position) {
        final ParseObject test = mItemList.get(position);
        String textTitle = test.getString("title");
        textTitle = textTitle.replace("\n", "").replace("\r", "");
        holder.textTitle.setText(textTitle.trim());


        String textDes = test.getString("des");
        // The description is cleaned the same way as the title, by removing carriage returns and
        // newlines and then trimming.
        textDes = textDes.replace("\n", "").replace("\r", "");
        holder.textDes.setText(textDes.trim());
        // The record's "postedDate" value and the date view are both passed to Util.setDate, which
        // fills in that view.
        Util.setDate(test.getDate("postedDate"), holder.textDate);


        // With no image the controller is cleared, so a reused row does not show an older
        // thumbnail.
        if (test.getString("image") != null) {
            Uri uri = Uri.parse(test.getString("image"));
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

        // The section value is parsed from trimmed text; its label index is one less than the
        // value, so section "2" shows features[1], while the color below uses mColors[2].
        holder.firstFilter.setText(mContext.getApplicationContext().getResources().getStringArray(R.array.features)[Integer.parseInt(test.getString("section").trim())-1]);
        GradientDrawable firstDrawable = new GradientDrawable();
        firstDrawable.setCornerRadius(1000);
        int colorFirst = MyApplication.mColors[Integer.parseInt(test.getString("section").trim())];
        firstDrawable.setColor(colorFirst);
        holder.firstFilter.setBackgroundDrawable(firstDrawable);



        // A new listener is set on each bind, and it captures the record bound at that moment, so
        // a recycled row opens its current record.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParseProxyObject parseProxyObject = new ParseProxyObject(test);
                Context context = v.getContext();
                Intent intent = new Intent(context, DetailActivity.class);
                // The wrapped record is both stored in SingletonItem and added to the intent under
                // "testObject", so DetailActivity can get it either way.
                SingletonItem.Instance().setObjectItem(parseProxyObject);
                intent.putExtra("testObject", parseProxyObject);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }


    public static class SearchResultViewHolder extends RecyclerView.ViewHolder {

        TextView textTitle;
        TextView textDate;
        TextView textDes;
        SimpleDraweeView avatar;
        TextView firstFilter;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            textTitle = (TextView) itemView.findViewById(R.id.text_title);
            textDate = (TextView) itemView.findViewById(R.id.text_date);
            textDes = (TextView) itemView.findViewById(R.id.text_des);
            firstFilter = (TextView)  itemView.findViewById(R.id.filter_first);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
        }
    }


    /**
     * Allows to remove all items and also to add a list of items
     */
    public void replaceWith(Collection<ParseObject> newItems){
        replaceWith(newItems, false);
    }

    /**
     * Allows to remove all items and also to add a list of items
     */
    public void replaceWith(final Collection<ParseObject> newItems, final boolean useDiffUtil){

        // When true, every old row is reported removed and then every new row reported inserted,
        // through clear and addAll.
        if(useDiffUtil){
            clear();
            addAll(newItems);
        }else{
            // Example: going from 5 items to 3 gives difference 2, so rows 0 to 2 are changed and
            // 2 rows from index 3 are removed. Going from 3 to 5 gives difference -2, so rows 0 to
            // 2 are changed and 2 rows are inserted at index 3.
            int oldCount = mItemList.size();
            int newCount = newItems.size();
            int difference = oldCount - newCount;

            mItemList.clear();
            mItemList.addAll(newItems);

            if(difference > 0){ //has removed items
                notifyItemRangeChanged(0, newCount);
                notifyItemRangeRemoved(newCount, difference);
            }else if(difference < 0){ //has added items
                notifyItemRangeChanged(0, oldCount);
                notifyItemRangeInserted(oldCount, -difference); //difference is negative
            }else{
                // With equal sizes, every row is reported changed and none are added or removed.
                notifyItemRangeChanged(0, newCount);
            }
        }

    }

    /**
     * Removes all items of recyclerview
     */
    public void clear(){
        // The size is read before clearing, because after clear it would be zero and no removal
        // would be reported.
        int count = mItemList.size();
        mItemList.clear();
        notifyItemRangeRemoved(0, count);
    }

    public void addAll(final int position, final Collection<ParseObject> items){
        // A position equal to the size is allowed and appends the items at the end.
        if(position > mItemList.size()){
            throw new IndexOutOfBoundsException();
        }
        mItemList.addAll(position, items);
        notifyItemRangeInserted(position, items.size());
    }

    public void addAll(final Collection<ParseObject> items){
        // The old size is the index where the appended items begin, so it is read before the list
        // grows.
        int startIndex = mItemList.size();
        mItemList.addAll(items);
        notifyItemRangeInserted(startIndex, items.size());
    }


}
