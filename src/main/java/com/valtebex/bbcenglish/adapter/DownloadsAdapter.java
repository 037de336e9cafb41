/*
 * Binds a list of Parse lesson records to rows that show title, description, posted date, a small
 * thumbnail and a coloured section badge. Tapping a row opens DetailActivity with the record when
 * Util.checkPermission passes; otherwise the permission prompt is shown. A row whose audio file is
 * found by Util.checkFile gets a red trash icon, and its title is added to the "f_downloads" keys.
 * Confirming the delete dialog removes the file, that key and the row. The adapter shares testList
 * with its caller and shrinks it in place through removeAt.
 */
package com.valtebex.bbcenglish.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valtebex.bbcenglish.DetailActivity;
import com.valtebex.bbcenglish.MyApplication;
import com.valtebex.bbcenglish.R;
import com.valtebex.bbcenglish.SingletonItem;
import com.valtebex.bbcenglish.utilities.ParseProxyObject;
import com.valtebex.bbcenglish.utilities.PermissionsHelper;
import com.valtebex.bbcenglish.utilities.Util;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.parse.ParseObject;

import java.io.File;
import java.util.List;

public class DownloadsAdapter extends RecyclerView.Adapter {
    /**
     * Returned by getItemViewType for non-null entries, but onCreateViewHolder ignores the view
     * type, so every row is built from download_item with a TestViewHolder.
     */
    private final int VIEW_ITEM = 1;
    Context mContext;

    private final int VIEW_PROG = 0;
    private List<ParseObject> testList;

    /**
     * The caller's list is stored, not copied, so removals made by removeAt are visible to anyone
     * else holding it.
     */
    public DownloadsAdapter(List<ParseObject> testList, Context mContext) {
        this.testList = testList;
        this.mContext = mContext;

    }


    @Override
    public int getItemViewType(int position) {

        return testList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_item, parent, false);
        TestViewHolder vh = new TestViewHolder(v);
        v.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TestViewHolder) {
            final TestViewHolder h = (TestViewHolder) holder;
            // Final so the row click and the delete dialog listeners below act on this row's
            // record.
            final ParseObject test = testList.get(position);

            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen opens only when permission is granted; the record is
                    // wrapped in a ParseProxyObject, stored in SingletonItem and also sent as the
                    // "testObject" extra.
                    if (Util.checkPermission(mContext)) {
                        ParseProxyObject parseProxyObject = new ParseProxyObject(test);
                        Context context = v.getContext();
                        Intent intent = new Intent(context, DetailActivity.class);
                        SingletonItem.Instance().setObjectItem(parseProxyObject);
                        intent.putExtra("testObject", parseProxyObject);
                        context.startActivity(intent);
                    } else {
                        PermissionsHelper.show(mContext, "");
                    }
                }
            });

            // Line breaks are removed rather than turned into spaces, then the ends are trimmed,
            // so " Six\r\nMinutes " shows as "SixMinutes". The title and des fields are expected
            // to be present, since getString's result is used directly.
            h.textTitle.setText(test.getString("title")
                    .replace("\n", "")
                    .replace("\r", "")
                    .trim());

            h.textDes.setText(test.getString("des")
                    .replace("\n", "")
                    .replace("\r", "")
                    .trim());
            Util.setDate(test.getDate("postedDate"), h.textDate);

            // The null branch clears the controller so a recycled row does not keep the previous
            // record's image.
            if (test.getString("image") != null) {
                Uri imageUri = Uri.parse(test.getString("image"));
                // The decoded image is resized to 150 by 150 to keep thumbnail memory small.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri)
                        .setResizeOptions(new ResizeOptions(150, 150))
                        .build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(h.avatar.getController())
                        .setImageRequest(request)
                        .build();
                h.avatar.setController(controller);
            } else {
                h.avatar.setController(null);
            }

            String[] names = mContext.getApplicationContext().getResources().getStringArray(R.array.features);
            // section is a 1-based number held as text: "3" picks names[2] for the label, while
            // the colour below uses mColors[3] with no offset. It must parse to a whole number
            // from 1 to the length of the features array.
            h.firstFilter.setText(names[Integer.parseInt(test.getString("section").trim()) - 1]);
            GradientDrawable drawable = new GradientDrawable();
            // A radius far larger than the badge fully rounds its ends.
            drawable.setCornerRadius(1000);
            drawable.setColor(MyApplication.mColors[Integer.parseInt(test.getString("section").trim())]);
            h.firstFilter.setBackgroundDrawable(drawable);
            // The file is looked up by the name taken from the audio URL. When it exists, the
            // title is added to "f_downloads" on every bind of the row.
            if (Util.checkFile(Util.getFileNameFromUrl(test.getString("audio")))) {
                h.imageViewDelete.setImageResource(R.drawable.ic_trash);
                h.imageViewDelete.setColorFilter(Color.parseColor("#ff0000"));
                Util.addKey(mContext,"f_downloads",test.getString("title").trim());

                h.imageViewDelete.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                        builder.setTitle("WARNING");
                        builder.setMessage("Are you sure you want delete audio this?");
                        builder.setIcon(R.mipmap.ic_launcher);

                        // Set up the buttons
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Util.checkPermission(mContext)) {
                                    // Permission is checked again when the delete is confirmed.
                                    // The file path is rebuilt from the external storage root, the
                                    // sixminuteenglish_audio_files folder and the URL's file name.
                                    File file = new File(Environment.getExternalStorageDirectory() + "/sixminuteenglish_audio_files");
                                    File file2Delete = new File(file, Util.getFileNameFromUrl(test.getString("audio")));
                                    file2Delete.delete();
                                    Util.removeKey(mContext,"f_downloads",test.getString("title").trim());
                                    Toast.makeText(mContext.getApplicationContext(), "Deleted", Toast.LENGTH_LONG).show();
                                    // The live adapter position is used instead of the bound
                                    // position, because earlier removals can shift this row after
                                    // it was bound.
                                    removeAt(holder.getAdapterPosition());
                                } else {
                                    PermissionsHelper.show(mContext, "");
                                }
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


            } else {
                // Rows without a local file drop any delete listener left over from a recycled
                // holder.
                h.imageViewDelete.setOnClickListener(null);
            }


        }
    }

    /**
     * Removes the entry from the shared list, animates the removal, then rebinds the rows from
     * that index on. For example, with 5 entries and position 1, the list becomes 4 long and
     * notifyItemRangeChanged(1, 4) is sent.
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
     * Looks up the row's child views once, so later binds do not search the layout again.
     */
    public class TestViewHolder extends RecyclerView.ViewHolder {

        TextView textTitle, textDate, textDes, firstFilter;
        SimpleDraweeView avatar;
        AppCompatImageView imageViewDelete;

        public TestViewHolder(View itemView) {
            super(itemView);
            textTitle = (TextView) itemView.findViewById(R.id.text_title);
            textDate = (TextView) itemView.findViewById(R.id.text_date);
            textDes = (TextView) itemView.findViewById(R.id.text_des);
            firstFilter = (TextView) itemView.findViewById(R.id.filter_first);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            imageViewDelete = (AppCompatImageView) itemView.findViewById(R.id.view_delete);


        }
    }

}
