/* Stand-in for the com.galderel HTTP library, which no registry serves: downloads files over HttpURLConnection into the configured cache dir. */
package com.galderel.http.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galderel.http.download.listener.OnDownloadProgressListener;
import com.galderel.http.download.listener.OnDownloadingListener;
import com.galderel.http.upload.DefaultConfigurationFactory;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public class DownloadManager {
    private static DownloadManager sInstance;

    private DownloadConfiguration mConfig;
    private final Executor mExecutor = DefaultConfigurationFactory.createExecutor(2, Thread.NORM_PRIORITY - 1);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private DownloadManager(Context context) {
        mConfig = new DownloadConfiguration.Builder(context).build();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void init(DownloadConfiguration config) {
        mConfig = config;
    }

    /** Blocks until url is saved as file; returns the file, or null when the download failed. */
    public File downloadFileSync(File file, String id, String url, OnDownloadProgressListener progressListener) {
        try {
            new FileDownloadTask(new FileDownloadInfo(id, url, file)).download(progressListener);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads url into the cache dir, under the url's last path segment, on a background
     * thread. The result goes to listener on the main thread; progress goes to progressListener,
     * if any, on the downloading thread. No flags are defined: callers pass 0.
     */
    public void downloadFile(int flags, String id, String url, final OnDownloadingListener listener,
                             final OnDownloadProgressListener progressListener) {
        String name = Uri.parse(url).getLastPathSegment();
        File file = new File(mConfig.getCacheDir(), name != null ? name : id);
        final FileDownloadTask task = new FileDownloadTask(new FileDownloadInfo(id, url, file));
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    task.download(progressListener);
                } catch (IOException e) {
                    error = e.toString();
                }
                final String errorMsg = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorMsg == null) {
                            listener.onDownloadSucc(task, task.getFileDownloadInfo().getFile());
                        } else {
                            listener.onDownloadFailed(task, task.mStatusCode, errorMsg);
                        }
                    }
                });
            }
        });
    }
}
