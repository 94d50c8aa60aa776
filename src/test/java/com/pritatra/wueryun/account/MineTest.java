/*
 * Exercises the Mine tab of HomeActivity and the About screen. It covers the guest's name row and
 * login entry, the notification switch and cache clearing. It also covers the message-centre, QQ
 * and phone rows, which rows depend on the user, and whether the door-card row buys a card or
 * shows an order. mineTab starts a fresh HomeActivity and selects the Mine tab. Each logged-in
 * test calls login before mineTab so the tab is built for that user, then waits for the user's
 * name, which arrives after the tab is drawn.
 */
package com.pritatra.wueryun.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.ui.HomeActivity;
import com.pritatra.wueryun.ui.account.LoginActivity;
import com.pritatra.wueryun.ui.doorcard.DoorCardActivity;
import com.pritatra.wueryun.ui.doorcard.DoorCardRecordActivity;
import com.pritatra.wueryun.ui.h5.BaseH5Activity;
import com.pritatra.wueryun.ui.mine.AbountUsActivity;
import com.pritatra.wueryun.util.StorageUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The Mine tab's settings, About, the door-card row. */
public class MineTest extends AccountAppTest {

    private static HomeActivity mineTab() {
        HomeActivity home = start(HomeActivity.class, new Intent());
        home.findViewById(R.id.TextView_Tab_Mine).performClick();
        idle();
        return home;
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void guestIsOfferedLogin() {
        HomeActivity home = mineTab();
        assertEquals("点击登录或注册", text(home, R.id.TextView_Mine_Name));
        // For a guest the logged-in block stays hidden and the avatar opens LoginActivity.
        assertFalse(shown(home.findViewById(R.id.LinearLayout_Login)));
        home.findViewById(R.id.RelativeLayout_User_Avatar).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void settingsSwitchPushClearCacheAndReachService() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserInfo user = login("parent01");
        HomeActivity home = mineTab();
        waitFor("the name", () -> text(home, R.id.TextView_Mine_Name).equals("张小明妈妈"));

        TextView notice = home.findViewById(R.id.TextView_Mine_Notice);
        // Notifications start switched on, and one tap clears both the label's selected state and
        // the preference kept by AccountKeeper.
        assertTrue(notice.isSelected());
        click(home, R.id.RelativeLayout_Mine_Notice);
        assertFalse(notice.isSelected() || AccountKeeper.isOpenNotification(app));

        // A 1 MiB file in the app's own cache directory gives clearing something to delete.
        // Afterwards the size label reads 0.00M and a second clear gets a different toast.
        File cached = new File(StorageUtils.getOwnCacheDirectory(app, "Wueryun"), "old.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1024 * 1024]);
        }
        clickForToast(home, R.id.RelativeLayout_Mine_Clear, "缓存已清理成功");
        assertFalse(cached.exists());
        assertEquals("0.00M", text(home, R.id.TextView_Mine_Buffer));
        clickForToast(home, R.id.RelativeLayout_Mine_Clear, "没有缓存可以被清理");

        click(home, R.id.RelativeLayout_Mine_Msg);
        Intent msg = nextStarted();
        assertEquals(BaseH5Activity.class.getName(), msg.getComponent().getClassName());
        // The message centre is an H5 page whose url carries the user's token as a query
        // parameter.
        assertEquals("https://h5.example/wechatweb/cloudyIndex.jsp?to=msg&token=" + user.getToken(), msg.getStringExtra("url"));

        click(home, R.id.RelativeLayout_Mine_QQ);
        // The QQ row starts an intent whose data URI has the mqqwpa scheme.
        assertEquals("mqqwpa", nextStarted().getData().getScheme());

        click(home, R.id.RelativeLayout_Mine_Phone);
        // The phone row asks first, and only the dialog's positive button starts ACTION_DIAL.
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
    }

    @Test
    public void roleFiveHasNoMessageCentreOrDoorCard() throws Exception {
        login("staff01");
        HomeActivity home = mineTab();
        waitFor("the name", () -> text(home, R.id.TextView_Mine_Name).equals("赵老师"));
        // For staff01 both the message-centre row and the door-card row stay hidden.
        assertFalse(shown(home.findViewById(R.id.RelativeLayout_Mine_Msg)));
        assertFalse(shown(home.findViewById(R.id.RelativeLayout_Mine_DoorCard)));
    }

    @Test
    public void doorCardRowBuysOrShowsTheOpenOrder() throws Exception {
        login("parent01");
        HomeActivity home = mineTab();
        waitFor("the door-card row", () -> shown(home.findViewById(R.id.RelativeLayout_Mine_DoorCard)));
        // For parent01 the row reads as a purchase and opens DoorCardActivity with price_name set.
        assertEquals("门禁卡购买", texts(home.findViewById(R.id.RelativeLayout_Mine_DoorCard)).trim());
        click(home, R.id.RelativeLayout_Mine_DoorCard);
        Intent buy = nextStarted();
        assertEquals(DoorCardActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("门禁卡", buy.getStringExtra("price_name"));

        // The second user needs a fresh home built after its own login.
        login("parent02");
        HomeActivity home2 = mineTab();
        waitFor("the door-card row", () -> shown(home2.findViewById(R.id.RelativeLayout_Mine_DoorCard)));
        // the order history (1004) may come after the row (1001): until then a tap offers to buy
        waitFor("the open order", () -> {
            // Each attempt clicks again and takes the next started intent, so a purchase intent
            // from an early tap is consumed and the loop tries again.
            click(home2, R.id.RelativeLayout_Mine_DoorCard);
            Intent next = nextStarted();
            return next != null && DoorCardRecordActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void aboutShowsVersionIconAndDials() {
        AbountUsActivity about = start(AbountUsActivity.class, new Intent());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.TextView_About_Version)).getText().toString());
        ImageView icon = about.findViewById(R.id.ImageView_About_Icon);
        // The icon starts as the launcher mipmap, and the wait ends once it has been replaced by a
        // drawable not created from that resource.
        waitFor("the server's icon", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.mipmap.ic_launcher);
        about.findViewById(R.id.Option_Tel).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Option_Tel dials at once, with no confirmation dialog, unlike the Mine tab's phone row.
        assertEquals("tel:400-123-4567", dial.getDataString());
    }
}
