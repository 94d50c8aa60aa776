package com.pritatra.wueryun.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pritatra.wueryun.AppTest;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.record.RecordPageInfo;
import com.pritatra.wueryun.global.DataManager;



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
