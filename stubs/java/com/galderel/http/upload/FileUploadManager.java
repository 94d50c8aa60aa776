/* Stand-in for the com.galderel HTTP library, which no registry serves: runs uploads on the configured executor and uploader, parses replies and reports back on the main thread. */
package com.galderel.http.upload;

import android.os.Handler;
import android.os.Looper;

import com.galderel.http.upload.listener.OnFileTransferredListener;
import com.galderel.http.upload.listener.OnUploadListener;
import com.galderel.http.upload.parser.BaseResponseParser;
import com.galderel.http.upload.parser.ParserResult;
import com.galderel.http.upload.progressaware.ProgressAware;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileUploadManager {
    private static final int ERROR_NETWORK = 1;
    private static final int ERROR_PARSE = 2;
    private static final int ERROR_SERVER = 3;

    private static FileUploadManager sInstance;

    private FileUploadConfiguration mConfig;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // Upload id -> target showing it, and id -> last percent, for uploads still running.
    private final Map<String, ProgressAware> mAwares = new ConcurrentHashMap<String, ProgressAware>();
    private final Map<String, Integer> mProgress = new ConcurrentHashMap<String, Integer>();

    public static synchronized FileUploadManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileUploadManager();
        }
        return sInstance;
    }

    public void init(FileUploadConfiguration config) {
        mConfig = config;
    }

    public void uploadFile(Map<String, String> params, String id, String filePath, String mimeType, String url,
                           OnUploadListener listener, UploadOptions options) {
        uploadFile(null, params, id, filePath, mimeType, url, listener, options);
    }

    /** progressAware, if given, shows this upload's percent; updateProgress can rebind it later. */
    public void uploadFile(ProgressAware progressAware, Map<String, String> params, String id, String filePath,
                           String mimeType, String url, OnUploadListener listener, UploadOptions options) {
        mProgress.put(id, 0);
        if (progressAware != null) {
            bind(id, progressAware);
        }
        mConfig.getExecutor().execute(new UploadTask(new FileUploadInfo(id, filePath, url, params), listener,
                options != null ? options : new UploadOptions()));
    }

    public void updateProgress(String id, String filePath, ProgressAware progressAware) {
        updateProgress(id, filePath, progressAware, 0);
    }

    /** Shows upload id on progressAware: its current percent if it is running, else progress. */
    public void updateProgress(String id, String filePath, ProgressAware progressAware, int progress) {
        bind(id, progressAware);
        Integer current = mProgress.get(id);
        progressAware.setProgress(current != null ? current : progress);
    }

    // A target shows one upload at a time: a recycled view leaves the upload it showed before.
    private void bind(String id, ProgressAware progressAware) {
        Iterator<ProgressAware> it = mAwares.values().iterator();
        while (it.hasNext()) {
            if (it.next().getId() == progressAware.getId()) {
                it.remove();
            }
        }
        mAwares.put(id, progressAware);
    }

    private class UploadTask implements Runnable, OnFileTransferredListener {
        private final FileUploadInfo mInfo;
        private final OnUploadListener mListener;
        private final UploadOptions mOptions;
        private int mPercent;

        UploadTask(FileUploadInfo info, OnUploadListener listener, UploadOptions options) {
            mInfo = info;
            mListener = listener;
            mOptions = options;
        }

        @Override
        public void run() {
            try {
                if (mOptions.getPreProcessor() != null) {
                    mInfo.setUploadFilePath(mOptions.getPreProcessor().process(mInfo.getOriginalFilePath()));
                }
                String response = mConfig.getUploader().upload(mInfo, this);
                BaseResponseParser parser = mOptions.getResponseParser() != null
                        ? mOptions.getResponseParser() : mConfig.getResponseParser();
                if (response == null) {
                    finish(false, ERROR_NETWORK, "no response", null);
                } else if (parser == null) {
                    finish(true, 0, null, response);
                } else {
                    ParserResult result;
                    try {
                        result = parser.process(response);
                    } catch (Exception e) {
                        finish(false, ERROR_PARSE, e.toString(), null);
                        return;
                    }
                    if (result.isSuccessful()) {
                        finish(true, 0, null, result.getData());
                    } else {
                        finish(false, ERROR_SERVER, result.getMsg(), null);
                    }
                }
            } catch (Exception e) {
                finish(false, ERROR_NETWORK, e.toString(), null);
            } finally {
                if (!mInfo.getUploadFilePath().equals(mInfo.getOriginalFilePath())) {
                    new File(mInfo.getUploadFilePath()).delete();
                }
            }
        }

        @Override
        public void transferred(long transferred, long total) {
            if (total <= 0) {
                return;
            }
            final int percent = (int) (transferred * 100 / total);
            if (percent == mPercent) {
                return;
            }
            mPercent = percent;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String id = mInfo.getId();
                    if (mProgress.containsKey(id)) {
                        mProgress.put(id, percent);
                        ProgressAware aware = mAwares.get(id);
                        if (aware != null) {
                            aware.setProgress(percent);
                        }
                    }
                }
            });
        }

        private void finish(final boolean success, final int errCode, final String errMsg, final Object data) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgress.remove(mInfo.getId());
                    mAwares.remove(mInfo.getId());
                    if (success) {
                        mListener.onSuccess(mInfo, data);
                    } else {
                        mListener.onError(mInfo, errCode, errMsg);
                    }
                }
            });
        }
    }
}
