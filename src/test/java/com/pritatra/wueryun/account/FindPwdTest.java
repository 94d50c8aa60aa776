/*
 * Walks password recovery through its three screens: mobile entry, SMS code and new password.
 * askFor opens the mobile screen with a typed number. enterCode reads the code the server stored
 * under a key of the form sms:mobile:userId, submits it and takes the reset screen. newPwd fills
 * both password fields without submitting. The first test resets a password and logs in with it,
 * then writes 123456 back.
 */
package com.pritatra.wueryun.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.AccountApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.ui.account.FindPwdActivity;
import com.pritatra.wueryun.ui.account.FindPwdResetActivity;
import com.pritatra.wueryun.ui.account.FindPwdValidCodeActivity;

import org.junit.Test;

/** Recover a password: mobile, SMS code, new password. */
public class FindPwdTest extends AccountAppTest {

    private static FindPwdActivity askFor(String mobile) {
        FindPwdActivity find = start(FindPwdActivity.class, new Intent());
        type(find, R.id.EditText_FindPwd_Mobile, mobile);
        return find;
    }

    private static FindPwdResetActivity enterCode(FindPwdValidCodeActivity code, String key) throws Exception {
        type(code, R.id.EditText_FindPwd_ValidCode, serverCode(key));
        click(code, R.id.Button_FindPwd_Submit);
        return startNext(FindPwdResetActivity.class);
    }

    private static void newPwd(FindPwdResetActivity reset, String pwd, String repeat) {
        type(reset, R.id.EditText_FindPwd_Pwd, pwd);
        type(reset, R.id.EditText_FindPwd_PwdRepeat, repeat);
    }

    @Test
    public void pickAccountOfSharedMobileAndResetItsPassword() throws Exception {
        FindPwdActivity find = askFor("13900000022");
        // A mobile shared by two accounts stops at the account list with a toast instead of moving
        // on, and row 1 of that list is parent03.
        clickForToast(find, R.id.Button_Submit, "请选择一个用户");
        ListView list = find.findViewById(R.id.ListView_FindPwd_Account);
        assertEquals("parent03", texts(list.getAdapter().getView(1, null, list)).trim());
        list.performItemClick(null, 1, 0);
        FindPwdValidCodeActivity code = startNext(FindPwdValidCodeActivity.class);
        // The SMS key uses the picked account's id, 23, which the login below confirms.
        FindPwdResetActivity reset = enterCode(code, "sms:13900000022:23");
        newPwd(reset, "abc123", "abc123");
        click(reset, R.id.Button_FindPwd_Submit);
        waitFor("the success panel", () -> shown(reset.findViewById(R.id.LinearLayout_Reset_Success)));
        // After a successful submit, the success panel replaces the form.
        assertFalse(shown(reset.findViewById(R.id.LinearLayout_ResetPwd)));
        click(reset, R.id.Button_FindPwd_Success);
        // Confirming success finishes all three screens of the flow together.
        assertTrue(find.isFinishing() && code.isFinishing() && reset.isFinishing());

        UserInfo user = AccountApi.doLogin("parent03", "abc123").getBody();
        assertEquals("23", user.getUserId());
        // Puts parent03's password back to 123456 so logins as that account elsewhere still match.
        AccountApi.updatePassword(user.getToken(), "abc123", "123456");
    }

    @Test
    public void singleAccountGoesStraightToCodeAndRulesAreChecked() throws Exception {
        FindPwdActivity find = askFor("1380000001");
        // A ten-digit number gets the format toast and never reaches the code screen.
        clickForToast(find, R.id.Button_Submit, "请填写正确的手机号");
        type(find, R.id.EditText_FindPwd_Mobile, "13800000011");
        click(find, R.id.Button_Submit);
        FindPwdValidCodeActivity code = startNext(FindPwdValidCodeActivity.class);
        // With a single account the list stays empty and the code screen opens at once. Its hint
        // masks the middle five digits, so 13800000011 becomes 138*****011.
        assertEquals(0, ((ListView) find.findViewById(R.id.ListView_FindPwd_Account)).getAdapter().getCount());
        assertEquals("您的手机138*****011\n会收到一条验证码",
                ((TextView) code.findViewById(R.id.TextView_FindPwd_ValidCodeHasSent)).getText().toString());
        type(code, R.id.EditText_FindPwd_ValidCode, "x");
        clickForToast(code, R.id.Button_FindPwd_Submit, "验证码错误");
        // A wrong code starts no activity.
        assertNull(nextStarted());

        FindPwdResetActivity reset = enterCode(code, "sms:13800000011:11");
        newPwd(reset, "Abc123", "Abc123");
        // An uppercase letter fails the character rule, and then two differing entries fail the
        // repeat check.
        clickForToast(reset, R.id.Button_FindPwd_Submit, "请输入小写英文字母或数字");
        newPwd(reset, "abc123", "abc124");
        clickForToast(reset, R.id.Button_FindPwd_Submit, "两次输入的密码不同");
        // Neither rejected attempt changed the password, so teacher01 still logs in with 123456.
        assertTrue(AccountApi.doLogin("teacher01", "123456").isSuccessful());
    }
}
