/*
 * Runs the column article list screen against the backend, once as a manager and once as a parent.
 * The manager test first publishes an article through KindergartenApi. It then opens
 * ArticleListActivity with a ColumnInfo that column() takes from the school home page, and checks
 * the order, the add intent and a long-press delete, which it confirms on the server. The parent
 * test checks that neither the add entry nor the delete dialog is offered.
 */
package com.pritatra.wueryun.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.widget.ListView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.HomeApi;
import com.pritatra.wueryun.api.KindergartenApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnInfo;
import com.pritatra.wueryun.ui.column.article.AddArticleActivity;
import com.pritatra.wueryun.ui.column.article.ArticleListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The articles of a school column, listed (top first) and deleted by its manager. */
public class ArticleListTest extends ArticleAppTest {

    @Test
    public void managerSeesColumnArticlesTopFirstAndDeletesOne() throws Exception {
        UserInfo user = login("manager01");
        // Publishing first gives the test its own article to delete, so the seeded ones stay. The
        // new article must then land at index 1, below the seeded top article, which keeps index 0
        // although it was published earlier.
        assertTrue(KindergartenApi.publishArticle(user.getToken(), "12", "停水通知", "<p>周三停水</p>", null).isSuccessful());

        // The cast selects the Parcelable overload of putExtra; the screen reads its column from
        // the column_info extra.
        ArticleListActivity a = start(ArticleListActivity.class, new Intent().putExtra("column_info", (Parcelable) column(user, "12")));
        ListView list = a.findViewById(R.id.ListView_Notice);
        // The wait is on the newly published title, not just any row, so the ordering checks below
        // see the post made above.
        waitFor("the articles", () -> titles(list).contains("停水通知"));
        assertEquals("园所新闻", title(a));
        assertEquals("关于元旦放假的通知", titles(list).get(0));
        assertEquals("停水通知", titles(list).get(1));
        assertTrue(titles(list).contains("家园共育讲座回顾"));

        tapRightLabel(a);
        Intent add = nextStarted();
        assertEquals(AddArticleActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("12", add.getStringExtra("column_class_id"));
        // The add screen gets column id 12 and type 1, the same shape of extras PublishArticleTest
        // passes by hand for a column article.
        assertEquals(1, add.getIntExtra("type", 0));

        longPress(list, indexOf(list, "停水通知"));
        // The test treats item 0 of the long-press dialog as the delete choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("the delete", () -> !titles(list).contains("停水通知"));
        // Reading page 1 straight from the API checks the server as well: after the delete, the
        // seeded top article is still first.
        assertEquals("关于元旦放假的通知", KindergartenApi.getArticleColumnList(user.getToken(), "12", "1", null, null)
                .getBody().getArticles().get(0).getArticleTitle());
    }

    @Test
    public void parentCanNeitherAddNorDelete() throws Exception {
        UserInfo user = login("parent01");
        ArticleListActivity a = start(ArticleListActivity.class, new Intent().putExtra("column_info", (Parcelable) column(user, "14")));
        ListView list = a.findViewById(R.id.ListView_Notice);
        waitFor("the articles", () -> titles(list).contains("第51周食谱"));
        // For a parent, the right label is empty, so there is no add entry, and the long press
        // below opens no dialog, so there is no delete.
        assertEquals("", rightLabel(a));
        longPress(list, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The column as the school home (303) hands it to its tiles. */
    static ColumnInfo column(UserInfo user, String columnId) {
        // Scans the home page columns for the id. Throwing AssertionError instead of returning
        // null makes a wrong id fail here, not later as a null extra.
        for (ColumnInfo c : HomeApi.getHomePageSchool(user.getToken()).getBody().getColumns()) {
            if (columnId.equals(c.getColumnId())) {
                return c;
            }
        }
        throw new AssertionError("no column " + columnId);
    }
}
