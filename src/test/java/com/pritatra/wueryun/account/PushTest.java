/*
 * Drives the app's push receiver by sending the same broadcast the push SDK would, then checks
 * what follows. A broadcast with a client id is stored and later bound to the logged-in user. A
 * broadcast with a payload becomes a notification, and the tap intent saved in it is replayed to
 * reach the target screen. broadcast is the single entry point and idles after each send, so the
 * receiver's work has run before anything is asserted. pushMessage wraps it for payload messages
 * and reads back what the shadowed NotificationManager holds.
 */
package com.pritatra.wueryun.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.ui.HomeActivity;
import com.pritatra.wueryun.ui.MainActivity;
import com.pritatra.wueryun.ui.h5.BaseH5Activity;
import com.pritatra.wueryun.ui.launch.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** Push: the client id binds the device, a pushed message becomes a notification that opens its page. */
public class PushTest extends AccountAppTest {

    /**
     * The Robolectric application used by every helper here, for both the broadcast action and the
     * system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** What the push SDK broadcasts to the app's receiver. */
    private void broadcast(Intent extras) {
        // The action is built from the package name, since the receiver is matched on that exact
        // string; the caller's extras are copied onto the intent.
        app.sendBroadcast(new Intent("com.igexin.sdk.action." + app.getPackageName()).putExtras(extras));
        // Idles so the receiver has handled the broadcast before the caller reads notifications or
        // stored ids.
        idle();
    }

    /**
     * Every call uses the same task and message ids, and the returned list holds all notifications
     * posted so far in the test, not just the newest.
     */
    private List<Notification> pushMessage(String json) {
        // The JSON goes in as UTF-8 bytes under the payload extra, so the Chinese titles and texts
        // arrive intact.
        broadcast(new Intent().putExtra("action", 10001).putExtra("taskid", "t1").putExtra("messageid", "m1")
                .putExtra("payload", json.getBytes(StandardCharsets.UTF_8)));
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void clientIdBindsDeviceToUser() throws Exception {
        UserInfo user = login("parent01");
        start(HomeActivity.class, new Intent());
        // A broadcast with action 10002 and a clientid extra is how the client id is handed to the
        // app.
        broadcast(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-parent01"));
        assertEquals("cid-parent01", AccountKeeper.getGetuiCid(app));
        // The bind is not done when the broadcast returns, so the test polls until the last bound
        // id kept by AccountKeeper equals the user's token.
        waitFor("the binding", () -> user.getToken().equals(AccountKeeper.getGetuiLastBindUid(app)));
    }

    @Test
    public void pageMessageOpensItsPageFromTheNotification() throws Exception {
        login("parent01");
        // A message with action 2 and a url must give exactly one notification, titled from the
        // payload's title field.
        List<Notification> shown = pushMessage("{\"action\":\"2\",\"title\":\"开放日\",\"cont\":\"周六开放日\",\"url\":\"http://h5.example/open.html\"}");
        assertEquals(1, shown.size());
        assertEquals("开放日", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The saved intent of contentIntent is what a tap would fire; replaying it on HomeActivity
        // shows whether the page opens with the url and title.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        start(HomeActivity.class, tap);
        Intent page = nextStarted();
        assertEquals(BaseH5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://h5.example/open.html", page.getStringExtra("url"));
        assertEquals("开放日", page.getStringExtra("title"));
    }

    @Test
    public void plainMessageOpensTheAppAndSwitchedOffShowsNothing() {
        // With notifications switched off, the page message yields an empty list; this is the
        // first push of the test, so earlier notifications can't hide the result.
        AccountKeeper.setOpenNotification(app, false);
        assertTrue(pushMessage("{\"action\":\"2\",\"title\":\"t\",\"cont\":\"c\",\"url\":\"http://h5.example/\"}").isEmpty());
        AccountKeeper.setOpenNotification(app, true);
        // A message with action 0 has no url, so its tap opens SplashActivity and carries no
        // push_info extra.
        List<Notification> shown = pushMessage("{\"action\":\"0\",\"title\":\"通知\",\"cont\":\"明天放假\"}");
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertFalse(tap.hasExtra("push_info"));
    }

    @Test
    public void newsMessageOpensTheMessageTabOnTheLetters() throws Exception {
        login("parent01");
        List<Notification> shown = pushMessage("{\"action\":\"3\",\"title\":\"新动态\",\"cont\":\"班级有新动态\"}");
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Action 3 targets MainActivity; starting it with the tapped intent must bring the message
        // tab into view.
        MainActivity main = start(MainActivity.class, tap);
        View tab = main.getSupportFragmentManager().findFragmentByTag("message").getView();
        assertTrue(tab.isShown());
        ListView feed = tab.findViewById(R.id.ListView_Message_List);
        // The feed loads over the network, so poll until its adapter has rows before checking
        // which panel shows.
        waitFor("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0);
        // message 17 of the push turns the tab to the private letters
        assertEquals(View.VISIBLE, tab.findViewById(R.id.RelativeLayout_Per).getVisibility());
        ListView letters = tab.findViewById(R.id.ListView_Person_News_List);
        // The private letters load separately; the test waits for more than one row.
        waitFor("the letters", () -> letters.getAdapter().getCount() > 1);
    }
}
