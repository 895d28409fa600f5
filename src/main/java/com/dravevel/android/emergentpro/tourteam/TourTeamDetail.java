/*
 * Shows one tour team: the title, guide, head count and travel dates arrive as intent extras and
 * are shown as given, and the itinerary list is fetched from the server by team id and handed to
 * TeamDetailAdapter.
 */
package com.dravevel.android.emergentpro.tourteam;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.common.Constant;
import com.dravevel.android.emergentpro.common.RequestData;
import com.dravevel.android.emergentpro.dao.TeamDetailAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import z.com.basic.ShowToast;
import z.com.systemutils.BaseActivity;
import z.com.systemutils.JSONUtils;

public class TourTeamDetail extends BaseActivity {


    TextView tv_guide;
    TextView tv_people_num;
    TextView tv_title;
    TextView tv_time;
    ListView lv;
    /**
     * Rows parsed from the itinerary reply; each screen has its own list, filled once.
     */
    ArrayList<HashMap<String, Object>> listItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_tour_team_detail);
        setBaseInfo(getString(R.string.main_team_detail), true, "", null);
        initView();
        initData();
    }

    private void initData() {
        // Extra keys match those TourTeamListActivity puts in its bundle, where the people count
        // already carries its unit and the time is joined as arrival-departure.
        String id = getIntent().getStringExtra("teamId");
        String title = getIntent().getStringExtra("teamTitle");
        String time = getIntent().getStringExtra("teamTime");
        String guide = getIntent().getStringExtra("teamGuide");
        String peoplenum = getIntent().getStringExtra("teamPeopleNum");
        tv_title.setText(title);
        tv_guide.setText(guide);
        tv_people_num.setText("参团人数：" + peoplenum);
        tv_time.setText(time);
        // Without an id no request is sent; the header fields stay as set above and only a toast
        // tells the user the itinerary is missing.
        if (TextUtils.isEmpty(id)) {
            ShowToast.showText("暂未获取到行程数据");
        } else {
            getData(id);
        }
    }

    private void initView() {
        lv = (ListView) findViewById(R.id.tour_team_detail_list);
        tv_title = (TextView) findViewById(R.id.item_tour_team_detail_tv_title);
        tv_guide = (TextView) findViewById(R.id.item_tour_team_detail_tv_guide_name);
        tv_people_num = (TextView) findViewById(R.id.item_tour_team_detail_tv_people_num);
        tv_time = (TextView) findViewById(R.id.item_tour_team_detail_tv_time);
    }

    private void getData(String id) {
        /**获取旅行团行程数据*/
        String url = Constant.TOURTEAMDETAILURL + "&tid=" + id;
        // Asks for page 1 with an empty search key; the team id is appended to the base URL as the
        // tid parameter.
        RequestData.getUrlList(TourTeamDetail.this, 1, "", Constant.TOURTEAMDETAILURL + "&tid=" + id, new RequestData.RequestTwoInterface() {
            @Override
            public void returnData(String result, int totalsize) {
                // JSONUtils turns the reply into row maps; an empty result leads to the same toast
                // as a failed request.
                listItems.addAll(JSONUtils.getListfromJsonStr(result));
                if (listItems == null || listItems.size() < 1) {
                    ShowToast.showText("暂未获取到行程数据");
                } else {
                    lv.setAdapter(new TeamDetailAdapter(TourTeamDetail.this, listItems));
                }
            }

            @Override
            public void returnFailer(int num) {
                ShowToast.showText("暂未获取到行程数据");
            }
        });
    }
}
