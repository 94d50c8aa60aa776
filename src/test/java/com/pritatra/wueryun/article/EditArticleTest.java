/*
 * Drives EditArticleActivity on two kinds of article: a class news item created for the test, and
 * the school intro reached from its H5 page. Each test loads the article, changes pictures or
 * text, and saves through publish(). It then reads the saved article back through ClassApi or
 * HomeApi. Each test restores the server in a finally block, by deleting the news or by saving
 * back the intro read beforehand.
 */
package com.pritatra.wueryun.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.ClassApi;
import com.pritatra.wueryun.api.HomeApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleDetailInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleInfo;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.ui.column.article.ArticleH5DetailActivity;
import com.pritatra.wueryun.ui.column.article.EditArticleActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Editing class news and the school intro, keeping, removing and adding pictures. */
public class EditArticleTest extends ArticleAppTest {

    @Test
    public void newsEditKeepsRemovesAndAddsPictures() throws Exception {
        UserInfo user = loginWithClasses("teacher01");
        // The new news reuses the stored pictures of news 412 and topic 422, so it starts with
        // two. They are copied into a new list before the second set is added.
        List<PicItem> pics = new ArrayList<>(ClassApi.getClassNewsDetail(user.getToken(), "412").getBody().getPics());
        pics.addAll(ClassApi.getTopicDetail(user.getToken(), "422").getBody().getPics());
        ClassApi.publishClassNews(user.getToken(), "101", "元旦演出", "<p>节目单</p>", pics);
        // The test takes the first entry of page 1 as the news just published; the title wait
        // below confirms it.
        ArticleInfo news = ClassApi.getClassNewsList(user.getToken(), "101", "1", null, null).getBody().getArticles().get(0);
        try {
            EditArticleActivity a = start(EditArticleActivity.class, new Intent()
                    .putExtra("article_item", (Parcelable) news).putExtra("column_class_id", "101").putExtra("type", 2));
            // titleText is null while loading, so the wait keeps going until the real title is in
            // the field.
            waitFor("the article", () -> "元旦演出".equals(titleText(a)));
            EditText title = a.findViewById(R.id.EditText_Article_Title);
            assertEquals("节目单", ((EditText) a.findViewById(R.id.EditText_Article_Content)).getText().toString().trim());
            // Two picture cells, one for each reused picture.
            assertEquals(2, cells(a).getDataList().size());

            // Removing cell 1 keeps the first picture, and adding yellow.png brings the count back
            // to two. The saved article must have the kept picture first and a new upload second.
            clickCell(a, 1, R.id.ImageView_Photo_Del);
            pickPictures(a, pictureFile("yellow.png"));
            title.setText("元旦演出安排");
            publish(a);

            ArticleDetailInfo saved = ClassApi.getClassNewsDetail(user.getToken(), news.getArticleId() + "").getBody();
            assertEquals("元旦演出安排", saved.getTitle());
            assertEquals(2, saved.getPics().size());
            assertEquals("/files/blue.png", saved.getPics().get(0).getPicUrl());
            // The upload is stored under a numeric file name, so only its shape is checked.
            assertTrue(saved.getPics().get(1).getPicUrl().matches("/files/\\d+\\.png"));
        } finally {
            // Deleting by id cleans up whether or not the edit was saved.
            ClassApi.deleteClassNews(user.getToken(), news.getArticleId() + "");
        }
    }

    @Test
    public void schoolIntroEditKeepsItsPictureAndAddsOne() throws Exception {
        UserInfo user = login("manager01");
        // The intro as it stands is kept so the finally block can write it back, pictures
        // included.
        ArticleDetailInfo before = HomeApi.getSchoolDetail(user.getToken(), "1").getBody();
        ArticleInfo item = new ArticleInfo();
        item.setArticleId(11);
        item.setArticleTitle("园所简介");
        // as the school home's 0101 tile opens the intro
        ArticleH5DetailActivity h5 = start(ArticleH5DetailActivity.class, new Intent()
                .putExtra("url", "http://wx.school-portal.example/mini/school.html?schId=1").putExtra("title", "园所简介")
                .putExtra("article_item", (Parcelable) item).putExtra("can_manager", "1").putExtra("column_class_id", "1").putExtra("type", 4));
        // The H5 page's right label builds the editor's intent; nextStarted passes it to start, so
        // the editor sees exactly what the page sent.
        tapRightLabel(h5);
        try {
            EditArticleActivity a = start(EditArticleActivity.class, nextStarted());
            waitFor("the intro", () -> "阳光幼儿园简介".equals(titleText(a)));
            // The intro starts with one picture; adding orange.png must make two, with the old one
            // still first.
            assertEquals(1, cells(a).getDataList().size());
            pickPictures(a, pictureFile("orange.png"));
            publish(a);
            // The H5 page now shows the saved title, not the 园所简介 it was opened with.
            assertEquals("阳光幼儿园简介", title(h5));

            ArticleDetailInfo saved = HomeApi.getSchoolDetail(user.getToken(), "1").getBody();
            assertEquals(2, saved.getPics().size());
            assertEquals("/files/green.png", saved.getPics().get(0).getPicUrl());
        } finally {
            // Saving back the title, content and pictures read before undoes the edit for later
            // tests.
            HomeApi.saveSchoolDetail(user.getToken(), "1", before.getTitle(), before.getContent(), before.getPics());
        }
    }

    /** The title field's text, or null while the grid that holds it as header is hidden for loading. */
    private static String titleText(EditArticleActivity a) {
        EditText title = a.findViewById(R.id.EditText_Article_Title);
        return title == null ? null : title.getText().toString();
    }

    /** Taps 发布, confirms the format warning and waits for the save. */
    private static void publish(EditArticleActivity a) {
        tapRightLabel(a);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is the confirmation; the save runs only after it is clicked.
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("发布成功");
        // The editor finishes itself after a successful save.
        assertTrue(a.isFinishing());
    }
}
