/*
 * Covers the teacher's class book list: loading a class's books and opening one, showing the
 * server's message when the token is rejected, and switching class through the title. Each test
 * logs in with class data and starts the activity with an empty intent. It then polls until the
 * asynchronous load fills the list or the loading view.
 */
package com.pritatra.wueryun.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.RecordBookInfo;
import com.pritatra.wueryun.ui.secondphase.morefunction.GrowingRecordTeaActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordCatalogueActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordListActivity;

import org.junit.Test;

public class GrowingRecordTeaTest extends RecordAppTest {

    @Test
    public void teacherSeesClassBooksAndOpensOne() throws Exception {
        loginWithClasses("teacher01");
        GrowingRecordTeaActivity a = start(GrowingRecordTeaActivity.class, new Intent());
        ListView list = a.findViewById(R.id.ListView_Record_List);
        // The books arrive asynchronously, so the count is polled. Any positive count means the
        // first load has finished.
        waitFor("the books", () -> list.getAdapter().getCount() > 0);
        assertEquals("大一班", title(a));
        String all = allRows(list);
        // The joined text of every row is the assertion message, so a failure shows what the list
        // actually held.
        assertTrue(all, all.contains("大一班上学期成长档案") && all.contains("阳光宝贝成长册") && all.contains("刘小红"));

        // Row 0 is the first book. Its catalogue must get the book info with id 1 and the current
        // class id, 101.
        row(list, 0).findViewById(R.id.LinearLayout_Book).performClick();
        Intent next = nextStarted();
        assertEquals(RecordCatalogueActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, ((RecordBookInfo) next.getParcelableExtra("record_info")).getId());
        assertEquals("101", next.getStringExtra("class_id"));
    }

    /** A failed load shows the server's message in place of the spinner. */
    @Test
    public void failedLoadShowsTheServersMessage() throws Exception {
        // The token is replaced after login, so the load fails. The loading view must then show
        // the server's expired-login text instead of a list.
        loginWithClasses("teacher01").setToken("expired");
        GrowingRecordTeaActivity a = start(GrowingRecordTeaActivity.class, new Intent());
        waitFor("the message", () -> texts(a.findViewById(R.id.LoadingView)).contains("登录已失效，请重新登录"));
    }

    /** The title opens the class picker; the other class's books replace the list. */
    @Test
    public void teacherSwitchesClass() throws Exception {
        loginWithClasses("teacher01");
        GrowingRecordTeaActivity a = start(GrowingRecordTeaActivity.class, new Intent());
        ListView list = a.findViewById(R.id.ListView_Record_List);
        waitFor("the books", () -> list.getAdapter().getCount() > 0);
        a.findViewById(R.id.TextView_Title_Center_Label).performClick();
        // The class panel appears on the title tap and is hidden again after a class is picked, as
        // checked below.
        assertEquals(View.VISIBLE, a.findViewById(R.id.LinearLayout_Class_List).getVisibility());
        GridView classes = a.findViewById(R.id.GridView_Class);
        // Position 1 picks the second class. Waiting on row 0's text confirms that the first row
        // now comes from the new class's books.
        classes.performItemClick(row(classes, 1), 1, 0);
        waitFor("the other class", () -> texts(row(list, 0)).contains("陈小刚"));
        assertEquals("中二班", title(a));
        assertEquals(View.GONE, a.findViewById(R.id.LinearLayout_Class_List).getVisibility());
        // A row's title area opens that student's record list, which must carry class id 102 of
        // the newly picked class.
        row(list, 0).findViewById(R.id.LinearLayout_Title).performClick();
        Intent next = nextStarted();
        assertEquals(RecordListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("class_id"));
    }
}
