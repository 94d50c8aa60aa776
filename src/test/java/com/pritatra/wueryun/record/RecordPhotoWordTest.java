/*
 * Tests the photo-and-text viewer and the editor it shares with the kindergarten page. A teacher
 * fills an empty slot with a suggested text and a class-album photo chosen through the album list
 * and album detail screens. A parent adds a phone photo, which is uploaded before the save. The
 * kindergarten page is checked through the server afterwards. Each edit opens the editor for
 * result and ends with returnResult so the viewer reloads. Popup choices are reached through the
 * application's latest popup window.
 */
package com.pritatra.wueryun.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordClassAlbumActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordClassAlbumDetailActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordKinderGartenActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordPhotoWordActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordPhotoWordEditActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class RecordPhotoWordTest extends RecordAppTest {

    /**
     * The content view turns visible once the page detail has loaded, so tests that use this
     * helper can read rows right away.
     */
    static RecordPhotoWordActivity view(int bookId, String bookName, int pageId) throws Exception {
        RecordPhotoWordActivity a = start(RecordPhotoWordActivity.class,
                new Intent().putExtra("page_info", page(bookId, bookName, pageId)));
        waitFor("the page", () -> a.findViewById(R.id.LinearLayout_Content_View).getVisibility() == View.VISIBLE);
        return a;
    }

    /** A class album photo and a suggested text fill the empty slots of "我的家人"; the saved page shows both. */
    @Test
    public void teacherAddsClassAlbumPhotoAndSuggestedTextAndSaves() throws Exception {
        login("teacher01");
        RecordPhotoWordActivity a = view(1, "大一班上学期成长档案", 106);
        ListView rows = a.findViewById(R.id.ListView_Photo_World);
        assertTrue(texts(rows), texts(rows).contains("已上传1张，还可上传1张"));
        assertTrue(texts(rows), texts(rows).contains("我的家里有爸爸、妈妈和我。"));
        // a page about the child's own family is not applied to classmates
        assertEquals(View.GONE, a.findViewById(R.id.btn_Batch_Use).getVisibility());

        a.findViewById(R.id.tv_edit).performClick();
        // Peeking keeps the request queued for startForResult; the same intent is passed to
        // returnResult at the end.
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        RecordPhotoWordEditActivity e = startForResult(a, RecordPhotoWordEditActivity.class);
        ListView edit = e.findViewById(R.id.ListView_Photo_World);
        // row 0 is the header; row 2 is the second photo and text, both empty
        waitFor("the suggested texts", () -> row(edit, 2).findViewById(R.id.iv_comments).getVisibility() == View.VISIBLE);
        View second = row(edit, 2);
        second.findViewById(R.id.iv_comments).performClick();
        ViewGroup comments = second.findViewById(R.id.layout_comments);
        // Takes the third suggestion by position; the assertion pins which text that is.
        comments.getChildAt(2).performClick();
        assertEquals("妈妈做的饭最好吃。", ((EditText) second.findViewById(R.id.et_content)).getText().toString());

        second.findViewById(R.id.iv_photo1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The teacher's popup offers the class album; for a parent this button is hidden, as the
        // next test checks.
        popup.getContentView().findViewById(R.id.btn_class_album).performClick();
        Intent albumRequest = shadowOf(e).peekNextStartedActivityForResult().intent;
        RecordClassAlbumActivity albums = startForResult(e, RecordClassAlbumActivity.class);
        ListView albumList = albums.findViewById(R.id.ListView_Class_Album);
        waitFor("the albums", () -> albumList.getAdapter().getCount() == 2);
        assertEquals("大一班", title(albums));
        albumList.performItemClick(row(albumList, 0), 0, 0);
        Intent photosRequest = shadowOf(albums).peekNextStartedActivityForResult().intent;
        // The page has two slots and one is taken, so the album is asked for at most 1 photo. The
        // second check below is refused for that reason.
        assertEquals(1, photosRequest.getIntExtra("total_count", 0));
        RecordClassAlbumDetailActivity photos = startForResult(albums, RecordClassAlbumDetailActivity.class);
        ListView photoRows = photos.findViewById(R.id.ListView_Photo_List);
        // The detail list wraps its adapter with header rows, so the count is read from the
        // wrapped adapter to skip the headers.
        waitFor("the photos", () -> ((HeaderViewListAdapter) photoRows.getAdapter()).getWrappedAdapter().getCount() > 0);
        View first = row(photoRows, 0);
        first.findViewById(R.id.ImageView_Store_Check1).performClick();
        first.findViewById(R.id.ImageView_Store_Check2).performClick();
        assertEquals("最多只能选1张", ShadowToast.getTextOfLatestToast());
        photos.findViewById(R.id.tv_submit).performClick();
        // Results go back innermost first: the detail screen hands its pick to the album list,
        // which then hands it on to the editor.
        returnResult(albums, photos, photosRequest);
        returnResult(e, albums, albumRequest);
        assertTrue(texts(edit), texts(edit).contains("已上传2张，还可上传0张"));

        e.findViewById(R.id.tv_submit).performClick();
        waitFor("the save", e::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        returnResult(a, e, request);
        waitFor("the saved page", () -> texts(rows).contains("妈妈做的饭最好吃。"));
        assertTrue(texts(rows), texts(rows).contains("已上传2张，还可上传0张"));
    }

    /** A parent fills the empty 学习故事 page from the phone: the photo is uploaded (960) before the save. */
    @Test
    public void parentUploadsPhonePhotoAndSaves() throws Exception {
        login("parent01");
        // This page starts empty, so row 1, the first slot after the header row, takes the photo.
        RecordPhotoWordActivity a = view(2, "阳光宝贝成长册", 205);
        ListView rows = a.findViewById(R.id.ListView_Photo_World);
        assertEquals(View.GONE, a.findViewById(R.id.btn_Batch_Use).getVisibility());
        a.findViewById(R.id.tv_edit).performClick();
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        RecordPhotoWordEditActivity e = startForResult(a, RecordPhotoWordEditActivity.class);
        ListView edit = e.findViewById(R.id.ListView_Photo_World);
        row(edit, 1).findViewById(R.id.iv_photo1).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, popup.findViewById(R.id.btn_class_album).getVisibility());
        popup.findViewById(R.id.btn_phone_album).performClick();
        Intent pick = shadowOf(e).getNextStartedActivityForResult().intent;
        assertEquals(SelectPictureActivity.class.getName(), pick.getComponent().getClassName());
        // With every slot free the phone picker may return up to 4. After one photo is saved, the
        // counter reads 1 uploaded and 3 remaining.
        assertEquals(4, pick.getIntExtra("total_count", 0));
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("image_list", new ImageMediaInfo[]{photo()}));
        e.findViewById(R.id.tv_submit).performClick();
        // The wait covers both the upload of the local file and the save that finishes the editor.
        waitFor("the upload and save", e::isFinishing);
        returnResult(a, e, request);
        waitFor("the saved page", () -> texts(rows).contains("已上传1张，还可上传3张"));
    }

    /** The kindergarten page (one photo, one text) is edited in the same editor; its text and photo keys have no number. */
    @Test
    public void kindergartenPageTakesSuggestedTextAndAlbumPhoto() throws Exception {
        login("teacher01");
        RecordKinderGartenActivity a = start(RecordKinderGartenActivity.class,
                new Intent().putExtra("page_info", page(3, "大一班上学期成长档案", 104)));
        waitFor("the page", () -> a.findViewById(R.id.LinearLayout_Cover_Info).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.tv_edit).performClick();
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        RecordPhotoWordEditActivity e = startForResult(a, RecordPhotoWordEditActivity.class);
        ListView edit = e.findViewById(R.id.ListView_Photo_World);
        // This page's list has a single slot at row 1, after the header; the first suggestion
        // fills its text.
        waitFor("the suggested texts", () -> row(edit, 1).findViewById(R.id.iv_comments).getVisibility() == View.VISIBLE);
        View only = row(edit, 1);
        only.findViewById(R.id.iv_comments).performClick();
        ((ViewGroup) only.findViewById(R.id.layout_comments)).getChildAt(0).performClick();
        only.findViewById(R.id.iv_photo1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_class_album).performClick();
        Intent pick = shadowOf(e).getNextStartedActivityForResult().intent;
        ImageMediaInfo photo = new ImageMediaInfo();
        // An album photo needs only its server path; no size is set here.
        photo.setFile("/files/orange.png");
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("image_list", new ImageMediaInfo[]{photo}));
        e.findViewById(R.id.tv_submit).performClick();
        waitFor("the save", e::isFinishing);
        returnResult(a, e, request);
        waitFor("the saved text", () -> "我的幼儿园有大大的操场和漂亮的滑梯。".contentEquals(((TextView) a.findViewById(R.id.tv_content)).getText()));
        // Reads the page detail from the API as a raw string to confirm that the photo path was
        // stored, which the viewer's text check cannot show.
        String saved = RecordApi.getRecordPageDetail(DataManager.getInstance().getUserInfo().getToken(), 3, 104).getBody();
        assertTrue(saved, saved.contains("\"imgPath\":\"/files/orange.png\""));
    }

    /** A phone photo as the picker returns it: a local file. */
    static ImageMediaInfo photo() throws Exception {
        // Copies a fixture image into the app cache under a fixed name, replacing any earlier
        // copy, so the returned photo is a real local file the editor must upload. The size
        // strings match albumPhoto.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        Files.copy(new File("stubs/server/files/green.png").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ImageMediaInfo info = new ImageMediaInfo();
        info.setFile(f.getPath());
        info.setWidth("160");
        info.setHeight("120");
        return info;
    }
}
