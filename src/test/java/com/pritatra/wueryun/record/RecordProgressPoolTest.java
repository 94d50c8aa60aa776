/*
 * Drives the progress-rating page through Robolectric for a teacher account and a parent account,
 * and checks which rating bars show, what they hold and whether they can be edited. open builds
 * the page intent from a book id and a page id, starts the activity and waits until the content
 * layout is visible. bar reaches into a row layout and returns its second child as a RatingBar.
 * The teacher test edits, publishes and then reopens the same page, so it relies on the saved
 * rating surviving into a new activity instance.
 */
package com.pritatra.wueryun.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordProgressPoolActivity;

import org.junit.Test;

public class RecordProgressPoolTest extends RecordAppTest {

    static RecordProgressPoolActivity open(int bookId, int pageId) throws Exception {
        RecordProgressPoolActivity a = start(RecordProgressPoolActivity.class,
                new Intent().putExtra("page_info", page(bookId, "书", pageId)));
        // Ratings are read only after the content view turns visible; asserting before this wait
        // could see bars not yet filled.
        waitFor("the ratings", () -> a.findViewById(R.id.LinearLayout_Content_View).getVisibility() == View.VISIBLE);
        return a;
    }

    static RatingBar bar(RecordProgressPoolActivity a, int id) {
        // Each rating row is a ViewGroup holding the label TextView at child 0 and the RatingBar
        // at child 1; the last test reads child 0 of a row as its label.
        return (RatingBar) ((ViewGroup) a.findViewById(id)).getChildAt(1);
    }

    /** The teacher rates one more item and publishes; the page reopens with every rating kept. */
    @Test
    public void teacherRatesAndPublishes() throws Exception {
        login("teacher01");
        RecordProgressPoolActivity a = open(1, 108);
        assertEquals(2f, bar(a, R.id.Ratingbar_Line2).getRating(), 0);
        // the sixth item of this template is the fifth line: 4_1 comes after 4
        assertEquals(3f, bar(a, R.id.Ratingbar_Line5).getRating(), 0);
        assertEquals(0f, bar(a, R.id.Ratingbar_Line6).getRating(), 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.Ratingbar_Line4_1).getVisibility());
        TextView edit = a.findViewById(R.id.tv_edit);
        // The first click switches to edit mode, which changes the label to "发布" and makes the
        // bars settable; the second click below saves.
        edit.performClick();
        assertEquals("发布", edit.getText().toString());
        assertFalse(bar(a, R.id.Ratingbar_Line6).isIndicator());
        bar(a, R.id.Ratingbar_Line6).setRating(4);
        edit.performClick();
        // The label returning to "编辑" marks the save as done, so the reopen below must not start
        // before it.
        waitFor("the save", () -> "编辑".contentEquals(edit.getText()));

        RecordProgressPoolActivity again = open(1, 108);
        assertEquals(4f, bar(again, R.id.Ratingbar_Line6).getRating(), 0);
        assertEquals(2f, bar(again, R.id.Ratingbar_Line2).getRating(), 0);
        // A reopened page is back in read-only mode, with its bars acting as indicators until edit
        // is clicked again.
        assertTrue(bar(again, R.id.Ratingbar_Line6).isIndicator());
    }

    /** A parent cannot edit a locked page, nor apply it to others. */
    @Test
    public void parentSeesLockedPageReadOnly() throws Exception {
        login("parent01");
        RecordProgressPoolActivity a = open(1, 108);
        assertEquals(3f, bar(a, R.id.Ratingbar_Line1).getRating(), 0);
        assertEquals(View.GONE, a.findViewById(R.id.tv_edit).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_Batch_Use).getVisibility());
    }

    /** The 进步大汇总 of the other template has no item 4_1: its 20 labels fill the other bars. */
    @Test
    public void otherTemplateHidesExtraItem() throws Exception {
        login("teacher01");
        RecordProgressPoolActivity a = open(2, 206);
        assertEquals(View.GONE, a.findViewById(R.id.Ratingbar_Line4_1).getVisibility());
        String[] labels = a.getResources().getStringArray(R.array.record_progress_item);
        // labels[4] is the fifth array entry; with no 4_1 row in this template, it lands on the
        // fifth row, Line5.
        assertEquals(labels[4], ((TextView) ((ViewGroup) a.findViewById(R.id.Ratingbar_Line5)).getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_Batch_Use).getVisibility());
    }
}
