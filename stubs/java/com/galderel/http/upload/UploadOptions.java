/* Stand-in for the com.galderel HTTP library, which no registry serves: per-upload options; unset ones fall back to the configuration. */
package com.galderel.http.upload;

import com.galderel.http.upload.parser.BaseResponseParser;
import com.galderel.http.upload.preprocessor.ImagePreProcessor;

public class UploadOptions {
    private ImagePreProcessor mPreProcessor;
    private BaseResponseParser mResponseParser;

    ImagePreProcessor getPreProcessor() {
        return mPreProcessor;
    }

    BaseResponseParser getResponseParser() {
        return mResponseParser;
    }

    public static class Builder {
        private UploadOptions mOptions = new UploadOptions();

        public Builder setPreProcessor(ImagePreProcessor preProcessor) {
            mOptions.mPreProcessor = preProcessor;
            return this;
        }

        public Builder setResponseParser(BaseResponseParser responseParser) {
            mOptions.mResponseParser = responseParser;
            return this;
        }

        public UploadOptions build() {
            return mOptions;
        }
    }
}
