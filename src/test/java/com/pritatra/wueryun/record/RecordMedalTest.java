/*
 * Exercises the medal screens of one book as a teacher. The medal grid is switched between the
 * teacher list and the family list by two label taps. The award screen is reached either from the
 * title bar, for result, or by starting it directly. Awarding needs a selected medal, and the
 * batch button counts the books that receive it; picking a classmate raises that count. The batch
 * test verifies the outcome through RecordApi, reading each book's teacher medal list instead of
 * the UI.
 */
package com.pritatra.wueryun.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.record.RecordMedalInfo;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordAwardMedalActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordMedalActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RecordMedalTest extends RecordAppTest {

    /** The teacher's and the family's medals of a book; the teacher awards one more. */
    @Test
    public void teacherViewsAndAwardsMedal() throws Exception {
        login("teacher01");
        RecordMedalActivity a = start(RecordMedalActivity.class, new Intent()
                .putExtra("book_id", 1).putExtra("class_id", "101").putExtra("page_id", 0));
        GridView medals = a.findViewById(R.id.GridView_Medal);
        waitFor("the medals", () -> medals.getAdapter().getCount() > 0);
        // The grid first shows the teacher list; startsWith only pins its first entry.
        assertTrue(allRows(medals), allRows(medals).startsWith("进步之星\n2024-10-15\n"));
        a.findViewById(R.id.tv_Stu_Label).performClick();
        // After the student label tap the grid holds the family list, which here has exactly one
        // medal.
        assertEquals("劳动小能手\n2024-11-02\n", allRows(medals));

        a.findViewById(R.id.TitleLayout_Title).findViewById(R.id.LinearLayout_Title_Right).performClick();
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        RecordAwardMedalActivity award = startForResult(a, RecordAwardMedalActivity.class);
        GridView all = award.findViewById(R.id.GridView_Medal);
        waitFor("the medals to award", () -> all.getAdapter().getCount() == 4);
        // The counter depends on a separate load of classmates, so it gets its own wait after the
        // grid. contentEquals compares the button's CharSequence directly.
        waitFor("the classmate count", () -> "批量使用(1/2)".contentEquals(((Button) award.findViewById(R.id.btn_Batch_Use)).getText()));
        award.findViewById(R.id.tv_submit).performClick();
        // Submitting with no medal selected only shows a toast and keeps the screen open.
        assertEquals("请先选择奖章", ShadowToast.getTextOfLatestToast());
        // Selects the second of the four medals; the id argument is not used by any assertion
        // here.
        all.performItemClick(row(all, 1), 1, 0);
        award.findViewById(R.id.tv_submit).performClick();
        waitFor("the award", award::isFinishing);
        returnResult(a, award, request);
        // Switching back to the teacher label rereads that list. The new medal is added beside the
        // earlier one, which must still be present.
        a.findViewById(R.id.tv_Tea_Label).performClick();
        waitFor("the new medal", () -> allRows(medals).contains("礼貌宝宝"));
        assertTrue(allRows(medals).contains("进步之星"));
    }

    /** A medal awarded in a batch: the classmate picked in the picker comes back, and both books get the medal. */
    @Test
    public void teacherAwardsMedalToClassmates() throws Exception {
        login("teacher01");
        RecordAwardMedalActivity award = start(RecordAwardMedalActivity.class, new Intent()
                .putExtra("book_id", 1).putExtra("class_id", "101").putExtra("page_id", 0));
        GridView all = award.findViewById(R.id.GridView_Medal);
        waitFor("the medals to award", () -> all.getAdapter().getCount() == 4);
        all.performItemClick(row(all, 2), 2, 0);
        pickClassmate(award);
        // One picked classmate moves the counter from one book to two, the total of two shown
        // before.
        assertEquals("批量使用(2/2)", ((Button) award.findViewById(R.id.btn_Batch_Use)).getText().toString());
        award.findViewById(R.id.tv_submit).performClick();
        waitFor("the award", award::isFinishing);
        String token = DataManager.getInstance().getUserInfo().getToken();
        // Books 1 and 3 are the current book and the picked classmate's book. The awarded medal
        // must be the last entry of each teacher list.
        for (int book : new int[]{1, 3}) {
            List<RecordMedalInfo> tea = RecordApi.getRecordMedalList(token, book).getBody().getTeaMedalList();
            assertEquals("运动健将", tea.get(tea.size() - 1).getMedalName());
        }
    }
}
