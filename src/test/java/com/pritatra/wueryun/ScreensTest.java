/*
 * Checks that the app's screens open and its fragments inflate under Robolectric. The first test
 * reads every activity the manifest declares and starts each with an intent built from the extras
 * table, keyed by simple name. It records each screen that throws or misses RESUMED, and asserts
 * the record is empty so all failures show at once. Screens in PARENT run after switching to
 * parent01 and caching the class page through HomeActivity. The second test clicks HomeActivity's
 * tabs and starts MainActivity at each tab index, then collects fragments recursively. Both tests
 * end by waiting for the app's AsyncTask pool to drain.
 */
package com.pritatra.wueryun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.pritatra.wueryun.data.database.UserInfoDao;
import com.pritatra.wueryun.data.entity.account.AccountInfo;
import com.pritatra.wueryun.data.entity.classinfo.AlbumInfo;
import com.pritatra.wueryun.data.entity.general.VersionInfo;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnInfo;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.data.entity.pay.PayOrder;
import com.pritatra.wueryun.data.entity.record.RecordAlbumInfo;
import com.pritatra.wueryun.data.entity.record.RecordBookInfo;
import com.pritatra.wueryun.data.entity.record.RecordPageDetail;
import com.pritatra.wueryun.data.entity.record.RecordPageInfo;
import com.pritatra.wueryun.data.entity.record.RecordStudentInfo;
import com.pritatra.wueryun.data.entity.record.RecordTempletInfo;
import com.pritatra.wueryun.data.entity.task.TaskDetailInfo;
import com.pritatra.wueryun.data.entity.task.TaskInfo;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.service.ChatService;
import com.pritatra.wueryun.service.UploadPictureService;
import com.pritatra.wueryun.ui.HomeActivity;
import com.pritatra.wueryun.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ThreadPoolExecutor;

/** Every activity of the manifest opens with the extras its onCreate reads, and reaches RESUMED. */
public class ScreensTest extends AppTest {

    /** Screens only a parent reaches; the rest open as teacher01. */
    private static final List<String> PARENT = Arrays.asList("GrowingRecordStuActivity", "DoorCardActivity",
            "DoorCardRecordActivity", "ActivityPay", "ActivityTimeline", "UploadTimesImageActivity");

    /** Extras by screen (simple name): key, value, key, value... */
    private static Map<String, Object[]> extras() {
        // Keyed by activity simple name; a screen without an entry is opened with no extras at
        // all.
        Map<String, Object[]> m = new HashMap<>();
        // These fixture objects are shared: several screens get the same instance, such as this
        // class 101 that can be managed.
        ClassInfo clazz = new ClassInfo();
        clazz.setClassId("101");
        clazz.setClassName("大一班");
        clazz.setCanManage("1");
        ColumnInfo column = new ColumnInfo();
        column.setColumnId("12");
        column.setColumnName("园所新闻");
        column.setColumnCode("0202");
        column.setColumnStyle("1");
        column.setCanManage("1");
        AlbumInfo album = new AlbumInfo();
        album.setAlbumId("202");
        album.setAlbumName("秋游");
        album.setIsSys("0");
        ArticleInfo article = new ArticleInfo();
        article.setArticleId(401);
        article.setArticleTitle("家园共育讲座回顾");
        article.setIsOwner("1");
        PicItem pic = new PicItem();
        pic.setPicId("3001");
        pic.setPicUrl("/files/red.png");
        pic.setPicTitle("升旗仪式");
        ImageMediaInfo image = new ImageMediaInfo();
        image.setId("3001");
        image.setFile("http://images.example/files/red.png");
        image.setPicItem(pic);
        AccountInfo account = new AccountInfo();
        account.setUserId("11");
        account.setAccount("teacher01");
        RecordStudentInfo student = new RecordStudentInfo();
        student.setUserId(21);
        student.setUserName("张小明");
        RecordBookInfo book = new RecordBookInfo();
        book.setId(1);
        book.setUserId(21);
        book.setModelId(1);
        book.setBookName("大一班上学期成长档案");
        RecordAlbumInfo recordAlbum = new RecordAlbumInfo();
        recordAlbum.setAlbumId(202);
        recordAlbum.setAlbumName("秋游");
        RecordTempletInfo templet = new RecordTempletInfo();
        templet.setId(1);
        templet.setBreImagePath("/files/green.png");
        templet.setImages(Arrays.asList("/files/blue.png", "/files/orange.png"));
        TaskInfo task = new TaskInfo();
        task.setId("2001");
        task.setTitle("认识秋天的树叶");
        TaskDetailInfo taskDetail = new TaskDetailInfo();
        taskDetail.setId("2001");
        taskDetail.setTitle("认识秋天的树叶");
        taskDetail.setContext("请和孩子一起收集三种不同的树叶");
        VersionInfo version = new VersionInfo();
        version.setHasUpdate("1");
        version.setNewVersion("1.0");
        version.setUpdateDesc("修复已知问题");
        version.setUpdateUrl("http://app.schoolcloud.example/files/wueryun.apk");
        PayOrder order = new PayOrder();
        order.setId("5001");
        order.setPrice("15.00");
        order.setPriceName("门禁卡");
        order.setOrderNum("DC202611200001");

        // Each array alternates key and value. put picks the extra type from the value's Java
        // class, so 1 becomes an int extra and "1" a String extra.
        m.put("BaseH5Activity", new Object[]{"url", "http://h5.example/info/winter-health.html", "title", "资讯"});
        m.put("FindPwdResetActivity", new Object[]{"account", account, "mobile", "13800000011"});
        m.put("FindPwdValidCodeActivity", new Object[]{"account", account, "mobile", "13800000011"});
        m.put("AlbumActivity", new Object[]{"column_info", column});
        m.put("AlbumPhotoListActivity", new Object[]{"album_info", album, "class_info", clazz, "column_info", column});
        m.put("ClassArticleListActivity", new Object[]{"type", 1, "class_info", clazz});
        m.put("CreateAlbumActivity", new Object[]{"class_id", "101"});
        m.put("AddArticleActivity", new Object[]{"type", 1, "column_class_id", "12", "title", "新闻"});
        m.put("ArticleDetailActivity", new Object[]{"article_item", article, "can_manager", "1"});
        m.put("ArticleH5DetailActivity", new Object[]{"type", 1, "article_item", article, "column_class_id", "12",
                "can_manager", "1"});
        m.put("ArticleListActivity", new Object[]{"column_info", column});
        m.put("EditArticleActivity", new Object[]{"type", 1, "article_item", article, "column_class_id", "12"});
        m.put("AddPictureActivity", new Object[]{"type", 1, "album_id", "202", "column_id", "101", "task_name", "秋游"});
        m.put("PictureListActivity", new Object[]{"column_style", 1, "column_info", column});
        m.put("DoorCardActivity", new Object[]{"price_name", "门禁卡"});
        m.put("UpdateUserInfoActivity", new Object[]{"title", "修改邮箱"});
        m.put("ActivityPay", new Object[]{"PayOrder", order});
        m.put("ImageDetailActivity", new Object[]{"image_media_info", image});
        // The list goes in as a Parcelable array, and image_index 0 points at its only element.
        m.put("ImagePagerActivity", new Object[]{"image_media_list", new Parcelable[]{image}, "image_index", 0});
        m.put("RecordAwardMedalActivity", new Object[]{"book_id", 1, "page_id", 0, "class_id", "101"});
        m.put("RecordCatalogueActivity", new Object[]{"record_info", book, "class_id", "101"});
        m.put("RecordClassAlbumActivity", new Object[]{"class_id", "101", "total_count", 3});
        m.put("RecordClassAlbumDetailActivity", new Object[]{"album_info", recordAlbum, "total_count", 3});
        m.put("RecordCreateActivity", new Object[]{"class_info", clazz, "student_info", student});
        m.put("RecordListActivity", new Object[]{"student_info", student, "class_id", "101"});
        m.put("RecordMedalActivity", new Object[]{"book_id", 1, "page_id", 0, "class_id", "101"});
        m.put("RecordMonitorActivity", new Object[]{"book_id", 1});
        m.put("RecordMonitorEditActivity", new Object[]{"book_id", 1});
        m.put("RecordTempletListActivity", new Object[]{"class_info", clazz, "student_info", student});
        m.put("TempletPagerActivity", new Object[]{"class_info", clazz, "student_info", student, "templet_info", templet});
        m.put("RecordStuListActivity", new Object[]{"class_id", "101", "book_id", 1, "page_id", 107});
        m.put("EditTaskActivity", new Object[]{"task_detail", taskDetail});
        m.put("QueryTaskActivity", new Object[]{"manage_class", true});
        m.put("ScanRecordActivity", new Object[]{"task_id", "2001"});
        m.put("TaskCommentActivity", new Object[]{"task_id", "2001", "class_canManage", "1"});
        m.put("TaskDetailActivity", new Object[]{"class_info", clazz, "task_info", task});
        m.put("UpdateActivity", new Object[]{"update_info", version});
        // pages of book 1 (seed-more.json), as RecordPageAdapter hands them on
        page(m, "RecordCoverActivity", 101, "zgl_fengmian");
        page(m, "RecordCoverEditActivity", 101, "zgl_fengmian");
        page(m, "RecordActivity", 103, "chengzhangdangan");
        page(m, "RecordEditActivity", 103, "chengzhangdangan");
        page(m, "RecordKinderGartenActivity", 104, "yuansuojieshao");
        page(m, "RecordGrowthActivity", 105, "danganone");
        page(m, "RecordGrowthEditActivity", 105, "danganone");
        page(m, "RecordPhotoWordActivity", 107, "zgl_huodong");
        page(m, "RecordPhotoWordEditActivity", 107, "zgl_huodong");
        page(m, "RecordPhotoActivity", 106, "zgl_jiaren");
        page(m, "RecordProgressPoolActivity", 108, "zgl_qimodahuizong");
        page(m, "RecordCoverYpbyActivity", 201, "ypby_fengmian");
        page(m, "RecordCoverYpbyEditActivity", 201, "ypby_fengmian");
        page(m, "RecordCoverCysyActivity", 202, "cysy_youerxingming");
        page(m, "RecordCoverCysyEditActivity", 202, "cysy_youerxingming");
        // These screens all get the same page 107 fixture with code zgl_huodong.
        for (String name : new String[]{"GrowingMonitorActivity", "GrowingMonitorEditActivity", "RecordLoveHomeActivity",
                "RecordLoveHomeEditActivity", "RecordSinglePhotoActivity", "RecordSinglePhotoEditActivity",
                "RecordStoryActivity", "RecordVacationActivity"}) {
            page(m, name, 107, "zgl_huodong");
        }
        return m;
    }

    private static void page(Map<String, Object[]> m, String screen, int pageId, String code) {
        RecordPageInfo info = new RecordPageInfo();
        // Page ids above 200 belong to book 2 and the rest to book 1: 201 gives bookId 2, and 107
        // gives 1.
        info.setBookId(pageId > 200 ? 2 : 1);
        info.setBookName("大一班上学期成长档案");
        info.setClassId("101");
        info.setId(pageId);
        info.setName("页");
        info.setEnsembleCode(code);
        RecordPageDetail detail = new RecordPageDetail();
        // The detail repeats the info's book and page ids, so both extras describe the same page.
        detail.setBookId(info.getBookId());
        detail.setPageId(pageId);
        detail.setClassId(101);
        detail.setPageEnsembleCode(code);
        detail.setPageSubjectImgPath("/files/blue.png");
        detail.setContentMap("{}");
        // Every page screen gets the same four extras; book_id is the int derived above, and
        // class_id is a String.
        m.put(screen, new Object[]{"page_info", info, "page_detail", detail, "book_id", info.getBookId(), "class_id", "101"});
    }

    @Test
    public void everyScreenOpens() throws Exception {
        // GET_ACTIVITIES lists every activity the manifest declares, so a newly declared screen is
        // opened here even before extras() has an entry for it.
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.pritatra.wueryun", PackageManager.GET_ACTIVITIES).activities;
        Map<String, Object[]> extras = extras();
        StringBuilder failed = new StringBuilder();
        // Both services are bound before any screen opens, so a screen that binds one gets that
        // service's onBind result.
        bind(ChatService.class);
        bind(UploadPictureService.class);
        // Every screen not in PARENT runs first, with teacher01 logged in.
        login("teacher01");
        for (ActivityInfo info : activities) {
            // The simple name is the text after the last dot of the fully qualified class name.
            if (!PARENT.contains(info.name.substring(info.name.lastIndexOf('.') + 1))) {
                open(info.name, extras, failed);
            }
        }
        // a parent's class page is cached as the Class tab shows it (GrowingRecordStuActivity reads it)
        new UserInfoDao(RuntimeEnvironment.getApplication()).deleteAllUserInfo();
        login("parent01");
        HomeActivity home = start(HomeActivity.class, new Intent());
        // Clicking the class tab makes the home screen load the parent's class page and write it
        // to the serialized cache.
        home.findViewById(R.id.TextView_Tab_Class).performClick();
        // Polls the cache, idling the main looper each round, until the page appears or 15 seconds
        // pass.
        waitFor("the class page", () -> new DataSerializationManager(home).getHomePageClass() != null);
        for (ActivityInfo info : activities) {
            if (PARENT.contains(info.name.substring(info.name.lastIndexOf('.') + 1))) {
                open(info.name, extras, failed);
            }
        }
        // Comparing with the empty string prints every failed screen's reason in one message,
        // instead of stopping at the first.
        assertEquals("", failed.toString());
        // Runs before the test returns so the screens' requests finish inside this test.
        quiet();
    }

    /** Each fragment inflates its layout in its shell: HomeActivity's tabs (teacher and parent) and MainActivity's. */
    @Test
    public void everyFragmentInflates() throws Exception {
        List<Fragment> shown = new ArrayList<>();
        login("teacher01");
        HomeActivity home = start(HomeActivity.class, new Intent());
        // Clicking each tab in turn adds its fragment; settle lets the fragment's first requests
        // return before the next click.
        for (int tab : new int[]{R.id.TextView_Tab_School, R.id.TextView_Tab_Class, R.id.TextView_Tab_Office,
                R.id.TextView_Tab_Mine}) {
            home.findViewById(tab).performClick();
            settle();
        }
        collect(home.getSupportFragmentManager(), shown);
        for (int tab = 0; tab < 4; tab++) {
            // Tab indices 0 to 3 each start a new MainActivity showing that tab.
            MainActivity main = start(MainActivity.class, new Intent().putExtra(MainActivity.KEY_TAB_INDEX, tab));
            settle();
            collect(main.getSupportFragmentManager(), shown);
        }
        new UserInfoDao(RuntimeEnvironment.getApplication()).deleteAllUserInfo();
        login("parent01");
        HomeActivity parentHome = start(HomeActivity.class, new Intent());
        // The timeline tab is clicked only in the parent's home screen.
        parentHome.findViewById(R.id.TextView_Tab_Timeline).performClick();
        settle();
        collect(parentHome.getSupportFragmentManager(), shown);

        // A TreeSet sorts the names and removes duplicates, so the failure message lists each
        // fragment class once.
        Set<String> names = new TreeSet<>();
        for (Fragment f : shown) {
            // A fragment without a view has not inflated its layout; the message names its class.
            assertNotNull(f.getClass().getSimpleName(), f.getView());
            names.add(f.getClass().getSimpleName());
        }
        // Only these nine names are required; any other fragments found are allowed.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("SchoolFragment", "ClassFragment", "InfoFragment",
                "CloudOfficeFragment", "MineFragment", "KindergartenFragment", "CloudFragment", "MessageFragment",
                "TimelineFragment")));
        quiet();
    }

    /** Lets the screens' requests end here, not in the next test (whose database they would reach). */
    private static void quiet() throws Exception {
        // Reads the app AsyncTask's private static EXECUTOR field by reflection to get its pool.
        Field field = com.pritatra.wueryun.global.AsyncTask.class.getDeclaredField("EXECUTOR");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
        // getActiveCount counts threads running a task; tasks still queued are not counted.
        waitFor("the screens' background work", () -> pool.getActiveCount() == 0);
    }

    private static void collect(FragmentManager fm, List<Fragment> into) {
        // Recurses into each fragment's child manager, so nested fragments are collected after
        // their parent.
        for (Fragment f : fm.getFragments()) {
            into.add(f);
            collect(f.getChildFragmentManager(), into);
        }
    }

    /** Lets the screen's first requests come back. */
    private static void settle() throws InterruptedException {
        // Ten rounds of a 50 ms sleep and a main-looper idle give each screen about half a second.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static void open(String name, Map<String, Object[]> extras, StringBuilder failed) throws Exception {
        // The class is loaded before the try, so a name that is not an Activity subclass fails the
        // whole test instead of being recorded in failed.
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // A screen without an entry gets an empty array, so the loop adds nothing.
        Object[] kv = extras.getOrDefault(type.getSimpleName(), new Object[0]);
        for (int i = 0; i < kv.length; i += 2) {
            put(intent, (String) kv[i], kv[i + 1]);
        }
        try {
            // setup drives the activity through create, start, postCreate, resume and visible.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            settle();
            Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(screen.get());
            // Any other stage is recorded with its name, for example when the screen has finished
            // itself during setup.
            if (stage != Stage.RESUMED) {
                failed.append(name).append(": ").append(stage).append('\n');
            }
            // Each screen is torn down before the next opens, so only one stays live at a time.
            screen.pause().stop().destroy();
            idle();
        } catch (Throwable e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            String[] lines = trace.toString().split("\n");
            // Only the first 8 lines of the trace are kept: the exception and its top frames,
            // which keeps the report short.
            failed.append(name).append(": ").append(String.join("\n", Arrays.copyOf(lines, Math.min(lines.length, 8))))
                    .append('\n');
        }
    }

    /** Binding gets the service's own binder, as on a device. */
    private static void bind(Class<? extends Service> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // setupService creates the service and runs its onCreate; the binder from its onBind is
        // then registered for this intent's component.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), Robolectric.setupService(type).onBind(intent));
    }

    private static void put(Intent intent, String key, Object value) {
        // The value's runtime class picks the putExtra overload; anything not a String, Integer,
        // Boolean or Parcelable[] is cast to Parcelable.
        if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Integer) {
            // The int cast selects putExtra(String, int); the Integer alone would select the
            // Serializable overload.
            intent.putExtra(key, (int) (Integer) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (boolean) (Boolean) value);
        } else if (value instanceof Parcelable[]) {
            // Checked before the fallback, since a Parcelable[] is not itself a Parcelable.
            intent.putExtra(key, (Parcelable[]) value);
        } else {
            // Fixture entities such as ClassInfo and PayOrder reach this cast, which throws
            // ClassCastException for a value that does not implement Parcelable.
            intent.putExtra(key, (Parcelable) value);
        }
    }
}
