/* Stand-in for the com.galderel HTTP library, which no registry serves: where DownloadManager puts its files. */
package com.galderel.http.download;

import android.content.Context;

import java.io.File;

public class DownloadConfiguration {
    private File mCacheDir;

    File getCacheDir() {
        return mCacheDir;
    }

    public static class Builder {
        private DownloadConfiguration mConfig = new DownloadConfiguration();

        public Builder(Context context) {
            mConfig.mCacheDir = context.getCacheDir();
        }

        public Builder setCacheDir(File cacheDir) {
            mConfig.mCacheDir = cacheDir;
            return this;
        }

        public DownloadConfiguration build() {
            return mConfig;
        }
    }
}
