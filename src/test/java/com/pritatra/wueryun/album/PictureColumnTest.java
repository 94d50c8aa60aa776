/*
 * Robolectric tests for a school picture column, opened by name for an account with openColumn.
 * They check that 宝宝作品 shows a flat grid while 精彩瞬间 groups photos under dates. A manager uploads
 * through AddPictureActivity while the upload service is bound, then praises and deletes the new
 * photo in ImagePagerActivity. A teacher gets no add, delete or praise controls and saves a
 * picture by long-pressing it. Photo counts are taken from the list before and after each step, so
 * the checks do not depend on how many photos the server starts with.
 */
package com.pritatra.wueryun.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.ui.column.picture.AddPictureActivity;
import com.pritatra.wueryun.ui.column.picture.PictureListActivity;
import com.pritatra.wueryun.ui.photo.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A school picture column and uploads to it, the full-screen viewer (delete, praise, save). */
public class PictureColumnTest extends AlbumAppTest {

    @Test
    public void columnShowsFlatOrByDate() throws Exception {
        PictureListActivity works = openColumn("manager01", "宝宝作品");
        waitFor("the works", () -> photoCount(works) == 2);
        // Here the works grid has no date header, unlike the moments column below.
        assertFalse(screen(works).contains("2026-12-01"));
        // A manager sees the add button on the column.
        assertEquals(View.VISIBLE, works.findViewById(R.id.LinearLayout_Title_Right).getVisibility());

        PictureListActivity moments = openColumn("manager01", "精彩瞬间");
        waitFor("the moments by date", () -> screen(moments).contains("2026-11-25"));
    }

    @Test
    public void managerUploadsPraisesAndDeletesAPhoto() throws Exception {
        PictureListActivity moments = openColumn("manager01", "精彩瞬间");
        waitFor("the moments", () -> photoCount(moments) > 0);
        // The count is taken once loading is done, and both the page indicator and the final list
        // check are computed from it.
        int before = photoCount(moments);
        bindUploadService();
        moments.findViewById(R.id.LinearLayout_Title_Right).performClick();
        AddPictureActivity add = start(AddPictureActivity.class, nextStarted());
        pick(add, picture("orange.png"));
        ((EditText) add.findViewById(R.id.EditText_Article_Content)).setText("新年联欢");
        add.findViewById(R.id.LinearLayout_Title_Right).performClick();
        idle();
        // Right after submitting, the title badge shows one pending upload.
        assertEquals("1", text(moments, R.id.TextView_Title_Upload));
        // The badge hides again once the upload has ended.
        waitLive("the upload", () -> moments.findViewById(R.id.LinearLayout_Title_Upload).getVisibility() == View.GONE);

        // A second list started from the same intent loads the column again, this time with the
        // uploaded photo.
        PictureListActivity again = start(PictureListActivity.class, moments.getIntent());
        finishBackgroundWork(); // the network's page, not the cached one that shows at once
        waitFor("the new photo", () -> photoCount(again) == before + 1);
        ImagePagerActivity pager = openViewer(again);
        // The new photo is the first page, and the total counts it, so a column of 3 photos now
        // reads "1/4".
        assertEquals("1/" + (before + 1), text(pager, R.id.ThumbnailPageIndicator_Model_Detail));
        assertEquals("新年联欢", text(pager, R.id.TextView_Name));
        View praise = pager.findViewById(R.id.ImageView_Praise);
        assertEquals(View.VISIBLE, praise.getVisibility());
        praise.performClick();
        waitFor("the praise", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(praise.isSelected());

        pager.findViewById(R.id.ImageView_Delete).performClick();
        // Deleting asks first, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // After deletion the viewer drops that page and shows a different photo in position 1,
        // with the total back to before, e.g. "1/3".
        assertEquals("1/" + before, text(pager, R.id.ThumbnailPageIndicator_Model_Detail));
        assertFalse("新年联欢".equals(text(pager, R.id.TextView_Name)));
        // The list behind the viewer loses the photo as well.
        waitFor("the list without it", () -> photoCount(again) == before);
    }

    @Test
    public void longPressSavesToGallery() throws Exception {
        PictureListActivity works = openColumn("teacher01", "宝宝作品");
        waitFor("the works", () -> photoCount(works) > 0);
        // A teacher gets no add button on the column, and in the viewer the delete and praise
        // icons are hidden too.
        assertEquals(View.GONE, works.findViewById(R.id.LinearLayout_Title_Right).getVisibility());
        ImagePagerActivity pager = openViewer(works);
        assertEquals(View.GONE, pager.findViewById(R.id.ImageView_Delete).getVisibility());
        assertEquals(View.GONE, pager.findViewById(R.id.ImageView_Praise).getVisibility());
        View image = pager.findViewById(R.id.image);
        // The long press is sent only once the loading indicator is gone and the picture is in
        // place.
        waitFor("the picture", () -> pager.findViewById(R.id.loading).getVisibility() == View.GONE);

        // Granting both permissions lets the save run without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with no ACTION_UP. Running the main looper for a full second
        // goes past the platform's long-press timeout, so the long press fires.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Item 0 of the long-press menu saves the picture to the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
    }
}
