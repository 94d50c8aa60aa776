/*
 * Checks registration end to end. Helpers fill the form, and the captcha code is read from the
 * server's record for the uuid in the captcha URL. Each attempt is judged by the toast shown on
 * submit, and on success by a login through AccountApi. captcha needs the activity to have loaded
 * its captcha URL into the WebView first. Several submits reuse one activity, so each fill
 * overwrites all four fields.
 */
package com.pritatra.wueryun.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.AccountApi;
import com.pritatra.wueryun.ui.account.LoginActivity;
import com.pritatra.wueryun.ui.account.RegisterActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Register with the captcha, then log in with the new account. */
public class RegisterTest extends AccountAppTest {

    /** Loads the captcha the WebView shows (WebView loads nothing here) and reads its code as a person would. */
    private static String captcha(RegisterActivity reg) throws Exception {
        // The WebView only records the URL it was asked to load, so the image is fetched straight
        // from that URL.
        String url = shadowOf((WebView) reg.findViewById(R.id.WebView_Vericode)).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            // The content type must be a PNG, and the stream is read to its end so the request
            // completes as a real view's would.
            assertEquals("image/png", c.getContentType());
            while (in.read() >= 0) {
            }
        }
        // The server keeps the code under yzm: plus everything after uuid= in the URL; for
        // example, a URL ending in uuid=ab12 gives the key yzm:ab12.
        return serverCode("yzm:" + url.substring(url.indexOf("uuid=") + 5));
    }

    /**
     * Writes all four fields each time, so a later call replaces earlier input on the same screen.
     */
    private static void fill(RegisterActivity reg, String account, String pwd, String confirm, String code) {
        type(reg, R.id.EditText_Account, account);
        type(reg, R.id.EditText_Password, pwd);
        type(reg, R.id.EditText_Password_Confirm, confirm);
        type(reg, R.id.EditText_Authcode, code);
    }

    @Test
    public void registerCreatesAccountThatLogsIn() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class, new Intent());
        fill(reg, "newfamily", "abc12345", "abc12345", captcha(reg));
        clickForToast(reg, R.id.Button_Submit, "注册成功，请登录");
        assertTrue(reg.isFinishing());
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AccountApi.doLogin("newfamily", "abc12345").isSuccessful());
    }

    @Test
    public void refusesMismatchWrongCaptchaAndTakenName() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class, new Intent());
        // The confirmation drops the last character, so the two passwords differ.
        fill(reg, "newfamily2", "abc12345", "abc1234", "1");
        clickForToast(reg, R.id.Button_Submit, "密码不一致");
        fill(reg, "newfamily2", "abc12345", "abc12345", "");
        clickForToast(reg, R.id.Button_Submit, "请输入验证码");
        String code = captcha(reg);
        // Picks a code that can't match the real one: 0001 when the real code is 0000, otherwise
        // 0000.
        fill(reg, "newfamily2", "abc12345", "abc12345", code.equals("0000") ? "0001" : "0000");
        clickForToast(reg, R.id.Button_Submit, "验证码错误");
        // teacher01 already exists, so the name is refused even with a valid captcha.
        fill(reg, "teacher01", "abc12345", "abc12345", captcha(reg));
        clickForToast(reg, R.id.Button_Submit, "该账号已被注册");
        // After every refusal the screen stays open.
        assertTrue(!reg.isFinishing());
    }
}
