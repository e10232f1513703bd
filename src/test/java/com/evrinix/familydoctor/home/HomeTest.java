/*
 * Tests the Home screen, HomeSildMenuActivity, while signed in as 13800000000 and fed by the
 * server from AppRunner. The tests cover its content, the push registration it sends, the drawer
 * rows and the screens they open, the back key sequence, the region database made on the first
 * launch, and the ad floor's layouts and tile routes. home() launches Home and waits for 健康商城, so
 * checks run on loaded content. started drains one recorded activity start per call, so each click
 * is checked against the start it caused. Request counts come from the server's request log, read
 * before and after an action.
 */
package com.evrinix.familydoctor.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.records.CommonPatientListActivity;
import com.evrinix.familydoctor.account.records.ConsultRecordsActivity;
import com.evrinix.familydoctor.account.records.InfoListActivity;
import com.evrinix.familydoctor.companyserver.ServeListActivity;
import com.evrinix.familydoctor.doctor.H5DoctorActivity;
import com.evrinix.familydoctor.doctor.MyDoctorActivity;
import com.evrinix.familydoctor.home.bean.HomeFloor;
import com.evrinix.familydoctor.home.bean.HomeH5ConfigBean;
import com.evrinix.familydoctor.home.fragment.AdverFargment;
import com.evrinix.familydoctor.mine.DoctorDetailActivity;
import com.evrinix.familydoctor.mine.FeedBackActivity;
import com.evrinix.familydoctor.mine.MyCouponListActivity;
import com.evrinix.familydoctor.mine.SettingActivity;
import com.evrinix.familydoctor.utils.DbinitAndOtherThingUtil;
import com.evrinix.familydoctor.utils.DeviceInfoUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import standin.AppRunner;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void signIn() {
        // The server is kept in a field so tests can read its request log, its push clients and,
        // by reflection, its doctor data.
        server = AppRunner.server();
        AppRunner.signIn("13800000000", "123456");
    }

    private String started() {
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Fails the test unless launch yields HomeSildMenuActivity and 健康商城 appears within 5 s.
     */
    private Activity home() {
        Activity home = AppRunner.launch();
        assertTrue(home instanceof HomeSildMenuActivity);
        assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(home).contains("健康商城"), 5000));
        return home;
    }

    @Test
    public void homeShowsItsPartsAndTheDrawerOpensEachScreen() {
        // Counted before Home launches, so the +1 below means that launching Home sent exactly one
        // set_push_token request.
        long pushes = server.requests().stream().filter(p -> p.endsWith("set_push_token")).count();
        Activity home = home();
        String t = AppRunner.texts(home);
        // doctor strip, ad floor, news strip, hospital name; banner and activity pop-up
        for (String s : new String[]{"李明", "问诊医生", "科学补钙", "益诊网络医院视频门诊"}) assertTrue(s, t.contains(s));
        android.widget.TextView name = home.findViewById(R.id.net_hospital);
        // the hospital name stands whole, clear of the 个人中心 label
        assertTrue(name.getLeft() >= home.findViewById(R.id.text_personal).getRight() && name.getLayout().getEllipsisCount(0) == 0);
        assertTrue(((ViewGroup) home.findViewById(R.id.frame_branner)).getChildCount() > 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_activity).getVisibility());
        assertEquals(pushes + 1, server.requests().stream().filter(p -> p.endsWith("set_push_token")).count());
        // The client id that the push SDK reports must be registered on the server with uid 1001.
        assertEquals("1001", server.pushClient(PushManager.getInstance().getClientid(app)).getString("uid"));

        // pop_delete closes the activity pop-up; 400 ms of frames run before layout_activity is
        // checked as GONE.
        home.findViewById(R.id.pop_delete).performClick();
        AppRunner.frames(home, 400);
        assertEquals(View.GONE, home.findViewById(R.id.layout_activity).getVisibility());
        // a tap on the tile of 李明 opens his detail
        ViewGroup strip = (ViewGroup) home.findViewById(R.id.hor_listview);
        // Takes the first strip child whose text holds 李明; if there is none, tile stays null and
        // the next line throws.
        View tile = null;
        for (int i = 0; tile == null && i < strip.getChildCount(); i++) {
            if (AppRunner.texts(strip.getChildAt(i)).contains("李明")) tile = strip.getChildAt(i);
        }
        // The tile's centre in the strip's visible coordinates; for example, a tile from 200 to
        // 400 with scrollX 150 gives x = 300 - 150 = 150. A swipe that starts and ends at one
        // point acts as a tap.
        float x = (tile.getLeft() + tile.getRight()) / 2f - strip.getScrollX(), y = tile.getHeight() / 2f;
        AppRunner.swipe(strip, x, y, x, y);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DoctorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("doctorId"));

        // image_profile opens the drawer, moving the content view (child 1 of dl) to the right, so
        // a left edge above 0 shows the drawer is open.
        home.findViewById(R.id.image_profile).performClick();
        AppRunner.frames(home, 1000);
        View main = ((ViewGroup) home.findViewById(R.id.dl)).getChildAt(1);
        assertTrue(main.getLeft() > 0);
        t = AppRunner.texts(home);
        // The drawer shows the phone number masked as 138******00 and has no 积分商城 row.
        assertTrue(t.contains("138******00"));
        assertFalse(t.contains("积分商城"));
        // Each drawer label and the activity class a click on it must start; one started() per
        // click pairs each click with its own start.
        Object[][] rows = {{"常用就诊人", CommonPatientListActivity.class}, {"问诊记录", ConsultRecordsActivity.class},
                {"我的医生", MyDoctorActivity.class}, {"我的优惠券", MyCouponListActivity.class}, {"健康讲座", HomeConfigH5Activity.class},
                {"我的服务", ServeListActivity.class}, {"设置", SettingActivity.class}, {"意见反馈", FeedBackActivity.class}};
        for (Object[] row : rows) {
            assertTrue((String) row[0], AppRunner.click(home, (String) row[0]));
            assertEquals(((Class<?>) row[1]).getName(), started());
        }

        // Back sequence: the first press closes the drawer, with the content's left edge back at
        // 0. The second shows 再按一次退出程序 and keeps Home open, and the third finishes it.
        home.onBackPressed();
        AppRunner.frames(home, 1000);
        assertEquals(0, main.getLeft());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void doctorWithAWholeStarShowsItOnHome() {
        // Reaches the server's doctors map through its api field by reflection and sets doctor
        // 101's star to 5; finally restores 4.8 for other tests.
        java.util.Map<String, com.alibaba.fastjson.JSONObject> doctors = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "api"), "doctors");
        doctors.get("101").put("doctor_star", "5");
        try {
            // A whole star of 5 must still show its .0 part, with 5 and .0分 as separate texts.
            assertTrue(AppRunner.texts(home()).contains("李明\n内科\n5\n.0分\n"));
        } finally {
            doctors.get("101").put("doctor_star", "4.8");
        }
    }

    @Test
    public void regionDbIsBuiltOnTheFirstHomeOnly() {
        // region.db must not exist before the first Home, and the wait on
        // SharedPreferencesUtils.isInit marks when it has been built.
        File db = app.getDatabasePath("region.db");
        assertFalse(db.exists());
        home();
        assertTrue(AppRunner.idleUntil(() -> SharedPreferencesUtils.isInit(app), 3000));
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, 0);
        // Inserts a marker row, then builds a second Home directly and lets 1 s pass. The marker
        // is still read back afterwards, which shows the database was not built again over it.
        d.execSQL("INSERT INTO province VALUES ('990000', '标记省')");
        d.close();
        Robolectric.buildActivity(HomeSildMenuActivity.class).setup();
        AppRunner.idleUntil(() -> false, 1000);
        assertTrue(JSON.toJSONString(DbinitAndOtherThingUtil.getAllProvince(app)).contains("标记省"));
    }

    @Test
    public void adFloorLaysOutEachTypeAndRoutesItsTiles() {
        HomeSildMenuActivity home = (HomeSildMenuActivity) home();
        // Three items: the first has an http jump_url, the second a yzapp route, and the third no
        // jump_url.
        ArrayList<HomeFloor> floors = new ArrayList<>(JSON.parseArray("[{title:'甲',jump_url:'http://127.0.0.1/h5/mall/index.html'},"
                + "{title:'乙',jump_url:'yzapp://health_info_list/'},{title:'丙'}]", HomeFloor.class));
        // small is the screen width over 4.7, truncated; a width of 1080 gives small = 229, w / 3
        // = 360 and w / 2 = 540.
        int w = DeviceInfoUtil.getScreenWidth(), small = (int) (w / 4.7);
        // type: widths of pictures one, two, three (-1: no such tile)
        Object[][] types = {{"1+1", w / 2, w / 2, -1}, {"1+2", w / 3, small, small}, {"2+1", small, small, w / 3}};
        // For each type, a new AdverFargment with that adver_type and the same items goes into
        // frame_advert. The test waits for its view before reading the three picture widths.
        for (Object[] type : types) {
            AdverFargment floor = new AdverFargment();
            android.os.Bundle b = new android.os.Bundle();
            b.putString("adver_type", (String) type[0]);
            b.putParcelableArrayList("data_list", floors);
            floor.setArguments(b);
            home.changeFragment(floor, R.id.frame_advert);
            AppRunner.idleUntil(() -> floor.getView() != null, 1000);
            int[] ids = {R.id.one_picture, R.id.two_picture, R.id.three_picture};
            for (int i = 0; i < 3; i++) {
                View p = floor.findViewById(ids[i]);
                // The cast to Object makes assertEquals compare boxed Integers, so -1 for a
                // missing picture matches the -1 entry.
                assertEquals(type[0] + " " + i, type[i + 1], (Object) (p == null ? -1 : p.getLayoutParams().width));
            }
            // The title 丙 of the third item must show exactly when the type has a third picture.
            assertEquals((String) type[0], (int) type[3] > 0, AppRunner.texts(floor.getView()).contains("丙"));
        }
        // Tile one, with an http jump_url, must start a page whose HomeH5ConfigBean carries that
        // URL, the title 甲 and share shown. Tile two, with its yzapp route, must start
        // InfoListActivity.
        home.findViewById(R.id.layout_one).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        HomeH5ConfigBean bean = page.getParcelableExtra(ConfigH5Manager.BUNDLE_KEY);
        assertEquals("http://127.0.0.1/h5/mall/index.html", bean.loadUrl);
        assertEquals("甲", bean.title);
        assertTrue(bean.isShowShare);
        home.findViewById(R.id.layout_two).performClick();
        assertEquals(InfoListActivity.class.getName(), started());
    }

    @Test
    public void bannerAndFloorOfTheStandInOpenWholePages() {
        Activity home = home();
        home.findViewById(R.id.layout_one).performClick();
        HomeH5ConfigBean bean = shadowOf(app).getNextStartedActivity().getParcelableExtra(ConfigH5Manager.BUNDLE_KEY);
        // With the server's own floor data, tile one opens 医生排班 at base + h5/schedule/index.html
        // and tile two opens H5DoctorActivity.
        assertEquals("医生排班 " + server.base() + "h5/schedule/index.html", bean.title + " " + bean.loadUrl);
        home.findViewById(R.id.layout_two).performClick();
        assertEquals(H5DoctorActivity.class.getName(), started());
        // the second banner: the pager's second page
        ViewGroup cycle = home.findViewById(R.id.ad_view);
        ((ViewGroup) ((ViewGroup) cycle.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(InfoListActivity.class.getName(), started());
    }
}
