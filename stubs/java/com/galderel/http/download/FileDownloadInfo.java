/* Stand-in for the com.galderel HTTP library, which no registry serves: what one download fetches and where it goes. */
package com.galderel.http.download;

import java.io.File;

public class FileDownloadInfo {
    private String mId;
    private String mUrl;
    private File mFile;

    FileDownloadInfo(String id, String url, File file) {
        mId = id;
        mUrl = url;
        mFile = file;
    }

    public String getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public File getFile() {
        return mFile;
    }
}
