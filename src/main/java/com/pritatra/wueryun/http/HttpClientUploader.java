/*
 * Uploads one file plus optional form fields as a UTF-8 multipart POST through an Apache
 * HttpClient and reports byte progress to a listener. upload builds a CountingMultipartEntity,
 * records the body's total length on it, then executes the request. When HttpClient writes the
 * body, the entity wraps the connection stream in a CountingOutputStream. That stream adds up the
 * written bytes and passes the running total and the total length to the listener after each
 * write. The response body comes back as a string only for status 200, otherwise upload returns
 * null.
 */
package com.pritatra.wueryun.http;

import android.util.Log;

import com.galderel.http.upload.FileUploadInfo;
import com.galderel.http.upload.listener.OnFileTransferredListener;
import com.galderel.http.upload.uploader.BaseUploader;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpClientUploader extends BaseUploader {
    /**
     * Built once in the constructor on a thread-safe connection manager, so several uploads may
     * share it.
     */
    private HttpClient mHttpClient;

    /**
     * Socket read timeout in milliseconds: 60000 allows one minute of silence while waiting for
     * data.
     */
    private static final int DEFAULT_SO_TIMEOUT = 60000;

    /**
     * Connection-establishment timeout in milliseconds, also one minute.
     */
    private static final int DEFAULT_CONN_TIMEOUT = 60000;

    /**
     * 带文件传输进度的HttpEntity
     *
     */
    public static class CountingMultipartEntity extends MultipartEntity {
        /**
         * May be null; CountingOutputStream checks for null before each callback.
         */
        private final OnFileTransferredListener mOnFileTransferredListener;
        /**
         * Replaced on every writeTo, so the byte count restarts at zero if the entity is written
         * again.
         */
        private CountingOutputStream mOutputStream;
        /**
         * Denominator reported to the listener; it stays 0 until setContentLength is called.
         */
        private long mContentLength;

        public CountingMultipartEntity(OnFileTransferredListener onFileTransferredListener) {
            super();
            mOnFileTransferredListener = onFileTransferredListener;
        }

        public CountingMultipartEntity(HttpMultipartMode mode, OnFileTransferredListener onFileTransferredListener) {
            super(mode);
            mOnFileTransferredListener = onFileTransferredListener;
        }

        public CountingMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset, OnFileTransferredListener onFileTransferredListener) {
            super(mode, boundary, charset);
            mOnFileTransferredListener = onFileTransferredListener;
        }

        @Override
        public void writeTo(OutputStream outputStream) throws IOException {
            // Wrapping at write time means only bytes that really go to HttpClient's output stream
            // are counted.
            mOutputStream = new CountingOutputStream(outputStream, mOnFileTransferredListener);
            // The total is set before writing, so even the first progress callback sees it.
            mOutputStream.setContentLength(mContentLength);
            super.writeTo(mOutputStream);
        }

        public void setContentLength(long contentLength) {
            mContentLength = contentLength;
            // A stream already in use is updated too, so later callbacks report the new total.
            if (mOutputStream != null) {
                mOutputStream.setContentLength(mContentLength);
            }
        }
    }

    /**
     * 带文件传输进度的OutputStream
     */
    public static class CountingOutputStream extends FilterOutputStream {
        private long transferred;
        private final OnFileTransferredListener mOnFileTransferredListener;
        private long mContentLength;

        public CountingOutputStream(OutputStream proxy, OnFileTransferredListener onFileTransferredListener) {
            super(proxy);
            mOnFileTransferredListener = onFileTransferredListener;
            transferred = 0;
        }

        /**
         * Overridden so a block goes out in one call; FilterOutputStream's inherited version
         * writes byte by byte through write(int), which would also count and report each byte.
         */
        @Override
        public void write(byte[] buffer, int off, int len) throws IOException {
            out.write(buffer, off, len);
            // Counted only after the write returns, so a failing write is never reported. Writes
            // of 4096 and 1024 bytes against a length of 5120 report 4096/5120, then 5120/5120.
            transferred += len;
            if (mOnFileTransferredListener != null) {
                mOnFileTransferredListener.transferred(transferred, mContentLength);
            }
            // Logs on every write, so a large upload produces many debug lines.
            Log.d("HttpClient", "trans progress : " + transferred + "/" + mContentLength);
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            // Single-byte writes add one each and trigger a callback each time.
            transferred++;
            if (mOnFileTransferredListener != null) {
                mOnFileTransferredListener.transferred(transferred, mContentLength);
            }
            Log.d("HttpClient", "trans progress : " + transferred + "/" + mContentLength);
        }

        public void setContentLength(long contentLength) {
            mContentLength = contentLength;
        }
    }

    public HttpClientUploader() {
        HttpParams httpParams = new BasicHttpParams();
        // HTTP/1.1 with UTF-8 header and content charsets. Expect: 100-continue lets the server
        // reject the request before the body is sent.
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setHttpElementCharset(httpParams, "UTF-8");
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(httpParams, true);
        // With stale checking off, a pooled connection is reused without the extra check, even if
        // the server has already closed it.
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONN_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SO_TIMEOUT);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // http defaults to port 80 and https to 443 when the URL gives no port.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        // Host names are matched with the browser-compatible rules, under which a wildcard
        // certificate name also covers deeper subdomains.
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
        ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        mHttpClient = new DefaultHttpClient(connectionManager, httpParams);
    }

    @Override
    public String upload(FileUploadInfo fileUploadInfo, OnFileTransferredListener onFileTransferredListener) throws IOException {
        HttpPost httpPost = new HttpPost(fileUploadInfo.getUrl());
        // A null boundary lets MultipartEntity generate its own; text parts are encoded in UTF-8.
        CountingMultipartEntity multipartEntity = new CountingMultipartEntity(HttpMultipartMode.STRICT, null, Charset.forName("UTF-8"), onFileTransferredListener);
        Map<String, String> formParamMap = fileUploadInfo.getFormParamMap();
        // A null or empty map adds no form parts, and the file part is still sent.
        if (formParamMap != null && !formParamMap.isEmpty()) {
            for (Map.Entry<String, String> entry : formParamMap.entrySet()) {
                String name = entry.getKey();
                String value = entry.getValue();
                // Each entry becomes one text part named by its key.
                multipartEntity.addPart(name, new StringBody(value, Charset.forName("UTF-8")));
            }
        }
        File file = new File(fileUploadInfo.getUploadFilePath());
        // The file part is always named "file". FileBody opens the file only when the body is
        // written, so a bad path shows up as an IOException during execute.
        multipartEntity.addPart("file", new FileBody(file));
        httpPost.setEntity(multipartEntity);
        // Must run after all parts are added and before execute, so progress has a denominator.
        // MultipartEntity reports -1 if any part's length is unknown.
        multipartEntity.setContentLength(multipartEntity.getContentLength());
        HttpResponse response = mHttpClient.execute(httpPost);
        if (response != null) {
            HttpEntity httpEntity = response.getEntity();
            // Only a 200 reply with an entity returns the body text. Any other status, or a
            // missing entity, falls through to null.
            if (httpEntity != null && 200 == response.getStatusLine().getStatusCode()) {
                String data = EntityUtils.toString(httpEntity);
                return data;
            }
            if (httpEntity != null) {
                // Reading out the unused body lets the connection manager release the connection
                // for reuse.
                httpEntity.consumeContent();
            }
        }
        return null;
    }

    @Override
    public void cancel(FileUploadInfo fileUploadInfo) {

    }
}
