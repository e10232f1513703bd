/*
 * Drives the account screens for age and sex through Robolectric against the server AppRunner
 * provides. Each test registers a user, builds the screen directly, picks an age on the popup
 * wheel through pickAge, and then checks the value in three places: on screen, in the server's
 * user record and in the user held by GlobalParameters. pickAge works on the latest popup the
 * application opened, so it must run right after the tap that shows the wheel.
 */
package com.evrinix.familydoctor.oldscreens;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.MyInfoActivity;
import com.evrinix.familydoctor.account.PerfectInfoActivity;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.customview.WheelView;
import com.evrinix.familydoctor.home.HomeNewActivity;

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

/** Job 36: my info (the age wheel) and filling in age and sex, each started directly. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @Before
    public void setUp() {
        // Called only for its effect, so the server exists before any screen is built in a test.
        AppRunner.server();
    }

    /** The age wheel popped up: the user turns it to row index (0 = 1岁) and confirms. */
    static void pickAge(int index) {
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        WheelView wheel = popup.findViewById(R.id.wheelView);
        // A condition that never holds turns idleUntil into a plain wait; here it lets the popup
        // lay out its rows so the row height below is known.
        AppRunner.idleUntil(() -> false, 100);
        // Scrolls by whole rows, using the height of the first row inside the wheel's first child.
        // Index 39 scrolls 39 rows down and lands on 40, since row 0 is 1.
        wheel.scrollTo(0, index * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getLayoutParams().height);
        // Releasing the touch lets the wheel settle on the row, and the 300 ms wait after it lets
        // the settling finish before OK reads the choice.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppRunner.idleUntil(() -> false, 300);
        popup.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void myInfoChangesTheAgeWithTheWheel() {
        String phone = AppRunner.newUser();
        // changed on another device: the screen shows the server's age (my_info), not the stored one
        AppRunner.post("user/v2/modify_user_info", "age", "33");
        Activity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        TextView age = a.findViewById(R.id.age_text);
        // Waits for the screen's own fetch to show 33, which proves it reads the server and not
        // the stored user.
        assertTrue(AppRunner.idleUntil(() -> "33".equals(age.getText().toString()), 10000));
        a.findViewById(R.id.edit_age_btn).performClick();
        // Row 39 is age 40, checked below on screen, on the server and in the held user.
        pickAge(39);
        assertTrue(AppRunner.idleUntil(() -> "修改成功!".equals(AppRunner.toast()), 10000));
        assertEquals("40", age.getText().toString());
        assertEquals(40, AppRunner.server().user(phone).getIntValue("age"));
        assertEquals(40, GlobalParameters.getInstance().getmUserBean().getData().getUser().getAge());
    }

    @Test
    public void perfectInfoNeedsAgeAndSexThenOpensTheOlderHome() {
        String phone = AppRunner.newUser();
        Activity a = Robolectric.buildActivity(PerfectInfoActivity.class).setup().get();
        // Finishing with nothing chosen is refused, first for the age and then, once the age is
        // set, for the sex.
        a.findViewById(R.id.finish_btn).performClick();
        assertEquals("请选择年龄", AppRunner.toast());
        a.findViewById(R.id.input_age_text).performClick();
        // Row 44 gives 45, shown on screen with its unit.
        pickAge(44);
        assertEquals("45岁", ((TextView) a.findViewById(R.id.age_text)).getText().toString());
        a.findViewById(R.id.finish_btn).performClick();
        assertEquals("请选择性别", AppRunner.toast());
        a.findViewById(R.id.info_female_btn).performClick();
        a.findViewById(R.id.finish_btn).performClick();
        // Only once both are set does finishing open the older home and store 45 with F as the sex
        // code.
        assertTrue(AppRunner.next(10000) instanceof HomeNewActivity);
        assertEquals("45 F", AppRunner.server().user(phone).getIntValue("age") + " " + AppRunner.server().user(phone).getString("sex"));
        UserBean.User stored = GlobalParameters.getInstance().getmUserBean().getData().getUser();
        assertEquals("45 F", stored.getAge() + " " + stored.getSex());
    }
}
