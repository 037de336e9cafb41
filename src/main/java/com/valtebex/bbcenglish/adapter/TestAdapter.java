/*
 * Shows a list of Parse lesson objects in a RecyclerView, with native ad rows at positions 1 and 3
 * and a spinner row for each null entry. The constructor adds a scroll listener that asks the
 * OnLoadMoreListener for more items when the user nears the end, then blocks further requests
 * until setLoaded clears the loading flag. Each lesson row binds its title, description, date,
 * Fresco image and section badge. It also binds favorite, playlist and download toggles whose
 * state is stored through Util key lists keyed by the trimmed title. Downloads go through
 * DownloadManager, and the lesson's objectId is recorded in listDownload at the row's position so
 * that rebinding keeps the progress view visible until the download listener clears that slot.
 */
package com.valtebex.bbcenglish.adapter;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ayz4sci.androidfactory.DownloadProgressView;
import com.valtebex.bbcenglish.DetailActivity;
import com.valtebex.bbcenglish.MyApplication;
import com.valtebex.bbcenglish.R;
import com.valtebex.bbcenglish.SingletonItem;
import com.valtebex.bbcenglish.utilities.OnLoadMoreListener;
import com.valtebex.bbcenglish.utilities.ParseProxyObject;
import com.valtebex.bbcenglish.utilities.PermissionsHelper;
import com.valtebex.bbcenglish.utilities.Util;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.parse.ParseObject;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Adapter for lesson rows, ad rows and loading rows; the row type for a position comes from
 * getItemViewType, and onCreateViewHolder and onBindViewHolder follow it.
 */
public class TestAdapter extends RecyclerView.Adapter {
    /**
     * Backing list; a null entry stands for a loading footer and is shown as a spinner row.
     */
    private List<ParseObject> testList;
    /**
     * Refreshed on every scroll event and compared against visibleThreshold to decide when to
     * request more items.
     */
    private int lastVisibleItem, totalItemCount;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private final int VIEW_ITEM_AD = 2;
    private final int VIEW_ITEM_EXPRESS_AD = 3;
    private Context mContext;
    /**
     * Holds the container of the row that last received the express ad view.
     */
    private LinearLayout nativeAdContainer;

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    /**
     * Called at most once per loading cycle by the scroll listener; it is read on each scroll, so
     * it may be set after construction.
     */
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True after a load-more request fires; while true, scrolling triggers nothing until setLoaded
     * or setEnable(false) resets it.
     */
    private boolean loading;
    private DownloadManager downloadManager;
    /**
     * One slot per adapter position, holding the objectId of the lesson whose download was started
     * from that row; an empty string marks the slot idle again.
     */
    private String[] listDownload = new String[10000];
    private NativeAd nativeAd;
    private NativeExpressAdView adNativeExpressView;

    /**
     * The scroll listener is attached only when the RecyclerView already has a LinearLayoutManager
     * (or a subclass); with any other layout manager, load-more never fires.
     */
    public TestAdapter(List<ParseObject> testList, RecyclerView recyclerView, NativeAd nativeAd, NativeExpressAdView adNativeExpressView, Context context) {
        this.testList = testList;
        this.nativeAd = nativeAd;
        this.mContext = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.adNativeExpressView = adNativeExpressView;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // Example: with 20 items and the last visible position at 15, 20 <= 15
                            // + 5 holds and more items are requested; at position 14, 20 <= 19
                            // fails and nothing happens.
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            if (totalItemCount > 0 && !loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // Set even when no listener is registered, so load-more stays
                                // blocked until the caller resets it.
                                loading = true;
                            }
                        }
                    });
        }
    }

    public List<ParseObject> getQuestions() {
        return testList;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter so rows are rebound.
     */
    public void setQuestions(List<ParseObject> tests) {
        this.testList = tests;
    }

    /**
     * The native ad wins at position 1 only when it has loaded and the entry there is non-null;
     * the express ad takes position 3. Otherwise a null entry gives the spinner row. The lesson at
     * an ad position is not shown.
     */
    @Override
    public int getItemViewType(int position) {
        boolean isNativeAd = nativeAd != null && position == 1 && nativeAd.isAdLoaded() && testList.get(position) != null;
        boolean isExpressAd = adNativeExpressView != null && position == 3 && testList.get(position) != null;
        return isNativeAd ? VIEW_ITEM_AD : (isExpressAd ? VIEW_ITEM_EXPRESS_AD : testList.get(position) != null ? VIEW_ITEM : VIEW_PROG);
    }

    /**
     * Both ad types reuse the native_ad layout with TestViewHolder, so lesson views missing from
     * that layout stay null in those holders.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        View v;
        if (viewType == VIEW_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item, parent, false);
            vh = new TestViewHolder(v);
            v.setTag(vh);
        } else if (viewType == VIEW_ITEM_AD) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad, parent, false);
            vh = new TestViewHolder(v);
            v.setTag(vh);
        } else if (viewType == VIEW_ITEM_EXPRESS_AD) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad, parent, false);
            if (v != null) {
                parent.removeView(v);
            }

            vh = new TestViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            vh = new ProgressViewHolder(v);
            v.setTag(vh);
        }
        return vh;
    }


    /**
     * The branches repeat the ad tests of getItemViewType in the same order, so an ad holder gets
     * ad content and every other TestViewHolder gets lesson content.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TestViewHolder) {
            final TestViewHolder item = (TestViewHolder) holder;
            if (nativeAd != null && position == 1 && nativeAd.isAdLoaded()) {
                // The ad is rendered into a fresh view, and the container is cleared first so that
                // rebinding the same holder does not stack several ads.
                View adView = com.facebook.ads.NativeAdView.render(mContext, nativeAd, com.facebook.ads.NativeAdView.Type.HEIGHT_300);
                item.native_ad_container.removeAllViews();
                item.native_ad_container.addView(adView);
            } else if (adNativeExpressView != null && position == 3) {
                nativeAdContainer = item.native_ad_container;
                // A View can have only one parent, so the shared express ad view is detached from
                // its earlier row before it is added again.
                if (adNativeExpressView.getParent() != null) {
                    ((ViewGroup) adNativeExpressView.getParent()).removeView(adNativeExpressView);
                }
                ((ViewGroup) item.itemView).removeAllViews();
                nativeAdContainer.addView(adNativeExpressView);
            } else {
                final ParseObject test = testList.get(position);
                // The click opens DetailActivity only if the permission check passes. The lesson
                // is wrapped in a ParseProxyObject, which is both stored in SingletonItem and put
                // in the intent as "testObject".
                item.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Util.checkPermission(mContext)) {
                            ParseProxyObject parseProxyObject = new ParseProxyObject(test);
                            Context context = v.getContext();
                            Intent intent = new Intent(context, DetailActivity.class);
                            SingletonItem singletonItem = SingletonItem.Instance();
                            singletonItem.setObjectItem(parseProxyObject);
                            intent.putExtra("testObject", parseProxyObject);
                            context.startActivity(intent);
                        } else {
                            PermissionsHelper.show(mContext, "");
                        }
                    }
                });
                String title = test.getString("title");
                // Line breaks are deleted rather than replaced with spaces, so "Six\nMinute" shows
                // as "SixMinute".
                item.textTitle.setText(title.replace("\n", "").replace("\r", "").trim());
                String content = test.getString("des");
                item.textDes.setText(content.replace("\n", "").replace("\r", "").trim());
                Date createdDate = test.getDate("postedDate");
                Util.setDate(createdDate, item.textDate);

                //image
                if (test.getString("image") != null) {
                    // Decodes the image at about 150x150; passing the old controller lets Fresco
                    // reuse it when a recycled row is rebound.
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(test.getString("image")))
                            .setResizeOptions(new ResizeOptions(150, 150))
                            .build();
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(item.avatar.getController())
                            .setImageRequest(imageRequest).build();
                    item.avatar.setController(controller);
                } else {
                    // Clears any image left by the lesson this recycled row showed before.
                    item.avatar.setController(null);
                }

                //first filter
                item.firstFilter.setText(mContext.getApplicationContext().getResources().getStringArray(R.array.features)[Integer.parseInt(test.getString("section").trim()) - 1]);

                GradientDrawable shape = new GradientDrawable();
                // A radius this large rounds the badge into a pill at any normal text height.
                shape.setCornerRadius(1000f);
                // Unlike the features lookup, mColors is indexed by the section number itself:
                // section "3" reads mColors[3].
                shape.setColor(MyApplication.mColors[Integer.parseInt(test.getString("section").trim())]);

                item.firstFilter.setBackgroundDrawable(shape);

                // The progress view is shown only when this position's slot holds this lesson's
                // id, so a recycled row that now shows a different lesson hides it.
                if (listDownload.length > 0) {
                    if (test.getObjectId().equals(listDownload[position])) {
                        item.downloadProgressView.setVisibility(View.VISIBLE);
                    } else {
                        item.downloadProgressView.setVisibility(View.GONE);
                    }
                }
                //favorites
                if (Util.checkKey(mContext, "f_favorites", test.getString("title").trim())) {

                    item.imageViewFavorite.setImageResource(R.drawable.ic_heart);
                    item.imageViewFavorite.setColorFilter(Color.parseColor("#ff0000"));
                } else {
                    item.imageViewFavorite.setImageResource(R.drawable.ic_heart);
                    item.imageViewFavorite.setColorFilter(Color.parseColor("#827f93"));
                }

                // Re-reads the store on each click instead of trusting the tint from bind time,
                // then flips both the stored key and the tint.
                item.imageViewFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Util.checkKey(mContext, "f_favorites", test.getString("title").trim())) {
                            Util.removeKey(mContext, "f_favorites", test.getString("title").trim());
                            item.imageViewFavorite.setImageResource(R.drawable.ic_heart);
                            item.imageViewFavorite.setColorFilter(Color.parseColor("#827f93"));
                        } else {
                            Util.addKey(mContext, "f_favorites", test.getString("title").trim());
                            item.imageViewFavorite.setImageResource(R.drawable.ic_heart);
                            item.imageViewFavorite.setColorFilter(Color.parseColor("#ff0000"));
                        }
                    }
                });
                //playlist
                if (Util.checkKey(mContext, "f_playlist", test.getString("title").trim())) {

                    item.imageViewPlaylist.setImageResource(R.drawable.ic_playlistt);
                    item.imageViewPlaylist.setColorFilter(Color.parseColor("#ff0000"));
                } else {
                    item.imageViewPlaylist.setImageResource(R.drawable.ic_playlistt);
                    item.imageViewPlaylist.setColorFilter(Color.parseColor("#827f93"));
                }

                // Toggles playlist membership by trimmed title, re-checking the store at click
                // time.
                item.imageViewPlaylist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Util.checkKey(mContext, "f_playlist", test.getString("title").trim())) {
                            Util.removeKey(mContext, "f_playlist", test.getString("title").trim());
                            item.imageViewPlaylist.setImageResource(R.drawable.ic_playlistt);
                            item.imageViewPlaylist.setColorFilter(Color.parseColor("#827f93"));
                        } else {
                            Util.addKey(mContext, "f_playlist", test.getString("title").trim());
                            item.imageViewPlaylist.setImageResource(R.drawable.ic_playlistt);
                            item.imageViewPlaylist.setColorFilter(Color.parseColor("#ff0000"));

                        }
                    }
                });

                //downloads
                if (Util.checkKey(mContext, "f_downloads", test.getString("title").trim())) {

                    item.imageViewDownload.setImageResource(R.drawable.ic_trash);
                    item.imageViewDownload.setColorFilter(Color.parseColor("#ff0000"));
                } else {
                    item.imageViewDownload.setImageResource(R.drawable.ic_download);
                    item.imageViewDownload.setColorFilter(Color.parseColor("#827f93"));
                }
                // Section "4" hides the playlist and download buttons and gets no download click
                // listener, because that listener is set only in the else branch.
                if (test.getString("section").trim().equals("4")) {
                    item.imageViewDownload.setVisibility(View.GONE);
                    item.imageViewPlaylist.setVisibility(View.GONE);
                } else {
                    item.imageViewPlaylist.setVisibility(View.VISIBLE);
                    item.imageViewDownload.setVisibility(View.VISIBLE);
                    item.imageViewDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This folder matches the DownloadManager destination set below, so
                            // files that are downloaded and files that are deleted resolve to the
                            // same path.
                            File file = new File(Environment.getExternalStorageDirectory()
                                    + "/sixminuteenglish_audio_files");
                            String url = test.getString("audio");

                            // If the audio file already exists, the click becomes a delete prompt.
                            // The title is recorded under "f_downloads" before asking, so it stays
                            // recorded if the user answers NO.
                            if (Util.checkFile(Util.getFileNameFromUrl(url))) {
                                item.imageViewDownload.setImageResource(R.drawable.ic_trash);
                                item.imageViewDownload.setColorFilter(Color.parseColor("#ff0000"));
                                Util.addKey(mContext, "f_downloads", test.getString("title").trim());
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("WARNING");
                                builder.setMessage("Are you sure you want delete audio this?");
                                builder.setIcon(R.mipmap.ic_launcher);
                                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deleting needs the storage permission. On success, the
                                        // file and its key are removed and every row is rebound.
                                        if (Util.checkPermission(mContext)) {
                                            new File(file, Util.getFileNameFromUrl(url)).delete();
                                            Util.removeKey(mContext, "f_downloads", test.getString("title").trim());
                                            item.imageViewDownload.setImageResource(R.drawable.ic_download);
                                            item.imageViewDownload.setColorFilter(Color.parseColor("#827f93"));
                                            Toast.makeText(mContext.getApplicationContext(), "Deleted", Toast.LENGTH_LONG).show();
                                            notifyDataSetChanged();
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

                            } else {

                                // No local file: the download path starts with the progress view
                                // visible and then checks connectivity.
                                item.imageViewDownload.setImageResource(R.drawable.ic_download);
                                item.imageViewDownload.setColorFilter(Color.parseColor("#827f93"));
                                item.downloadProgressView.setVisibility(View.VISIBLE);
                                // Offline with no file: hide the progress view again and show the
                                // connection message.
                                if (!Util.checkConnect(mContext) && !Util.checkFile(Util.getFileNameFromUrl(url))) {
                                    item.downloadProgressView.setVisibility(View.GONE);
                                    Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.str_connection), Toast.LENGTH_LONG).show();
                                } else {
                                    if (Util.checkPermission(mContext)) {
                                        // Recorded before enqueueing, so any rebind while the
                                        // download runs keeps this row's progress view visible.
                                        listDownload[position] = test.getObjectId();
                                        item.downloadProgressView.setVisibility(View.VISIBLE);

                                        Uri uri = Uri.parse(url);
                                        DownloadManager.Request request = new DownloadManager.Request(uri);
                                        request.setTitle(test.getString("title"));
                                        request.setDescription(test.getString("des"));
                                        // The system notification is shown while the download runs
                                        // and stays after it completes.
                                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                        request.setDestinationInExternalPublicDir("/sixminuteenglish_audio_files", Util.getFileNameFromUrl(url));
                                        request.allowScanningByMediaScanner();

                                        // enqueue returns the download id; the holder keeps it,
                                        // and the progress view polls that id to report success,
                                        // failure or cancellation.
                                        item.downloadID = downloadManager.enqueue(request);
                                        item.downloadProgressView.show(item.downloadID, new DownloadProgressView.DownloadStatusListener() {
                                            @Override
                                            public void downloadSuccessful() {
                                                // On success, the title is recorded as downloaded
                                                // and rows are rebound. The slot is cleared right
                                                // after the notify call; rebinding happens on a
                                                // later layout pass, so the progress view is hidden
                                                // then.
                                                Util.addKey(mContext, "f_downloads", test.getString("title").trim());
                                                Toast.makeText(mContext.getApplicationContext(), "Downloaded", Toast.LENGTH_LONG).show();
                                                notifyDataSetChanged();
                                                listDownload[position] = "";
                                            }

                                            @Override
                                            public void downloadFailed(int downloadId) {
                                                // Failure frees the slot before rebinding, so the
                                                // row drops its progress view.
                                                listDownload[position] = "";
                                                notifyDataSetChanged();
                                            }

                                            @Override
                                            public void downloadCancelled() {

                                                // Cancellation is handled like failure: the slot is
                                                // freed and rows are rebound.
                                                listDownload[position] = "";
                                                notifyDataSetChanged();
                                            }
                                        });


                                    } else {
                                        PermissionsHelper.show(mContext, "");
                                    }
                                }
                            }
                        }
                    });
                }
                // Stores the lesson bound to this holder.
                item.test = test;
            }

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Re-arms the scroll listener after the requested items have arrived.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * true blocks load-more the same way an in-flight request does; false allows it again.
     */
    public void setEnable(Boolean enable) {
        loading = enable;
    }

    @Override
    public int getItemCount() {
        // Counts null spinner entries and the entries hidden behind ad rows.
        return testList.size();
    }

    /**
     * Holder shared by lesson rows and both ad rows; each field is looked up by id, so views
     * missing from the inflated layout stay null.
     */
    public class TestViewHolder extends RecyclerView.ViewHolder {
        public ParseObject test;
        TextView textTitle, textDate, textDes, firstFilter;
        SimpleDraweeView avatar;
        AppCompatImageView imageViewFavorite, imageViewDownload, imageViewPlaylist;
        private LinearLayout native_ad_container;
        /**
         * Id returned by DownloadManager.enqueue for the download started from this row.
         */
        private long downloadID;
        private DownloadProgressView downloadProgressView;

        private TestViewHolder(View itemView) {
            super(itemView);
            textTitle = (TextView) itemView.findViewById(R.id.text_title);
            textDate = (TextView) itemView.findViewById(R.id.text_date);
            textDes = (TextView) itemView.findViewById(R.id.text_des);
            firstFilter = (TextView) itemView.findViewById(R.id.filter_first);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            imageViewFavorite = (AppCompatImageView) itemView.findViewById(R.id.view_likes);
            imageViewDownload = (AppCompatImageView) itemView.findViewById(R.id.view_download);
            imageViewPlaylist = (AppCompatImageView) itemView.findViewById(R.id.view_playlist);
            native_ad_container = (LinearLayout) itemView.findViewById(R.id.native_ad_container);
            downloadProgressView = (DownloadProgressView) itemView.findViewById(R.id.downloadProgressView);


        }
    }

    /**
     * Holds the spinner of a loading row; it is bound as indeterminate.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private CircularProgressView progressBar;

        private ProgressViewHolder(View v) {
            super(v);
            progressBar = (CircularProgressView) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Can be set or replaced at any time, because the scroll listener reads this field on each
     * scroll.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
