/*
 * Covers a student's book grid as a teacher. It opens the grid for a given student, reads each
 * book's counts, checks the extras that a cover tap puts on the catalogue intent without starting
 * that screen, and renames a book through its edit dialog. The open helper supplies the student
 * object and a fixed class id, and both tests reuse it.
 */
package com.pritatra.wueryun.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.RecordBookInfo;
import com.pritatra.wueryun.data.entity.record.RecordStudentInfo;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordCatalogueActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RecordListTest extends RecordAppTest {

    /**
     * Only user id and user name are set on the student object. The class id is expected to
     * reappear unchanged on the catalogue intent asserted in the first test.
     */
    static RecordListActivity open(int userId, String name) {
        RecordStudentInfo stu = new RecordStudentInfo();
        stu.setUserId(userId);
        stu.setUserName(name);
        return start(RecordListActivity.class, new Intent().putExtra("student_info", stu).putExtra("class_id", "102"));
    }

    /** A student's books with their counts; a cover opens the book. */
    @Test
    public void studentBooksOpenTheirCatalogue() throws Exception {
        login("teacher01");
        RecordListActivity a = open(23, "陈小刚");
        GridView grid = a.findViewById(R.id.GridView_Record);
        waitFor("the books", () -> grid.getAdapter().getCount() > 0);
        assertEquals("陈小刚", title(a));
        // A row's text is the book name, two count lines and a date, joined by newlines;
        // startsWith lets further lines follow.
        assertTrue(texts(row(grid, 0)), texts(row(grid, 0)).startsWith("中二班上学期成长档案\n0/7\n0/39\n2024-09-03\n"));
        row(grid, 0).findViewById(R.id.Img_Page).performClick();
        // The cover tap starts the catalogue as a plain activity, so the intent is taken from the
        // queue and not started.
        Intent next = nextStarted();
        assertEquals(RecordCatalogueActivity.class.getName(), next.getComponent().getClassName());
        // The first book in this student's grid has id 4; it travels as a parcelable extra.
        assertEquals(4, ((RecordBookInfo) next.getParcelableExtra("record_info")).getId());
        assertEquals("102", next.getStringExtra("class_id"));
    }

    /** Tapping a book's name renames it; an empty name is refused. */
    @Test
    public void renameBook() throws Exception {
        login("teacher01");
        RecordListActivity a = open(22, "刘小红");
        GridView grid = a.findViewById(R.id.GridView_Record);
        waitFor("the books", () -> grid.getAdapter().getCount() > 0);
        row(grid, 0).findViewById(R.id.LinearLayout_Name).performClick();
        // An empty name is refused in the click itself: the toast is checked at once, with no
        // wait.
        save(ShadowDialog.getLatestDialog(), "");
        assertEquals("档案名称不能为空", ShadowToast.getTextOfLatestToast());

        row(grid, 0).findViewById(R.id.LinearLayout_Name).performClick();
        save(ShadowDialog.getLatestDialog(), "刘小红的成长档案");
        // The grid reloads after the save, so the test polls the first row until the new name
        // leads it.
        waitFor("the new name", () -> texts(row(grid, 0)).startsWith("刘小红的成长档案\n"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /** Types the name into the edit dialog and taps its save button. */
    private static void save(Dialog dialog, String name) {
        // Walks the dialog's views by position, not by id. Child 0 of the content root is the box,
        // child 0 of the box is the input, and child 1 of the box's second child is the save
        // button. Any change to that layout breaks this walk.
        ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
        ViewGroup box = (ViewGroup) root.getChildAt(0);
        ((EditText) box.getChildAt(0)).setText(name);
        ((ViewGroup) box.getChildAt(1)).getChildAt(1).performClick();
    }
}
