/*
 * Tests the group tour list and its detail page. The list part covers the total label, a first
 * page of 20, the refresh clock and progress bar, and incremental search with history. It also
 * checks that paging stops at the 26 served groups. The detail part opens groups with and without
 * an itinerary. names() reads the tname field of each loaded row.
 */
package com.dravevel.android.emergentpro.tourteam;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.*;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.AppTestBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

public class TourTeamTest extends AppTestBase {

    private List<String> names(TourTeamListActivity a) {
        return rows(find(a, R.id.tour_team_pull_refresh_list), "tname");
    }

    private TourTeamListActivity open() {
        tapText(enterApp(), "散拼团队");
        return next(TourTeamListActivity.class);
    }

    @Test
    public void tourGroupsListSearchAndDetail() {
        TourTeamListActivity a = open();
        // The total label counts all 26 groups while only the first page of 20 is loaded.
        assertEquals("26个", text(find(a, R.id.tour_team_tv_total)));
        assertEquals(20, names(a).size());
        // After one second of idle time, the clock label must hold an HH:mm:ss time and the seek
        // bar must have advanced to 1.
        idleFor(1000);
        assertTrue(text(find(a, R.id.include_tv_time)).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(1, ((SeekBar) find(a, R.id.include_sb_progress)).getProgress());
        // 边输入边搜索并记历史；回车重查；清空恢复
        AutoCompleteTextView search = (AutoCompleteTextView) find(a, R.id.include_actv_search);
        search.setText("峨眉");// 前一个搜索的结果不混进来
        type(search, "峨眉乐山");
        assertEquals(3, names(a).size());
        assertEquals("峨眉乐山", search.getAdapter().getItem(0));
        enter(search);
        assertEquals(3, names(a).size());
        // Clearing the search restores the unfiltered first page of 20.
        click(find(a, R.id.include_ib_clear));
        assertEquals(20, names(a).size());

        tapText(a, "都江堰青城山一日游（沫若旅行社）");
        TourTeamDetail d = next(TourTeamDetail.class);
        assertEquals("参团人数：25人", text(find(d, R.id.item_tour_team_detail_tv_people_num)));
        // Both ends of the time range are expected to be today's ISO date with its dashes replaced
        // by dots.
        String today = java.time.LocalDate.now().toString().replace("-", ".");
        assertEquals(today + "-" + today, text(find(d, R.id.item_tour_team_detail_tv_time)));
        ListView journey = (ListView) find(d, R.id.tour_team_detail_list);
        // The itinerary has two stops, and row 1 is the second stop.
        assertEquals(2, journey.getCount());
        View row = journey.getAdapter().getView(1, null, journey);
        assertEquals("青城山景区", text(row.findViewById(R.id.item_tour_team_journey_tv_sname)));
    }

    @Test
    public void pagingStopsAndGroupWithoutItinerary() {
        TourTeamListActivity a = open();
        View list = find(a, R.id.tour_team_pull_refresh_list);
        // 到总数或不足 20 条就不再请求（否则提示“数据加载完毕！”）
        scrollToEnd(list);
        settle();
        // One scroll loads page 2 and reaches all 26; a second scroll must not request again and
        // shows a toast instead.
        assertEquals(26, names(a).size());
        scrollToEnd(list);
        settle();
        assertEquals("数据加载完毕", lastToast());
        // Resetting toasts means the later end-of-data check can only pass on the new search's own
        // paging.
        ShadowToast.reset();
        // 没有结果的搜索：清空的行已告知列表
        type((AutoCompleteTextView) find(a, R.id.include_actv_search), "无此团");
        ListView lv = ((PullToRefreshListView) list).getRefreshableView();
        assertEquals(lv.getAdapter().getCount(), lv.getCount());
        type((AutoCompleteTextView) find(a, R.id.include_actv_search), "自由行");
        scrollToEnd(list);
        settle();
        assertEquals("数据加载完毕", lastToast());

        tapText(a, "成都周边自由行（嘉绒旅行社）");
        TourTeamDetail d = next(TourTeamDetail.class);
        assertEquals("成都周边自由行（嘉绒旅行社）", text(find(d, R.id.item_tour_team_detail_tv_title)));
        // A group without an itinerary still shows its title and a toast saying no itinerary was
        // received.
        assertEquals("暂未获取到行程数据", lastToast());
        // 手动删空：清除键隐藏，翻页不再带旧关键字
        type((AutoCompleteTextView) find(a, R.id.include_actv_search), "");
        assertEquals(View.GONE, find(a, R.id.include_ib_clear).getVisibility());
        scrollToEnd(list);
        settle();
        assertEquals(26, names(a).size());
    }
}
