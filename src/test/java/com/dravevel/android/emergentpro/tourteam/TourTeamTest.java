package com.dravevel.android.emergentpro.tourteam;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.AppTestBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TourTeamTest extends AppTestBase {

    private TourTeamListActivity open() {
        tapText(enterApp(), "散拼团队");
        return next(TourTeamListActivity.class);
    }

    private static ListView list(TourTeamListActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.tour_team_pull_refresh_list)).getRefreshableView();
    }

    /** 列表各行的团名 */
    private static List<String> names(TourTeamListActivity a) {
        ListView lv = list(a);
        ListAdapter ad = lv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = lv.getHeaderViewsCount(); ad != null && i < ad.getCount() - lv.getFooterViewsCount(); i++) {
            out.add("" + ((Map<?, ?>) ad.getItem(i)).get("tname"));
        }
        return out;
    }

    private void scrollToEnd(TourTeamListActivity a) {
        PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.tour_team_pull_refresh_list);
        ListView lv = p.getRefreshableView();
        p.onScroll(lv, lv.getCount() - 1, 1, lv.getCount());
        p.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tourGroupsListSearchAndDetail() {
        TourTeamListActivity a = open();
        assertEquals("当前在途散拼团队", text(a, R.id.tv_title));
        assertEquals("26个", text(a, R.id.tour_team_tv_total));
        assertEquals(20, names(a).size());
        // 时钟与进度条每秒走一格
        idleFor(1000);
        assertTrue(text(a, R.id.include_tv_time).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(1, ((SeekBar) a.findViewById(R.id.include_sb_progress)).getProgress());

        // 边输入边搜索，搜索词记入本页的历史
        AutoCompleteTextView search = (AutoCompleteTextView) a.findViewById(R.id.include_actv_search);
        type(search, "峨眉乐山");
        assertEquals(3, names(a).size());
        for (String n : names(a)) {
            assertTrue(n, n.contains("峨眉乐山"));
        }
        assertEquals("峨眉乐山", search.getAdapter().getItem(0));
        // 回车按上次的关键字重新查第一页
        enter(search);
        assertEquals(3, names(a).size());
        // 清空后恢复全部
        click(a.findViewById(R.id.include_ib_clear));
        assertEquals(20, names(a).size());

        // 点一个团进入详情：头部来自列表，行程来自后台
        tapText(a, "都江堰青城山一日游（沫若旅行社）");
        TourTeamDetail d = next(TourTeamDetail.class);
        assertEquals("都江堰青城山一日游（沫若旅行社）", text(d, R.id.item_tour_team_detail_tv_title));
        assertEquals("王娜", text(d, R.id.item_tour_team_detail_tv_guide_name));
        assertEquals("参团人数：25人", text(d, R.id.item_tour_team_detail_tv_people_num));
        String today = java.time.LocalDate.now().toString().replace("-", ".");
        assertEquals(today + "-" + today, text(d, R.id.item_tour_team_detail_tv_time));
        ListView journey = (ListView) d.findViewById(R.id.tour_team_detail_list);
        assertTrue(journey.getAdapter().getCount() > 0);
        View row = journey.getAdapter().getView(0, null, journey);
        assertEquals("第1天", text(row, R.id.item_tour_team_journey_tv_day));
        assertFalse(text(row, R.id.item_tour_team_journey_tv_sname).isEmpty());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void groupWithoutItineraryAndPagingStops() {
        TourTeamListActivity a = open();
        // 26 个团：第一页 20，滑到底取第二页的 6 个，再滑到底不再请求
        scrollToEnd(a);
        assertEquals(26, names(a).size());
        scrollToEnd(a);
        assertEquals(26, names(a).size());
        assertEquals("数据加载完毕", lastToast());

        // 搜索结果不足 20 条时，滑到底直接提示完毕
        type((AutoCompleteTextView) a.findViewById(R.id.include_actv_search), "九寨沟");
        assertEquals(3, names(a).size());
        scrollToEnd(a);
        assertEquals(3, names(a).size());

        // 没有行程的团
        type((AutoCompleteTextView) a.findViewById(R.id.include_actv_search), "自由行");
        tapText(a, "成都周边自由行（嘉绒旅行社）");
        TourTeamDetail d = next(TourTeamDetail.class);
        assertEquals("成都周边自由行（嘉绒旅行社）", text(d, R.id.item_tour_team_detail_tv_title));
        assertEquals("暂未获取到行程数据", lastToast());
    }
}
