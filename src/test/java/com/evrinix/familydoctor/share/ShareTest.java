/*
 * Checks the web page's share flow. The header's share button loads a javascript: call into the
 * page. The page's bridge call shareSocial opens ShareActivity with a ShareBean built from its
 * arguments. Both share targets must then report through a toast that the client app is not
 * installed. Cancel closes the sheet.
 */
package com.evrinix.familydoctor.share;

import android.app.Activity;
import android.webkit.WebView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.home.H5Test;
import com.evrinix.familydoctor.share.bean.ShareBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Test
    public void pageSharesThroughTheSheetToWeChatWhichIsAbsentHere() throws Exception {
        String base = AppRunner.server().base();
        AppRunner.signIn("13800000000", "123456");
        Activity home = AppRunner.launch();
        AppRunner.idleUntil(() -> AppRunner.texts(home).contains("健康商城"), 5000);
        AppRunner.click(home, "健康商城");
        Activity page = AppRunner.next(1000);
        // the header's share button asks the page, whose script answers through the bridge
        page.findViewById(R.id.headbar_right_btn).performClick();
        // The shadow WebView records the last loaded URL, which shows that the button invoked the
        // page's sharewx function.
        assertEquals("javascript:sharewx();", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // Stands in for the page script calling the bridge; the URLs are built from the server
        // base so the bean can be compared with it.
        H5Test.js(page, "shareSocial", "{title:'健康商城',content:'药品送到家',share_url:'" + base + "h5/mall/index.html',share_icon:'" + base + "img/floor/3.png'}");
        Activity sheet = AppRunner.next(1000);
        assertTrue(sheet instanceof ShareActivity);
        ShareBean bean = sheet.getIntent().getParcelableExtra("share_wx");
        assertEquals(base + "h5/mall/index.html", bean.share_url);
        assertEquals("药品送到家", bean.content);
        // no WeChat on this device: the SDK says so, for friends and moments alike
        for (String to : new String[]{"微信好友", "微信朋友圈"}) {
            // Resetting the shadow's toasts means the toast checked next belongs to this click
            // only.
            ShadowToast.reset();
            assertTrue(AppRunner.click(sheet, to));
            // A condition that is never true just runs the looper for 200 ms so the toast gets
            // posted.
            AppRunner.idleUntil(() -> false, 200);
            assertEquals(to, "您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        }
        AppRunner.click(sheet, "取消");
        assertTrue(sheet.isFinishing());
    }
}
