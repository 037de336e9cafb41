/*
 * Binds a list of Parse objects to a RecyclerView. Rows can be ordinary items, a single native ad
 * at position 1 once the ad has loaded, or progress spinners for null entries. A scroll listener
 * calls OnLoadMoreListener near the end of the list and stays quiet until setLoaded is called.
 * Each item row toggles a favourite star stored in shared preferences. It also downloads or
 * deletes the item's audio file under external storage's bbc_audio_files folder, using
 * DownloadFileAsync and a progress dialog. The download state lives in adapter fields shared by
 * every row, so testDownload and mTask always describe the most recently started download.
 */
package com.valtebex.bbcenglish.adapter;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtebex.bbcenglish.R;
import com.valtebex.bbcenglish.main.Activity_Detail;
import com.valtebex.bbcenglish.utilities.ParseProxyObject;
import com.valtebex.bbcenglish.utilities.PermissionsHelper;
import com.valtebex.bbcenglish.utilities.Utilities;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.parse.ParseObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class TestAdapterSection extends RecyclerView.Adapter {
    /**
     * Used for preferences, toasts, ad rendering and the confirmation and progress dialogs built
     * by this adapter.
     */
    Context mContext;
    /**
     * The row whose audio was last handed to startDownload. The Stop button and onPostExecute read
     * its title and audio URL from here.
     */
    ParseObject testDownload;
    /**
     * View type codes returned by getItemViewType. onCreateViewHolder treats any value other than
     * 1 or 2 as the progress layout.
     */
    private final int VIEW_ITEM_AD = 2;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Entries may be null. A null entry is a placeholder that is drawn as a progress row, and
     * getItemCount counts it like any other entry.
     */
    private List<ParseObject> testList;
    /**
     * May be null. When it is loaded, position 1 shows the ad instead of that list entry's
     * content.
     */
    private NativeAd nativeAd;
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    /**
     * Both are refreshed on every scroll event and are only read inside the scroll listener.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Set to true once a load-more has been triggered and cleared by setLoaded. This keeps the
     * listener from firing on every scroll until new data arrives.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * The load-more listener is only attached when the RecyclerView already has a
     * LinearLayoutManager. With any other layout manager, or none, onLoadMore is never called.
     */
    public TestAdapterSection(List<ParseObject> tests, RecyclerView recyclerView, NativeAd ad, Context ct) {
        testList = tests;
        nativeAd = ad;
        mContext = ct;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // Fires when the last visible position is within visibleThreshold of
                            // the end. With 20 items and the last visible at 15, 20 <= 20 and it
                            // fires; with the last visible at 14, 20 <= 19 and it does not.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // End has been reached
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // Set even when no listener is registered, so setLoaded must be
                                // called before load-more can fire again.
                                loading = true;
                            }
                        }
                    });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a loaded ad, a non-null entry at index 1 becomes the ad type, and that entry's own
        // content is not shown. A null entry anywhere, index 1 included, is a progress row.
        int itemType = VIEW_ITEM;
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            if (position == 1 && testList.get(position) != null) {
                itemType = VIEW_ITEM_AD;
            } else if (testList.get(position) == null) {
                itemType = VIEW_PROG;
            }
        } else {
            if (testList.get(position) == null) {
                itemType = VIEW_PROG;
            }
        }

        return itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Item and ad rows both use TestViewHolder, so onBindViewHolder tells them apart by
        // position and ad state rather than by holder class.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);

            vh = new TestViewHolder(v);
        } else if (viewType == VIEW_ITEM_AD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_ad, parent, false);

            vh = new TestViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TestViewHolder) {
            // Repeats the ad test from getItemViewType, so the holder inflated from the ad layout
            // receives the ad. The ad view is rendered again on each bind, and removeAllViews
            // keeps only the newest one in the container.
            if (nativeAd != null && nativeAd.isAdLoaded() && position == 1) {
                View adView = NativeAdView.render(mContext, nativeAd, NativeAdView.Type.HEIGHT_300);
                LinearLayout nativeAdContainer = ((TestViewHolder) holder).native_ad_container;
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(adView);
            } else {
                // Non-null here, because getItemViewType sends null entries to the progress
                // holder.
                final ParseObject test = testList.get(position);
                ((TestViewHolder) holder).title.setText(test.getString("title").trim());
                ((TestViewHolder) holder).description.setText(test.getString("des").trim());
                ((TestViewHolder) holder).thumbnail.setImageURI(Uri.parse(Utilities.getURLImage(new ParseProxyObject(test), mContext)));
                Utilities.setDate(test.getDate("postedDate"), ((TestViewHolder) holder).date);
                Utilities.setSectionText(test.getString("section"), ((TestViewHolder) holder).section);
                // Favourites live in "f_key_bbcenglish", with the trimmed title as both key and
                // value. A key being present means the row is starred, so rows with equal titles
                // share one star state.
                final SharedPreferences shf = mContext.getSharedPreferences("f_key_bbcenglish", Context.MODE_PRIVATE);
                String strPref = shf.getString(test.getString("title").trim(), null);
                if (strPref != null) {
                    ((TestViewHolder) holder).btnStar.setImageResource(R.drawable.ic_action_important_1);
                } else {
                    ((TestViewHolder) holder).btnStar.setImageResource(R.drawable.ic_action_important);
                }
                ((TestViewHolder) holder).btnStar.setOnClickListener(new View.OnClickListener() {
                    // Re-reads the preference on each click instead of trusting the value read at
                    // bind time, so the toggle always follows the stored state.
                    @Override
                    public void onClick(View v) {
                        SharedPreferences shf = mContext.getSharedPreferences("f_key_bbcenglish", Context.MODE_PRIVATE);
                        String strPref = shf.getString(test.getString("title").trim(), null);
                        if (strPref != null) {
                            SharedPreferences.Editor editor = shf.edit();
                            editor.remove(test.getString("title").trim());
                            editor.apply();
                            ((TestViewHolder) holder).btnStar.setImageResource(R.drawable.ic_action_important);
                        } else {
                            SharedPreferences.Editor editor = shf.edit();
                            editor.putString(test.getString("title").trim(), test.getString("title").trim());
                            editor.apply();
                            ((TestViewHolder) holder).btnStar.setImageResource(R.drawable.ic_action_important_1);
                        }
                    }
                });
                // Rows whose trimmed section is "4" get no download button at all.
                if (test.getString("section").trim().equals("4")) {
                    ((TestViewHolder) holder).btnDownload.setVisibility(View.GONE);
                } else {
                    ((TestViewHolder) holder).btnDownload.setVisibility(View.VISIBLE);
                    // The icon reflects whether the mapped file exists. A trash icon means the
                    // next click deletes it; the download icon means the next click fetches it.
                    if (this.checkFile(getFileNameFromUrl(test.getString("audio")))) {
                        ((TestViewHolder) holder).btnDownload.setImageResource(R.drawable.trash);
                    } else {
                        ((TestViewHolder) holder).btnDownload.setImageResource(R.drawable.ic_action_download1);
                    }
                    // buttonDownload is a single field for the whole adapter, overwritten on every
                    // bind. onPostExecute updates whatever button it points to at that moment.
                    buttonDownload = ((TestViewHolder) holder).btnDownload;
                    buttonDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Points the shared field at the button actually tapped, so a download
                            // started from here updates this row's icon on success.
                            buttonDownload = (ImageButton) v;
                            // File present: confirm and delete. On Android 6.0 and later,
                            // WRITE_EXTERNAL_STORAGE is checked at runtime first; earlier versions
                            // skip the check because the permission was granted at install.
                            if (checkFile(getFileNameFromUrl(test.getString("audio")))) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (checkPermission()) {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                                        //Setting Dialog Title
                                        alertDialog.setTitle("Confirm Delete...");
                                        //Setting Dialog Message
                                        alertDialog.setMessage("Are you sure you want delete audio this?");
                                        //Setting Icon to Dialog
                                        alertDialog.setIcon(R.drawable.trash);
                                        //Setting Positive "Yes" Button
                                        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Deleting removes the title from "key_bbcenglish",
                                                // the record written after a successful download,
                                                // before removing the file itself.
                                                SharedPreferences.Editor editor = mContext.getSharedPreferences("key_bbcenglish", Context.MODE_PRIVATE).edit();
                                                editor.remove(test.getString("title").trim());
                                                editor.apply();
                                                if (checkFile(getFileNameFromUrl(test.getString("audio")))) {
                                                    File direct = new File(Environment.getExternalStorageDirectory()
                                                            + "/bbc_audio_files");
                                                    File file = new File(direct, getFileNameFromUrl(test.getString("audio")));
                                                    if (file.exists()) file.delete();
                                                }
                                                ((TestViewHolder) holder).btnDownload.setImageResource(R.drawable.ic_action_download1);
                                                Toast.makeText(mContext.getApplicationContext(), "Deleted", Toast.LENGTH_LONG).show();
                                                // Rebinds every visible row, so icons are recomputed
                                                // from checkFile.
                                                notifyDataSetChanged();
                                            }
                                        });
                                        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                        alertDialog.show();
                                    } else {
                                        // Without the permission, control passes to
                                        // PermissionsHelper, and nothing is deleted or downloaded.
                                        PermissionsHelper.show(mContext, "abcd");
                                    }
                                } else {
                                    // The same confirmation dialog as above, without the runtime
                                    // permission check.
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                                    //Setting Dialog Title
                                    alertDialog.setTitle("Confirm Delete...");
                                    //Setting Dialog Message
                                    alertDialog.setMessage("Are you sure you want delete audio this?");
                                    //Setting Icon to Dialog
                                    alertDialog.setIcon(R.drawable.trash);
                                    //Setting Positive "Yes" Button
                                    alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedPreferences.Editor editor = mContext.getSharedPreferences("key_bbcenglish", Context.MODE_PRIVATE).edit();
                                            editor.remove(test.getString("title").trim());
                                            editor.apply();
                                            if (checkFile(getFileNameFromUrl(test.getString("audio")))) {
                                                File direct = new File(Environment.getExternalStorageDirectory()
                                                        + "/bbc_audio_files");
                                                File file = new File(direct, getFileNameFromUrl(test.getString("audio")));
                                                if (file.exists()) file.delete();
                                            }
                                            ((TestViewHolder) holder).btnDownload.setImageResource(R.drawable.ic_action_download1);
                                            Toast.makeText(mContext.getApplicationContext(), "Deleted", Toast.LENGTH_LONG).show();
                                            notifyDataSetChanged();
                                        }
                                    });
                                    alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (checkPermission()) {
                                        // In this branch the file is already known to be absent,
                                        // so the toast appears exactly when there is no connected
                                        // active network.
                                        if (!checkConnect() && !checkFile(getFileNameFromUrl(test.getString("audio")))) {
                                            Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.str_connection), Toast.LENGTH_LONG).show();
                                        } else {
                                            // Set before startDownload so the task's callbacks and
                                            // the Stop button work on this row.
                                            testDownload = test;
                                            startDownload(test.getString("audio"));
                                        }
                                    } else {
                                        PermissionsHelper.show(mContext, "abcd");
                                    }
                                } else {
                                    if (!checkConnect() && !checkFile(getFileNameFromUrl(test.getString("audio")))) {
                                        Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.str_connection), Toast.LENGTH_LONG).show();
                                    } else {
                                        testDownload = test;
                                        startDownload(test.getString("audio"));
                                    }
                                }
                            }
                        }
                    });
                }
                ((TestViewHolder) holder).test = test;
            }
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Only checks; it never requests the permission.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only when an active network exists and reports itself connected. It returns
     * false when getActiveNetworkInfo returns null.
     */
    private Boolean checkConnect() {
        Boolean isConnect = false;
        ConnectivityManager connMgr = (ConnectivityManager)
                mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            isConnect = true;
        else
            isConnect = false;
        return isConnect;
    }

    /**
     * The caller calls this after appending loaded items, which re-arms the scroll listener.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        return testList.size();
    }

    /**
     * May be set after construction, because the scroll listener checks for null on every trigger.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Holder for null entries. It only shows an indeterminate CircularProgressView.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public CircularProgressView progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (CircularProgressView) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Returns false for a null name, such as when getFileNameFromUrl could not derive one.
     * Otherwise it tests for the file inside bbc_audio_files.
     */
    private boolean checkFile(String filename) {
        boolean found = false;
        if (filename != null) {
            File direct = new File(Environment.getExternalStorageDirectory() + "/bbc_audio_files");
            File testDir = new File(direct.getAbsolutePath() + "/" + filename);
            if (testDir.exists()) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Takes the text between the last '/' and the last '.' and appends ".mp3". For example,
     * ".../audio/ep12.wav" gives "ep12.mp3". If the last '.' does not come after the last '/', as
     * in "a.com/track", substring throws, the exception is caught, and null is returned.
     */
    private String getFileNameFromUrl(String strUrl) {
        String fileName = null;
        if (strUrl != null) {
            try {
                String file = strUrl.substring(strUrl.lastIndexOf('/') + 1, strUrl.lastIndexOf('.'));
                fileName = file + ".mp3";
            } catch (Exception e) {
                Log.wtf("DO THIS", " WHEN SAVE() FAILS");
            }
        }
        return fileName;
    }

    /*DOWNLOAD*/
    DownloadFileAsync mTask;
    ImageButton buttonDownload;
    private ProgressDialog mProgressDialog;
    /**
     * Creates a new task each time, because an AsyncTask instance can be executed only once. mTask
     * then refers to this latest task.
     */
    private void startDownload(String url) {
        mTask = new DownloadFileAsync();
        mTask.execute(url);
    }
    /**
     * The dialog cannot be dismissed by back or outside taps, so only Stop or closeDialog closes
     * it.
     */
    private void createDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("Downloading file..");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Stop",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stop clears the download record and deletes the partial file before
                        // cancelling, so a stopped download leaves neither behind.
                        SharedPreferences.Editor editor = mContext.getSharedPreferences("key_bbcenglish", Context.MODE_PRIVATE).edit();
                        editor.remove(testDownload.getString("title").trim());
                        editor.apply();
                        if (checkFile(getFileNameFromUrl(testDownload.getString("audio")))) {
                            File direct = new File(Environment.getExternalStorageDirectory() + "/bbc_audio_files");
                            File file = new File(direct, getFileNameFromUrl(testDownload.getString("audio")));
                            if (file.exists()) file.delete();
                        }
                        // Cancelling makes the copy loop in doInBackground exit. After
                        // cancellation AsyncTask calls onCancelled instead of onPostExecute, so no
                        // record is written and no icon changes.
                        mTask.cancel(true);
                        mProgressDialog.dismiss();
                    }
                });

        mProgressDialog.show();
    }

    private void closeDialog() {
        // Guards the case where no dialog has been created yet.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public class DownloadFileAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
            mTask.cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground starts, so the dialog is
            // already showing when progress updates arrive.
            createDialog();
        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;

            InputStream input = null;
            OutputStream output = null;
            try {

                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();

                // -1 when the server does not send a length. In that case no progress is published
                // and the bar stays at zero.
                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                input = new BufferedInputStream(url.openStream());

                File direct = new File(Environment.getExternalStorageDirectory()
                        + "/bbc_audio_files");
                if (!direct.exists()) {
                    direct.mkdirs();
                }
                // If no name can be derived this is null, and new File(direct, null) throws a
                // NullPointerException that the catch turns into a failure result.
                String fileName = getFileNameFromUrl(url.toString());
                File file = new File(direct, fileName);

                output = new FileOutputStream(file);

                byte data[] = new byte[1024];

                long total = 0;

                // Stops at end of stream or as soon as the task is cancelled, leaving whatever has
                // already been written.
                while (!isCancelled() && (count = input.read(data)) != -1) {
                    total += count;
                    // long arithmetic keeps total * 100 from overflowing on large files. For
                    // example, 51200 of 204800 bytes gives 5120000 / 204800 = 25.
                    if (lenghtOfFile > 0) publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Any failure, including a bad URL, a network error or file creation, becomes a
                // non-null result. The finally block still closes whichever streams were opened.
                return e.toString();
            } finally {
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;

        }

        /**
         * Runs on the UI thread and receives the whole-number percent strings published by
         * doInBackground.
         */
        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            // On failure, the possibly partial file for testDownload is deleted before the dialog
            // closes.
            if (result != null) {
                new File(Environment.getExternalStorageDirectory() + "/bbc_audio_files", getFileNameFromUrl(testDownload.getString("audio"))).delete();
                Toast.makeText(mContext.getApplicationContext(), "Download failed", Toast.LENGTH_LONG).show();
                closeDialog();
                return;
            }
            // On success, the title is recorded in "key_bbcenglish", the tapped button shows the
            // trash icon, and all rows rebind.
            SharedPreferences.Editor editor = mContext.getSharedPreferences("key_bbcenglish", Context.MODE_PRIVATE).edit();
            editor.putString(testDownload.getString("title").trim(), testDownload.getString("title").trim());
            editor.apply();
            buttonDownload.setImageResource(R.drawable.trash);
            Toast.makeText(mContext.getApplicationContext(), "Downloaded", Toast.LENGTH_LONG).show();
            notifyDataSetChanged();
            closeDialog();
        }
    }

    /**
     * Holder for both item and ad layouts. onBindViewHolder fills its views, and it opens the
     * detail screen when its row is tapped.
     */
    public class TestViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView section;
        public TextView date;
        public TextView description;
        public SimpleDraweeView thumbnail;
        public ImageButton btnStar;
        public ImageButton btnDownload;
        public LinearLayout native_ad_container;
        /**
         * Set at the end of an item bind. An ad row's holder never has it assigned.
         */
        public ParseObject test;

        public TestViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            section = (TextView) v.findViewById(R.id.section);
            date = (TextView) v.findViewById(R.id.date);
            description = (TextView) v.findViewById(R.id.description);
            thumbnail = (SimpleDraweeView) v.findViewById(R.id.thumbnail);
            btnStar = (ImageButton) v.findViewById(R.id.btnStar);
            btnDownload = (ImageButton) v.findViewById(R.id.btnDownload);
            native_ad_container = (LinearLayout) v.findViewById(R.id.native_ad_container);
            // Wraps the bound object in a ParseProxyObject, passes it as the "testObject" extra,
            // and starts Activity_Detail from the row's own context.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, Activity_Detail.class);
                    intent.putExtra("testObject", new ParseProxyObject(test));
                    context.startActivity(intent);
                }
            });
        }
    }
}
