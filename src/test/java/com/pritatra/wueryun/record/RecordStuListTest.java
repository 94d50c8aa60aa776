/*
 * Covers applying one record page to classmates. From a photo-and-text page, the batch button
 * starts the student picker for the class. A classmate is then selected and confirmed, and that
 * classmate's own copy of the page is checked for the copied text and photos. The second test
 * starts the picker directly for a class where no other member has the template, and expects an
 * empty-list message and no submit action. Both tests reuse RecordPhotoWordTest.view and the
 * helpers of RecordAppTest.
 */
package com.pritatra.wueryun.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordPhotoWordActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordStuListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class RecordStuListTest extends RecordAppTest {

    /** "快乐秋游" of 张小明's book is applied to 刘小红, whose same page then shows it. */
    @Test
    public void teacherAppliesPageToClassmate() throws Exception {
        login("teacher01");
        RecordPhotoWordActivity a = RecordPhotoWordTest.view(1, "大一班上学期成长档案", 107);
        a.findViewById(R.id.btn_Batch_Use).performClick();
        // peek reads the pending for-result request without removing it from the shadow's queue,
        // so it is still there when the picker is started below.
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals("101", request.getStringExtra("class_id"));
        RecordStuListActivity s = startForResult(a, RecordStuListActivity.class);
        ListView stus = s.findViewById(R.id.ListView_Stu);
        waitFor("the classmates", () -> stus.getAdapter().getCount() > 0);
        assertEquals("刘小红\n", texts(row(stus, 0)));
        // Class 101 offers exactly one selectable member for this page.
        assertEquals(1, stus.getAdapter().getCount());

        stus.performItemClick(row(stus, 0), 0, 0);
        TextView submit = s.findViewById(R.id.tv_submit);
        // The submit label is the record_seleced_stu format filled with the two counts, both 1
        // once the single row is picked.
        assertEquals(s.getString(R.string.record_seleced_stu, 1, 1), submit.getText().toString());
        submit.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("确定批量应用吗"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success text comes in a new dialog, not the confirm one, so the condition needs a
        // different, showing dialog whose decor view contains the message.
        waitFor("the result", () -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("批量应用成功！"));

        // Book 3, with the same book title and page 107, is the classmate's copy; its text and the
        // "已上传2张" count show that both content and photos were applied.
        RecordPhotoWordActivity other = RecordPhotoWordTest.view(3, "大一班上学期成长档案", 107);
        String page = texts(other.findViewById(R.id.ListView_Photo_World));
        assertTrue(page, page.contains("今天我们去公园秋游啦！") && page.contains("已上传2张"));
    }

    /** A child alone in the class with that template has no one to apply the page to. */
    @Test
    public void noClassmateToApplyTo() throws Exception {
        login("teacher01");
        RecordStuListActivity s = start(RecordStuListActivity.class, new Intent()
                .putExtra("class_id", "102").putExtra("book_id", 4).putExtra("page_id", 107));
        View loading = s.findViewById(R.id.LoadingView);
        // The empty state is rendered inside the loading view rather than the list, so that view's
        // text is what is polled.
        waitFor("the empty list", () -> texts(loading).contains("当前暂无可选班级成员！"));
        assertEquals(View.GONE, s.findViewById(R.id.tv_submit).getVisibility());
    }
}
