/* Small replacement for the DownloadProgressView library (not served): shows the progress of a
   DownloadManager download and tells its listener how it ended. */
package com.ayz4sci.androidfactory;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class DownloadProgressView extends LinearLayout {
    public interface DownloadStatusListener {
        void downloadSuccessful();

        void downloadFailed(int reason);

        void downloadCancelled();
    }

    private final ProgressBar progressBar;
    private final Handler handler = new Handler();

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Watches the download with this id every half second until it succeeds, fails or is removed. */
    public void show(final long downloadId, final DownloadStatusListener listener) {
        final DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        setVisibility(VISIBLE);
        progressBar.setProgress(0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
                try {
                    if (!cursor.moveToFirst()) {
                        setVisibility(GONE);
                        listener.downloadCancelled();
                        return;
                    }
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        setVisibility(GONE);
                        listener.downloadSuccessful();
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        setVisibility(GONE);
                        listener.downloadFailed(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
                    } else {
                        long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        progressBar.setProgress(total > 0 ? (int) (done * 100 / total) : 0);
                        handler.postDelayed(this, 500);
                    }
                } finally {
                    cursor.close();
                }
            }
        });
    }
}
