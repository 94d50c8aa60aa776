package com.pritatra.wueryun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.pritatra.wueryun.api.AccountApi;
import com.pritatra.wueryun.api.HomeApi;
import com.pritatra.wueryun.data.database.UserInfoDao;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.classinfo.HomePageClass;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stub.server.BackendServer;

/** Runs the app under Robolectric against the server stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
        // another sandbox may run it: each test class starts from the seed data all the same
        HttpURLConnection reset = (HttpURLConnection) new URL("http://localhost/stub/reset").openConnection();
        reset.setRequestMethod("POST");
        assertEquals(200, reset.getResponseCode());
        reset.disconnect();
    }

    /** The app's start marks leftover uploads and messages failed on a thread of its own: a test begins after it. */
    @Before
    public void waitForStartThread() throws InterruptedException {
        finishBackgroundWork();
    }

    /** A user taps only what is shown: a tap on a view that is hidden, or lies in a hidden one, fails the test. */
    @Before
    public void tapOnlyShownViews() {
        ShadowView.addGlobalPerformClickListener(v -> {
            for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
                assertEquals("a tap on a hidden " + v, View.VISIBLE, ((View) p).getVisibility());
            }
        });
    }

    /** The app's singletons outlive a test: the next test starts as a fresh process would. */
    @After
    public void endProcess() throws InterruptedException {
        finishBackgroundWork();
        OpenHelperManager.setHelper(null);
        DataManager.getInstance().clear();
        MessageManager.getInstance().removeAllListener();
    }

    /**
     * Idles the main looper until no thread runs the app's code or loads a picture: work that a test
     * started posts its results into this test, not into the next one's setup.
     */
    protected static void finishBackgroundWork() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < end; ) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || Thread.getAllStackTraces().entrySet().stream()
                    .anyMatch(t -> t.getKey() != Thread.currentThread() && busy(t.getKey(), t.getValue()));
            idle();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    /** A thread is started and not yet running, runs the app's code, loads a picture, or runs a task that it was handed. */
    private static boolean busy(Thread thread, StackTraceElement[] stack) {
        String frames = Arrays.toString(stack);
        return thread.getName().startsWith("Thread-") && stack.length == 0
                || frames.contains("com.pritatra.wueryun.") || frames.contains("DisplayImageTask")
                || frames.contains("ThreadPoolExecutor.runWorker") && !frames.contains("ThreadPoolExecutor.getTask");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; background work posts its results to it. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in through the app's own API and keeps the user as LoginActivity does. */
    protected static UserInfo login(String account) throws Exception {
        UserInfo user = AccountApi.doLogin(account, "123456").getBody();
        DataManager.getInstance().setUserInfo(user);
        new UserInfoDao(RuntimeEnvironment.getApplication()).save(user);
        return user;
    }

    /** Logs in and caches the classes as ClassFragment does after loading the class page (304). */
    protected static UserInfo loginWithClasses(String account) throws Exception {
        UserInfo user = login(account);
        HomePageClass page = HomeApi.getHomePageClass(user.getToken(), null).getBody();
        DataSerializationManager dsm = new DataSerializationManager(RuntimeEnvironment.getApplication());
        dsm.saveHomePageClass(page);
        dsm.saveClassList((ArrayList<ClassInfo>) page.getClasses());
        ArrayList<ClassInfo> manage = new ArrayList<>();
        for (ClassInfo c : page.getClasses()) {
            if ("1".equals(c.getCanManage())) {
                manage.add(c);
            }
        }
        dsm.saveManageClassList(manage);
        return user;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity that the app started last, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The visible texts under the view, one per line. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
