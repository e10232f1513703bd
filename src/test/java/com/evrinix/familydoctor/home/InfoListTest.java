/*
 * Tests the news list opened from Home's info_btn_more. It covers the first page, loading older
 * items from the footer until a short page ends the list, opening an item and greying it as read,
 * and a pull-down refresh that keeps read items grey. title asks the adapter to build a cell and
 * reads its title text and colour. loads counts news_list requests in the server's log, so a test
 * can tell whether an action sent one.
 */
package com.evrinix.familydoctor.home;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.records.InfoListActivity;
import com.evrinix.familydoctor.home.bean.HomeH5ConfigBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppRunner;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoListTest {
    /**
     * Title colours: GRAY for an item already opened, BLACK for one not yet opened.
     */
    private static final int GRAY = 0xFF999999, BLACK = 0xFF000000;

    private static TextView title(GridView grid, int i) {
        // Passes no recycled view, so the cell is built fresh from the adapter's current data and
        // read state.
        return (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_info_content);
    }

    /**
     * Matches the path exactly, so only news_list requests are counted.
     */
    private static long loads(StandInServer server) {
        return server.requests().stream().filter(p -> p.equals("news/api/v1/news_list")).count();
    }

    @Test
    public void newsListRefreshesLoadsOlderAndGreysWhatWasRead() {
        StandInServer server = AppRunner.server();
        AppRunner.signIn("13800000000", "123456");
        Activity home = AppRunner.launch();
        AppRunner.idleUntil(() -> AppRunner.texts(home).contains("科学补钙"), 5000);
        home.findViewById(R.id.info_btn_more).performClick();
        Activity list = AppRunner.next(1000);
        assertTrue(list instanceof InfoListActivity);
        GridView grid = (GridView) list.findViewById(R.id.grid_view);
        // first load on a fresh install (no read history): the newest ten
        assertTrue(AppRunner.idleUntil(() -> grid.getAdapter().getCount() == 10, 5000));
        assertEquals("科学补钙", title(grid, 0).getText().toString());
        assertEquals("儿童发热怎么办", title(grid, 9).getText().toString());
        // the footer (shown at the end of the list) loads the older ones; a short page is the last
        TextView footer = (TextView) list.findViewById(R.id.loadmore_default_footer_tv);
        footer.performClick();
        // 12 items in all means the second request added 2, fewer than the 10 of a full page,
        // which marks the end and sets 没有更多了.
        assertTrue(AppRunner.idleUntil(() -> grid.getAdapter().getCount() == 12, 5000));
        assertEquals("春季流感预防指南", title(grid, 11).getText().toString());
        assertEquals("没有更多了", footer.getText().toString());
        // After the end, a footer click must send no news_list request within 1.3 s, and the list
        // must keep 12 items.
        long before = loads(server);
        footer.performClick();
        AppRunner.idleUntil(() -> false, 1300);
        assertEquals(before, loads(server));
        assertEquals(12, grid.getAdapter().getCount());

        // Position 1 is the second item. It must open base + h5/news/511.html titled 资讯详情, and its
        // title must turn grey.
        grid.performItemClick(null, 1, 0);
        HomeH5ConfigBean page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra(ConfigH5Manager.BUNDLE_KEY);
        assertEquals(server.base() + "h5/news/511.html", page.loadUrl);
        assertEquals("资讯详情", page.title);
        assertEquals(GRAY, title(grid, 1).getCurrentTextColor());

        // pull down: the newest again, what was read stays grey
        long loaded = loads(server);
        // A drag from y 20 to y 400 inside grid_view_frame. The wait needs a new news_list request
        // and the list back to 10 items.
        AppRunner.swipe(list.findViewById(R.id.grid_view_frame), 50, 20, 50, 400);
        assertTrue(AppRunner.idleUntil(() -> loads(server) > loaded && grid.getAdapter().getCount() == 10, 5000));
        assertEquals(BLACK, title(grid, 0).getCurrentTextColor());
        assertEquals(GRAY, title(grid, 1).getCurrentTextColor());
    }
}
