/*
 * Drives the parent's growing-record screen from loading to leaving it. The test waits for the
 * first book's page list, then checks the title and the progress text of two page rows. It
 * switches books through the book grid and then taps a page and the record link, checking the
 * screens they start and their extras. The later steps assume the second book is showing, so the
 * order matters.
 */
package com.pritatra.wueryun.record;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.RecordPageInfo;
import com.pritatra.wueryun.data.entity.record.RecordStudentInfo;
import com.pritatra.wueryun.ui.secondphase.morefunction.GrowingRecordStuActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordListActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordCoverCysyActivity;

import org.junit.Test;

public class GrowingRecordStuTest extends RecordAppTest {

    @Test
    public void parentSeesOwnBookPagesAndSwitchesBooks() throws Exception {
        loginWithClasses("parent01");
        GrowingRecordStuActivity a = start(GrowingRecordStuActivity.class, new Intent());
        ListView pages = a.findViewById(R.id.ListView_Record_Page_List);
        // The adapter can still be null before the first load, so the null check comes first. Ten
        // rows are the header plus nine pages of the first book.
        waitFor("the pages", () -> pages.getAdapter() != null && pages.getAdapter().getCount() == 10);
        assertEquals("大一班上学期成长档案", title(a));
        // the header is row 0; the cover has its 3 texts, "我的幼儿园" nothing yet
        assertEquals("封面\n图片 \n0/0\n文字 \n3/3\n", texts(row(pages, 1)));
        assertEquals("我的幼儿园\n图片 \n0/1\n文字 \n0/1\n", texts(row(pages, 4)));

        GridView books = a.findViewById(R.id.GridView_Record);
        assertEquals(2, books.getAdapter().getCount());
        // performItemClick takes the row view, position and id. Position 1 picks the second book,
        // whose list has seven rows: the header and six pages.
        books.performItemClick(row(books, 1), 1, 0);
        waitFor("the other book", () -> pages.getAdapter().getCount() == 7);
        assertEquals("阳光宝贝成长册", title(a));

        // Row 2 is that book's second page. Its page info must carry book id 2 and class id 101
        // from the book now shown, not from the first one.
        row(pages, 2).findViewById(R.id.RelativeLayout_Page_Info).performClick();
        Intent page = nextStarted();
        assertEquals(RecordCoverCysyActivity.class.getName(), page.getComponent().getClassName());
        RecordPageInfo info = page.getParcelableExtra("page_info");
        assertEquals(2, info.getBookId());
        assertEquals("101", info.getClassId());

        a.findViewById(R.id.tv_Growing_Record).performClick();
        Intent list = nextStarted();
        assertEquals(RecordListActivity.class.getName(), list.getComponent().getClassName());
        // User id 21 is the same student id that RecordCatalogueTest gives this book's owner.
        assertEquals(21, ((RecordStudentInfo) list.getParcelableExtra("student_info")).getUserId());
    }
}
