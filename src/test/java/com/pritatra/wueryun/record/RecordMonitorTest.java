/*
 * Runs the height-and-weight log of one book. The list screen loads two entries. The editor
 * refuses a missing weight and then a height with two decimals, then saves a valid pair. A long
 * press on a row deletes that entry after a confirm dialog. Each step waits on the list count (2,
 * then 3, then back to 2), because the list reloads asynchronously after the editor's result or
 * the delete.
 */
package com.pritatra.wueryun.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordMonitorActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordMonitorEditActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RecordMonitorTest extends RecordAppTest {

    /** Height and weight are added (after two refused inputs) and the oldest entry is deleted. */
    @Test
    public void addAndDeleteMeasurements() throws Exception {
        login("teacher01");
        RecordMonitorActivity a = start(RecordMonitorActivity.class, new Intent().putExtra("book_id", 1));
        ListView list = a.findViewById(R.id.ListView_Monitor);
        waitFor("the log", () -> list.getAdapter().getCount() == 2);
        // Row text is a date line followed by height and weight lines with their units appended.
        assertTrue(allRows(list), allRows(list).startsWith("2024-09-05\n110CM\n18.5KG\n"));

        a.findViewById(R.id.tv_edit).performClick();
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        RecordMonitorEditActivity e = startForResult(a, RecordMonitorEditActivity.class);
        ((EditText) e.findViewById(R.id.et_Height)).setText("113.25");
        e.findViewById(R.id.tv_submit).performClick();
        // A missing weight is reported before the height's decimals are checked, so 113.25 gets
        // through until a weight is typed.
        assertEquals("请输入体重！", ShadowToast.getTextOfLatestToast());
        ((EditText) e.findViewById(R.id.et_Weight)).setText("19.5");
        e.findViewById(R.id.tv_submit).performClick();
        // With a weight present, 113.25 is now refused for having two decimal places where at most
        // one is allowed; 113.5 passes.
        assertEquals("身高值小数点后最多1位！", ShadowToast.getTextOfLatestToast());
        ((EditText) e.findViewById(R.id.et_Height)).setText("113.5");
        e.findViewById(R.id.tv_submit).performClick();
        waitFor("the save", e::isFinishing);
        returnResult(a, e, request);
        waitFor("the new entry", () -> list.getAdapter().getCount() == 3);
        assertTrue(allRows(list), allRows(list).contains("113.5CM\n19.5KG\n"));

        // The long-click listener is called directly because performClick cannot simulate a long
        // press. Row 0 holds the entry whose date the final assertion expects to be gone.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        // Only the dialog's positive button starts the delete; the count wait below covers the
        // request and the reload.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> list.getAdapter().getCount() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(allRows(list).contains("2024-09-05"));
    }
}
