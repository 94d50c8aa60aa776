/*
 * Drives OfficeNoticeActivity through Robolectric as a signed-in user, and also the same form
 * inside MainActivity's second tab, then checks both the screen and the notice the BackendServer
 * stored. Each sending test logs in a role and waits until the form is shown. It then picks a send
 * type where the role has types, opens the receivers' tree, ticks rows, types the text and taps
 * send. The helpers build each tree row fresh from the adapter, so every look or tap sees the
 * adapter's current data. last reads the newest row of the server's notices table, so checks
 * depend on the order notices were stored.
 */
package com.pritatra.wueryun.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pritatra.wueryun.AppTest;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.ui.MainActivity;
import com.pritatra.wueryun.ui.cloud.OfficeNoticeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.server.BackendServer;

/** 发送通知: permission, send types, the receivers' tree, the text and the send. */
public class OfficeNoticeTest extends AppTest {

    @Test
    public void teacherSendsANoticeByTypeToAGroupAndOnePerson() throws Exception {
        // teacher01 is expected to have send types, so the type panel must be visible.
        login("teacher01");
        OfficeNoticeActivity notice = open();
        assertEquals(View.VISIBLE, notice.findViewById(R.id.LinearLayout_Sms_Type).getVisibility());
        // Clicking the send-type label opens the type list, which holds five entries for this
        // account.
        notice.findViewById(R.id.TextView_Sms_Send_Type).performClick();
        ListView types = notice.findViewById(R.id.ListView_Sms_Send_Type);
        assertEquals(5, types.getAdapter().getCount());
        // Position 3 is picked here; the stored notice is checked at the end to carry sendType
        // "4".
        types.performItemClick(null, 3, 0);

        notice.findViewById(R.id.TextView_Sms_Choose_Receivers).performClick();
        ListView tree = notice.findViewById(R.id.ListView_Sms_Receivers);
        // The tree loads asynchronously, so rows are read only once it has an adapter and is
        // shown.
        waitFor("the receivers", () -> tree.getAdapter() != null && tree.getVisibility() == View.VISIBLE);
        assertEquals("大一班家长", name(tree, 0));
        // Tapping the content of row 0, a parents' group, ticks the whole group; the count then
        // reads (2), so the group counts as two receivers.
        tap(tree, 0, R.id.LinearLayout_Node_Content);
        assertEquals("(2)", text(notice, R.id.TextView_Sms_ReceiversCount));
        // Row 4 of the type list is rebuilt through getView, and after the group is chosen its
        // text includes the follower count of one person.
        assertTrue(texts(types.getAdapter().getView(4, null, types)).contains("关注人数：1人"));
        // Tapping the arrow of row 2 expands that node and puts its children below it, which moves
        // the expected teacher to row 4.
        tap(tree, 2, R.id.ImageView_Node_Arrow);
        assertEquals("赵老师", name(tree, 4));
        // Ticking that teacher adds one receiver, so the count goes from 2 to 3.
        tap(tree, 4, R.id.LinearLayout_Node_Content);
        assertEquals("(3)", text(notice, R.id.TextView_Sms_ReceiversCount));

        EditText sms = notice.findViewById(R.id.EditText_Work_Sms);
        sms.setText("明天上午九点开家长会");
        // The counter shows characters typed against the limit of 125; the ten characters typed
        // give "10/125".
        assertEquals("10/125", text(notice, R.id.TextView_Work_SmsCount));
        notice.findViewById(R.id.Button_Work_Send_Sms).performClick();
        // The send is asynchronous, so the test waits for the success toast; after it the text box
        // has been emptied.
        waitFor("the send", () -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", sms.getText().toString());

        // The stored notice carries the type, the text as cont, and one recUsers entry per
        // receiver: id 21 at index 0, and the teacher ticked last, id 31, at index 2.
        JSONObject sent = last();
        assertEquals("4", sent.getString("sendType"));
        assertEquals("明天上午九点开家长会", sent.getString("cont"));
        JSONArray rec = sent.getJSONArray("recUsers");
        assertEquals(3, rec.size());
        assertEquals("21", rec.getJSONObject(0).getString("id"));
        assertEquals("31", rec.getJSONObject(2).getString("id"));
    }

    @Test
    public void withoutTypesTheNoticeGoesAsTypeZeroAfterTextAndReceiversAreGiven() throws Exception {
        // manager01 has no send types, so the type panel stays hidden and the notice is expected
        // to go with sendType "0".
        login("manager01");
        OfficeNoticeActivity notice = open();
        assertTrue(notice.findViewById(R.id.LinearLayout_Sms_Type).getVisibility() != View.VISIBLE);
        // The checks run in order: empty text is reported before missing receivers, so each tap
        // shows only the toast of the first unmet condition.
        notice.findViewById(R.id.Button_Work_Send_Sms).performClick();
        assertEquals("请输入短信内容", ShadowToast.getTextOfLatestToast());
        ((EditText) notice.findViewById(R.id.EditText_Work_Sms)).setText("园务会议改到周四");
        notice.findViewById(R.id.Button_Work_Send_Sms).performClick();
        assertEquals("请选择收件人", ShadowToast.getTextOfLatestToast());

        notice.findViewById(R.id.TextView_Sms_Choose_Receivers).performClick();
        ListView tree = notice.findViewById(R.id.ListView_Sms_Receivers);
        waitFor("the receivers", () -> tree.getAdapter() != null);
        // Loading the tree is not enough; with nothing ticked, the send is still refused.
        notice.findViewById(R.id.Button_Work_Send_Sms).performClick();
        assertEquals("请选择收件人", ShadowToast.getTextOfLatestToast());
        // Tapping the check icon of row 2 ticks a node that, by the stored notice, stands for two
        // receivers.
        tap(tree, 2, R.id.ImageView_Node_CheckedIcon);
        notice.findViewById(R.id.Button_Work_Send_Sms).performClick();
        waitFor("the send", () -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Both calls to last read the same newest row, because nothing is sent between them.
        assertEquals("0", last().getString("sendType"));
        assertEquals(2, last().getJSONArray("recUsers").size());
    }

    @Test
    public void aParentWithoutTheRightSeesNoForm() throws Exception {
        // start is used instead of open, because open would wait for a form that never appears for
        // a user without the right.
        login("parent01");
        OfficeNoticeActivity notice = start(OfficeNoticeActivity.class, new Intent());
        waitFor("the answer", () -> texts(notice.findViewById(R.id.LoadingView)).contains("您没有相关权限"));
        assertTrue(notice.findViewById(R.id.LinearLayout_Work_Sms).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aRefusedAnswerShowsTheServersMessage() throws Exception {
        // login returns the user info, and the token is replaced before the screen starts; the
        // loading view is then expected to show the server's re-login message.
        login("teacher01").setToken("expired");
        OfficeNoticeActivity notice = start(OfficeNoticeActivity.class, new Intent());
        waitFor("the answer", () -> texts(notice.findViewById(R.id.LoadingView)).contains("登录已失效，请重新登录"));
    }

    @Test
    public void theCloudWorkTabSendsByTheSameForm() throws Exception {
        login("teacher01");
        // Tab index 1 of MainActivity hosts the same form. The wait also checks for null, because
        // the form's views exist only once the tab has built them.
        MainActivity main = start(MainActivity.class, new Intent().putExtra(MainActivity.KEY_TAB_INDEX, 1));
        waitFor("the form", () -> main.findViewById(R.id.LinearLayout_Sms_Type) != null
                && main.findViewById(R.id.LinearLayout_Sms_Type).getVisibility() == View.VISIBLE);
        ((ListView) main.findViewById(R.id.ListView_Sms_Send_Type)).performItemClick(null, 1, 0);
        main.findViewById(R.id.TextView_Sms_Choose_Receivers).performClick();
        ListView tree = main.findViewById(R.id.ListView_Sms_Receivers);
        waitFor("the receivers", () -> tree.getAdapter() != null);
        // Ticking the content of row 1 adds exactly one receiver, id 23.
        tap(tree, 1, R.id.LinearLayout_Node_Content);
        assertEquals("(1)", ((TextView) main.findViewById(R.id.TextView_Sms_ReceiversCount)).getText().toString());
        ((EditText) main.findViewById(R.id.EditText_Work_Sms)).setText("秋游改到下周");
        main.findViewById(R.id.Button_Work_Send_Sms).performClick();
        // No toast is awaited here. Until the notice is stored, last returns an empty object whose
        // cont is null, so the condition stays false.
        waitFor("the send", () -> "秋游改到下周".equals(last().getString("cont")));
        assertEquals("1", last().getString("sendType"));
        assertEquals("23", last().getJSONArray("recUsers").getJSONObject(0).getString("id"));
    }

    /**
     * Waits until the form is shown and the loading view is gone, so each test starts only after
     * the server's answer has been applied.
     */
    private static OfficeNoticeActivity open() {
        OfficeNoticeActivity notice = start(OfficeNoticeActivity.class, new Intent());
        waitFor("the form", () -> notice.findViewById(R.id.LinearLayout_Work_Sms).getVisibility() == View.VISIBLE
                && notice.findViewById(R.id.LoadingView).getVisibility() != View.VISIBLE);
        return notice;
    }

    /** Taps a view of the tree's row as the list shows it. */
    private static void tap(ListView tree, int position, int id) {
        // getView with a null convertView inflates a fresh row bound to the current data. The
        // click goes to that row's listener, and idle lets queued work run before the caller
        // checks the result.
        tree.getAdapter().getView(position, null, tree).findViewById(id).performClick();
        idle();
    }

    private static String name(ListView tree, int position) {
        return ((TextView) tree.getAdapter().getView(position, null, tree).findViewById(R.id.TextView_Node_Name)).getText().toString();
    }

    private static String text(OfficeNoticeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The notice the stand-in recorded last. */
    private static JSONObject last() {
        JSONArray notices;
        try {
            // Checked exceptions from reaching the server's store are wrapped as unchecked, so
            // last declares none and can be called inside the conditions passed to waitFor.
            notices = BackendServer.start().store.table("notices");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // An empty table yields an empty object, so getString on it returns null instead of
        // failing on the index.
        if (notices.isEmpty()) {
            return new JSONObject();
        }
        return notices.getJSONObject(notices.size() - 1);
    }
}
