/*
 * Drives the three cover pages through view, edit and save. Each test loads a stamped page and
 * waits for its content to appear, then opens the edit screen for a result. It first submits a
 * missing or invalid value to check the toast, then submits valid input. returnResult hands the
 * editor's result back, and the test polls until the view screen shows the saved values. Two tests
 * also read the page back from the API to check the stored image path.
 */
package com.pritatra.wueryun.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordCoverActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordCoverCysyActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordCoverCysyEditActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordCoverEditActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordCoverYpbyActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordCoverYpbyEditActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RecordCoverTest extends RecordAppTest {

    /** The custom cover: school and class come from the book, name, teacher and term are edited. */
    @Test
    public void teacherEditsCustomCoverTerm() throws Exception {
        login("teacher01");
        // Page 101 of book 3 is the custom cover; school and class come from the book.
        RecordCoverActivity a = start(RecordCoverActivity.class,
                new Intent().putExtra("page_info", page(3, "大一班上学期成长档案", 101)));
        View cover = a.findViewById(R.id.LinearLayout_Cover_Info);
        waitFor("the cover", () -> cover.getVisibility() == View.VISIBLE);
        // The expected text alternates a label and its value for all five fields.
        assertEquals("学校：\n阳光幼儿园\n班级：\n大一班\n姓名：\n刘小红\n老师：\n王老师\n学期：\n2024学年第一学期\n", texts(cover));

        a.findViewById(R.id.tv_edit).performClick();
        // The request is peeked before startForResult consumes it, because returnResult later
        // needs that same request to deliver the editor's result.
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        RecordCoverEditActivity e = startForResult(a, RecordCoverEditActivity.class);
        // item_5 is the fifth field, the term. The first field is not editable, matching the
        // values that come from the book.
        EditText term = e.findViewById(R.id.item_5).findViewById(R.id.et_content);
        assertFalse(e.findViewById(R.id.item_1).findViewById(R.id.et_content).isEnabled());
        term.setText("");
        e.findViewById(R.id.tv_submit).performClick();
        // An empty term gives the cover-empty toast, and the editor must stay open.
        assertEquals(e.getString(R.string.record_cover_null), ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());

        term.setText("2025学年第二学期");
        e.findViewById(R.id.tv_submit).performClick();
        // Saving is asynchronous, so finishing is polled rather than asserted.
        waitFor("the save", e::isFinishing);
        returnResult(a, e, request);
        waitFor("the saved cover", () -> texts(cover).contains("2025学年第二学期"));
        // Fields that were not edited must survive the save.
        assertTrue(texts(cover).contains("刘小红"));
    }

    /** The parent edits the self-introduction page: a phone photo (uploaded) and a new text; no class album for parents. */
    @Test
    public void parentEditsCysyCoverWithPhonePhoto() throws Exception {
        login("parent01");
        RecordCoverCysyActivity a = start(RecordCoverCysyActivity.class,
                new Intent().putExtra("page_info", page(2, "阳光宝贝成长册", 202)));
        View content = a.findViewById(R.id.layout_content);
        waitFor("the page", () -> content.getVisibility() == View.VISIBLE);
        assertEquals("我喜欢画画和踢球。", ((EditText) a.findViewById(R.id.et_my)).getText().toString());
        // On the view screen the text is read-only; changes go through the edit screen.
        assertFalse(a.findViewById(R.id.et_my).isEnabled());

        a.findViewById(R.id.tv_edit).performClick();
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        RecordCoverCysyEditActivity e = startForResult(a, RecordCoverCysyEditActivity.class);
        e.findViewById(R.id.btn_upload).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // For a parent the upload popup hides the class album button, leaving the phone album.
        assertEquals(View.GONE, popup.findViewById(R.id.btn_class_album).getVisibility());
        popup.findViewById(R.id.btn_phone_album).performClick();
        Intent pick = shadowOf(e).getNextStartedActivityForResult().intent;
        assertEquals(SelectPictureActivity.class.getName(), pick.getComponent().getClassName());
        // The picker's result is delivered directly, with one photo from
        // RecordPhotoWordTest.photo, without running the picker screen.
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("image_list", new ImageMediaInfo[]{RecordPhotoWordTest.photo()}));

        EditText cls = e.findViewById(R.id.et_class);
        cls.setText("阳光幼儿园大一班的小朋友们");
        e.findViewById(R.id.tv_submit).performClick();
        // The toast limits the class name to 10 Chinese or 20 English characters. This name has 13
        // Chinese characters, 26 units, so it is rejected.
        assertEquals("班级名称请勿超出10个中文字或20个英文字", ShadowToast.getTextOfLatestToast());
        cls.setText("大一班");
        // the self text holds 200 units, a Chinese character counting 2: typing over a selection
        // of a full field counts only the text that stays
        EditText my = e.findViewById(R.id.et_my);
        // A hundred Chinese characters fill the 200 units exactly. Replacing the first five with
        // one letter leaves 95 of them (190 units) plus 1, so 191 units and 96 characters are
        // kept.
        my.setText(new String(new char[100]).replace('\0', '好'));
        my.getText().replace(0, 5, "b");
        assertEquals(96, my.length());
        my.setText("我喜欢唱歌。");
        e.findViewById(R.id.tv_submit).performClick();
        waitFor("the upload and save", e::isFinishing);
        returnResult(a, e, request);
        // The Editable is compared with contentEquals. It is polled because the view reloads only
        // after the result comes back.
        waitFor("the saved page", () -> "我喜欢唱歌。".contentEquals(((EditText) a.findViewById(R.id.et_my)).getText()));

        String saved = RecordApi.getRecordPageDetail(DataManager.getInstance().getUserInfo().getToken(), 2, 202).getBody();
        // The phone photo was uploaded, so the stored image path must be a server path under
        // /files/ with a .png name.
        assertTrue(saved, saved.matches(".*\"imgPath\":\"/files/[^\"]+\\.png\".*"));
    }

    /** The baby cover: name and class are required; a class album photo needs no upload. */
    @Test
    public void teacherFillsYpbyCoverFromClassAlbum() throws Exception {
        login("teacher01");
        RecordCoverYpbyActivity a = start(RecordCoverYpbyActivity.class,
                new Intent().putExtra("page_info", page(2, "阳光宝贝成长册", 201)));
        waitFor("the page", () -> a.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.tv_edit).performClick();
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        RecordCoverYpbyEditActivity e = startForResult(a, RecordCoverYpbyEditActivity.class);
        // Nothing is filled yet, so the required name and class fields give the cover-empty toast.
        e.findViewById(R.id.tv_submit).performClick();
        assertEquals(e.getString(R.string.record_cover_null), ShadowToast.getTextOfLatestToast());

        e.findViewById(R.id.btn_upload).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_class_album).performClick();
        Intent pick = shadowOf(e).getNextStartedActivityForResult().intent;
        // The class album picker gets class id 101, the value page() stamped.
        assertEquals("101", pick.getStringExtra("class_id"));
        ImageMediaInfo photo = new ImageMediaInfo();
        // The class-album photo already has a server path. The saved detail must keep exactly that
        // path, showing that no upload replaced it.
        photo.setFile("/files/red.png");
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("image_list", new ImageMediaInfo[]{photo}));
        ((EditText) e.findViewById(R.id.et_name)).setText("张小明");
        ((EditText) e.findViewById(R.id.et_class)).setText("大一班");
        e.findViewById(R.id.tv_submit).performClick();
        waitFor("the save", e::isFinishing);
        returnResult(a, e, request);
        waitFor("the saved page", () -> "张小明".contentEquals(((EditText) a.findViewById(R.id.et_name)).getText()));
        // The class field keeps the value entered in the editor.
        assertEquals("大一班", ((EditText) a.findViewById(R.id.et_class)).getText().toString());
        String saved = RecordApi.getRecordPageDetail(DataManager.getInstance().getUserInfo().getToken(), 2, 201).getBody();
        assertTrue(saved, saved.contains("\"imgPath\":\"/files/red.png\""));
    }
}
