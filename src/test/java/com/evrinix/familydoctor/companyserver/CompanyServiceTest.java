/*
 * Drives the app under Robolectric through the company-service screens against the server from
 * AppRunner.server(), starting each test as a new or signed-in user. The helpers chain together:
 * fromDrawer returns the activity a drawer row starts, enter fills both code fields and hands back
 * the activate button, list waits for the services ListView to lay out a given number of rows, and
 * open taps a row and returns the activity it starts. The server field lets a test count or
 * inspect the request paths received, which is how it proves that a request was or was not sent.
 */
package com.evrinix.familydoctor.companyserver;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.home.HomeConfigH5Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import androidx.test.platform.app.InstrumentationRegistry;
import standin.AppRunner;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 31-32: activating a company service from Home's drawer, my services, a service's detail, the mall. */
@RunWith(RobolectricTestRunner.class)
public class CompanyServiceTest {
    /**
     * Set fresh before each test; a test reads its request list before and after a tap to tell
     * whether the tap reached the network.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = AppRunner.server();
        // the success dialog's picture turns forever: frames only as the clock moves, so idling ends
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Opens the drawer through the profile image, then taps the row with the given text; the
     * assertion fails the test if no such row is found, and the result is the activity that tap
     * started, waited for up to 2000 ms.
     */
    private static Activity fromDrawer(Activity home, String row) {
        home.findViewById(R.id.image_profile).performClick();
        assertTrue(AppRunner.click(home, row));
        return AppRunner.next(2000);
    }

    /**
     * Only fills the two fields and returns the button without clicking it, so a caller can check
     * the button's background before deciding to tap.
     */
    private static View enter(Activity act, String company, String employee) {
        ((EditText) act.findViewById(R.id.text_chooseCompany)).setText(company);
        ((EditText) act.findViewById(R.id.text_employeeCode)).setText(employee);
        return act.findViewById(R.id.btn_activate);
    }

    /**
     * Compares drawables by the resource they were created from, as recorded by Robolectric's
     * shadow, rather than by their pixels.
     */
    private static int res(android.graphics.drawable.Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    /**
     * Waits up to 3000 ms for exactly this many laid-out child views, which is the number of rows
     * on screen rather than the adapter's count.
     */
    private static ListView list(Activity services, int rows) {
        ListView lv = services.findViewById(R.id.lv_main);
        assertTrue(AppRunner.idleUntil(() -> lv.getChildCount() == rows, 3000));
        return lv;
    }

    /**
     * performItemClick with the row's view, its position and id 0 goes through the list's item
     * click listener just as a tap would.
     */
    private static Activity open(ListView lv, int row) {
        lv.performItemClick(lv.getChildAt(row), row, 0);
        return AppRunner.next(3000);
    }

    @Test
    public void activateFromDrawerThenMyServicesAndCompanyInDrawer() {
        AppRunner.newUser();
        Activity home = AppRunner.launch();
        Activity act = fromDrawer(home, "激活企业服务");
        View button = enter(act, "ACME01", "E1001");
        // With both codes filled the button shows the red background; the refusal test shows gray
        // when a code is blank.
        assertEquals(R.drawable.bg_button_red, res(button.getBackground()));
        button.performClick();
        // The success dialog is told apart by its go-check button, because the latest dialog may
        // still be an earlier one until the reply arrives.
        assertTrue(AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_go_check_service) != null, 5000));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("欢迎ACME科技员工，您的企业健康服务已开通", ((TextView) done.findViewById(R.id.tv_welcome_text)).getText().toString());
        done.findViewById(R.id.tv_go_check_service).performClick();
        // Tapping the dialog's button finishes the activation screen, and the services list is the
        // activity started next.
        assertTrue(act.isFinishing());
        Activity services = AppRunner.next(2000);
        assertTrue(services instanceof ServeListActivity);
        list(services, 2);
        assertTrue(AppRunner.texts(services).contains("企业家庭医生服务\n"));

        services.onBackPressed();
        // Resumes Home by hand after the services screen closes so that its onResume runs; the
        // checks below expect the drawer header to show the company name, with no click listener
        // and the company icon.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        TextView type = home.findViewById(R.id.text_type);
        assertTrue(type.isShown());
        assertEquals("ACME科技", type.getText().toString());
        assertFalse(type.hasOnClickListeners());
        assertEquals(R.mipmap.homepage_left_company_head, res(((ImageView) home.findViewById(R.id.icon_mine)).getDrawable()));
    }

    @Test
    public void activateNeedsBothCodesAndShowsTheRefusal() {
        AppRunner.newUser();
        Activity act = fromDrawer(AppRunner.launch(), "激活企业服务");
        // An employee code of spaces counts as empty: the button stays gray, and the request count
        // is unchanged after the tap.
        View button = enter(act, "ACME01", "   ");
        assertEquals(R.drawable.bg_button_gray, res(button.getBackground()));
        int sent = server.requests().size();
        button.performClick();
        // A condition that never holds simply idles the looper for the full 300 ms, giving any
        // request the tap might start time to reach the server.
        AppRunner.idleUntil(() -> false, 300);
        assertEquals(sent, server.requests().size());

        // An unknown company code: the server's refusal shows as a toast, the screen stays open
        // and no activity starts within 300 ms.
        enter(act, "NOPE99", "E1001").performClick();
        assertTrue(AppRunner.idleUntil(() -> "企业编码不存在".equals(AppRunner.toast()), 3000));
        assertFalse(act.isFinishing());
        assertEquals(null, AppRunner.next(300));
    }

    @Test
    public void myServicesDetailAndMall() {
        // This account has two services, one valid and one expired, which the next test relies on
        // as well.
        AppRunner.signIn("13900000000", "123456");
        Activity services = fromDrawer(AppRunner.launch(), "我的服务");
        ListView lv = list(services, 2);
        assertTrue(AppRunner.texts(services).contains("企业家庭医生服务\n全年不限次电话问诊、专属家庭医生、健康档案管理\n有效期：2024-01-01-2099-12-31\n"));
        Activity detail = open(lv, 0);
        assertTrue(detail instanceof CompanyServerDetailActivity);
        assertTrue(AppRunner.texts(detail).contains("2024-01-01-2099-12-31\n服务说明\n• 为企业员工提供全年家庭医生服务。\n服务内容\n• 全年不限次电话问诊\r\n• 专属家庭医生\r\n• 健康档案管理\n"));
        // A valid service hides both the expired stamp and the orange back image; the expired case
        // below shows both.
        assertFalse(detail.findViewById(R.id.image_orange_back).isShown());
        assertFalse(detail.findViewById(R.id.iv_expired).isShown());
        // The detail fetches its large picture from the server's image path, so seeing that
        // request proves the picture was asked for.
        assertTrue(AppRunner.idleUntil(() -> server.requests().contains("img/service/s1_big.png"), 3000));

        // The mall tab is tapped on the services screen that lies under the detail; the mall
        // page's private mWebView is read by reflection to check the URL it loaded.
        assertTrue(AppRunner.click(services, "商城"));
        Activity mall = AppRunner.next(2000);
        assertTrue(mall instanceof HomeConfigH5Activity);
        assertEquals(server.base() + "h5/yw_mall/index.html", shadowOf((WebView) ReflectionHelpers.getField(mall, "mWebView")).getLastLoadedUrl());
    }

    @Test
    public void expiredServiceIsOfflineLastAndStamped() {
        AppRunner.signIn("13900000000", "123456");
        Activity services = fromDrawer(AppRunner.launch(), "我的服务");
        ListView lv = list(services, 2);
        assertTrue(AppRunner.texts(services).contains("\n2023年度体检服务\n年度体检一次\n有效期：2023-01-01-2023-12-31\n"));
        // The valid service comes first with the valid background and the expired one is last with
        // the invalid background.
        assertEquals(R.drawable.myservice_business_activities_valid, res(lv.getChildAt(0).findViewById(R.id.ll_main).getBackground()));
        assertEquals(R.drawable.myservice_business_activities_invalid, res(lv.getChildAt(1).findViewById(R.id.ll_main).getBackground()));
        Activity detail = open(lv, 1);
        assertTrue(detail.findViewById(R.id.iv_expired).isShown());
        assertTrue(detail.findViewById(R.id.image_orange_back).isShown());
        assertEquals("价值￥300.00", ((TextView) detail.findViewById(R.id.text_price)).getText().toString());
    }

    @Test
    public void noServicesShowTheEmptyText() {
        AppRunner.newUser();
        Activity none = fromDrawer(AppRunner.launch(), "我的服务");
        // The empty view only shows once the list request has come back, so the test waits for it.
        assertTrue(AppRunner.idleUntil(() -> none.findViewById(R.id.rl_empty_view).isShown(), 3000));
        assertTrue(AppRunner.texts(none).contains("还未享有任何服务"));
    }
}
