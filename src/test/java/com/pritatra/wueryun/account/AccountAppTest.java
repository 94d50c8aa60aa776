package com.pritatra.wueryun.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pritatra.wueryun.AppTest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/** Helpers of the account tests. */
public abstract class AccountAppTest extends AppTest {

    /**
     * A field of the server stand-in's store: "codes" (captcha by "yzm:uuid", SMS by "sms:mobile:userId"),
     * "files" (served by path). The server runs in the test sandbox that started it first, so it is found
     * through its dispatcher thread's class loader.
     */
    @SuppressWarnings("unchecked")
    protected static <V> Map<String, V> serverStore(String field) throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("HTTP-Dispatcher".equals(t.getName())) {
                Class<?> server = Class.forName("stub.server.BackendServer", true, t.getContextClassLoader());
                Field running = server.getDeclaredField("running");
                running.setAccessible(true);
                Object store = server.getField("store").get(running.get(null));
                return (Map<String, V>) store.getClass().getField(field).get(store);
            }
        }
        throw new AssertionError("server stand-in not running");
    }

    protected static String serverCode(String key) throws Exception {
        return AccountAppTest.<String>serverStore("codes").get(key);
    }

    /** Waits for the app to start an activity, checks its class and starts it. */
    protected static <T extends Activity> T startNext(Class<T> type) {
        waitFor(type.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    protected static void waitToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks the view and waits for the toast it leads to. */
    protected static void clickForToast(Activity a, int id, String text) {
        int before = ShadowToast.shownToastCount();
        click(a, id);
        waitFor("toast " + text, () -> ShadowToast.shownToastCount() > before);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    protected static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
}
