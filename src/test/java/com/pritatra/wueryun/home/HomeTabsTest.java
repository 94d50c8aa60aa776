/*
 * Walks HomeActivity's bottom tabs as a guest or as signed-in roles. A tab is shown by clicking
 * its label and is read back as the view of the fragment under a fixed tag, such as "school",
 * "class", "info", "office" or "mine". Tiles are hit by their visible text through tap, which
 * climbs to the nearest clickable parent. The resulting start is read through opened, which
 * insists on exactly one started intent. Data comes from the BackendServer, so tests wait on
 * screen text before touching tiles. The static helpers are shared with H5TimelineTest.
 */
package com.pritatra.wueryun.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.AppTest;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnInfo;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.HomeActivity;
import com.pritatra.wueryun.ui.account.LoginActivity;
import com.pritatra.wueryun.ui.chat.ChatListActivity;
import com.pritatra.wueryun.ui.classinfo.AlbumActivity;
import com.pritatra.wueryun.ui.classinfo.ClassArticleListActivity;
import com.pritatra.wueryun.ui.cloud.OfficeNoticeActivity;
import com.pritatra.wueryun.ui.column.article.ArticleH5DetailActivity;
import com.pritatra.wueryun.ui.column.article.ArticleListActivity;
import com.pritatra.wueryun.ui.column.picture.PictureListActivity;
import com.pritatra.wueryun.ui.h5.BaseH5Activity;
import com.pritatra.wueryun.ui.secondphase.task.QueryTaskActivity;
import com.pritatra.wueryun.ui.timeline.ActivityTimeline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The tabs of HomeActivity: school, class, information and cloud office, and their column tiles. */
public class HomeTabsTest extends AppTest {

    @Test
    public void schoolHomeShowsItsSectionsAndOpensThem() throws Exception {
        login("teacher01");
        HomeActivity home = home();
        View school = tab(home, R.id.TextView_Tab_School, "school");
        // The school data arrives asynchronously, so the tiles are tapped only once the school's
        // name is shown.
        waitFor("the school home", () -> texts(school).contains("阳光幼儿园"));
        assertTrue(texts(school).contains("关于元旦放假的通知"));

        // tap drops earlier starts, so each opened after it sees only the intent of this tap.
        tap(school, "园所新闻");
        assertEquals(ArticleListActivity.class.getName(), opened().getComponent().getClassName());
        tap(school, "精彩瞬间");
        Intent pictures = opened();
        assertEquals(PictureListActivity.class.getName(), pictures.getComponent().getClassName());
        // The pictures tile carries its ColumnInfo, with id "13".
        assertEquals("13", ((ColumnInfo) pictures.getParcelableExtra("column_info")).getColumnId());
        tap(school, "时光小哔");
        assertEquals(ActivityTimeline.class.getName(), opened().getComponent().getClassName());
        tap(school, "园所简介");
        Intent intro = opened();
        assertEquals(ArticleH5DetailActivity.class.getName(), intro.getComponent().getClassName());
        // The school intro opens the article H5 page with type 4.
        assertEquals(4, intro.getIntExtra("type", 0));
        tap(school, "请假");
        assertTrue(opened().getStringExtra("url").contains("to=leave&token="));

        // Of the two "more" arrows, the pictures one opens with column_style 1 and the articles
        // one opens ArticleListActivity.
        school.findViewById(R.id.ImageView_Picture_More).performClick();
        assertEquals(1, opened().getIntExtra("column_style", 0));
        school.findViewById(R.id.ImageView_Article_More).performClick();
        assertEquals(ArticleListActivity.class.getName(), opened().getComponent().getClassName());
    }

    @Test
    public void closedAdStaysClosedOnReturn() throws Exception {
        login("teacher01");
        // A controller is built so the activity can be paused and resumed.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        View school = tab(c.get(), R.id.TextView_Tab_School, "school");
        View ad = school.findViewById(R.id.RelativeLayout_Ad);
        waitFor("the ad", () -> ad.getVisibility() == View.VISIBLE);
        school.findViewById(R.id.IamgeView_Ad_Close).performClick();
        ((TextView) school.findViewById(R.id.TextView_Title_Center_Label)).setText("");
        c.pause().resume();
        waitFor("the reload", () -> title(school).equals("阳光幼儿园"));
        // After the reload, the ad that was closed stays hidden.
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void classHomeSwitchesClassAndItsTilesFollow() throws Exception {
        login("teacher01");
        HomeActivity home = home();
        View clazz = tab(home, R.id.TextView_Tab_Class, "class");
        waitFor("the class home", () -> texts(clazz).contains("班级相册"));
        // The class tab opens on the first class, and its attendance tile url ends with
        // classId=101.
        assertEquals("大一班", title(clazz));

        tap(clazz, "出勤统计");
        assertTrue(opened().getStringExtra("url").endsWith("&classId=101"));

        // Tapping the title opens the class list. Picking row 1 switches to the second class, and
        // the tiles then carry classId=102.
        clazz.findViewById(R.id.TextView_Title_Center_Label).performClick();
        ListView classes = clazz.findViewById(R.id.ListView_Album_ClassList);
        assertEquals(View.VISIBLE, clazz.findViewById(R.id.LinearLayout_Album_ClassList).getVisibility());
        assertEquals("中二班", ((ClassInfo) classes.getItemAtPosition(1)).getClassName());
        classes.performItemClick(null, 1, 0);
        assertEquals("中二班", title(clazz));
        tap(clazz, "出勤统计");
        assertTrue(opened().getStringExtra("url").endsWith("&classId=102"));

        tap(clazz, "班级相册");
        Intent album = opened();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertNotNull(album.getParcelableExtra("column_info"));
        tap(clazz, "班级新闻");
        assertEquals(0, opened().getIntExtra("type", -1));
        tap(clazz, "班级话题");
        Intent topics = opened();
        assertEquals(ClassArticleListActivity.class.getName(), topics.getComponent().getClassName());
        assertEquals(1, topics.getIntExtra("type", -1));
        tap(clazz, "任务组");
        Intent tasks = opened();
        assertEquals(QueryTaskActivity.class.getName(), tasks.getComponent().getClassName());
        // For teacher01, the task-group tile opens QueryTaskActivity with manage_class true.
        assertTrue(tasks.getBooleanExtra("manage_class", false));
        tap(clazz, "留言板");
        assertEquals(ChatListActivity.class.getName(), opened().getComponent().getClassName());
    }

    @Test
    public void guestSeesLoginInsteadOfClass() throws Exception {
        // With no login, the class tab shows the login panel and hides its content.
        HomeActivity home = home();
        View clazz = tab(home, R.id.TextView_Tab_Class, "class");
        assertEquals(View.VISIBLE, clazz.findViewById(R.id.LinearLayout_Login).getVisibility());
        assertEquals(View.GONE, clazz.findViewById(R.id.LinearLayout_Content).getVisibility());
    }

    @Test
    public void infoFeedShowsRowsOpensThemAndIsCached() throws Exception {
        login("parent01");
        HomeActivity home = home();
        // The info fragment is read without a tab click, because it is the one home already waited
        // for.
        View info = home.getSupportFragmentManager().findFragmentByTag("info").getView();
        waitFor("the feed", () -> texts(info).contains("阳光幼儿园公众号"));
        assertTrue(texts(info).contains("冬季幼儿健康指南"));
        // Loading the feed also stores it in the home-page cache of DataSerializationManager.
        assertNotNull(new DataSerializationManager(home).getHomePageInformation());

        tap(info, "阳光幼儿园公众号");
        Intent page = opened();
        assertEquals(BaseH5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://h5.example/wechat/msg-1.html", page.getStringExtra("url"));
        RecyclerView rows = info.findViewById(R.id.RecyclerView);
        // RecyclerView has views only for rows on screen, so the last row is scrolled in and laid
        // out by idle before find looks for its text.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        idle();
        tap(info, "好饿的毛毛虫");
        // The book row opens an H5 url with to=bookPlay, the token and bookId 7001.
        assertTrue(opened().getStringExtra("url").contains("to=bookPlay&token=" + tokenOf() + "&bookId=7001"));
    }

    @Test
    public void guestFeedLoadsWithoutTokenAndOffersLogin() throws Exception {
        HomeActivity home = home();
        View info = home.getSupportFragmentManager().findFragmentByTag("info").getView();
        waitFor("the feed", () -> texts(info).contains("冬季幼儿健康指南"));
        // For a guest, the title's right button opens LoginActivity.
        info.findViewById(R.id.LinearLayout_Title_Right).performClick();
        assertEquals(LoginActivity.class.getName(), opened().getComponent().getClassName());
    }

    @Test
    public void cloudOfficeTilesOpenTheirScreens() throws Exception {
        login("teacher01");
        HomeActivity home = home();
        View office = tab(home, R.id.TextView_Tab_Office, "office");
        waitFor("the office columns", () -> texts(office).contains("请假审批"));

        tap(office, "公告");
        assertEquals(OfficeNoticeActivity.class.getName(), opened().getComponent().getClassName());
        // The approval tile opens BaseH5Activity with to=approve, the token, and the tile's own
        // text as the title.
        tap(office, "请假审批");
        Intent h5 = opened();
        assertEquals(BaseH5Activity.class.getName(), h5.getComponent().getClassName());
        assertTrue(h5.getStringExtra("url").startsWith("https://wx.school-portal.example/wechatweb/cloudyIndex.jsp?to=approve&token=" + tokenOf()));
        assertEquals("请假审批", h5.getStringExtra("title"));
    }

    @Test
    public void officeTasksOpenOnTheClassesRightAfterLogin() throws Exception {
        // Home starts as a guest, then the login screen is driven by hand and waited on until it
        // finishes.
        HomeActivity home = home();
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((TextView) login.findViewById(R.id.EditText_Account)).setText("teacher01");
        ((TextView) login.findViewById(R.id.EditText_Password)).setText("123456");
        login.findViewById(R.id.Button_Submit).performClick();
        waitFor("the login", login::isFinishing);
        // the class tab is never opened: the home loads the class page for the screens that read it
        View office = tab(home, R.id.TextView_Tab_Office, "office");
        // The wait covers the managed-class cache too, so the task screen started below can show
        // the first class in its title.
        waitFor("the office and the classes", () -> texts(office).contains("任务")
                && new DataSerializationManager(home).getManageClassList() != null);
        tap(office, "任务");
        Intent tasks = opened();
        assertEquals(QueryTaskActivity.class.getName(), tasks.getComponent().getClassName());
        assertTrue(tasks.getBooleanExtra("manage_class", false));
        // The intent from the tile is started for real, to check the tasks it lists.
        QueryTaskActivity screen = start(QueryTaskActivity.class, tasks);
        waitFor("the class's tasks", () -> texts(screen.getWindow().getDecorView()).contains("认识秋天的树叶"));
        assertEquals("大一班", title(screen.getWindow().getDecorView()));
    }

    @Test
    public void recreatedHomeShowsOnlyTheInfoTab() throws Exception {
        login("teacher01");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        tab(c.get(), R.id.TextView_Tab_Mine, "mine");
        // After the mine tab is shown and the activity is recreated, the restored mine fragment is
        // hidden and info is shown again.
        c.recreate();
        idle();
        assertTrue(c.get().getSupportFragmentManager().findFragmentByTag("mine").isHidden());
        assertFalse(c.get().getSupportFragmentManager().findFragmentByTag("info").isHidden());
    }

    // ---- helpers ----

    static HomeActivity home() {
        HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // Waits until the info fragment is added, since the tests read it through the fragment
        // manager.
        waitFor("the info tab", () -> home.getSupportFragmentManager().findFragmentByTag("info") != null);
        return home;
    }

    static View tab(HomeActivity home, int tabId, String tag) {
        // idle lets the tab switch finish before the tagged fragment is looked up. An unknown tag
        // makes getView fail with a NullPointerException.
        home.findViewById(tabId).performClick();
        idle();
        return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    static String tokenOf() {
        // The token of the signed-in user, used to build the expected urls.
        return DataManager.getInstance().getUserInfo().getToken();
    }

    static String title(View root) {
        return ((TextView) root.findViewById(R.id.TextView_Title_Center_Label)).getText().toString();
    }

    /** Clicks the nearest clickable parent of the visible text; drops what was started before. */
    static void tap(View root, String text) {
        // The loop body is empty: the nextStarted call in the condition consumes each queued
        // intent until none is left.
        while (nextStarted() != null) {
        }
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        // The climb has no stop of its own, so the text must sit under some view that has a click
        // listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    static View find(View root, String text) {
        // Depth-first, in child order, it returns the first TextView whose whole text equals the
        // given text, matching on text alone.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    static Intent opened() {
        // Exactly one intent must have been started since the last drain; a second one fails the
        // assertNull.
        Intent i = nextStarted();
        assertNotNull("nothing was started", i);
        assertNull(nextStarted());
        return i;
    }
}
