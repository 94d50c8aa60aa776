/*
 * Checks the string, URL and process helpers directly, then through the screens that use them,
 * reading the resulting toast or button state. Each screen check logs in, starts the activity with
 * its extras, enters text, clicks, and idles the main looper so the click's work has finished
 * before the latest toast is read. The count-down test instead moves the main looper clock forward
 * by whole seconds and reads the button label after each step.
 */
package com.pritatra.wueryun.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pritatra.wueryun.AppTest;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.ui.classinfo.CreateAlbumActivity;
import com.pritatra.wueryun.ui.mine.UpdateUserInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/** The rules the screens rest on: input length, e-mail, web URLs, the count-down and the process gate. */
public class UtilTest extends AppTest {

    @Test
    public void lengthCountsChineseAsTwo() throws Exception {
        assertEquals(0, StringUtils.length(null));
        // Letters, digits and underscore count one each, so "ab1_" gives 4. Each Chinese character
        // counts two: three give 6, and "秋游a" gives 2 + 2 + 1 = 5. null gives 0.
        assertEquals(4, StringUtils.length("ab1_"));
        assertEquals(6, StringUtils.length("大一班"));
        assertEquals(5, StringUtils.length("秋游a"));

        // an album name of 9 Chinese characters (18) is over the 16 CreateAlbumActivity allows
        login("teacher01");
        CreateAlbumActivity create = start(CreateAlbumActivity.class,
                new Intent().putExtra(CreateAlbumActivity.EXTRA_KEY_CLASS_ID, "101"));
        ((EditText) create.findViewById(R.id.EditText_Album_Name)).setText("大一班秋天的照片集");
        create.findViewById(R.id.LinearLayout_Title_Right).performClick();
        idle();
        // Nine Chinese characters count 9 × 2 = 18, over the limit of 16, so the save is refused
        // with this toast.
        assertEquals("请勿超出8个中文字或16个英文字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailNeedsNameDomainAndSuffix() throws Exception {
        assertTrue(StringUtils.isValidEmail("wang.li+1@school.example"));
        assertTrue(StringUtils.isValidEmail("a_b@mail.school-cloud.cn"));
        // An address with no dot after the domain, a space in the name, or an empty name is
        // rejected; the accepted cases show that "+", "_" and "-" are allowed.
        assertFalse(StringUtils.isValidEmail("wang@school"));
        assertFalse(StringUtils.isValidEmail("wang li@school.cn"));
        assertFalse(StringUtils.isValidEmail("@school.cn"));
        assertFalse(StringUtils.isValidEmail(null));

        login("teacher01");
        UpdateUserInfoActivity update = start(UpdateUserInfoActivity.class,
                new Intent().putExtra(UpdateUserInfoActivity.EXTRA_KEY_TITLE, "修改邮箱"));
        ((EditText) update.findViewById(R.id.EditText_Source)).setText("wang@school");
        update.findViewById(R.id.Button_Update).performClick();
        idle();
        assertEquals("邮箱不存在，请检查邮箱格式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webUrlAppendsEncodedParams() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", "a b&c=d");
        params.put("name", "大一班");
        // Values are form-encoded: space becomes +, & becomes %26, = becomes %3D, and Chinese
        // becomes its UTF-8 percent bytes. The LinkedHashMap keeps the order token, then name.
        assertEquals("http://h5.example/a.jsp?token=a+b%26c%3Dd&name=%E5%A4%A7%E4%B8%80%E7%8F%AD",
                UrlUtils.buildWebUrl("http://h5.example/a.jsp", params));
        // When the base already has a query, the parameters are joined with & instead of a new ?.
        assertEquals("http://h5.example/a.jsp?x=1&token=a+b%26c%3Dd&name=%E5%A4%A7%E4%B8%80%E7%8F%AD",
                UrlUtils.buildWebUrl("http://h5.example/a.jsp?x=1", params));
        params.clear();
        params.put("appId", null);
        // A null value yields an empty value after =, and a null map returns the base URL
        // unchanged.
        assertEquals("http://h5.example/a.jsp?appId=", UrlUtils.buildWebUrl("http://h5.example/a.jsp", params));
        assertEquals("http://h5.example/a.jsp", UrlUtils.buildWebUrl("http://h5.example/a.jsp", null));
    }

    /** The captcha button of "修改短信接收号" counts down each second from 60 once the server sent the code. */
    @Test
    public void captchaButtonCountsDown() throws Exception {
        login("teacher01");
        UpdateUserInfoActivity update = start(UpdateUserInfoActivity.class,
                new Intent().putExtra(UpdateUserInfoActivity.EXTRA_KEY_TITLE, "修改短信接收号"));
        Button captcha = update.findViewById(R.id.Button_Captchas);
        CharSequence label = captcha.getText();
        ((EditText) update.findViewById(R.id.EditText_Source)).setText("2380000001");
        captcha.performClick();
        idle();
        // The ten-digit number is refused with a toast and the count-down never starts; the
        // eleven-digit number below gets the "发送成功" reply.
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());

        ((EditText) update.findViewById(R.id.EditText_Source)).setText("13800000099");
        captcha.performClick();
        waitFor("the code sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The count starts at 60 with the button disabled, right after the success toast.
        assertEquals("已发送(60s)", captcha.getText().toString());
        assertFalse(captcha.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("已发送(59s)", captcha.getText().toString());
        // After 1 + 58 seconds the count has gone from 60 down to 1; one more second restores the
        // label saved before any click and re-enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertEquals("已发送(1s)", captcha.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(label, captcha.getText().toString());
        assertTrue(captcha.isEnabled());
    }

    /** BaseApplication sets up only in the app's own process, found by its pid. */
    @Test
    public void processNameGatesStartUp() {
        // The current pid resolves to the package's process name, while pid -1 matches no process
        // and gives null.
        assertEquals("com.pritatra.wueryun",
                CommUtils.getAppProcessName(RuntimeEnvironment.getApplication(), android.os.Process.myPid()));
        assertNull(CommUtils.getAppProcessName(RuntimeEnvironment.getApplication(), -1));
        // The loader is destroyed first, so isInited being true afterwards shows that onCreate ran
        // its set-up in this process.
        ImageLoader.getInstance().destroy();
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(ImageLoader.getInstance().isInited());
    }
}
