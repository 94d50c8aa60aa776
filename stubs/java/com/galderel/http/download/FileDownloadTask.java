/* Stand-in for the com.galderel HTTP library, which no registry serves: one HTTP GET into a file. */
package com.galderel.http.download;

import com.galderel.http.download.listener.OnDownloadProgressListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadTask {
    private FileDownloadInfo mInfo;
    // HTTP status of the last attempt, -1 before a reply.
    int mStatusCode = -1;

    FileDownloadTask(FileDownloadInfo info) {
        mInfo = info;
    }

    public FileDownloadInfo getFileDownloadInfo() {
        return mInfo;
    }

    /** Fetches the url into the file; a failed attempt leaves no file behind. */
    void download(OnDownloadProgressListener progressListener) throws IOException {
        mStatusCode = -1;
        HttpURLConnection conn = (HttpURLConnection) new URL(mInfo.getUrl()).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            mStatusCode = conn.getResponseCode();
            if (mStatusCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + mStatusCode);
            }
            long total = conn.getContentLengthLong();
            mInfo.getFile().getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(mInfo.getFile());
            try {
                byte[] buf = new byte[8192];
                long curr = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    curr += n;
                    if (progressListener != null) {
                        progressListener.onProgressUpdate(this, curr, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            mInfo.getFile().delete();
            throw e;
        } finally {
            conn.disconnect();
        }
    }
}
