/*
 * Drives the app from Home into the coupon screen and checks what its two tab fragments list.
 * coupons() launches Home, clicks the drawer entry and takes the activity that opens; page() finds
 * a tab's root view by its fragment class; rows() flattens that tab's list into "name#colour"
 * lines. Lists fill asynchronously, so each test polls with idleUntil until rows appear or the
 * empty layout shows, and only then reads or asserts.
 */
package com.evrinix.familydoctor.mine;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.mine.fragment.HistoryRecordFragment;
import com.evrinix.familydoctor.mine.fragment.UsableCouponFragment;
import com.evrinix.familydoctor.utils.ResUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 26: my coupons from Home's drawer, usable and history tabs. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {
    @Before
    public void setUp() {
        // Runs before each test, so every test starts with the server that AppRunner.server() sets
        // up.
        AppRunner.server();
    }

    private Activity coupons() {
        Activity home = AppRunner.launch();
        AppRunner.click(home, "我的优惠券");
        return AppRunner.next(2000);
    }

    private static View page(Activity a, Class<?> type) {
        // Throws ClassCastException if the screen is not a FragmentActivity; returns null when no
        // fragment of the type is attached yet.
        for (Fragment f : ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        return null;
    }

    /** The names of the rows shown and their colour, "name#colour". */
    private static String rows(View page) {
        ListView list = page.findViewById(R.id.listview);
        StringBuilder sb = new StringBuilder();
        // A hidden list or a missing adapter yields an empty string, which keeps the idleUntil
        // predicates waiting for length > 0.
        for (int i = 0; list.getVisibility() == View.VISIBLE && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Passing null as convertView makes the adapter build a fresh row for each index.
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.ticket_name);
            sb.append(name.getText()).append('#').append(name.getCurrentTextColor()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void usableAndHistoryTabs() {
        AppRunner.signIn("13800000000", "123456");
        Activity c = coupons();
        AppRunner.idleUntil(() -> rows(page(c, UsableCouponFragment.class)).length() > 0, 10000);
        String usable = rows(page(c, UsableCouponFragment.class));
        // The colour is the int from getCurrentTextColor, so it is compared against the resolved
        // colour value, not the resource id.
        assertTrue(usable, usable.contains("五元红包#" + ResUtil.getColor(R.color.color_black)));
        AppRunner.click(c, "历史记录");
        AppRunner.idleUntil(() -> rows(page(c, HistoryRecordFragment.class)).length() > 0, 10000);
        String history = rows(page(c, HistoryRecordFragment.class));
        assertTrue(history, history.contains("新春红包#" + ResUtil.getColor(R.color.color_light_gray)));
        // Each coupon must appear only in its own tab.
        assertTrue(!usable.contains("新春红包") && !history.contains("五元红包"));
    }

    @Test
    public void emptyTabsShowEmptyLayout() {
        AppRunner.newUser();
        Activity c = coupons();
        // Visiting the history tab makes both tab fragments exist before the loop looks them up.
        AppRunner.click(c, "历史记录");
        for (Class<?> tab : new Class<?>[]{UsableCouponFragment.class, HistoryRecordFragment.class}) {
            assertTrue(AppRunner.idleUntil(() -> page(c, tab).findViewById(R.id.msg_null_layout).getVisibility() == View.VISIBLE, 10000));
            assertEquals(View.GONE, page(c, tab).findViewById(R.id.listview).getVisibility());
        }
    }
}
