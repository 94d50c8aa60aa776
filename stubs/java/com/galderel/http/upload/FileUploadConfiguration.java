/* Stand-in for the com.galderel HTTP library, which no registry serves: the uploader, default reply parser and executor of FileUploadManager. */
package com.galderel.http.upload;

import android.content.Context;

import com.galderel.http.upload.parser.BaseResponseParser;
import com.galderel.http.upload.uploader.BaseUploader;

import java.util.concurrent.Executor;

public class FileUploadConfiguration {
    private BaseResponseParser mResponseParser;
    private BaseUploader mUploader;
    private Executor mExecutor;

    BaseResponseParser getResponseParser() {
        return mResponseParser;
    }

    BaseUploader getUploader() {
        return mUploader;
    }

    Executor getExecutor() {
        return mExecutor;
    }

    public static class Builder {
        private FileUploadConfiguration mConfig = new FileUploadConfiguration();

        public Builder(Context context) {
        }

        public Builder setResponseProcessor(BaseResponseParser responseParser) {
            mConfig.mResponseParser = responseParser;
            return this;
        }

        public Builder setUploader(BaseUploader uploader) {
            mConfig.mUploader = uploader;
            return this;
        }

        public FileUploadConfiguration build() {
            mConfig.mExecutor = DefaultConfigurationFactory.createExecutor(3, Thread.NORM_PRIORITY - 1);
            return mConfig;
        }
    }
}
