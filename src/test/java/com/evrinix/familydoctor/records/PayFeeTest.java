/*
 * Robolectric tests of the fee payment page. payPage sets up a fresh account with the given
 * coupons and an accepted inquiry whose doctor asks for the fee, taps its row, waits for the fee
 * dialog and follows 去支付 to PayFeeActivity. The tests check coupon preselection and switching
 * through ChooseTicketActivity, a coupon that covers the whole fee, and an Alipay call that ends
 * in failure. With the PaidPayTask shadow installed, Alipay reports success and the flow moves on
 * to the rating screen.
 */
package com.evrinix.familydoctor.records;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.evrinix.familydoctor.R;
import com.alipay.sdk.app.PayTask;
import com.evrinix.familydoctor.account.records.ChooseTicketActivity;
import com.evrinix.familydoctor.account.records.CommentAfterPaySuccessActivity;
import com.evrinix.familydoctor.account.records.PayFeeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import standin.AppRunner;
import standin.StandInServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PayFeeTest {
    /** From the start (or the records screen) to the payment page of an inquiry whose doctor asks for fee; the user holds the coupons of these codes. */
    static Activity payPage(boolean fromStart, double fee, String... coupons) {
        StandInServer server = AppRunner.server();
        Records.newUser(coupons);
        int id = Records.ask("胃痛", "");
        server.acceptInquiry(id, "101");
        server.askPayment(id, fee);
        Activity records = Records.openRecords(fromStart);
        Records.tap(records, 0);
        // Two decimals: a fee of 30 gives 30.00 and 12.5 gives 12.50.
        String asks = "本次问诊费用为" + String.format("%.2f", fee) + "元";
        // The dialog opens after the tap's request returns, so its presence and text are polled
        // for up to 3 s.
        assertTrue(AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && AppRunner.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(asks), 3000));
        Dialog ask = ShadowDialog.getLatestDialog();
        AppRunner.click(ask.getWindow().getDecorView(), "去支付");
        Activity pay = AppRunner.next(3000);
        assertTrue(pay instanceof PayFeeActivity);
        return pay;
    }

    @Test
    public void pendingFeeOpensPaymentWithFirstCouponAndAlipayUnpaidStays() {
        // With two coupons the first one, 20.00 off, is preselected: 30 - 20 gives a total of
        // 10.0, shown with one decimal unlike the fee.
        Activity pay = payPage(true, 30, "HEALTH2024", "WELCOME5");
        String t = AppRunner.texts(pay);
        // Each fragment is checked on its own, and the message carries the full page text.
        for (String s : new String[]{"李明\n主任医师\n内科\n市第一人民医院", "30.00元", "2张可用\n已抵扣 \n20.00元>", "支付宝支付\n微信支付\n即将开通", "合计：\n10.0元"}) {
            assertTrue(s + " in " + t, t.contains(s));
        }
        pay.findViewById(R.id.ll_goChooseTicket).performClick();
        Activity choose = AppRunner.next(1000);
        assertTrue(choose instanceof ChooseTicketActivity);
        ListView tickets = choose.findViewById(R.id.lv_main);
        AppRunner.idleUntil(() -> tickets.getChildCount() == 2, 1000);
        // Picking the second coupon gives 5.00 off, so the total becomes 30 - 5 = 25.0.
        tickets.performItemClick(tickets.getChildAt(1), 1, 0);
        choose.finish();
        // The chooser is finished and its result handed back to the payment page before the texts
        // are read.
        AppRunner.returnTo(pay, choose);
        assertTrue(AppRunner.texts(pay).contains("5.00元>\n"));
        assertTrue(AppRunner.texts(pay).contains("合计：\n25.0元"));

        AppRunner.click(pay, "确认支付");
        // Without the PaidPayTask shadow the Alipay call fails: a 支付失败 toast, the page stays open
        // and no screen starts within 300 ms.
        assertTrue(AppRunner.idleUntil(() -> "支付失败".equals(AppRunner.toast()), 3000));
        assertFalse(pay.isFinishing());
        assertNull(AppRunner.next(300));

        // Only a key-down back event is sent, and it raises the confirm-leave dialog instead of
        // closing at once.
        pay.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        Dialog leave = ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.texts(leave.getWindow().getDecorView()).contains("还未完成支付，确定要离开吗？"));
        AppRunner.click(leave.getWindow().getDecorView(), "离开");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void couponCoveringTheFeeNeedsNoPaymentAndLeadsToRating() {
        // The 20.00 coupon exceeds the 12.5 fee, so the total shows 0.0 rather than a negative
        // amount.
        Activity pay = payPage(false, 12.5, "HEALTH2024");
        assertTrue(AppRunner.texts(pay).contains("1张可用\n已抵扣 \n20.00元>\n"));
        assertTrue(AppRunner.texts(pay).contains("合计：\n0.0元"));
        AppRunner.click(pay, "确认支付");
        assertTrue(AppRunner.next(3000) instanceof CommentAfterPaySuccessActivity);
        assertTrue(pay.isFinishing());
        // Paying with the coupon alone moves the inquiry to status 4 at StandInServer and uses up
        // the coupon, leaving no unexpired tickets.
        int id = AppRunner.server().lastInquiryId();
        assertEquals(4, AppRunner.server().inquiry(id).getIntValue("status"));
        assertTrue(AppRunner.post("ticket/v2/my_ticket_list_notexpire").getJSONObject("data").getJSONArray("ticket_list").isEmpty());
    }

    /** The billing stand-in set to paid, for the paid path: Alipay answers 9000. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Returns a result string with resultStatus 9000 and the order info echoed back; it is
         * used only by the test configured with this shadow.
         */
        @Implementation
        protected String pay(String orderInfo) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void withoutCouponThePaidAlipayOrderLeadsToRating() {
        // With no coupons the page shows 未使用 and the full fee, formatted 12.50 with two decimals.
        Activity pay = payPage(false, 12.5);
        assertTrue(AppRunner.texts(pay).contains("0张可用\n未使用\n"));
        assertTrue(AppRunner.texts(pay).contains("合计：\n12.50元"));
        AppRunner.click(pay, "确认支付");
        assertTrue(AppRunner.next(3000) instanceof CommentAfterPaySuccessActivity);
    }
}
