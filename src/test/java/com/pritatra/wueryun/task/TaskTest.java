/*
 * Exercises the class-task screens end to end: listing tasks and switching class, publishing
 * through the article form, reading details and viewers, commenting, deleting, and editing
 * pictures. Most waits go through settle, which moves the main looper clock 150 ms before each
 * check so that delayed posts and layout passes run. openTask builds the task and class parcels
 * the detail screen reads. addPicture, cells and cell drive the picture grid by asking its wrapped
 * adapter for a cell view and clicking a child of it. Screens opened by another screen are taken
 * from the shadow's started-intent queue and started by hand. Some tests log in again midway, so
 * the screens after that run under the new account.
 */
package com.pritatra.wueryun.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.pritatra.wueryun.AppTest;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.task.TaskDetailImageInfo;
import com.pritatra.wueryun.data.entity.task.TaskInfo;
import com.pritatra.wueryun.ui.column.adapter.AddPictureAdapter;
import com.pritatra.wueryun.ui.column.article.AddArticleActivity;
import com.pritatra.wueryun.ui.secondphase.task.EditTaskActivity;
import com.pritatra.wueryun.ui.secondphase.task.QueryTaskActivity;
import com.pritatra.wueryun.ui.secondphase.task.ScanRecordActivity;
import com.pritatra.wueryun.ui.secondphase.task.TaskCommentActivity;
import com.pritatra.wueryun.ui.secondphase.task.TaskDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** 班级作业. */
public class TaskTest extends AppTest {

    @Test
    public void teacherBrowsesTasksSwitchesClassAndDeletesOne() throws Exception {
        loginWithClasses("teacher01");
        QueryTaskActivity tasks = start(QueryTaskActivity.class, new Intent().putExtra("manage_class", true));
        // list joins every text under the ListView into one string, so both presence and order
        // checks work on string positions.
        settle("the tasks", () -> list(tasks, R.id.ListView_Task_List).contains("手工：纸盘小动物"));
        String shown = list(tasks, R.id.ListView_Task_List);
        assertTrue(shown, shown.indexOf("手工：纸盘小动物") < shown.indexOf("认识秋天的树叶"));

        // Clicking the centre title opens the class chooser; position 1 is the second entry, which
        // the wait below names class 102.
        tasks.findViewById(R.id.TextView_Title_Center_Label).performClick();
        ListView classes = tasks.findViewById(R.id.ListView_Class);
        classes.performItemClick(null, 1, 0);
        settle("class 102", () -> list(tasks, R.id.ListView_Task_List).contains("亲子阅读"));
        assertFalse(list(tasks, R.id.ListView_Task_List).contains("认识秋天的树叶"));

        ListView rows = tasks.findViewById(R.id.ListView_Task_List);
        // The long-click listener is called directly with the first row. The first item of the
        // dialog it opens is the delete action, as the "删除成功" toast confirms.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        settle("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The toast and the reload are waited for separately, because the row leaves the list only
        // after the list reloads.
        settle("the reload", () -> !list(tasks, R.id.ListView_Task_List).contains("亲子阅读"));
    }

    @Test
    public void teacherPublishesATaskWithAPicture() throws Exception {
        loginWithClasses("teacher01");
        // The controller is built by hand, not with start, so that the list can be paused and
        // stopped while the form runs and then resumed to reload.
        ActivityController<QueryTaskActivity> c = Robolectric.buildActivity(QueryTaskActivity.class,
                new Intent().putExtra("manage_class", true)).setup();
        QueryTaskActivity tasks = c.get();
        settle("the tasks", () -> list(tasks, R.id.ListView_Task_List).contains("认识秋天的树叶"));
        tasks.findViewById(R.id.LinearLayout_Title_Right).performClick();
        Intent add = nextStarted();
        assertEquals(4, add.getIntExtra("type", 0));
        // The list leaves the foreground the way it would while the form screen covers it.
        c.pause().stop();

        AddArticleActivity form = start(AddArticleActivity.class, add);
        // Validation runs title first, then content: each empty field blocks the publish with its
        // own toast and starts no request.
        form.findViewById(R.id.LinearLayout_Title_Right).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.EditText_Article_Title)).setText("观察月亮");
        form.findViewById(R.id.LinearLayout_Title_Right).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.EditText_Article_Content)).setText("今晚和孩子一起看月亮，画下它的形状。");
        addPicture(form);
        form.findViewById(R.id.LinearLayout_Title_Right).performClick();
        settle("the publish", () -> form.isFinishing());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // Resuming the stopped list must reload it, and the new task is expected as the first row.
        c.start().resume();
        settle("the new task", () -> list(tasks, R.id.ListView_Task_List).startsWith("观察月亮"));
        ListView rows = tasks.findViewById(R.id.ListView_Task_List);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        TaskDetailActivity detail = start(TaskDetailActivity.class, nextStarted());
        settle("the detail", () -> texts(detail.getWindow().getDecorView()).contains("内容来源于手机端"));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("今晚和孩子一起看月亮，画下它的形状。"));
        // One adapter row is not a picture (the edit test also reads the first picture at position
        // 1), so count minus one is the picture count, here the single added picture.
        assertEquals(1, ((ListView) detail.findViewById(R.id.ListView_Task_Img)).getAdapter().getCount() - 1);
    }

    @Test
    public void readingATaskCountsTheReaderAmongTheViewers() throws Exception {
        loginWithClasses("teacher01");
        // canManage "1" is the flag value for a class the user may manage; the parent test passes
        // "0".
        TaskDetailActivity detail = openTask("2001", "1");
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("请和孩子一起收集三种不同的树叶，明天带到班里。"));
        assertTrue(shown.contains("内容来源于PC端"));
        assertTrue(shown.contains("评论(2)"));

        detail.findViewById(R.id.img_Scan_Record).performClick();
        ScanRecordActivity scan = start(ScanRecordActivity.class, nextStarted());
        settle("the viewers", () -> list(scan, R.id.ListView_Scan_List).contains("王老师"));
        String viewers = texts(scan.getWindow().getDecorView());
        // Viewed and total counts come from the viewer screen's text; the two parent accounts
        // appear among the viewers.
        assertTrue(viewers, viewers.contains("已浏览：3人") && viewers.contains("共4人"));
        assertTrue(viewers.contains("张小明妈妈") && viewers.contains("刘小红爸爸"));
    }

    @Test
    public void deletedTaskShowsTheServersMessage() throws Exception {
        // No task with id 9999 exists, so the detail screen must show the server's reply text in
        // place of the task body.
        loginWithClasses("parent01");
        TaskInfo task = new TaskInfo();
        task.setId("9999");
        ClassInfo cls = new ClassInfo();
        cls.setClassId("101");
        TaskDetailActivity detail = start(TaskDetailActivity.class,
                new Intent().putExtra("task_info", task).putExtra("class_info", (Parcelable) cls));
        settle("the server's message", () -> texts(detail.getWindow().getDecorView()).contains("该作业已删除"));
    }

    @Test
    public void parentCommentsOnATaskAndTeacherDeletesAComment() throws Exception {
        loginWithClasses("parent01");
        TaskDetailActivity detail = openTask("2002", "0");
        // With canManage "0", the title bar carries no edit label.
        assertFalse(texts(detail.findViewById(R.id.TitleLayout_Title)).contains(detail.getString(R.string.edit)));
        detail.findViewById(R.id.img_Comment).performClick();
        // An empty comment is refused with a toast before anything is sent.
        detail.findViewById(R.id.Button_Chat_Send).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.EditText_Chat_Emoji)).setText("我们用了彩色卡纸");
        detail.findViewById(R.id.Button_Chat_Send).performClick();
        // Sending a comment starts TaskCommentActivity; started waits until an intent is queued
        // and checks that it targets that class.
        TaskCommentActivity comments = start(TaskCommentActivity.class, started(TaskCommentActivity.class));
        settle("the comment", () -> list(comments, R.id.ListView_Comment_List).contains("我们用了彩色卡纸"));
        settle("the new count", () -> texts(detail.getWindow().getDecorView()).contains("评论(2)"));

        ListView rows = comments.findViewById(R.id.ListView_Comment_List);
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        // No dialog after the long press means a parent is offered no delete action.
        assertTrue("a parent gets no delete", ShadowAlertDialog.getLatestAlertDialog() == null);

        // From here on the teacher account is used, and the comment list is opened directly with
        // class_canManage "1".
        loginWithClasses("teacher01");
        TaskCommentActivity managed = start(TaskCommentActivity.class,
                new Intent().putExtra("task_id", "2002").putExtra("class_canManage", "1"));
        settle("the comments", () -> list(managed, R.id.ListView_Comment_List).contains("纸盘可以用一次性的吗？"));
        ListView all = managed.findViewById(R.id.ListView_Comment_List);
        // The test does not fix the row order, so it walks the visible children until it finds the
        // one holding the target comment, and passes that index as the position.
        int at = 0;
        while (!texts(all.getChildAt(at)).contains("纸盘可以用一次性的吗？")) {
            at++;
        }
        all.getOnItemLongClickListener().onItemLongClick(all, all.getChildAt(at), at, 0);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        settle("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        settle("the reload", () -> !list(managed, R.id.ListView_Comment_List).contains("纸盘可以用一次性的吗？"));
    }

    @Test
    public void editingATaskKeepsTheOldPictureLeftAndAddsTheNewOne() throws Exception {
        loginWithClasses("teacher01");
        TaskDetailActivity detail = openTask("2002", "1");
        detail.findViewById(R.id.LinearLayout_Title_Right).performClick();
        // getNext removes the request from the queue; the edit form is then started from its
        // intent.
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        EditTaskActivity form = start(EditTaskActivity.class, edit);
        assertEquals("手工：纸盘小动物", ((EditText) form.findViewById(R.id.EditText_Article_Title)).getText().toString());
        // Task 2002 starts with two pictures in the grid's data list.
        assertEquals(2, cells(form).getDataList().size());
        // Cell 0's delete removes the first old picture; adding one more brings the count back to
        // two, with the kept old picture first.
        cell(form, 0, R.id.ImageView_Photo_Del);
        addPicture(form);
        form.findViewById(R.id.LinearLayout_Title_Right).performClick();
        settle("the edit", () -> form.isFinishing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        TaskDetailActivity again = openTask("2002", "1");
        ListView imgs = again.findViewById(R.id.ListView_Task_Img);
        assertEquals(2, imgs.getAdapter().getCount() - 1);
        // Position 1, the first picture row, holds the kept old picture's path, so the new picture
        // comes after it.
        assertEquals("/files/green.png", ((TaskDetailImageInfo) imgs.getAdapter().getItem(1)).getPath());
    }


    private static TaskDetailActivity openTask(String id, String canManage) {
        TaskInfo task = new TaskInfo();
        task.setId(id);
        task.setTitle("作业");
        ClassInfo cls = new ClassInfo();
        cls.setClassId("101");
        cls.setCanManage(canManage);
        TaskDetailActivity detail = start(TaskDetailActivity.class,
                new Intent().putExtra("task_info", task).putExtra("class_info", (Parcelable) cls));
        // A set adapter plus a visible image list is what the tests treat as "task loaded".
        settle("the task", () -> ((ListView) detail.findViewById(R.id.ListView_Task_Img)).getAdapter() != null
                && detail.findViewById(R.id.ListView_Task_Img).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Taps the add cell and answers the picker with one picture file. */
    private static void addPicture(Activity form) throws Exception {
        // The add cell sits at the position equal to the data list size, one past the last
        // picture; tapping its thumb starts the picker for a result.
        cell(form, cells(form).getDataList().size(), R.id.ImageView_Photo_Thumb);
        // REPLACE_EXISTING is needed because createTempFile has already created the empty target
        // file.
        File file = File.createTempFile("task", ".png");
        Files.copy(new File("stubs/server/files/red.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ImageMediaInfo picked = new ImageMediaInfo();
        picked.setFile(file.getPath());
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        // The form receives RESULT_OK with a one-element ImageMediaInfo array under "image_list",
        // as if the picker had returned the temp copy.
        shadowOf(form).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("image_list", new ImageMediaInfo[]{picked}));
        idle();
    }

    /** The picture grid's own adapter (the grid wraps it under its header). */
    private static AddPictureAdapter cells(Activity form) {
        GridView grid = form.findViewById(R.id.HeaderGridView);
        // The grid wraps its adapter to add the header, so the wrapped one is unwrapped and cast
        // to reach getDataList.
        return (AddPictureAdapter) ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
    }

    private static void cell(Activity form, int position, int viewId) {
        // A cell view for that position is built with no recycled view, and its child with viewId
        // is clicked; idle then runs whatever the click posted.
        cells(form).getView(position, null, form.findViewById(R.id.HeaderGridView)).findViewById(viewId).performClick();
        idle();
    }

    private static Intent started(Class<?> type) {
        // A one-slot array lets the lambda keep the intent it polled, since a lambda cannot assign
        // a local variable.
        Intent[] next = new Intent[1];
        // Each poll takes the next queued intent; if that intent targets another class, the assert
        // below fails.
        settle(type.getSimpleName(), () -> (next[0] = nextStarted()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static String list(Activity a, int id) {
        return texts(a.findViewById(id));
    }

    /** Like waitFor, with the clock moving, so delayed posts and layout passes run too. */
    private static void settle(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll advances the clock by 150 ms, so posts scheduled with a delay come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            return condition.getAsBoolean();
        });
    }
}
