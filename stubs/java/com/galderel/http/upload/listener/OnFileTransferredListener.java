/* Stand-in for the com.galderel HTTP library, which no registry serves: byte count callback of an uploader, called on the uploading thread. */
package com.galderel.http.upload.listener;

public interface OnFileTransferredListener {
    /** total is -1 when the body length is unknown. */
    void transferred(long transferred, long total);
}
