package com.evrinix.familydoctor.doctor;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.mine.DoctorDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 27: my doctors from Home's drawer, signed and followed tabs, paging, refresh, detail and back. */
@RunWith(RobolectricTestRunner.class)
public class MyDoctorsTest {
    @Before
    public void setUp() {
        AppRunner.server();
    }

    static View tab(Activity a, Class<?> type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type == f.getClass()) return f.getView();
        }
        return null;
    }

    static int rows(View tab) {
        ListView list = tab.findViewById(R.id.listview);
        return list.getAdapter().getCount();
    }

    @Test
    public void followedTabPagesRefreshesAndReloadsAfterDetail() {
        AppRunner.newUser();
        for (int id = 101; id <= 111; id++) AppRunner.post("doctor/v2/care", "type", "1", "doctor_id", String.valueOf(id));
        Activity home = AppRunner.launch();
        AppRunner.click(home, "我的医生");
        Activity my = AppRunner.next(2000);
        View signed = tab(my, SignedDoctorFragment.class);
        assertTrue(AppRunner.idleUntil(() -> signed.findViewById(R.id.msg_null_layout).getVisibility() == View.VISIBLE, 10000));
        assertTrue(AppRunner.texts(my).contains("暂无医生\n"));

        AppRunner.click(my, "关注医生");
        View followed = tab(my, ConcernedDoctorsFragment.class);
        TextView footer = followed.findViewById(com.chanven.lib.cptr.R.id.loadmore_default_footer_tv);
        assertTrue(AppRunner.idleUntil(() -> rows(followed) == 10, 10000));
        footer.performClick();
        assertTrue(AppRunner.idleUntil(() -> rows(followed) == 11, 10000));
        assertEquals("没有更多医生了", footer.getText().toString());
        footer.performClick();
        assertEquals("没有更多医生了", footer.getText().toString());

        AppRunner.pull(followed.findViewById(R.id.ptr_for_sv), 400);
        assertTrue(AppRunner.idleUntil(() -> rows(followed) == 10, 10000));
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertTrue(!"没有更多医生了".equals(footer.getText().toString()));

        assertTrue(AppRunner.clickRow((ListView) followed.findViewById(R.id.listview), "李明"));
        Activity detail = AppRunner.next(2000);
        assertEquals(DoctorDetailActivity.class, detail.getClass());
        assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(detail).contains("李明\n"), 10000));
        long infos = DoctorDetailTest.count("api/doctor/v2/doctor_info");
        detail.findViewById(R.id.tv_care).performClick();
        assertTrue(AppRunner.idleUntil(() -> DoctorDetailTest.count("api/doctor/v2/doctor_info") > infos, 10000));
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
        AppRunner.returnTo(my, detail);
        assertTrue(AppRunner.idleUntil(() -> rows(followed) == 10 && !AppRunner.texts(my).contains("李明"), 10000));
    }
}
