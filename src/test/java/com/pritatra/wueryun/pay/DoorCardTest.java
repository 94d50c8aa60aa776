/*
 * Tests buying a door card, listing, paying and deleting orders, and paying pending fees, by
 * driving DoorCardActivity, DoorCardRecordActivity, ActivityPay and HomeActivity through their
 * views. Views are found by their shown text with find and click, and address wheels are turned
 * through pickAddress. Each next activity is taken by started from the queued intents, then
 * launched with start when its screen must be checked. Every wait goes through settle, which
 * advances the main looper clock on each poll so delayed posts and dialogs can run. Payment
 * attempts are expected to fail, and some tests read PayApi afterwards to see orders and fees
 * unchanged.
 */
package com.pritatra.wueryun.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pritatra.wueryun.AppTest;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.PayApi;
import com.pritatra.wueryun.data.entity.pay.PayOrder;
import com.pritatra.wueryun.data.entity.pay.PayOrderInfo;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.HomeActivity;
import com.pritatra.wueryun.ui.doorcard.DoorCardActivity;
import com.pritatra.wueryun.ui.doorcard.DoorCardRecordActivity;
import com.pritatra.wueryun.ui.payment.ActivityPay;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** 门禁卡购买、订单与缴费. The billing stand-ins answer unpaid and have no paid switch. */
public class DoorCardTest extends AppTest {

    @Test
    public void aBoughtCardIsAnUnpaidOrderThatAlipayLeavesUnpaidAndThatCanBeDeleted() throws Exception {
        login("parent01");
        DoorCardActivity card = openCard();
        // Colour and style are chosen by their labels, and find skips invisible views, so only a
        // shown option can be clicked.
        click(card.getWindow().getDecorView(), "粉色");
        click(card.getWindow().getDecorView(), "钥匙扣");
        ((EditText) card.findViewById(R.id.EditText_Phone)).setText("13900000021");
        ((EditText) card.findViewById(R.id.et_address)).setText("文三路1号");
        // After this click, with the chosen style and the Hangzhou address, the total is expected
        // to read 50.00 with 0.00 freight.
        card.findViewById(R.id.Button_Increase).performClick();
        pickAddress(card, "浙江省", "杭州市");
        // The field also ends with a district that the test never picks, so the picker supplies it
        // on confirm.
        assertEquals("浙江省杭州市上城区", text(card, R.id.et_city));
        assertEquals("总计:50.00元（含运费0.00元）", text(card, R.id.TextView_Total));
        assertTrue(card.findViewById(R.id.TextView_Buy).isEnabled());

        // Buying starts ActivityPay with a PayOrder extra whose price matches the shown total.
        card.findViewById(R.id.TextView_Buy).performClick();
        Intent pay = started(ActivityPay.class);
        PayOrder order = pay.getParcelableExtra("PayOrder");
        assertEquals("50.00", order.getPrice());

        // Clicking pay with no method chosen leads to the Alipay failure toast, and the screen
        // must stay open afterwards.
        ActivityPay screen = start(ActivityPay.class, pay);
        assertEquals("确认支付¥50.00", text(screen, R.id.tv_pay));
        screen.findViewById(R.id.tv_pay).performClick();
        settle("the Alipay answer", () -> "支付失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // The record list is expected to show the new unpaid order in row 0 next to an older
        // shipped one, with the order number and the full address just entered.
        DoorCardRecordActivity record = start(DoorCardRecordActivity.class, new Intent());
        settle("the orders", () -> rows(record).contains("未支付"));
        assertTrue(rows(record).contains("已发货"));
        View row = ((ListView) record.findViewById(R.id.ListView_Record_List)).getChildAt(0);
        assertTrue(texts(row).contains("订单号：" + order.getOrderNum()));
        assertTrue(texts(row).contains("浙江省杭州市上城区文三路1号"));

        // The PayOrderInfo sent to the pay screen is kept, so a record screen can later be started
        // with it after the order is gone.
        row.findViewById(R.id.tv_pay).performClick();
        ArrayList<PayOrderInfo> shown = new ArrayList<>();
        shown.add(started(ActivityPay.class).getParcelableExtra("PayOrderInfo"));
        // tv_edit removes the order: it reopens the card screen with the same price name and
        // finishes the record screen, and a fresh record list then no longer shows an unpaid
        // order.
        row.findViewById(R.id.tv_edit).performClick();
        assertEquals("门禁卡", started(DoorCardActivity.class).getStringExtra("price_name"));
        assertTrue(record.isFinishing());
        DoorCardRecordActivity again = start(DoorCardRecordActivity.class, new Intent());
        settle("the orders", () -> rows(again).contains("已发货"));
        assertFalse(rows(again).contains("未支付"));

        // Started with the kept order as its extra, this screen still lists the removed order, and
        // removing it again is expected to end in the failure toast.
        DoorCardRecordActivity stale = start(DoorCardRecordActivity.class, new Intent().putParcelableArrayListExtra("payOrderInfos", shown));
        ((ListView) stale.findViewById(R.id.ListView_Record_List)).getChildAt(0).findViewById(R.id.tv_edit).performClick();
        settle("the refusal", () -> "删除订单失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void freightFollowsTheRegionAndBuyWaitsForPhoneAndStyle() throws Exception {
        login("parent01");
        DoorCardActivity card = openCard();
        // Freight is checked for five regions, each added to a 15.00 card price: Shanghai 8.00
        // gives 23.00, Ningbo 5.00 gives 20.00, Nanjing 8.00 gives 23.00, Baotou 15.00 gives 30.00
        // and Beijing 10.00 gives 25.00.
        pickAddress(card, "上海市", "上海市");
        click(card.getWindow().getDecorView(), "蓝色");
        // Buy stays disabled until a colour and style pair is chosen and a phone is entered; the
        // address alone does not enable it.
        assertFalse("no style matched yet", card.findViewById(R.id.TextView_Buy).isEnabled());
        click(card.getWindow().getDecorView(), "卡片");
        assertFalse("no phone yet", card.findViewById(R.id.TextView_Buy).isEnabled());
        assertEquals("总计:23.00元（含运费8.00元）", text(card, R.id.TextView_Total));
        pickAddress(card, "浙江省", "宁波市");
        assertEquals("总计:20.00元（含运费5.00元）", text(card, R.id.TextView_Total));
        pickAddress(card, "江苏省", "南京市");
        assertEquals("总计:23.00元（含运费8.00元）", text(card, R.id.TextView_Total));
        pickAddress(card, "内蒙古自治区", "包头市");
        assertEquals("总计:30.00元（含运费15.00元）", text(card, R.id.TextView_Total));
        pickAddress(card, "北京市", "北京市");
        assertEquals("总计:25.00元（含运费10.00元）", text(card, R.id.TextView_Total));
        ((EditText) card.findViewById(R.id.EditText_Phone)).setText("13900000021");
        // Setting the phone text enables buy once the looper has run, which settle provides.
        settle("the phone", () -> card.findViewById(R.id.TextView_Buy).isEnabled());
    }

    @Test
    public void anUnpaidOrderIsPaidByWechatInVain() throws Exception {
        login("parent02");
        DoorCardRecordActivity record = start(DoorCardRecordActivity.class, new Intent());
        // parent02 is expected to hold an existing unpaid order in row 0.
        settle("the orders", () -> rows(record).contains("DC202612120002"));
        View row = ((ListView) record.findViewById(R.id.ListView_Record_List)).getChildAt(0);
        assertTrue(texts(row).contains("未支付"));

        row.findViewById(R.id.tv_pay).performClick();
        ActivityPay pay = start(ActivityPay.class, started(ActivityPay.class));
        assertEquals("确认支付¥58.00", text(pay, R.id.tv_pay));
        // Choosing WeChat before paying changes which failure toast appears; afterwards the first
        // history entry still reports type 0, which this test expects for an unpaid order.
        pay.findViewById(R.id.tv_wechat).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        settle("the WeChat answer", () -> "调用微信失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals("0", PayApi.getPayOrderInfoHistory(DataManager.getInstance().getUserInfo().getToken())
                .getBody().getHpList().get(0).getType());
    }

    @Test
    public void pendingFeesPopUpAtStartAndStayUnpaid() throws Exception {
        login("parent02");
        // Starting HomeActivity for parent02 pops up a fees dialog on its own, found as the latest
        // dialog once its texts include the expected fee item.
        HomeActivity home = start(HomeActivity.class, new Intent());
        settle("the fees dialog", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("12月伙食费"));
        Dialog fees = ShadowDialog.getLatestDialog();
        assertTrue(texts(fees.getWindow().getDecorView()).contains("2250.00元"));
        fees.findViewById(R.id.btn_pay).performClick();

        ActivityPay pay = start(ActivityPay.class, started(ActivityPay.class));
        assertEquals("确认支付¥2250.00", text(pay, R.id.tv_pay));
        pay.findViewById(R.id.tv_pay).performClick();
        settle("the Alipay answer", () -> "支付失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        // After the failed payment the fee list still holds two entries.
        assertEquals(2, PayApi.getPaymentList(DataManager.getInstance().getUserInfo().getToken()).getPaymentList().size());
    }

    /**
     * Opens the card screen with the price_name extra and waits until both the purchase notes
     * title and the goods list, including the style the tests pick, have loaded.
     */
    private static DoorCardActivity openCard() {
        DoorCardActivity card = start(DoorCardActivity.class, new Intent().putExtra("price_name", "门禁卡"));
        settle("the goods", () -> "门禁卡购买须知".equals(text(card, R.id.tv_desc_title))
                && texts(card.findViewById(R.id.RecyclerView)).contains("钥匙扣"));
        assertEquals("门禁卡购买", ((TextView) card.findViewById(R.id.TextView_Title_Center_Label)).getText().toString());
        return card;
    }

    /** Opens the picker from the city field, turns its wheels to the province and city, and confirms. */
    private static void pickAddress(Activity card, String province, String city) {
        card.findViewById(R.id.et_city).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The wheels are reached by position: the picker's content root, its first child, then
        // that child's second child, which holds the province wheel first and the city wheel
        // second.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // turn reads the displayed values at call time, so the city lookup sees whatever the
        // province change left in the city wheel, and the two calls must stay in this order.
        turn((NumberPicker) wheels.getChildAt(0), province);
        turn((NumberPicker) wheels.getChildAt(1), city);
        click(picker.getWindow().getDecorView(), "确定");
        // An always-true condition still makes settle advance the clock once, so the total is
        // recomputed before the caller reads it.
        settle("the total", () -> true);
    }

    private static void turn(NumberPicker wheel, String name) {
        // setValue alone does not notify the change listener, so the listener held by the shadow
        // is called by hand with the old and new index.
        int old = wheel.getValue();
        int value = Arrays.asList(wheel.getDisplayedValues()).indexOf(name);
        wheel.setValue(value);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    private static Intent started(Class<?> type) {
        // A one-element array lets the lambda keep the intent it took, since each poll consumes
        // one queued intent.
        Intent[] next = new Intent[1];
        settle(type.getSimpleName(), () -> (next[0] = nextStarted()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Collects the texts of the whole record list, so contains checks look across all rows at
     * once.
     */
    private static String rows(Activity a) {
        return texts(a.findViewById(R.id.ListView_Record_List));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the visible view under the root that shows the text. */
    private static void click(View root, String text) {
        View v = find(root, text);
        assertTrue("no view shows " + text, v != null);
        v.performClick();
        settle(text, () -> true);
    }

    private static View find(View v, String text) {
        // Invisible views and their whole subtrees are skipped, so a hidden view with the same
        // text is never matched.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an exact match on the full text counts, and the search is depth-first, so the first
        // match in child order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Like waitFor, with the clock moving, so delayed posts and layout passes run too. */
    private static void settle(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll advances the main looper by 150 ms, so a condition that needs delayed work
            // becomes true only after enough polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            return condition.getAsBoolean();
        });
    }
}
