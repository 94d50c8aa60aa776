/*
 * Sends a real file through the upload manager to the test servers and checks that the stored
 * bytes come back unchanged. upload clears the two result fields, posts the file with code 705 and
 * the token, and waits until the listener has set one of them. The fields are shared by the three
 * calls in the test, which is why each call clears them first. get reads a URL fully into a byte
 * array for the comparisons.
 */
package com.pritatra.wueryun.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galderel.http.upload.FileUploadInfo;
import com.galderel.http.upload.FileUploadManager;
import com.galderel.http.upload.listener.OnUploadListener;
import com.pritatra.wueryun.AppTest;
import com.pritatra.wueryun.api.AccountApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.image.UploadFileResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The app's upload path (FileUploadManager, HttpClientUploader, UploadResponseParser) against the server. */
public class UploadTest extends AppTest {

    /**
     * Written by the listener callbacks and read by the wait condition and the assertions: result
     * holds the onSuccess data, error the errorNo and message joined by a space.
     */
    private Object result;
    private String error;

    /** The avatar goes up as UserInfoActivity sends it (code 705); the returned picUrl serves the same bytes. */
    @Test
    public void avatarUploadIsStoredAndServed() throws Exception {
        UserInfo user = login("teacher01");
        byte[] png = Files.readAllBytes(new File("stubs/server/files/red.png").toPath());
        // The fixture bytes are written to a cache file; the same png array is the expected
        // content of both downloads.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        Files.write(file.toPath(), png);

        upload(user.getToken(), file, "http://app.kindergarten.example/apps/uploadserv");
        String picUrl = ((UploadFileResponse) result).getBody().getPicUrl();
        assertArrayEquals(png, get("http://app.kindergarten.example" + picUrl));
        // The stored picUrl also becomes the account's head image, read back through AccountApi
        // with the same token.
        assertEquals(picUrl, AccountApi.getPersonInfo(user.getToken()).getBody().getHeadImg());

        // the https host of UploadPictureService, through the trust store of surefire's argLine
        upload(user.getToken(), file, "https://upload.example/apps/uploadserv");
        assertArrayEquals(png, get("https://upload.example" + ((UploadFileResponse) result).getBody().getPicUrl()));

        // a reply that is not "0" reaches onError with the server's message
        upload("no-such-token", file, "http://app.kindergarten.example/apps/uploadserv");
        // error begins with the numeric code, so endsWith checks only the message part.
        assertTrue(error, error.endsWith("登录已失效，请重新登录"));
    }

    private void upload(String token, File file, String url) {
        result = null;
        error = null;
        Map<String, String> params = new HashMap<>();
        params.put("code", "705");
        params.put("token", token);
        // The second argument is built from the path's hashCode, so it is the same string in all
        // three calls for this one file.
        FileUploadManager.getInstance().uploadFile(params, "" + file.getPath().hashCode(), file.getPath(), "image/*",
                url, new OnUploadListener() {
                    @Override
                    public void onSuccess(FileUploadInfo info, Object data) {
                        result = data;
                    }

                    @Override
                    public void onError(FileUploadInfo info, int errorNo, String msg) {
                        error = errorNo + " " + msg;
                    }
                }, null);
        waitFor("the upload to " + url, () -> result != null || error != null);
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream and, with an 8192-byte buffer, does not return 0
            // before that, so the loop ends exactly at the end.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
