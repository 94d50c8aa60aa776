/*
 * Robolectric tests for a failed album upload, which is either retried or deleted from the upload
 * task list. failedUpload submits a picture whose file under the app's files directory does not
 * exist, so the upload fails and the title badge shows one pending task. It stores that path in
 * lost and the album list in albums for the test to use afterwards. openTasks taps the badge and
 * waits until the task shows as failed, and choose picks an item from the task's dialog. The retry
 * test then creates the missing file before retrying, so the second attempt succeeds.
 */
package com.pritatra.wueryun.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.service.UploadPictureService;
import com.pritatra.wueryun.ui.classinfo.AlbumActivity;
import com.pritatra.wueryun.ui.classinfo.AlbumPhotoListActivity;
import com.pritatra.wueryun.ui.column.picture.AddPictureActivity;
import com.pritatra.wueryun.ui.column.picture.PictureUploadActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Retrying or deleting failed uploads. */
public class UploadRetryTest extends AlbumAppTest {

    @Test
    public void failedUploadIsRetried() throws Exception {
        // Must run first, since it sets the albums and lost fields read below.
        AlbumPhotoListActivity photos = failedUpload();
        // The album's photo count before the retry, read from its label on the album list.
        int before = albumCount(albums, "秋游");
        // 上一个服务已传完并停止，任务页绑定的是新的服务
        UploadPictureService service = bindUploadService();
        PictureUploadActivity tasks = openTasks(photos);
        // The file is created only now, so the earlier attempt failed and the retry can read it; a
        // plain copy works because the path does not exist yet.
        Files.copy(new File("stubs/server/files/green.png").toPath(), lost.toPath());
        // Item 0 retries this one task.
        choose(tasks, 0);
        // The task leaves the list once the retried upload succeeds.
        waitLive("the retried upload", () -> ((ListView) tasks.findViewById(R.id.ListView_Pic_Upload_List)).getCount() == 0);
        assertEquals(View.GONE, photos.findViewById(R.id.LinearLayout_Title_Upload).getVisibility());
        // With no tasks left, the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The album label still on screen gets the extra photo in its count.
        waitFor("the new count", () -> albumCount(albums, "秋游") == before + 1);
        AlbumPhotoListActivity again = openPhotos(albums, "秋游");
        finishBackgroundWork(); // the network's page, not the cached one that shows at once
        // Only the list's network page has the new photo, so the wait counts after the background
        // work has finished.
        waitFor("the photo in the album", () -> photoCount(again) == before + 1);
    }

    @Test
    public void failedUploadIsDeleted() throws Exception {
        AlbumPhotoListActivity photos = failedUpload();
        bindUploadService();
        PictureUploadActivity tasks = openTasks(photos);
        // Item 2 deletes the task, which empties the list right away with no wait.
        choose(tasks, 2);
        assertEquals(0, ((ListView) tasks.findViewById(R.id.ListView_Pic_Upload_List)).getCount());
        assertEquals(View.GONE, photos.findViewById(R.id.LinearLayout_Title_Upload).getVisibility());
    }

    /**
     * Path of the picture file the failed upload points at; it is set again by every failedUpload
     * call.
     */
    private File lost;
    private AlbumActivity albums;

    /** Uploads, from the album's camera icon, a picture whose file is gone: the upload fails. */
    private AlbumPhotoListActivity failedUpload() throws Exception {
        albums = openAlbums("teacher01");
        waitFor("the albums", () -> screen(albums).contains("秋游"));
        AlbumPhotoListActivity photos = openPhotos(albums, "秋游");
        waitFor("the photos", () -> photoCount(photos) > 0);
        bindUploadService();
        photos.findViewById(R.id.LinearLayout_Title_Right).performClick();
        Intent next = nextStarted();
        assertEquals(AddPictureActivity.class.getName(), next.getComponent().getClassName());
        AddPictureActivity add = start(AddPictureActivity.class, next);
        // This file is never written before the upload, so the upload cannot read it and fails.
        lost = new File(add.getFilesDir(), "lost.png");
        ImageMediaInfo picture = new ImageMediaInfo();
        picture.setFile(lost.getPath());
        pick(add, picture);
        add.findViewById(R.id.LinearLayout_Title_Right).performClick();
        // The badge appears on the photo list that started the upload.
        waitLive("the badge", () -> photos.findViewById(R.id.LinearLayout_Title_Upload).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) photos.findViewById(R.id.TextView_Title_Upload)).getText().toString());
        return photos;
    }

    /** Taps the upload badge and waits for the failed task. */
    private static PictureUploadActivity openTasks(AlbumPhotoListActivity photos) {
        photos.findViewById(R.id.LinearLayout_Title_Upload).performClick();
        Intent next = nextStarted();
        assertEquals(PictureUploadActivity.class.getName(), next.getComponent().getClassName());
        PictureUploadActivity tasks = start(PictureUploadActivity.class, next);
        assertTrue(screen(tasks).contains("上传照片到《秋游》"));
        // 失败的任务不带进度条
        waitLive("the failure", () -> tasks.findViewById(R.id.ProgressBar_Upload) == null);
        return tasks;
    }

    /** Taps the task and chooses from 重新发表 / 全部重新发表 / 删除. */
    private static void choose(PictureUploadActivity tasks, int item) {
        ListView list = tasks.findViewById(R.id.ListView_Pic_Upload_List);
        // Child 0 is the only task, the failed one.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }
}
