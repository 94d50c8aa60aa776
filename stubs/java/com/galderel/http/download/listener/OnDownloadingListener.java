/* Stand-in for the com.galderel HTTP library, which no registry serves: result of an asynchronous download, called on the main thread. */
package com.galderel.http.download.listener;

import com.galderel.http.download.FileDownloadTask;

import java.io.File;

public interface OnDownloadingListener {
    void onDownloadSucc(FileDownloadTask fileDownloadTask, File file);

    /** statusCode is the HTTP status, or -1 when no reply came. */
    void onDownloadFailed(FileDownloadTask fileDownloadTask, int statusCode, String errorMsg);
}
