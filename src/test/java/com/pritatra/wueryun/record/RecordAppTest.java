package com.pritatra.wueryun.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.AppTest;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.record.RecordPageInfo;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordStuListActivity;

import java.time.Duration;

import org.robolectric.shadows.ShadowAlertDialog;



/** Helpers of the growing-record tests. */
public abstract class RecordAppTest extends AppTest {

    /** A page of a book as the catalogue (908) lists it, stamped as RecordPageAdapter does before opening it. */
    protected static RecordPageInfo page(int bookId, String bookName, int pageId) throws Exception {
        String token = DataManager.getInstance().getUserInfo().getToken();
        for (RecordPageInfo p : RecordApi.getRecordCatalogue(token, bookId).getBody().getPageList()) {
            if (p.getId() == pageId) {
                p.setBookId(bookId);
                p.setBookName(bookName);
                p.setClassId("101");
                return p;
            }
        }
        throw new AssertionError("no page " + pageId);
    }

    /** Starts the screen the activity started for a result, as the app would. */
    protected static <T extends Activity> T startForResult(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    protected static void returnResult(Activity from, Activity finished, Intent request) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Batch use: picks the only classmate in the picker, confirms, and hands the picker's result back. */
    protected static void pickClassmate(Activity from) {
        from.findViewById(R.id.btn_Batch_Use).performClick();
        Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
        RecordStuListActivity pick = startForResult(from, RecordStuListActivity.class);
        ListView stus = pick.findViewById(R.id.ListView_Stu);
        waitFor("the classmates", () -> stus.getAdapter().getCount() == 1);
        stus.performItemClick(row(stus, 0), 0, 0);
        pick.findViewById(R.id.tv_submit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the picker to close", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return pick.isFinishing();
        });
        returnResult(from, pick, request);
    }

    protected static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.TextView_Title_Center_Label)).getText().toString();
    }

    /** The texts of every row the list's adapter makes. */
    protected static String allRows(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(texts(row(list, i)));
        }
        return sb.toString();
    }

    /** The row view the list's adapter makes for a position. */
    protected static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
