/*
 * Starts three screens under a new user and checks each against the server through AppRunner. The
 * invitation card's share needs a share fetched from the server and then the device's WeChat. The
 * coupon code form closes itself only after a successful redemption. The grid of followed doctors
 * is filled from two doctors followed beforehand by direct posts.
 */
package com.evrinix.familydoctor.oldscreens;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.mine.AddCouponActivity;
import com.evrinix.familydoctor.mine.DoctorDetailActivity;
import com.evrinix.familydoctor.mine.MineInvitationCardActivity;
import com.evrinix.familydoctor.mine.MyDoctorActivity;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 36: the invitation card, adding a coupon by code and the older grid of my doctors, each started directly. */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {
    @Before
    public void setUp() {
        AppRunner.server();
    }

    @Test
    public void invitationCardFetchesTheShareThenHandsItToWeChat() {
        AppRunner.newUser();
        Activity a = Robolectric.buildActivity(MineInvitationCardActivity.class).setup().get();
        AppRunner.click(a, "分享给微信好友");
        // the share is fetched, then WeChat (absent on this device) says so
        assertTrue(AppRunner.idleUntil(() -> "您还未安装微信客户端".equals(AppRunner.toast()), 10000));
        // Confirms the WeChat message came after the share was fetched, not instead of the fetch.
        assertTrue(AppRunner.server().requests().contains("api/open/v2/wx_share"));
        // a session the server no longer knows: its message, no share
        SharedPreferencesUtils.saveUserInfoJSON(RuntimeEnvironment.getApplication(), "{\"data\":{\"access_token\":\"expired\",\"user\":{}}}");
        AppRunner.click(a, "分享给微信好友");
        assertTrue(AppRunner.idleUntil(() -> "请先登录".equals(AppRunner.toast()), 10000));
    }

    @Test
    public void couponCodeIsRedeemedOnce() {
        AppRunner.newUser();
        Activity a = Robolectric.buildActivity(AddCouponActivity.class).setup().get();
        EditText code = a.findViewById(R.id.couponcode_edit);
        // Each case is a code and the toast it must produce. Sending the same valid code twice
        // shows that a redeemed code is refused the second time.
        String[][] cases = {{"", "请输入优惠码"}, {"NOPE", "兑换码无效"}, {"WELCOME5", "兑换成功，获得新人红包"}, {"WELCOME5", "您已兑换过该兑换码"}};
        for (String[] c : cases) {
            code.setText(c[0]);
            a.findViewById(R.id.activate_btn).performClick();
            assertTrue(c[1], AppRunner.idleUntil(() -> c[1].equals(AppRunner.toast()), 10000));
            // Only the success case finishes the screen.
            assertEquals(c[1].startsWith("兑换成功"), a.isFinishing());
            if (a.isFinishing()) {
                // A successful redemption finishes with result code 2.
                assertEquals(2, shadowOf(a).getResultCode());
                // A finishing screen is replaced by a new one and the field is looked up again, so
                // the next case types into a live form.
                a = Robolectric.buildActivity(AddCouponActivity.class).setup().get();
                code = a.findViewById(R.id.couponcode_edit);
            }
        }
        // The redeemed coupon now appears among the user's unexpired tickets.
        assertTrue(AppRunner.post("ticket/v2/my_ticket_list_notexpire").toJSONString().contains("新人红包"));
    }

    @Test
    public void myDoctorsGridOpensADoctor() {
        AppRunner.newUser();
        // Follows two doctors so the grid has exactly two cells to wait for.
        AppRunner.post("doctor/v2/care", "type", "1", "doctor_id", "103");
        AppRunner.post("doctor/v2/care", "type", "1", "doctor_id", "104");
        Activity a = Robolectric.buildActivity(MyDoctorActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.doctorGridView);
        assertTrue(AppRunner.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 2, 10000));
        String texts = AppRunner.texts(a);
        assertTrue(texts, texts.contains("陈刚\n主治医师\n外科\n市第二人民医院\n") && texts.contains("赵丽\n"));
        // The first cell's details button opens the doctor screen, whose text is then checked for
        // that doctor's bio.
        AppRunner.click(grid.getChildAt(0), "医生详情");
        Activity d = AppRunner.next(10000);
        assertTrue(d instanceof DoctorDetailActivity);
        assertTrue(AppRunner.texts(d).contains("外科临床十年。\n"));
    }
}
