/*
 * Paged contact list for alarm handling. getData requests page pageNo through RequestData, appends
 * the parsed rows and advances the page. Scrolling to the last item asks for another page while
 * fewer rows are loaded than the server's total. Tapping a row opens the dialer with its phone
 * number. The tip views show the no-data and no-network states and either retry or open settings.
 */
package com.dravevel.android.emergentpro.address;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.common.RequestData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import z.com.basic.ShowToast;
import z.com.basic.adapter.CommonAdapter;
import z.com.basic.adapter.ViewHolder;
import z.com.systemutils.BaseActivity;
import z.com.systemutils.JSONUtils;
import z.com.systemutils.PhoneUtils;

/**
 * 功能：报警接处警（通讯录，分页，点击拨号）
 */
public class AddressActivity extends BaseActivity {
    private PullToRefreshListView mListView;
    private LinearLayout llNoData, llNoNet;
    /**
     * Backs the adapter directly, so rows are added here and then notifyDataSetChanged is called.
     */
    private ArrayList<HashMap<String, Object>> dataSource = new ArrayList<HashMap<String, Object>>();
    private CommonAdapter<HashMap<String, Object>> mAdapter;
    /**
     * One-based page to request next; it grows only after a non-empty page arrives.
     */
    private int pageNo = 1;
    /**
     * Total count from the last response; it stays 0 until the first reply, so no further page is
     * requested before then.
     */
    private int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_address);
        setBaseInfo("报警接处警", true, "", null);
        initView();
        getData();
    }

    private void initView() {
        llNoData = (LinearLayout) findViewById(R.id.ll_tip_no_data);
        llNoNet = (LinearLayout) findViewById(R.id.ll_tip_no_network);
        mListView = (PullToRefreshListView) findViewById(R.id.address_pull_refresh_list);
        mAdapter = new CommonAdapter<HashMap<String, Object>>(this, dataSource, R.layout.item_address) {
            @Override
            public void convert(ViewHolder helper, HashMap<String, Object> item) {
                helper.setText(R.id.item_address_tv_name, "" + item.get("name"));
                helper.setText(R.id.item_address_tv_unit, "" + item.get("unit"));
                helper.setText(R.id.item_address_tv_phone, "" + item.get("phone"));
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // 已加载的条数小于总数时加载下一页
                if (dataSource.size() < total) {
                    getData();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
                // ACTION_DIAL only fills the number into the dialer; the user still places the
                // call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.get("phone"))));
            }
        });
    }

    private void getData() {
        RequestData.getAddressData(this, pageNo, new RequestData.RequestInterface() {
            @Override
            public void returnData(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // A missing total or rows field jumps to the catch; the page number then
                    // stays, so the same page is requested next time.
                    total = obj.getInt("total");
                    ArrayList<HashMap<String, Object>> rows = JSONUtils
                            .getListfromJsonStr(obj.getString("rows"));
                    // An empty page neither advances pageNo nor touches the list. Example: with a
                    // total of 25 and pages of 10, three loads are needed, after which a size of
                    // 25 is no longer below the total.
                    if (rows.size() > 0) {
                        pageNo++;
                        dataSource.addAll(rows);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                llNoNet.setVisibility(View.GONE);
                // After any reply, parsed or not, the no-network tip hides and the no-data tip
                // shows only for an empty list.
                llNoData.setVisibility(dataSource.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void returnFailer(int type) {
                // Type 2 is handled as no network; when rows are already on screen the tips stay
                // hidden and a toast reports the error instead.
                if (dataSource.isEmpty()) {
                    llNoData.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
                    llNoNet.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
                } else {
                    ShowToast.showText(type == 2 ? "当前网络不可用" : "数据加载出错");
                }
            }
        });
    }

    /**
     * Handles taps on the two tip views: no-data retries the current page, and no-network opens
     * the system settings.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tip_no_data:
                getData();
                break;
            case R.id.ll_tip_no_network:
                PhoneUtils.href2Setting();
                break;
        }
    }
}
