/*
 * Runs the album photo tests with native graphics, so the seeded PNGs decode into real bitmaps.
 * The first test opens the 班级活动 album, then checks that dates run newest first and that paging
 * ends without repeats. The second uploads one picture to 秋游 through AddPictureActivity and the
 * upload service. It then follows the result back to the album list, whose count must rise by one,
 * and reopens the album to find the new photo.
 */
package com.pritatra.wueryun.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.ui.classinfo.AlbumActivity;
import com.pritatra.wueryun.ui.classinfo.AlbumPhotoListActivity;
import com.pritatra.wueryun.ui.column.picture.AddPictureActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


/** An album's photos by date, uploading photos to an album; pictures decode as under the start (NATIVE graphics). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumPhotoTest extends AlbumAppTest {

    @Test
    public void albumPhotosShowByDateAndPagingEnds() throws Exception {
        AlbumActivity albums = openAlbums("teacher01");
        waitFor("the albums", () -> screen(albums).contains("班级活动"));
        AlbumPhotoListActivity photos = openPhotos(albums, "班级活动");
        waitFor("the photos", () -> screen(photos).contains("2026-11-20"));
        String text = screen(photos);
        // The screen text is the failure message; 2026-12-05 must appear before 2026-11-20.
        assertTrue(text, text.contains("2026-12-05") && text.indexOf("2026-12-05") < text.indexOf("2026-11-20"));
        // 第一页后自动加载下一页（kind 2 从最后一张起），空页结束分页，照片不重复
        waitFor("the end of the pages", () -> photoCount(photos) == 4 && !screen(photos).contains("加载"));
        assertEquals(View.VISIBLE, photos.findViewById(R.id.LinearLayout_Title_Right).getVisibility());
    }

    @Test
    public void uploadedPhotoJoinsTheAlbum() throws Exception {
        AlbumActivity albums = openAlbums("teacher01");
        waitFor("the albums", () -> screen(albums).contains("秋游"));
        // The count before the upload is the baseline; the checks below expect exactly one more.
        int before = albumCount(albums, "秋游");
        // Registered before the tap, so the screens that bind the upload service get this
        // instance.
        bindUploadService();
        ((View) find(albums.findViewById(R.id.GridView_Album), "秋游").getParent())
                .findViewById(R.id.Button_Album_Upload_Photo).performClick();
        ShadowActivity.IntentForResult upload = shadowOf(albums).getNextStartedActivityForResult();
        // The upload button starts the add screen for a result with request code 100.
        assertEquals(100, upload.requestCode);
        AddPictureActivity add = start(AddPictureActivity.class, upload.intent);

        add.findViewById(R.id.LinearLayout_Title_Right).performClick();
        // Confirming before any picture is picked only shows a toast and leaves the screen open.
        assertEquals("请先上传几张照片", ShadowToast.getTextOfLatestToast());
        pick(add, picture("red.png"));
        ((EditText) add.findViewById(R.id.EditText_Article_Content)).setText("秋游的小路");
        add.findViewById(R.id.LinearLayout_Title_Right).performClick();
        // With a picture and text, confirming finishes the screen with RESULT_OK.
        assertTrue(add.isFinishing());
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Hands the add screen's result to the album screen as its onActivityResult would receive
        // it, which must start the photo list.
        shadowOf(albums).receiveResult(upload.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        Intent next = nextStarted();
        assertEquals(AlbumPhotoListActivity.class.getName(), next.getComponent().getClassName());
        AlbumPhotoListActivity photos = start(AlbumPhotoListActivity.class, next);
        // The upload runs in the service while the list shows its progress, so waitLive advances
        // the clock in real steps until the upload bar is gone.
        waitLive("the upload", () -> photos.findViewById(R.id.LinearLayout_Title_Upload).getVisibility() == View.GONE);
        waitFor("the new count", () -> albumCount(albums, "秋游") == before + 1);
        AlbumPhotoListActivity again = openPhotos(albums, "秋游");
        finishBackgroundWork(); // the network's page, not the cached one that shows at once
        // The reopened album must show one more photo cell than before the upload.
        waitFor("the uploaded photo", () -> photoCount(again) == before + 1);
    }
}
