/*
 * Exercises the security settings screen. open builds SecurityActivity through an
 * ActivityController kept in a field, and waits until the progress bar is hidden before returning.
 * edit taps an option row, takes the next started UpdateUserInfoActivity and checks the title it
 * was given. fill writes the three inputs, and clickForToast submits and checks the message. Tests
 * that change the password or number on the server put it back through AccountApi at the end, so
 * staff01 keeps its password and number for later tests.
 */
package com.pritatra.wueryun.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.AccountApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.ui.mine.SecurityActivity;
import com.pritatra.wueryun.ui.mine.UpdateUserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Security settings: password, SMS number with its code, e-mail. */
public class SecurityTest extends AccountAppTest {

    /**
     * Kept from the last open, so a test can pause and resume the same screen to make it fetch
     * again.
     */
    private ActivityController<SecurityActivity> security;

    private SecurityActivity open() {
        security = Robolectric.buildActivity(SecurityActivity.class, new Intent()).setup();
        SecurityActivity s = security.get();
        // The progress bar shows until the screen's fetch answers; rows read before that would not
        // hold the server's values.
        waitFor("the security info", () -> !shown(s.findViewById(R.id.progress_bar)));
        return s;
    }

    private static String row(SecurityActivity s, int id) {
        // The row's texts with line breaks turned into spaces and the ends trimmed, so a two-line
        // row compares as 短信接收号 13800000031.
        return texts(s.findViewById(id)).replace('\n', ' ').trim();
    }

    private static UpdateUserInfoActivity edit(SecurityActivity s, int option, String title) {
        s.findViewById(option).performClick();
        UpdateUserInfoActivity edit = startNext(UpdateUserInfoActivity.class);
        // The option must open the edit screen with the given title extra, which also shows the
        // right form was chosen.
        assertEquals(title, edit.getIntent().getStringExtra(UpdateUserInfoActivity.EXTRA_KEY_TITLE));
        return edit;
    }

    /**
     * All three inputs are set on each call; pass empty text for inputs a form doesn't use.
     */
    private static void fill(UpdateUserInfoActivity edit, String source, String target, String third) {
        type(edit, R.id.EditText_Source, source);
        type(edit, R.id.EditText_Target, target);
        type(edit, R.id.EditText_Third, third);
    }

    @Test
    public void changePassword() throws Exception {
        UserInfo user = login("staff01");
        UpdateUserInfoActivity edit = edit(open(), R.id.Option_Re_Pwd, "重设密码");
        // Five characters fail the length check, a wrong old password fails next, and only the
        // third try, with the old password 123456, succeeds.
        fill(edit, "123456", "abc12", "abc12");
        clickForToast(edit, R.id.Button_Update, "密码不少于6个字符");
        fill(edit, "654321", "abc1234", "abc1234");
        clickForToast(edit, R.id.Button_Update, "原密码错误");
        fill(edit, "123456", "abc1234", "abc1234");
        clickForToast(edit, R.id.Button_Update, "修改成功");
        assertTrue(edit.isFinishing());
        assertTrue(AccountApi.doLogin("staff01", "abc1234").isSuccessful());
        // Puts the password back to 123456 so other tests can still log in as staff01.
        AccountApi.updatePassword(user.getToken(), "abc1234", "123456");
    }

    @Test
    public void changeSmsNumberWithTheSentCode() throws Exception {
        UserInfo user = login("staff01");
        SecurityActivity s = open();
        assertEquals("短信接收号 13800000031", row(s, R.id.Option_Mobile));
        UpdateUserInfoActivity edit = edit(s, R.id.Option_Mobile, "修改短信接收号");
        // 23700000031 fails the number check, while 13700000031 is accepted and a code is sent to
        // it.
        fill(edit, "23700000031", "", "");
        clickForToast(edit, R.id.Button_Captchas, "请填写正确的手机号");
        fill(edit, "13700000031", "", "");
        clickForToast(edit, R.id.Button_Captchas, "发送成功");
        // The code is read from the server under sms:<number>:31 and goes in the second input.
        fill(edit, "13700000031", serverCode("sms:13700000031:31"), "");
        clickForToast(edit, R.id.Button_Update, "修改成功");
        assertTrue(edit.isFinishing());
        // back on the security screen the new number is fetched again
        security.pause().resume();
        waitFor("the new number", () -> row(s, R.id.Option_Mobile).equals("短信接收号 13700000031"));

        // Sends a code to the old number and uses it to put that number back.
        AccountApi.getValidCode(user.getToken(), "13800000031", "31");
        AccountApi.updateMobile(user.getToken(), "13800000031", serverCode("sms:13800000031:31"));
    }

    @Test
    public void changeEmail() throws Exception {
        UserInfo user = login("staff01");
        UpdateUserInfoActivity edit = edit(open(), R.id.Option_Mail, "修改邮箱");
        // The e-mail form hides the second input, so only the first field is filled.
        assertFalse(shown(edit.findViewById(R.id.LinearLayout_Target)));
        fill(edit, "zhao.school.example", "", "");
        clickForToast(edit, R.id.Button_Update, "邮箱不存在，请检查邮箱格式");
        fill(edit, "zhao@school.example", "", "");
        clickForToast(edit, R.id.Button_Update, "修改成功");
        assertEquals("zhao@school.example", AccountApi.getSecurityInfo(user.getToken()).getBody().getEmail());
    }
}
