/*
 * Covers the older page viewers and editors, each started directly from an intent built by extras:
 * single-photo, photo-and-text, story, vacation and growth pages. Class-album photos arrive as
 * fake picker results through the shadow's receiveResult. For most viewers that result queues an
 * editor, which is started and submitted, and the viewer's upload counter is polled for the new
 * totals. In every test, uploaded plus remaining equals the keyCount given to extras. One test
 * recreates editors to check that their state survives, and another checks that a batch save
 * reaches a classmate's book.
 */
package com.pritatra.wueryun.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.record.RecordImageWordInfo;
import com.pritatra.wueryun.data.entity.record.RecordPageInfo;
import com.pritatra.wueryun.ui.secondphase.morefunction.GrowingMonitorActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.GrowingMonitorEditActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordClassAlbumActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordLoveHomeActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordLoveHomeEditActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordSinglePhotoActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordStoryActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordVacationActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordGrowthActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.v2.RecordGrowthEditActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordSinglePhotoEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The older page screens, started with the extras their code reads (nothing in the app starts them). */
public class RecordOldPagesTest extends RecordAppTest {

    /**
     * Builds the intent these viewers read: book id, a fixed class id, and a page object whose
     * keyCount caps the photos. For example, keyCount 4 with two photos makes the counter read 2
     * uploaded and 2 remaining.
     */
    static Intent extras(int bookId, int pageId, int keyCount) throws Exception {
        RecordPageInfo page = page(bookId, "大一班上学期成长档案", pageId);
        page.setKeyCount(keyCount);
        return new Intent().putExtra("book_id", bookId).putExtra("class_id", "101").putExtra("page_info", page);
    }

    /**
     * An album photo here is only a server path plus size strings, with no local file; the phone
     * photo in RecordPhotoWordTest is a real file instead.
     */
    static ImageMediaInfo albumPhoto(String path) {
        ImageMediaInfo photo = new ImageMediaInfo();
        photo.setFile(path);
        photo.setWidth("160");
        photo.setHeight("120");
        return photo;
    }

    /** Single-photo page: an unchanged page is not sent; a class album photo is added through the editor. */
    @Test
    public void singlePhotoPageAddsClassAlbumPhoto() throws Exception {
        login("teacher01");
        RecordSinglePhotoActivity a = start(RecordSinglePhotoActivity.class, extras(1, 109, 4));
        TextView count = a.findViewById(R.id.tv_Photo_Upload_Count);
        // The page starts with no photos; this wait only makes sure its detail has loaded before
        // the album is opened.
        waitFor("the photos", () -> count.getText().toString().startsWith("已上传0张"));
        a.findViewById(R.id.LinearLayout_Class_Album).performClick();
        // getNext removes the picker intent from the queue, so the nextStarted call below sees the
        // editor intent that delivering the result queues.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RecordClassAlbumActivity.class.getName(), pick.getComponent().getClassName());
        // The picker's limit is the keyCount of 4 passed to extras.
        assertEquals(4, pick.getIntExtra("total_count", 0));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("image_list",
                new ImageMediaInfo[]{albumPhoto("/files/red.png"), albumPhoto("/files/blue.png")}));
        Intent edit = nextStarted();
        assertEquals(RecordSinglePhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is started as a plain activity, not for result. The viewer's counter still
        // updates, with no returnResult call.
        RecordSinglePhotoEditActivity e = start(RecordSinglePhotoEditActivity.class, edit);
        e.findViewById(R.id.tv_submit).performClick();
        waitFor("the save", e::isFinishing);
        waitFor("the new photos", () -> count.getText().toString().startsWith("已上传2张，还可上传2张"));

        // Two taps with no change in between produce the unchanged toast. After the delete below,
        // one more tap sends the change and the counter drops to 1 uploaded and 3 remaining.
        a.findViewById(R.id.tv_edit).performClick();
        a.findViewById(R.id.tv_edit).performClick();
        assertEquals("信息未修改，无需提交", ShadowToast.getTextOfLatestToast());
        GridView grid = a.findViewById(R.id.GridView_Photo);
        row(grid, 0).findViewById(R.id.img_Photo_Del).performClick();
        a.findViewById(R.id.tv_edit).performClick();
        waitFor("the deletion", () -> count.getText().toString().startsWith("已上传1张，还可上传3张"));
    }

    /** Photo-and-text pages of the older kind: a class album photo goes through the editor into a free slot. */
    @Test
    public void loveHomeAndGrowingMonitorPagesAddClassAlbumPhoto() throws Exception {
        login("teacher01");
        // Both viewers get keyCount 2. The first page already holds one photo, so the new one
        // fills it. The second starts empty and keeps one slot free.
        addPhotoThroughEditor(RecordLoveHomeActivity.class, RecordLoveHomeEditActivity.class, 107, "已上传1张", "已上传2张，还可上传0张");
        addPhotoThroughEditor(GrowingMonitorActivity.class, GrowingMonitorEditActivity.class, 104, "已上传0张", "已上传1张，还可上传1张");
    }

    /**
     * Shared flow of the two photo-and-text viewers: wait for the before counter, pick one album
     * photo, submit the editor that the pick opens, and wait for the after counter. The editor
     * class is checked against the queued intent before it is started.
     */
    private static void addPhotoThroughEditor(Class<? extends Activity> viewer, Class<? extends Activity> editor,
                                              int pageId, String before, String after) throws Exception {
        Activity a = start(viewer, extras(1, pageId, 2));
        TextView count = a.findViewById(R.id.tv_Photo_Upload_Count);
        waitFor("the photos", () -> count.getText().toString().startsWith(before));
        a.findViewById(R.id.LinearLayout_Class_Album).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RecordClassAlbumActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("image_list", new ImageMediaInfo[]{albumPhoto("/files/green.png")}));
        Intent edit = nextStarted();
        assertEquals(editor.getName(), edit.getComponent().getClassName());
        Activity e = start(editor, edit);
        e.findViewById(R.id.tv_submit).performClick();
        waitFor("the save", e::isFinishing);
        waitFor("the new photo", () -> count.getText().toString().startsWith(after));
    }

    /** The photo-and-text editors keep picked photos and typed captions when the screen is recreated. */
    @Test
    public void editorsKeepPhotosAndCaptionsWhenRecreated() throws Exception {
        login("teacher01");
        for (Class<? extends Activity> editor : Arrays.asList(RecordLoveHomeEditActivity.class, GrowingMonitorEditActivity.class)) {
            // Uses an ActivityController instead of start so the same editor can be recreated. The
            // extras ask for two photo slots and give one preset photo, so row 0 holds that photo
            // and row 1 is the second slot.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(editor, extras(1, 104, 2)
                    .putExtra("photo_count", 2).putExtra("album_type", 1)
                    .putExtra("image_list", new ImageMediaInfo[]{albumPhoto("/files/red.png")})).setup();
            ListView list = c.get().findViewById(R.id.ListView_Photo_World);
            ((EditText) row(list, 0).findViewById(R.id.et_content)).setText("在公园里");
            row(list, 1).findViewById(R.id.img_Photo).performClick();
            // Tapping a slot's image opens the picker for that slot; the returned blue photo must
            // end up in row 1.
            Intent pick = shadowOf(c.get()).getNextStartedActivityForResult().intent;
            shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().putExtra("image_list", new ImageMediaInfo[]{albumPhoto("/files/blue.png")}));
            // recreate destroys and rebuilds the activity, so the list is looked up again. The
            // caption typed in row 0 and the photo picked for row 1 must both come back.
            c.recreate();
            ListView again = c.get().findViewById(R.id.ListView_Photo_World);
            assertEquals("/files/blue.png", ((RecordImageWordInfo) again.getAdapter().getItem(1)).getImgPath());
            assertEquals("在公园里", ((EditText) row(again, 0).findViewById(R.id.et_content)).getText().toString());
        }
    }

    /** Story page (958/959): a class album photo and a text are published; the page is then full. */
    @Test
    public void storyPagePublishesPhotoAndText() throws Exception {
        login("teacher01");
        // keyCount 1 gives the story page a single photo slot, so one picked photo fills it.
        RecordStoryActivity a = start(RecordStoryActivity.class, extras(4, 105, 1));
        TextView count = a.findViewById(R.id.tv_Photo_Upload_Count);
        waitFor("the page", () -> count.getText().toString().startsWith("已上传0张"));
        // On this viewer the album pick fills the page directly, with no editor in between, and
        // the text is typed on the viewer itself.
        pickFromClassAlbum(a, "/files/yellow.png");
        ((EditText) a.findViewById(R.id.et_content1)).setText("我学会了系鞋带。");
        // A single tap here saves photo and text together; the counter then shows the one-photo
        // limit reached.
        a.findViewById(R.id.tv_edit).performClick();
        waitFor("the saved story", () -> count.getText().toString().startsWith("已上传1张，还可上传0张"));
        ListView texts = a.findViewById(R.id.ListView_Story_Content);
        assertTrue(texts(texts), texts(texts).contains("我学会了系鞋带。"));
        a.findViewById(R.id.LinearLayout_Class_Album).performClick();
        // With the page full, the album tap is refused by a toast instead of opening the picker.
        assertEquals("图片已满，无法上传新图片", ShadowToast.getTextOfLatestToast());
    }

    /** Vacation page (956/957): two photo slots and a text. */
    @Test
    public void vacationPagePublishesPhotoAndText() throws Exception {
        login("teacher01");
        // keyCount 2 leaves one slot free after the single pick, as the counter check below
        // expects.
        RecordVacationActivity a = start(RecordVacationActivity.class, extras(1, 106, 2));
        TextView count = a.findViewById(R.id.tv_Photo_Upload_Count);
        waitFor("the page", () -> count.getText().toString().startsWith("已上传0张"));
        pickFromClassAlbum(a, "/files/purple.png");
        ((EditText) a.findViewById(R.id.et_content)).setText("寒假我去看了大海。");
        a.findViewById(R.id.tv_edit).performClick();
        waitFor("the saved page", () -> count.getText().toString().startsWith("已上传1张，还可上传1张"));
        // After the save, the typed text shows in a separate TextView of the viewer.
        assertEquals("寒假我去看了大海。", ((TextView) a.findViewById(R.id.tv_content)).getText().toString());
    }

    /** Story page in a batch: the classmate picked in the picker gets the same photo and text. */
    @Test
    public void storyPageSavedForClassmates() throws Exception {
        login("teacher01");
        RecordStoryActivity a = start(RecordStoryActivity.class, extras(1, 105, 1));
        TextView count = a.findViewById(R.id.tv_Photo_Upload_Count);
        waitFor("the page", () -> count.getText().toString().startsWith("已上传0张"));
        pickFromClassAlbum(a, "/files/yellow.png");
        ((EditText) a.findViewById(R.id.et_content1)).setText("我们一起种了向日葵。");
        // A classmate is picked before saving, so the same tap also writes the photo and text to
        // that classmate's book, book 3, which is checked next.
        pickClassmate(a);
        a.findViewById(R.id.tv_edit).performClick();
        waitFor("the saved story", () -> count.getText().toString().startsWith("已上传1张，还可上传0张"));
        // A fresh viewer for book 3 reads back what the batch save wrote there.
        RecordStoryActivity other = start(RecordStoryActivity.class, extras(3, 105, 1));
        TextView otherCount = other.findViewById(R.id.tv_Photo_Upload_Count);
        waitFor("the classmate's story", () -> otherCount.getText().toString().startsWith("已上传1张"));
        String texts = texts(other.findViewById(R.id.ListView_Story_Content));
        assertTrue(texts, texts.contains("我们一起种了向日葵。"));
    }

    /**
     * Serves the viewers that take an album photo directly. It asserts the picker target, then
     * returns one photo with the given path.
     */
    private static void pickFromClassAlbum(Activity a, String path) {
        a.findViewById(R.id.LinearLayout_Class_Album).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RecordClassAlbumActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("image_list", new ImageMediaInfo[]{albumPhoto(path)}));
    }

    /** The growth page's own editor, started with the extras the viewer hands its editor: a parent's text is saved. */
    @Test
    public void growthEditorSavesText() throws Exception {
        login("parent01");
        RecordGrowthActivity a = start(RecordGrowthActivity.class,
                new Intent().putExtra("page_info", page(1, "大一班上学期成长档案", 105)));
        // The content is visible from the layout on; the edit entry shows only once the detail is loaded.
        waitFor("the page", () -> a.findViewById(R.id.tv_edit).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.tv_edit).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(request.hasExtra("page_detail"));
        // The editor starts from a copy of the request, retargeted with setClass, so it gets
        // exactly the viewer's extras. The original request is kept for returnResult.
        RecordGrowthEditActivity e = start(RecordGrowthEditActivity.class, new Intent(request).setClass(a, RecordGrowthEditActivity.class));
        // For this parent login the editor hides its batch button.
        assertEquals(View.GONE, e.findViewById(R.id.btn_Batch_Use).getVisibility());
        ((EditText) e.findViewById(R.id.et_content)).setText("这学期我学会了自己穿衣服。");
        e.findViewById(R.id.tv_edit).performClick();
        waitFor("the save", e::isFinishing);
        returnResult(a, e, request);
        // The viewer shows the saved text in an EditText once the editor's result has been routed
        // back to it.
        waitFor("the saved text", () -> "这学期我学会了自己穿衣服。".contentEquals(((EditText) a.findViewById(R.id.et_content)).getText()));
    }
}
