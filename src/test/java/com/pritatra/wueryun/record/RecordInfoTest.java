/*
 * Drives the record page viewer and its edit screen as a teacher. It loads a page, opens the
 * editor for result, changes a text field, picks a list option from a dialog, saves, routes the
 * editor's result back to the viewer and checks the reloaded content. The content frame is read as
 * joined text, so each assertion matches a label line and a value line separated by newlines.
 */
package com.pritatra.wueryun.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordEditActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class RecordInfoTest extends RecordAppTest {

    /** The child's basic-info page: nickname and sex are changed and shown after the save. */
    @Test
    public void teacherEditsBasicInfo() throws Exception {
        login("teacher01");
        RecordActivity a = start(RecordActivity.class,
                new Intent().putExtra("page_info", page(1, "大一班上学期成长档案", 103)));
        View content = a.findViewById(R.id.FrameLayout_Content);
        // The frame starts empty and fills asynchronously; every text check waits until one known
        // value appears.
        waitFor("the page", () -> texts(content).contains("明明"));
        String shown = texts(content);
        assertTrue(shown, shown.contains("乳名\n明明\n") && shown.contains("身高\n112 CM\n") && shown.contains("体重\n19 KG\n"));

        // The click only queues a for-result intent. Peeking leaves it queued for startForResult,
        // and the saved request is needed later by returnResult.
        a.findViewById(R.id.tv_edit).performClick();
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        RecordEditActivity e = startForResult(a, RecordEditActivity.class);
        // The header's counter shows the page's single photo slot already full.
        assertTrue(texts(e.findViewById(R.id.v_header)).contains("已上传1张，还可上传0张"));
        ((EditText) e.findViewById(R.id.v_item_2).findViewById(R.id.et_content)).setText("小明明");
        e.findViewById(R.id.v_item_5).performClick();
        ListView sexes = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Position 1 is the second option of the dialog's list; the assertion below expects that
        // option to land in the field.
        sexes.performItemClick(row(sexes, 1), 1, 1);
        assertEquals("女", ((EditText) e.findViewById(R.id.v_item_5).findViewById(R.id.et_content)).getText().toString());

        e.findViewById(R.id.tv_submit).performClick();
        waitFor("the save", e::isFinishing);
        // The viewer reloads only when the editor's result reaches it, so the wait for the new
        // nickname has to come after this call.
        returnResult(a, e, request);
        waitFor("the saved page", () -> texts(content).contains("小明明"));
        assertTrue(texts(content), texts(content).contains("性别\n女\n") && texts(content).contains("民族\n汉族\n"));
    }
}
