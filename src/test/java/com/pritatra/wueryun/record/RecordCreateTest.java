/*
 * Checks book creation from templates, for a whole class and for one student. Each flow chains
 * screens started for a result: the template list, the template pager in the class flow only, then
 * the create screen. Results are handed back innermost first, so each caller finishes in turn. The
 * books helper then opens a student's record list to confirm that the new book name appears there.
 */
package com.pritatra.wueryun.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.record.RecordStudentInfo;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordCreateActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordListActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordTempletListActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.TempletPagerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RecordCreateTest extends RecordAppTest {

    /** A class gets a book for each student: template list, its pages, then the name. */
    @Test
    public void teacherCreatesBooksForClassFromTemplatePages() throws Exception {
        loginWithClasses("teacher01");
        // Index 1 of the managed class list is the second class, read after loginWithClasses.
        ClassInfo cls = new DataSerializationManager(RuntimeEnvironment.getApplication()).getManageClassList().get(1);
        assertEquals("中二班", cls.getClassName());
        RecordTempletListActivity list = start(RecordTempletListActivity.class,
                new Intent().putExtra("class_info", (Parcelable) cls).putExtra("create_type", 2));
        GridView templets = list.findViewById(R.id.GridView_Templet);
        waitFor("the templates", () -> templets.getAdapter().getCount() == 2);
        // Tapping the template image opens the pager for a preview. The select mark instead goes
        // straight to creation, as the second test shows.
        row(templets, 0).findViewById(R.id.Img_Templet_Page).performClick();
        Intent pagerRequest = shadowOf(list).peekNextStartedActivityForResult().intent;
        TempletPagerActivity pager = startForResult(list, TempletPagerActivity.class);
        // The first template shows three pages in the pager.
        assertEquals(3, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
        pager.findViewById(R.id.img_Templet_Chose).performClick();
        // Advances the main looper by one second, so any work delayed after the choose tap runs
        // before the create request is peeked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent createRequest = shadowOf(pager).peekNextStartedActivityForResult().intent;
        RecordCreateActivity create = startForResult(pager, RecordCreateActivity.class);
        // The class has one student, so the message counts 1 and polling waits for that count to
        // load.
        waitFor("the student count", () -> "将为本班1名学生创建成长档案".contentEquals(((TextView) create.findViewById(R.id.tv_Content)).getText()));

        create.findViewById(R.id.TitleLayout_Title).findViewById(R.id.LinearLayout_Title_Right).performClick();
        // The right title button submits, and an empty book name is rejected with a toast.
        assertEquals("成长册名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_Record_Name)).setText("中二班下学期成长档案");
        create.findViewById(R.id.TitleLayout_Title).findViewById(R.id.LinearLayout_Title_Right).performClick();
        waitFor("the books", create::isFinishing);
        // Results go back innermost first: create to the pager, then the pager to the list, after
        // which the list itself must be finishing.
        returnResult(pager, create, createRequest);
        returnResult(list, pager, pagerRequest);
        assertTrue(list.isFinishing());

        // User 23 is a student of the second class, so the new book must appear in that student's
        // list.
        assertTrue(books(23, "陈小刚").contains("中二班下学期成长档案"));
    }

    /** One student gets a book straight from the template's select mark. */
    @Test
    public void teacherCreatesBookForOneStudent() throws Exception {
        login("teacher01");
        RecordStudentInfo stu = new RecordStudentInfo();
        stu.setUserId(22);
        stu.setUserName("刘小红");
        RecordTempletListActivity list = start(RecordTempletListActivity.class,
                new Intent().putExtra("student_info", stu).putExtra("create_type", 1));
        GridView templets = list.findViewById(R.id.GridView_Templet);
        waitFor("the templates", () -> templets.getAdapter().getCount() == 2);
        assertEquals("刘小红", title(list));
        // Row 1's select mark picks the second template directly, skipping the pager; the request
        // must carry template id 2.
        row(templets, 1).findViewById(R.id.Img_Templet_Chose).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent createRequest = shadowOf(list).peekNextStartedActivityForResult().intent;
        assertEquals(2, createRequest.getIntExtra("templet_id", 0));
        RecordCreateActivity create = startForResult(list, RecordCreateActivity.class);
        // For a single student the message names the student instead of giving a count.
        assertEquals("将为刘小红创建成长档案", ((TextView) create.findViewById(R.id.tv_Content)).getText().toString());
        ((EditText) create.findViewById(R.id.et_Record_Name)).setText("刘小红的宝贝成长册");
        create.findViewById(R.id.TitleLayout_Title).findViewById(R.id.LinearLayout_Title_Right).performClick();
        waitFor("the book", create::isFinishing);
        // Only one result is handed back here, and the template list must finish after receiving
        // it.
        returnResult(list, create, createRequest);
        assertTrue(list.isFinishing());

        assertTrue(books(22, "刘小红").contains("刘小红的宝贝成长册"));
    }

    /** The names of the student's books as RecordListActivity shows them. */
    static String books(int userId, String name) {
        // Only the user id and name are set, and class id 101 is passed for any student.
        RecordStudentInfo stu = new RecordStudentInfo();
        stu.setUserId(userId);
        stu.setUserName(name);
        RecordListActivity a = start(RecordListActivity.class, new Intent().putExtra("student_info", stu).putExtra("class_id", "101"));
        GridView grid = a.findViewById(R.id.GridView_Record);
        // The texts are read only once the grid holds at least one book.
        waitFor("the books", () -> grid.getAdapter().getCount() > 0);
        return allRows(grid);
    }
}
