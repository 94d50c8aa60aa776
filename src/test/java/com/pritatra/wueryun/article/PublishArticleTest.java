/*
 * Tests AddArticleActivity: a parent posting a class topic from the topic list, a manager posting
 * a column article, a picture upload that fails, and the title and body checks that refuse a post.
 * Pictures are added with pickPictures using files from pictureFile. Results are checked on the
 * list screen, by toasts, and through ClassApi or KindergartenApi, which also remove what the
 * tests created.
 */
package com.pritatra.wueryun.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.ClassApi;
import com.pritatra.wueryun.api.KindergartenApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleDetailInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleInfo;
import com.pritatra.wueryun.ui.classinfo.ClassArticleListActivity;
import com.pritatra.wueryun.ui.column.article.AddArticleActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Publishing a class topic or a column article with pictures and emoji. */
public class PublishArticleTest extends ArticleAppTest {

    @Test
    public void topicWithPictureAndEmojiAppearsInTheClassList() throws Exception {
        UserInfo user = loginWithClasses("parent01");
        ClassArticleListActivity topics = start(ClassArticleListActivity.class, new Intent().putExtra("type", 1));
        ListView list = topics.findViewById(R.id.ListView_Notice);
        waitFor("the topics", () -> titles(list).contains("孩子挑食怎么办？"));
        tapRightLabel(topics);
        // The add screen starts with the intent the list's right label produced, so its title is
        // the current class.
        AddArticleActivity a = start(AddArticleActivity.class, nextStarted());
        assertEquals("大一班", title(a));
        assertEquals("发布", rightLabel(a));

        ((EditText) a.findViewById(R.id.EditText_Article_Title)).setText("周末去哪玩");
        EditText content = a.findViewById(R.id.EditText_Article_Content);
        content.setText("推荐植物园");
        // The cursor goes to the end so the emoji lands after the text, which the startsWith check
        // below relies on.
        content.setSelection(content.length());
        a.findViewById(R.id.ImageView_Article_Emoji).performClick();
        // Idling lets the emoji panel come up before its visibility is checked.
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.EmojiView_Article).getVisibility());
        GridView emoji = a.findViewById(R.id.EmojiView_Article).findViewById(R.id.emotionbar_gv_display);
        // Tapping the first emoji adds some text to the content. Only the growth is checked here,
        // not its exact form.
        emoji.performItemClick(null, 0, 0);
        String withEmoji = content.getText().toString();
        assertTrue(withEmoji, withEmoji.startsWith("推荐植物园") && withEmoji.length() > "推荐植物园".length());
        pickPictures(a, pictureFile("red.png"));
        // One cell for the one picked picture.
        assertEquals(1, cells(a).getDataList().size());

        tapRightLabel(a);
        waitToast("发布成功");
        assertTrue(a.isFinishing());
        // The list shows the new topic after the add screen finishes, without the test reloading
        // it.
        waitFor("the new topic in the list", () -> titles(list).contains("周末去哪玩"));
        ArticleInfo topic = (ArticleInfo) list.getAdapter().getItem(indexOf(list, "周末去哪玩"));
        // The list item's picture URL points at the upload under /files/, and the stored content
        // keeps the emoji text exactly as typed.
        assertTrue(topic.getPicUrl(), topic.getPicUrl().startsWith("/files/"));
        ArticleDetailInfo detail = ClassApi.getTopicDetail(user.getToken(), topic.getArticleId() + "").getBody();
        assertEquals(withEmoji, detail.getContent());
        // Deleting the topic leaves the class topics as seeded.
        ClassApi.deleteTopic(user.getToken(), topic.getArticleId() + "");
    }

    @Test
    public void columnArticleWithPicturesGoesToTheColumn() throws Exception {
        UserInfo user = login("manager01");
        // Type 1 with column 14 posts to that column; the title extra carries the column name.
        AddArticleActivity a = start(AddArticleActivity.class, new Intent()
                .putExtra("column_class_id", "14").putExtra("type", 1).putExtra("title", "每周食谱"));
        ((EditText) a.findViewById(R.id.EditText_Article_Title)).setText("第52周食谱");
        ((EditText) a.findViewById(R.id.EditText_Article_Content)).setText("周一：小米粥");
        pickPictures(a, pictureFile("green.png"), pictureFile("blue.png"));
        tapRightLabel(a);
        waitToast("发布成功");

        // get(0) is asserted below to be the new article; its detail must hold both pictures.
        ArticleInfo item = KindergartenApi.getArticleColumnList(user.getToken(), "14", "1", null, null).getBody().getArticles().get(0);
        assertEquals("第52周食谱", item.getArticleTitle());
        assertEquals(2, KindergartenApi.getArticleDetail(user.getToken(), item.getArticleId() + "").getBody().getPics().size());
        KindergartenApi.deleteArticleById(user.getToken(), item.getArticleId() + "");
    }

    @Test
    public void failedPictureUploadClosesTheProgressForARetry() throws Exception {
        login("manager01");
        AddArticleActivity a = start(AddArticleActivity.class, new Intent()
                .putExtra("column_class_id", "14").putExtra("type", 1).putExtra("title", "每周食谱"));
        ((EditText) a.findViewById(R.id.EditText_Article_Title)).setText("第53周食谱");
        ((EditText) a.findViewById(R.id.EditText_Article_Content)).setText("周二：面条");
        String picture = pictureFile("green.png");
        pickPictures(a, picture);
        // Deleting the picked file after picking makes its upload fail when publishing.
        new File(picture).delete();
        tapRightLabel(a);
        waitToast("图片上传失败，请重试");
        // After the failure, the progress dialog is closed and the screen stays open, so publish
        // can be tapped again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void missingOrLongFieldsAreRefusedWithTheirMessage() throws Exception {
        loginWithClasses("parent01");
        AddArticleActivity a = start(AddArticleActivity.class, new Intent()
                .putExtra("column_class_id", "101").putExtra("type", 3).putExtra("title", "大一班"));
        EditText title = a.findViewById(R.id.EditText_Article_Title);
        // With an empty title, the title check is the first to refuse.
        tapRightLabel(a);
        waitToast("请输入标题");
        // Eleven Chinese characters exceed the limit of ten that the toast names. The ten below
        // pass, so the body check refuses next.
        title.setText("一二三四五六七八九十一");
        tapRightLabel(a);
        waitToast("请勿超出10个中文字或20个英文字");
        title.setText("一二三四五六七八九十");
        tapRightLabel(a);
        waitToast("请填写正文部分");
        assertFalse(a.isFinishing());
    }
}
