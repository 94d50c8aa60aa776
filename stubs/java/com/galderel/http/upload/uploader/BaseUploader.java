/* Stand-in for the com.galderel HTTP library, which no registry serves: sends one file and returns the reply body. */
package com.galderel.http.upload.uploader;

import com.galderel.http.upload.FileUploadInfo;
import com.galderel.http.upload.listener.OnFileTransferredListener;

import java.io.IOException;

public abstract class BaseUploader {
    /** Runs on an upload thread; returns the reply body, or null when there is none. */
    public abstract String upload(FileUploadInfo fileUploadInfo, OnFileTransferredListener onFileTransferredListener) throws IOException;

    public abstract void cancel(FileUploadInfo fileUploadInfo);
}
