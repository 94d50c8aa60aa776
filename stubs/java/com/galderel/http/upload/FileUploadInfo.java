/* Stand-in for the com.galderel HTTP library, which no registry serves: one upload task. */
package com.galderel.http.upload;

import java.util.Map;

public class FileUploadInfo {
    private String mId;
    private String mOriginalFilePath;
    private String mUploadFilePath;
    private String mUrl;
    private Map<String, String> mFormParamMap;

    FileUploadInfo(String id, String filePath, String url, Map<String, String> formParamMap) {
        mId = id;
        mOriginalFilePath = filePath;
        mUploadFilePath = filePath;
        mUrl = url;
        mFormParamMap = formParamMap;
    }

    public String getId() {
        return mId;
    }

    /** The file the caller gave. */
    public String getOriginalFilePath() {
        return mOriginalFilePath;
    }

    /** The file that is sent: the pre-processed copy if there is one, else the original. */
    public String getUploadFilePath() {
        return mUploadFilePath;
    }

    void setUploadFilePath(String uploadFilePath) {
        mUploadFilePath = uploadFilePath;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getFormParamMap() {
        return mFormParamMap;
    }
}
