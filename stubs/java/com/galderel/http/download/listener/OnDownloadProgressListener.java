/* Stand-in for the com.galderel HTTP library, which no registry serves: download progress, called on the downloading thread. */
package com.galderel.http.download.listener;

import com.galderel.http.download.FileDownloadTask;

public interface OnDownloadProgressListener {
    /** totalLen is -1 when the server does not send a length. */
    void onProgressUpdate(FileDownloadTask task, long currLen, long totalLen);
}
