/* Stand-in for the com.galderel HTTP library, which no registry serves: upload result callback, called on the main thread. */
package com.galderel.http.upload.listener;

import com.galderel.http.upload.FileUploadInfo;

public interface OnUploadListener {
    void onError(FileUploadInfo fileUploadInfo, int errCode, String errMsg);

    /** response is the data of the parser's result, or the raw reply when no parser is set. */
    void onSuccess(FileUploadInfo fileUploadInfo, Object response);
}
