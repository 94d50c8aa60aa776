/*
 * Exercises the screens that host H5 pages in a WebView. The bridge objects registered under the
 * JavaScript names "columnjs" and "comjs" are taken from Robolectric's WebView shadow and called
 * directly, as page script would call them. The tests then check which activity each call starts,
 * or whether the screen finishes. Also covered are the article page's edit button and its
 * retitling through MessageManager, and the timeline both as a HomeActivity tab and as its own
 * activity. The last test covers UploadTimesImageActivity's picking, length check and upload of
 * pictures. Plain starts are read through HomeTabsTest's opened, and starts for a result through
 * the activity shadows. Runs under Robolectric's native graphics mode.
 */
package com.pritatra.wueryun.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.webkit.WebView;

import com.pritatra.wueryun.AppTest;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnInfo;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.HomeActivity;
import com.pritatra.wueryun.ui.classinfo.AlbumActivity;
import com.pritatra.wueryun.ui.classinfo.AlbumPhotoListActivity;
import com.pritatra.wueryun.ui.column.article.ArticleH5DetailActivity;
import com.pritatra.wueryun.ui.column.article.EditArticleActivity;
import com.pritatra.wueryun.ui.h5.BaseH5Activity;
import com.pritatra.wueryun.ui.h5.ColumnJs;
import com.pritatra.wueryun.ui.h5.ComJs;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;
import com.pritatra.wueryun.ui.timeline.ActivityTimeline;
import com.pritatra.wueryun.ui.times.UploadTimesImageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** H5 pages with their columnjs/comjs bridge (called as the page would), the timeline tab and its picture upload. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H5TimelineTest extends AppTest {

    @Test
    public void pageBridgeOpensColumnsAndPages() throws Exception {
        login("teacher01");
        // The page takes its address and its title from the "url" and "title" extras.
        BaseH5Activity page = start(BaseH5Activity.class, new Intent(RuntimeEnvironment.getApplication(), BaseH5Activity.class)
                .putExtra("url", "http://h5.example/info/news-1.html").putExtra("title", "资讯"));
        assertEquals("资讯", HomeTabsTest.title(page.getWindow().getDecorView()));
        WebView web = page.findViewById(R.id.WebView_H5);
        assertEquals("http://h5.example/info/news-1.html", shadowOf(web).getLastLoadedUrl());
        // a link to another site opens in the browser, away from the bridge
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/a.html"));
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        // The WebView itself did not follow the link: its last load is still the page's own
        // address.
        assertEquals("http://h5.example/info/news-1.html", shadowOf(web).getLastLoadedUrl());
        // The bridge objects are fetched as registered, so the calls below run the same code that
        // page script reaches.
        ColumnJs columnJs = (ColumnJs) shadowOf(web).getJavascriptInterface("columnjs");

        // For the album type, toColumnPage opens AlbumActivity carrying a ColumnInfo whose id is
        // the third argument, "21".
        columnJs.toColumnPage("班级相册", "classAlbumn", "21", "1", "0");
        Intent albums = HomeTabsTest.opened();
        assertEquals(AlbumActivity.class.getName(), albums.getComponent().getClassName());
        assertEquals("21", ((ColumnInfo) albums.getParcelableExtra("column_info")).getColumnId());

        columnJs.toColumnPage("出勤统计", "attence", "29", "1", "3");
        // For "attence", the call opens a page whose url is the cloud index with to=attence
        // followed by the user's token.
        assertTrue(HomeTabsTest.opened().getStringExtra("url").startsWith("https://wx.kindercloud.example/wechatweb/cloudyIndex.jsp?to=attence&token="));

        // toPage opens the class photo list, and the first argument becomes the ClassInfo's class
        // id.
        columnJs.toPage("101", "202", "332");
        Intent photos = HomeTabsTest.opened();
        assertEquals(AlbumPhotoListActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("101", ((ClassInfo) photos.getParcelableExtra("class_info")).getClassId());

        ComJs comJs = (ComJs) shadowOf(web).getJavascriptInterface("comjs");
        comJs.openFile();
        // idle runs work queued on the main looper before the started intent is read.
        idle();
        ShadowActivity.IntentForResult upload = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(UploadTimesImageActivity.class.getName(), upload.intent.getComponent().getClassName());
        assertEquals(ComJs.REQ_CODE_JUMP2TIMES, upload.requestCode);
        // close finishes the activity that hosts the page.
        comJs.close();
        idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void articlePageEditsAndRetitles() throws Exception {
        login("manager01");
        ArticleInfo item = new ArticleInfo();
        item.setArticleId(401);
        item.setArticleTitle("家园共育讲座回顾");
        // The cast makes putExtra take its Parcelable overload for the article item.
        ArticleH5DetailActivity page = start(ArticleH5DetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ArticleH5DetailActivity.class)
                .putExtra("url", "http://h5.example/content.html?id=401").putExtra("title", item.getArticleTitle())
                .putExtra("article_item", (android.os.Parcelable) item).putExtra("can_manager", "1")
                .putExtra("column_class_id", "12").putExtra("type", 1));

        // The title's right button opens EditArticleActivity with the same article, id 401.
        page.findViewById(R.id.LinearLayout_Title_Right).performClick();
        Intent edit = HomeTabsTest.opened();
        assertEquals(EditArticleActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(401, ((ArticleInfo) edit.getParcelableExtra("article_item")).getArticleId());

        // A message with code 9, whose data is the new title, is sent through MessageManager;
        // after idle the page's title label shows that text.
        MsgInfo saved = new MsgInfo(9);
        saved.data = "讲座回顾（修订）";
        MessageManager.getInstance().sendMessage(saved);
        idle();
        assertEquals("讲座回顾（修订）", HomeTabsTest.title(page.getWindow().getDecorView()));
    }

    @Test
    public void timelineTabOpensUploadAndClosesToSchool() throws Exception {
        login("parent01");
        HomeActivity home = HomeTabsTest.home();
        HomeTabsTest.tab(home, R.id.TextView_Tab_Timeline, "timeline");
        // Showing the timeline tab hides the bottom tab bar.
        assertEquals(android.view.View.GONE, home.findViewById(R.id.LinearLayout_Tab).getVisibility());
        WebView web = home.getSupportFragmentManager().findFragmentByTag("timeline").getView().findViewById(R.id.WebView_H5);
        // The timeline page is loaded with the current user's token appended to its address.
        assertEquals("https://time.kinderapp.example/timeblog2/appIndex.jsp?token=" + HomeTabsTest.tokenOf(), shadowOf(web).getLastLoadedUrl());

        // The bridge is held as Object, and its methods are invoked by name through call.
        Object comJs = shadowOf(web).getJavascriptInterface("comjs");
        call(comJs, "openFile");
        ShadowActivity.IntentForResult upload = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(UploadTimesImageActivity.class.getName(), upload.intent.getComponent().getClassName());
        // From the tab, openFile starts the upload screen with request code 123.
        assertEquals(123, upload.requestCode);

        // close on the tab does not finish HomeActivity; it selects the school tab again and shows
        // the tab bar.
        call(comJs, "close");
        assertTrue(home.findViewById(R.id.TextView_Tab_School).isSelected());
        assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.LinearLayout_Tab).getVisibility());
    }

    @Test
    public void timelinePageOpensUploadAndCloses() throws Exception {
        login("parent01");
        // The standalone timeline loads the same address and uses the same request code 123. It
        // sends other sites' links to ACTION_VIEW and finishes on close.
        ActivityTimeline page = start(ActivityTimeline.class, new Intent());
        WebView web = page.findViewById(R.id.WebView_H5);
        assertEquals("https://time.kinderapp.example/timeblog2/appIndex.jsp?token=" + HomeTabsTest.tokenOf(), shadowOf(web).getLastLoadedUrl());
        Object comJs = shadowOf(web).getJavascriptInterface("comjs");
        call(comJs, "openFile");
        assertEquals(123, shadowOf(page).getNextStartedActivityForResult().requestCode);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/a.html"));
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        call(comJs, "close");
        assertTrue(page.isFinishing());
    }

    @Test
    public void uploadsPicturesToTheTimeline() throws Exception {
        login("parent01");
        UploadTimesImageActivity upload = start(UploadTimesImageActivity.class, new Intent());
        // With no picture picked, the right button only shows the toast asking to pick first.
        upload.findViewById(R.id.LinearLayout_Title_Right).performClick();
        assertEquals("请先选择要上传的图片", ShadowToast.getTextOfLatestToast());

        // The add button starts SelectPictureActivity for a result; its answer is fed back with
        // two pictures under "image_list".
        upload.findViewById(R.id.ImageView_Times_Add).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(SelectPictureActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("image_list", new ImageMediaInfo[]{picture("green.png"), picture("red.png")}));
        EditText desc = upload.findViewById(R.id.EditText_Time_Desc);
        assertNotNull(desc);

        // The text is longer than the check allows, so the send is refused with the 25 Chinese or
        // 50 English characters toast.
        desc.setText("这是一段超过五十个字符长度限制的描述文字，用来检查上传前的长度校验是否生效。！！");
        upload.findViewById(R.id.LinearLayout_Title_Right).performClick();
        assertEquals("请勿超出25个中文字或50个英文字", ShadowToast.getTextOfLatestToast());

        // A short text passes. The upload runs asynchronously, then the screen finishes with
        // RESULT_OK and no children left in its picture layout.
        desc.setText("堆雪人");
        upload.findViewById(R.id.LinearLayout_Title_Right).performClick();
        waitFor("the upload", upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        assertEquals(0, ((android.widget.LinearLayout) upload.findViewById(R.id.LinearLayout_Times_Content)).getChildCount());
    }

    /**
     * getMethod finds only a public no-argument method. setAccessible lets the invoke go through
     * even when the bridge's class itself is not public, and idle then runs any work the call
     * queued on the main looper.
     */
    private static void call(Object bridge, String method) throws Exception {
        Method m = bridge.getClass().getMethod(method);
        m.setAccessible(true);
        m.invoke(bridge);
        idle();
    }

    static ImageMediaInfo picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The picture is copied from the files folder under the working directory into the app's
        // cache dir, replacing any earlier copy, so the path handed to the upload screen is a real
        // file.
        Files.copy(new File("stubs/server/files/" + name).toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ImageMediaInfo info = new ImageMediaInfo();
        info.setFile(f.getPath());
        return info;
    }
}
