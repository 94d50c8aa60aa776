/*
 * Drives MainActivity under Robolectric after logging in as different roles. Each test starts the
 * shell with a tab-index extra and finds the shown fragment by its tag: kindergarten, message,
 * mine or cloud. It then checks which entries are visible and which activity or page each tap
 * opens. Every check that depends on loaded data waits for it before asserting. The
 * package-private static helpers main and intent build the start intent from a tab index alone.
 */
package com.pritatra.wueryun.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.pritatra.wueryun.AppTest;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.ui.MainActivity;
import com.pritatra.wueryun.ui.chat.ChatListActivity;
import com.pritatra.wueryun.ui.classinfo.AlbumActivity;
import com.pritatra.wueryun.ui.column.article.ArticleListActivity;
import com.pritatra.wueryun.ui.column.picture.PictureListActivity;
import com.pritatra.wueryun.ui.h5.BaseH5Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** MainActivity, the second shell, started as its code expects (extra tab_index). */
public class MainShellTest extends AppTest {

    @Test
    public void kindergartenHomeShowsModulesAndOpensThem() throws Exception {
        // Login has to come before the shell starts, since withoutUserTheShellCloses shows that
        // MainActivity finishes when no user is present.
        login("teacher01");
        MainActivity main = main(0);
        // The fragment view is captured once, and the waits below poll this same view, so they
        // rely on the fragment keeping it.
        View home = main.getSupportFragmentManager().findFragmentByTag("kindergarten").getView();
        waitFor("the kindergarten home", () -> texts(home).contains("阳光幼儿园"));
        assertTrue(texts(home).contains("园所新闻"));

        // Each tap is checked against the intent returned by HomeTabsTest.opened rather than by
        // launching it, so all four module entries can be tapped in turn on the same home view.
        HomeTabsTest.tap(home, "园所新闻");
        assertEquals(ArticleListActivity.class.getName(), HomeTabsTest.opened().getComponent().getClassName());
        HomeTabsTest.tap(home, "精彩瞬间");
        assertEquals(PictureListActivity.class.getName(), HomeTabsTest.opened().getComponent().getClassName());
        HomeTabsTest.tap(home, "留言板");
        assertEquals(ChatListActivity.class.getName(), HomeTabsTest.opened().getComponent().getClassName());
        HomeTabsTest.tap(home, "班级相册");
        Intent albums = HomeTabsTest.opened();
        assertEquals(AlbumActivity.class.getName(), albums.getComponent().getClassName());
        // Only the album intent is actually started, to check that the grid fills from the extras
        // this tap put into it.
        AlbumActivity album = start(AlbumActivity.class, albums);
        android.widget.GridView grid = album.findViewById(R.id.GridView_Album);
        waitFor("the albums", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
    }

    @Test
    public void newMessagesLightTheDotUntilTheMessageTabOpens() throws Exception {
        login("parent01");
        MainActivity main = main(0);
        View dot = main.findViewById(R.id.ImageView_Modul_Reddot_Msg);
        // The dot must light up from parent01's data before the tab is clicked, otherwise the GONE
        // check below would pass without proving anything.
        waitFor("the red dot", () -> dot.getVisibility() == View.VISIBLE);

        // Clicking this tab entry both shows the message fragment and hides the dot.
        main.findViewById(R.id.LinearLayout_Tab2).performClick();
        idle();
        assertEquals(View.GONE, dot.getVisibility());
        View messages = main.getSupportFragmentManager().findFragmentByTag("message").getView();
        android.widget.ListView feed = messages.findViewById(R.id.ListView_Message_List);
        waitFor("the feed", () -> feed.getCount() > 0);
    }

    @Test
    public void parentHasTheTimesEntryInsteadOfCloudWork() throws Exception {
        login("parent01");
        // Built through a controller rather than main() so the same instance can later receive
        // newIntent; index 3 is expected to select the mine fragment.
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class, intent(3)).setup();
        MainActivity main = shell.get();
        // For a parent the cloud-work tab entry is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.LinearLayout_Tab1).getVisibility());
        View mine = main.getSupportFragmentManager().findFragmentByTag("mine").getView();
        assertTrue(mine.isShown());

        main.findViewById(R.id.LinearLayout_Tab5).performClick();
        Intent times = HomeTabsTest.opened();
        assertEquals(BaseH5Activity.class.getName(), times.getComponent().getClassName());
        // The times page opens in the H5 activity with hide_title set to 1 and the current user's
        // token in its url extra.
        assertEquals(1, times.getIntExtra("hide_title", 0));
        assertTrue(times.getStringExtra("url").contains("token=" + HomeTabsTest.tokenOf()));

        // Delivering index 2 to the running shell must switch to the message fragment and hide
        // mine, so the tab index is honoured on newIntent as well as on create.
        shell.newIntent(intent(2));
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("message").getView().isShown());
        assertTrue(!mine.isShown());
    }

    @Test
    public void cloudWorkTabsLoadTheirPagesByRole() throws Exception {
        login("manager01");
        MainActivity main = main(1);
        View cloud = main.getSupportFragmentManager().findFragmentByTag("cloud").getView();
        WebView web = cloud.findViewById(R.id.WebView_H5);
        // Both tabs load into the same WebView and the shadow keeps only the last URL, so each
        // check follows its own click and idle.
        cloud.findViewById(R.id.TabLayout_SafeTransport).performClick();
        idle();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("to=safe"));
        cloud.findViewById(R.id.TabLayout_Attendence).performClick();
        idle();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://wx.kindercloud.example/wechatweb/cloudyIndex.jsp?token=" + HomeTabsTest.tokenOf()));
    }

    @Test
    public void teacherIsDeniedAttendance() throws Exception {
        login("teacher01");
        MainActivity main = main(1);
        View cloud = main.getSupportFragmentManager().findFragmentByTag("cloud").getView();
        cloud.findViewById(R.id.TabLayout_Attendence).performClick();
        idle();
        // For a teacher the attendance tab loads no page: the WebView stays hidden while the
        // loading view stays visible.
        assertEquals(View.GONE, cloud.findViewById(R.id.WebView_H5).getVisibility());
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.LoadingView_Webview).getVisibility());
    }

    @Test
    public void withoutUserTheShellCloses() {
        // Only create runs, with no login and no tab extra, and the activity is already finishing
        // by then.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(main.isFinishing());
    }

    /**
     * Starts the shell through the base class's start with the given tab index.
     */
    static MainActivity main(int tab) {
        return start(MainActivity.class, intent(tab));
    }

    /**
     * Indexes as the tests in this class use them: 0 shows kindergarten, 1 cloud, 2 message and 3
     * mine.
     */
    static Intent intent(int tab) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.KEY_TAB_INDEX, tab);
    }
}
