/*
 * Checks a book's catalogue as a teacher sees it, and two photo-page cases. The open helper builds
 * only the book fields the catalogue needs and passes class id 101. assertOpens taps each page row
 * in turn and checks both the screen started and the book stamped into the page info. The second
 * test relabels a page of book 2 as book 1, so the server answers that the page is missing.
 */
package com.pritatra.wueryun.record;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.RecordBookInfo;
import com.pritatra.wueryun.data.entity.record.RecordPageInfo;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordCatalogueActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordCoverActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordCoverCysyActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordCoverYpbyActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordGrowthActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordKinderGartenActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordPhotoActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordPhotoWordActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordProgressPoolActivity;

import org.junit.Test;

public class RecordCatalogueTest extends RecordAppTest {

    /**
     * Only the id, user id 21 and book name are set. The title asserted below joins the student's
     * name and this book name with a hyphen.
     */
    static RecordCatalogueActivity open(int bookId) {
        RecordBookInfo book = new RecordBookInfo();
        book.setId(bookId);
        book.setUserId(21);
        book.setBookName("大一班上学期成长档案");
        return start(RecordCatalogueActivity.class,
                new Intent().putExtra("record_info", book).putExtra("class_id", "101"));
    }

    /** Each page opens the screen of its kind, stamped with the book shown (also after switching books). */
    @Test
    public void pagesOpenTheirScreenAfterSwitchingBooks() throws Exception {
        login("teacher01");
        // Book 1 gives ten rows: the header and nine pages.
        RecordCatalogueActivity a = open(1);
        ListView pages = a.findViewById(R.id.ListView_Record_Page_List);
        waitFor("the pages", () -> pages.getAdapter().getCount() == 10);
        assertEquals("张小明-大一班上学期成长档案", title(a));
        // The screens are listed in catalogue order for pages 1 to 9; the sixth and seventh pages
        // both open the photo-word screen.
        assertOpens(pages, 1, "大一班上学期成长档案", RecordCoverActivity.class, RecordPhotoActivity.class, RecordActivity.class,
                RecordKinderGartenActivity.class, RecordGrowthActivity.class, RecordPhotoWordActivity.class,
                RecordPhotoWordActivity.class, RecordProgressPoolActivity.class, RecordPhotoActivity.class);

        GridView books = a.findViewById(R.id.GridView_Record);
        // Switching to book 2 must reload and restamp the pages, so assertOpens then expects id 2
        // and the new name on all six of them.
        books.performItemClick(row(books, 1), 1, 0);
        waitFor("the other book", () -> pages.getAdapter().getCount() == 7);
        assertEquals("张小明-阳光宝贝成长册", title(a));
        assertOpens(pages, 2, "阳光宝贝成长册", RecordCoverYpbyActivity.class, RecordCoverCysyActivity.class, RecordCoverActivity.class,
                RecordPhotoActivity.class, RecordPhotoWordActivity.class, RecordProgressPoolActivity.class);
    }

    /** A photo-only page shows its picture under the page's name; a page not in the book shows the server's message. */
    @Test
    public void photoOnlyPageAndMissingPage() throws Exception {
        login("parent01");
        // page() looks up page 102 in book 1's catalogue and stamps the book and class onto it
        // before it is passed in.
        RecordPhotoActivity a = start(RecordPhotoActivity.class, new Intent().putExtra("page_info", page(1, "大一班上学期成长档案", 102)));
        waitFor("the picture", () -> a.findViewById(R.id.iv_photo).getVisibility() == View.VISIBLE);
        assertEquals("卷首语", title(a));

        RecordPageInfo other = page(2, "阳光宝贝成长册", 204);
        // Page 204 belongs to book 2 but now claims book 1, which does not hold it. The detail
        // request fails with the not-found text and the picture stays hidden.
        other.setBookId(1);
        RecordPhotoActivity b = start(RecordPhotoActivity.class, new Intent().putExtra("page_info", other));
        waitFor("the message", () -> texts(b.findViewById(R.id.LoadingView)).contains("档案页不存在"));
        assertEquals(View.GONE, b.findViewById(R.id.iv_photo).getVisibility());
    }

    /**
     * Rows start at 1 because row 0 is the header. The started intent is read right after each
     * click, so each intent pairs with its own row.
     */
    private static void assertOpens(ListView pages, int bookId, String bookName, Class<?>... screens) {
        for (int i = 0; i < screens.length; i++) {
            row(pages, i + 1).findViewById(R.id.RelativeLayout_Page_Info).performClick();
            Intent next = nextStarted();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            RecordPageInfo page = next.getParcelableExtra("page_info");
            assertEquals(bookId, page.getBookId());
            assertEquals(bookName, page.getBookName());
        }
    }
}
