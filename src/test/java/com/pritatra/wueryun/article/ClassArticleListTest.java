/*
 * Exercises ClassArticleListActivity, where the type extra selects class news (0) or class topics
 * (1) for the current class that loginWithClasses sets. It checks ordering, filtering to that
 * class, and who gets the add label and the long-press delete. It also checks switching class
 * through the title's class picker and paging by scrolling to the end. Setup data goes in and out
 * through ClassApi; news() and topics() read page 1 back from the server to confirm deletes and
 * drive cleanup.
 */
package com.pritatra.wueryun.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.ClassApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleInfo;
import com.pritatra.wueryun.ui.classinfo.ClassArticleListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Class news (type 0) and topics (type 1), listed per class, paged and deleted. */
public class ClassArticleListTest extends ArticleAppTest {

    @Test
    public void teacherSeesClassNewsTopFirstAndDeletesOne() throws Exception {
        UserInfo user = loginWithClasses("teacher01");
        // The news goes to class 101, the class the screen shows first, so it must appear in the
        // list.
        assertTrue(ClassApi.publishClassNews(user.getToken(), "101", "运动会报名", "<p>周五截止</p>", null).isSuccessful());

        ClassArticleListActivity a = start(ClassArticleListActivity.class, new Intent().putExtra("type", 0));
        ListView list = a.findViewById(R.id.ListView_Notice);
        waitFor("the news", () -> titles(list).contains("运动会报名"));
        assertEquals("大一班", title(a));
        assertEquals("新增", rightLabel(a));
        assertEquals("冬季保暖小贴士", titles(list).get(0));
        assertTrue(titles(list).contains("本周主题活动安排"));
        // A seeded title that must not be listed for this class.
        assertFalse(titles(list).contains("秋游安全须知"));

        longPress(list, indexOf(list, "运动会报名"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("the delete", () -> !titles(list).contains("运动会报名"));
        assertTrue(titles(list).contains("冬季保暖小贴士"));
        // The server's first page lacks it too, so the delete reached the server and was not only
        // a local row removal.
        assertFalse(news(user).contains("运动会报名"));
    }

    @Test
    public void topicsFollowTheChosenClassAndPageOnScroll() throws Exception {
        UserInfo user = loginWithClasses("teacher01");
        // Thirty-one topics in class 102 are one more than a first page of thirty, so exactly one
        // arrives with the next page.
        for (int i = 1; i <= 31; i++) {
            ClassApi.publishTopic(user.getToken(), "102", "话题" + i, "内容" + i, null);
        }
        // The finally block removes the topics even when an assertion fails, so later tests see
        // class 102 as seeded.
        try {
            ClassArticleListActivity a = start(ClassArticleListActivity.class, new Intent().putExtra("type", 1));
            ListView list = a.findViewById(R.id.ListView_Notice);
            waitFor("the topics of 大一班", () -> titles(list).contains("孩子挑食怎么办？"));

            // Tapping the title opens the class picker; position 1 is 中二班, which the title then
            // shows.
            a.findViewById(R.id.TextView_Title_Center_Label).performClick();
            ListView classes = a.findViewById(R.id.ListView_Album_ClassList);
            classes.performItemClick(null, 1, 1);
            waitFor("the first page of 中二班", () -> titles(list).size() == 30);
            assertEquals("中二班", title(a));
            // Newest first: the last topic posted, 话题31, heads page one, and page two adds only
            // 话题1, at index 30.
            assertEquals("话题31", titles(list).get(0));

            // Selecting the last row triggers loading the next page, so the list grows from 30 to
            // 31.
            list.setSelection(list.getAdapter().getCount() - 1);
            waitFor("the next page", () -> titles(list).size() == 31);
            assertEquals("话题1", titles(list).get(30));
        } finally {
            // Deletes page 1 and refetches until it comes back empty: two rounds for 31 topics.
            // The sizes above show class 102 had no other topics, so this leaves it as it was.
            for (List<ArticleInfo> page; !(page = topics(user, "102")).isEmpty(); ) {
                for (ArticleInfo t : page) {
                    ClassApi.deleteTopic(user.getToken(), t.getArticleId() + "");
                }
            }
        }
    }

    @Test
    public void parentDeletesOnlyOwnTopicsAndNoNews() throws Exception {
        loginWithClasses("parent01");
        ClassArticleListActivity news = start(ClassArticleListActivity.class, new Intent().putExtra("type", 0));
        ListView newsList = news.findViewById(R.id.ListView_Notice);
        waitFor("the news", () -> titles(newsList).contains("冬季保暖小贴士"));
        assertEquals("", rightLabel(news));
        // For news, a parent gets no add label, and a long press opens no dialog.
        longPress(newsList, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ClassArticleListActivity topics = start(ClassArticleListActivity.class, new Intent().putExtra("type", 1));
        ListView list = topics.findViewById(R.id.ListView_Notice);
        waitFor("the topics", () -> titles(list).contains("孩子挑食怎么办？"));
        // Topics differ: a parent may add, and only their own topic opens the delete dialog;
        // another poster's does not.
        assertEquals("新增", rightLabel(topics));
        longPress(list, indexOf(list, "推荐几本好看的绘本"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        longPress(list, indexOf(list, "孩子挑食怎么办？"));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Titles on the first news page of class 101, read from the server rather than the screen.
     */
    private static List<String> news(UserInfo user) {
        List<String> titles = new ArrayList<>();
        for (ArticleInfo n : ClassApi.getClassNewsList(user.getToken(), "101", "1", null, null).getBody().getArticles()) {
            titles.add(n.getArticleTitle());
        }
        return titles;
    }

    /**
     * First topic page of a class from the server; the cleanup loop depends on it shrinking as
     * topics are deleted.
     */
    private static List<ArticleInfo> topics(UserInfo user, String classId) {
        return ClassApi.getTopicList(user.getToken(), classId, "1", null, null).getBody().getArticles();
    }
}
