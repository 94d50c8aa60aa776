/*
 * Covers the two article readers: the H5 web page that the class topic list opens, and the native
 * ArticleDetailActivity. The topic test follows one intent from the list into
 * ArticleH5DetailActivity and checks the URL it loads. It then follows the edit label into
 * EditArticleActivity and sends a MsgInfo through MessageManager to show the page retitles and
 * reloads after a save. The native tests give the detail screen a bare ArticleInfo from article(),
 * then check the loaded content or the server's error text.
 */
package com.pritatra.wueryun.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleInfo;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.classinfo.ClassArticleListActivity;
import com.pritatra.wueryun.ui.column.article.ArticleDetailActivity;
import com.pritatra.wueryun.ui.column.article.ArticleH5DetailActivity;
import com.pritatra.wueryun.ui.column.article.EditArticleActivity;

import org.junit.Test;

/** Reading an article, in the H5 page the lists open and in the native detail screen. */
public class ArticleReadTest extends ArticleAppTest {

    @Test
    public void ownTopicOpensInH5WithAnEditLabel() throws Exception {
        loginWithClasses("parent01");
        ClassArticleListActivity topics = start(ClassArticleListActivity.class, new Intent().putExtra("type", 1));
        ListView list = topics.findViewById(R.id.ListView_Notice);
        waitFor("the topics", () -> titles(list).contains("孩子挑食怎么办？"));

        // A topic by another poster is opened with can_manager "0". Only the started intent is
        // read here; no activity is run for it.
        list.performItemClick(null, indexOf(list, "推荐几本好看的绘本"), 0);
        assertEquals("0", nextStarted().getStringExtra("can_manager"));
        list.performItemClick(null, indexOf(list, "孩子挑食怎么办？"), 0);
        Intent open = nextStarted();
        assertEquals(ArticleH5DetailActivity.class.getName(), open.getComponent().getClassName());
        String url = open.getStringExtra("url");
        // The URL is passed as the assertion message, so a failure prints what was built.
        assertTrue(url, url.startsWith("https://wx.school-portal.example/wechatweb/cloudyIndex.jsp?"));
        // Each query parameter is checked by substring, so their order is not fixed; the id,
        // target, type 3 and class 101 must all be present.
        assertTrue(url, url.contains("id=421") && url.contains("to=classTopic") && url.contains("type=3") && url.contains("classId=101"));

        // Starting the H5 screen with the very intent the list built keeps the two screens
        // consistent.
        ArticleH5DetailActivity h5 = start(ArticleH5DetailActivity.class, open);
        WebView web = h5.findViewById(R.id.WebView_H5);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("孩子挑食怎么办？", title(h5));
        // This topic is the parent's own, so the page offers 编辑, unlike the topic clicked first.
        assertEquals("编辑", rightLabel(h5));
        tapRightLabel(h5);
        Intent edit = nextStarted();
        assertEquals(EditArticleActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(421, ((ArticleInfo) edit.getParcelableExtra("article_item")).getArticleId());
        assertEquals("101", edit.getStringExtra("column_class_id"));
        // The editor gets the same type 3 and class id 101 that appear in the URL, plus the
        // article itself with id 421.
        assertEquals(3, edit.getIntExtra("type", 0));

        // A MsgInfo with code 9 carrying the new title in data is what the H5 screen reacts to.
        // After the looper idles, it shows that title and reloads the WebView exactly once.
        MsgInfo saved = new MsgInfo(9);
        saved.data = "孩子挑食的办法";
        MessageManager.getInstance().sendMessage(saved);
        idle();
        assertEquals("孩子挑食的办法", title(h5));
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void nativeDetailShowsSourceContentAndPictures() throws Exception {
        login("teacher01");
        // Only the id and title are set, so everything the wait looks for has to come from the
        // screen's own fetch.
        ArticleDetailActivity a = start(ArticleDetailActivity.class, new Intent()
                .putExtra("article_item", (Parcelable) article(402, "冬季运动会圆满结束")).putExtra("can_manager", "0"));
        GridView grid = a.findViewById(R.id.HeaderGridView);
        waitFor("the article", () -> texts(grid).contains("内容来源于PC端"));
        assertEquals("冬季运动会圆满结束", title(a));
        assertTrue(texts(grid).contains("拍球、跳绳"));
        // The grid's adapter is wrapped because of its header; the inner adapter has one entry,
        // this article's one picture.
        assertEquals(1, ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void nativeDetailOfADeletedArticleShowsTheServerMessage() throws Exception {
        login("teacher01");
        // For this article the server's not-found message is shown in the LoadingView instead of a
        // detail.
        ArticleDetailActivity a = start(ArticleDetailActivity.class, new Intent().putExtra("article_item", (Parcelable) article(499, "已删除")));
        waitFor("the error", () -> texts(a.findViewById(R.id.LoadingView)).contains("内容不存在或已删除"));
    }

    /**
     * Builds the minimal item the detail screen reads from its article_item extra: an id to fetch
     * by and a title to show.
     */
    private static ArticleInfo article(int id, String title) {
        ArticleInfo item = new ArticleInfo();
        item.setArticleId(id);
        item.setArticleTitle(title);
        return item;
    }
}
