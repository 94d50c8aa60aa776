/*
 * Exercises the message tab of MainActivity for several logged-in roles through its two lists: the
 * feed and the private letters. messages opens MainActivity on tab index 2 and returns the view of
 * the fragment tagged message. Its lists are then driven through item clicks, long-click menus and
 * AlertDialog buttons. Results are read from the list adapters, from intents taken with
 * nextStarted and from the latest toast, each after waiting for the asynchronous reload. Some
 * tests first change server data through ClassApi or MessageApi with the user's token, so the feed
 * shows state the UI did not create.
 */
package com.pritatra.wueryun.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.pritatra.wueryun.AppTest;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.classinfo.AlbumInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.message.MessageInfo;
import com.pritatra.wueryun.ui.MainActivity;
import com.pritatra.wueryun.ui.classinfo.AlbumPhotoListActivity;
import com.pritatra.wueryun.ui.classinfo.ClassArticleListActivity;
import com.pritatra.wueryun.ui.mine.MessageActivity;

import com.pritatra.wueryun.api.ClassApi;
import com.pritatra.wueryun.api.MessageApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The message tab of MainActivity: the feed (open, accept, delete) and private letters (page, delete). */
public class MessageFeedTest extends AppTest {

    @Test
    public void feedOpensAlbumNewsAndTopicItems() throws Exception {
        login("parent01");
        ListView list = messages().findViewById(R.id.ListView_Message_List);
        // At least three items are needed because the three clicks below each look up a different
        // message by its exact text.
        waitFor("the feed", () -> list.getCount() >= 3);

        Intent album = click(list, "王老师上传了新照片到相册“秋游”");
        assertEquals(AlbumPhotoListActivity.class.getName(), album.getComponent().getClassName());
        // The album intent carries two parcelables taken from the message, with album id 202 and
        // class id 101.
        assertEquals("202", ((AlbumInfo) album.getParcelableExtra("album_info")).getAlbumId());
        assertEquals("101", ((ClassInfo) album.getParcelableExtra("class_info")).getClassId());
        Intent news = click(list, "王老师发布了班级新闻：冬季保暖小贴士");
        assertEquals(ClassArticleListActivity.class.getName(), news.getComponent().getClassName());
        // Class news and topics open the same list activity and differ only in the type extra, 0
        // for news and 1 for topics.
        assertEquals(0, news.getIntExtra("type", -1));
        assertEquals(1, click(list, "王老师发起了话题：推荐几本好看的绘本").getIntExtra("type", -1));
    }

    @Test
    public void invitationsStayFirstAboveNewerItems() throws Exception {
        // A parent publishes a topic in class 102 first, so the teacher's feed holds an item newer
        // than the invitation.
        String parent = login("parent03").getToken();
        assertTrue(ClassApi.publishTopic(parent, "102", "午睡时间调整", "<p>建议推迟半小时</p>", new ArrayList<>()).isSuccessful());
        login("teacher01");
        ListView list = messages().findViewById(R.id.ListView_Message_List);
        waitFor("the feed", () -> list.getCount() >= 3);
        // Type 5 marks the invitation, which stays at position 0 even though the topic just
        // published is newer and sits at position 1.
        assertEquals("5", ((MessageInfo) list.getItemAtPosition(0)).getType());
        assertTrue(((MessageInfo) list.getItemAtPosition(1)).getCont().contains("午睡时间调整"));
    }

    @Test
    public void acceptingAnInvitationMarksIt() throws Exception {
        login("parent01");
        ListView list = messages().findViewById(R.id.ListView_Message_List);
        // Waits until the first row is an invitation, since the accept button is looked up in
        // child 0.
        waitFor("the invitation", () -> list.getCount() > 0 && "5".equals(((MessageInfo) list.getItemAtPosition(0)).getType()));
        list.getChildAt(0).findViewById(R.id.Button_Accept).performClick();
        // The button is read again from child 0 on every poll because the list may rebuild its
        // rows after the acceptance.
        waitFor("the acceptance", () -> "已接受".equals(((Button) list.getChildAt(0).findViewById(R.id.Button_Accept)).getText().toString()));
        assertFalse(list.getChildAt(0).findViewById(R.id.Button_Accept).isEnabled());
    }

    @Test
    public void deletingAMessageRemovesItFromTheFeed() throws Exception {
        login("parent02");
        ListView list = messages().findViewById(R.id.ListView_Message_List);
        // Message 6007 is located by id rather than by a fixed position, and the long-click
        // listener is called directly with a null view.
        waitFor("the feed", () -> position(list, "6007") >= 0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, "6007"), 0);
        // The first menu item opens a confirm dialog, which replaces the menu as the latest dialog
        // and is confirmed with its positive button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要删除这条消息么？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both conditions are required, since the toast alone would not show that the reloaded
        // feed lacks the item.
        waitFor("the reload", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && position(list, "6007") < 0);
    }

    @Test
    public void lettersPageThroughAndDelete() throws Exception {
        login("manager01");
        View tab = messages();
        // The letter list is only driven after switching to its tab.
        tab.findViewById(R.id.TabLayout_Person_News).performClick();
        ListView letters = tab.findViewById(R.id.ListView_Person_News_List);
        // Moving the selection to the last row is what loads the second page, growing the list to
        // 12 rows for manager01.
        waitFor("the first page", () -> letters.getAdapter().getCount() > 10);
        assertEquals("第50周园务简报已发布。", letter(letters, 0));
        letters.setSelection(letters.getAdapter().getCount() - 1);
        waitFor("the second page", () -> letters.getAdapter().getCount() == 12);
        assertEquals("第40周园务简报已发布。", letter(letters, 10));

        letters.getOnItemLongClickListener().onItemLongClick(letters, null, 0, 0);
        // The idles between steps let the menu and then the confirm dialog appear before each is
        // fetched as the latest dialog.
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the letter at index 0 leaves 11 rows, so the week 49 letter moves up to index
        // 0.
        waitFor("the reload", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && letters.getAdapter().getCount() == 11);
        assertEquals("第49周园务简报已发布。", letter(letters, 0));
    }

    @Test
    public void deletingALetterGoneElsewhereShowsTheServerMessage() throws Exception {
        String token = login("parent01").getToken();
        View tab = messages();
        tab.findViewById(R.id.TabLayout_Person_News).performClick();
        ListView letters = tab.findViewById(R.id.ListView_Person_News_List);
        waitFor("the letters", () -> letters.getAdapter().getCount() > 1);
        // Letter 7103, expected at row 0, is deleted through the API first, so the UI's own delete
        // of that row fails and the toast must carry the server's message.
        assertTrue(MessageApi.personNewsDelete(token, "7103").isSuccessful());

        letters.getOnItemLongClickListener().onItemLongClick(letters, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the refusal", () -> "私信不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reads the content of the letter at index i; the cast fails if the row holds anything other
     * than PersonNewsInfo.
     */
    private static String letter(ListView letters, int i) {
        return ((com.pritatra.wueryun.data.entity.message.PersonNewsInfo) letters.getItemAtPosition(i)).getCont();
    }

    @Test
    public void messageCentreOpensByRole() throws Exception {
        login("teacher01");
        // The base class's login switches the user between the two starts, so each MessageActivity
        // shows the rows of its own role.
        MessageActivity centre = start(MessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.RelativeLayout_Task).getVisibility());
        login("parent01");
        centre = start(MessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
        assertEquals(View.GONE, centre.findViewById(R.id.RelativeLayout_Approval).getVisibility());
    }

    /**
     * A local overload so that shadowOf on an AlertDialog yields a ShadowAlertDialog, whose
     * clickOnItem and getMessage the tests use.
     */
    private static ShadowAlertDialog shadowOf(AlertDialog d) {
        return org.robolectric.Shadows.shadowOf(d);
    }

    /**
     * Each call starts a fresh MainActivity on tab index 2 for whoever is logged in.
     */
    private static View messages() {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.KEY_TAB_INDEX, 2));
        return main.getSupportFragmentManager().findFragmentByTag("message").getView();
    }

    /**
     * Linear scan by message id that returns -1 when absent, which the delete test uses to see the
     * item gone.
     */
    private static int position(ListView list, String msgId) {
        for (int i = 0; i < list.getCount(); i++) {
            if (msgId.equals(((MessageInfo) list.getItemAtPosition(i)).getMsgId())) {
                return i;
            }
        }
        return -1;
    }

    private static Intent click(ListView list, String cont) {
        // Drains intents left by earlier clicks so that the one returned belongs to this click;
        // otherwise the second and third clicks in a test could read a stale intent.
        while (nextStarted() != null) {
        }
        for (int i = 0; i < list.getCount(); i++) {
            if (cont.equals(((MessageInfo) list.getItemAtPosition(i)).getCont())) {
                // The item click is fired with a null view, so the listener must not depend on the
                // row view.
                list.performItemClick(null, i, 0);
                idle();
                return nextStarted();
            }
        }
        // Fails when no item has exactly this content.
        throw new AssertionError("no item " + cont);
    }
}
