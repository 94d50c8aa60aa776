/*
 * Checks the grade query screen for a parent with exams and for an account without any. The first
 * test reads the default year and exam title, the header and score rows, and the analysis line. It
 * then picks a year from the year list and polls until both the title and the analysis change.
 */
package com.pritatra.wueryun.record;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.ui.secondphase.morefunction.QueryGradeActivity;

import org.junit.Test;

public class QueryGradeTest extends RecordAppTest {

    /** The latest year and its latest exam come first, with trends against the exam before; another year can be picked. */
    @Test
    public void parentSeesLatestExamWithTrendsAndPicksAnotherYear() throws Exception {
        login("parent01");
        QueryGradeActivity a = start(QueryGradeActivity.class, new Intent());
        ListView scores = a.findViewById(R.id.ListView_Score_List);
        TextView analyse = a.findViewById(R.id.tv_Grade_Analyse);
        // The adapter may not exist before the load, hence the null check. Row 0 holds the student
        // header and row 1 the first subject.
        waitFor("the scores", () -> scores.getAdapter() != null && scores.getAdapter().getCount() == 5);
        assertEquals("2024", ((TextView) a.findViewById(R.id.Text_Grade_Year)).getText().toString());
        assertEquals("2024学年第一学期期末测评", title(a));
        assertEquals("年级：大班\n姓名：张小明\n班级：大一班\n20240101\n", texts(row(scores, 0)));
        assertEquals("语言\n95\n", texts(row(scores, 1)));
        // Each part compares with the exam before: points for subjects, places for rankings, or
        // the no-change wording when equal.
        assertEquals("成绩分析：语言上升了4分，数学下降了3分，科学持平，班级总排名持平，年级总排名下降了1名",
                analyse.getText().toString());

        a.findViewById(R.id.RelativeLayout_Year_List).performClick();
        ListView years = a.findViewById(R.id.ListView_Year);
        // Row 0 of the year list leads to the 2023 exam.
        years.performItemClick(row(years, 0), 0, 0);
        waitFor("the 2023 exam", () -> "2023学年第二学期期末测评".equals(title(a)));
        // Title and analysis are each polled, so the score check that follows reads the new exam's
        // rows.
        waitFor("its scores", () -> analyse.getText().toString().startsWith("成绩分析：语言持平"));
        assertEquals("语言\n88\n", texts(row(scores, 1)));
    }

    /** An account without exams sees that there are no grades. */
    @Test
    public void noGrades() throws Exception {
        login("teacher01");
        QueryGradeActivity a = start(QueryGradeActivity.class, new Intent());
        // An account with no exams gets the no-grades text in the loading view instead of a list.
        waitFor("the empty message", () -> texts(a.findViewById(R.id.LoadingView)).contains("暂无成绩"));
    }
}
