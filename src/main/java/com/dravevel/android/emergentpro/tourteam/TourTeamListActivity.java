/*
 * Lists tour teams page by page with a search box, a running clock and a total count. Every load
 * goes through getData, which tags the request with a sequence number, appends the reply's rows to
 * listItems and advances pageNo; reaching the last row asks for the next page, while typing, Enter
 * or clearing the box empties the list, drops the adapter, resets pageNo to 1 and loads again. A
 * Handler repeats a one-second tick, started in onResume and removed in onPause and onDestroy,
 * that updates the time and cycles a progress bar. Tapping a row opens TourTeamDetail with that
 * team's fields.
 */
package com.dravevel.android.emergentpro.tourteam;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.common.Common;
import com.dravevel.android.emergentpro.common.Constant;
import com.dravevel.android.emergentpro.common.RequestData;
import com.dravevel.android.emergentpro.dao.TourTeamAdapter;
import com.dravevel.android.emergentpro.splash.SplashActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import z.com.basic.DateUtil;
import z.com.basic.ShowToast;
import z.com.basic.SpFile;
import z.com.systemutils.BaseActivity;
import z.com.systemutils.HelpUtils;
import z.com.systemutils.JSONUtils;
import z.com.systemutils.PhoneUtils;

public class TourTeamListActivity extends BaseActivity implements View.OnKeyListener,
        AdapterView.OnItemClickListener {
    /**
     * Static, so the total from the latest reply stays across instances until it is overwritten; it
     * is used to stop paging.
     */
    private static int TOTAL_SIZE;
    /**
     * True until the first reply with rows; while true, each reply's total is written to
     * tvTotalTeam.
     */
    private boolean isFirstSize = true;
    private AutoCompleteTextView actvSearch;
    private ImageButton ibClearKey;
    /**
     * strSearchKey is the box's current trimmed text; strPreSearchKey is the key used for paging
     * and Enter, set when a non-empty key is searched and reset to empty otherwise.
     */
    private String strSearchKey = "", strPreSearchKey = "";
    private PullToRefreshListView mListView;
    /**
     * pageNo is the next page to ask for and grows only when a reply is accepted; requests counts
     * calls to getData so late replies can be told apart.
     */
    private int pageNo = 1, requests = 0;
    private ArrayList<HashMap<String, Object>> listItems = new ArrayList<>();
    private TourTeamAdapter adapter;
    private SeekBar sbProgress;
    private TextView tvTotalTeam;
    private LinearLayout llNoData, llNoNetwork;
    private TextView tvTitle, tvTime;
    private String strTime = "";
    private Handler handler = new Handler();
    /**
     * Re-posts itself every 1000 ms while sbProgress exists; if showTime throws, the exception is
     * only printed and the re-post is skipped, so the tick chain stops.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            try {
                if (sbProgress != null) {
                    showTime();
                    handler.postDelayed(this, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_tour_team);
        setBaseInfo(getString(R.string.main_team), true, "", null);
        initView();
    }

    @Override
    protected void onDestroy() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Posting in onResume and removing in onPause keeps a single tick chain while the screen
        // is visible; without the removal each resume would start another chain and the clock
        // would tick faster.
        if (!isFinishing() && handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (!isFinishing() && handler != null && runnable != null) {
            handler.postDelayed(runnable, 1000);
        }
        super.onResume();
    }

    /**
     * Shows the current time and moves the bar one step per tick, wrapping to 0 once it reaches
     * 15: 14 becomes 15, then 15 becomes 0, so one cycle lasts 16 seconds.
     */
    private void showTime() {
        strTime = DateUtil.getNowDateTime();
        tvTime.setText(strTime);
        int progress = sbProgress.getProgress();
        if (progress >= 15) {
            sbProgress.setProgress(0);
        } else {
            progress = progress + 1;
            sbProgress.setProgress(progress);
        }
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // The title comes from the static properties SplashActivity loaded at startup.
        tvTitle.setText(SplashActivity.propertiesmap.get("tourTeamTitle"));
        tvTime = (TextView) findViewById(R.id.include_tv_time);
        sbProgress = (SeekBar) findViewById(R.id.include_sb_progress);

        llNoData = (LinearLayout) findViewById(R.id.ll_tip_no_data);
        llNoNetwork = (LinearLayout) findViewById(R.id.ll_tip_no_network);
        tvTotalTeam = (TextView) findViewById(R.id.tour_team_tv_total);
        /*获取搜索框*/
        actvSearch = (AutoCompleteTextView) findViewById(R.id.include_actv_search);
        ibClearKey = (ImageButton) findViewById(R.id.include_ib_clear);
        actvSearch.addTextChangedListener(mTextWatcher);
        actvSearch.setOnKeyListener(this);

        mListView = (PullToRefreshListView) findViewById(R.id.tour_team_pull_refresh_list);
        mListView.setOnItemClickListener(this);
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                int size = listItems.size();
                // Asks for the next page only when at least 10 items are loaded, the total has not
                // yet been reached, and the count is a multiple of 10. For example, 30 of 45 loads
                // more, but 35 or 45 stops. This works for pages of 10 or 20.
                if (size >= 10 && size != TOTAL_SIZE && size % 10 == 0) {
                    // Later pages reuse the last searched key, so they match the same query as
                    // page 1.
                    if (!TextUtils.isEmpty(strPreSearchKey)) {
                        getData(strPreSearchKey, true);
                    } else {
                        getData("", true);
                    }
                } else {
                    ShowToast.showText("数据加载完毕");
                }
            }
        });
        // First load: page 1, no key, with isShowDialog true, unlike the search reloads, which
        // pass false.
        getData("", true);
    }

    /**
     * 获取当前页的数据
     */
    private void getData(final String searchKey, boolean isShowDialog) {
        // Pre-increment gives each call its own number; it stays equal to requests only until
        // another call starts.
        final int requestNo = ++requests;
        RequestData.getUrlList1(TourTeamListActivity.this, pageNo, searchKey,
                isShowDialog, Constant.TOURTEAMURL, new RequestData.RequestTwoInterface() {
            @Override
            public void returnData(String result, int totalsize) {
                // Only the latest request's reply is used: an earlier search can answer late
                // while the user is still typing.
                if (requestNo != requests) {
                    return;
                }
                // Paging stops at the total of the current list, but the count shown is taken only
                // until the first non-empty reply, so a later search does not update it.
                TOTAL_SIZE = totalsize;
                if (isFirstSize) {
                    tvTotalTeam.setText(TOTAL_SIZE + "个");
                }
                // pageNo advances even when the reply holds no rows.
                pageNo++;
                // Rows are appended, so every caller clears listItems before asking for page 1 of
                // a new query.
                listItems.addAll(JSONUtils.getListfromJsonStr(result));

                // An empty list after appending means nothing is loaded at all, not just this
                // page: the count shows 未知 and the no-data view replaces the list.
                if (listItems == null || listItems.size() < 1) {
                    tvTotalTeam.setText("未知");
                    llNoData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    isFirstSize = false;
                    llNoData.setVisibility(View.GONE);
                    llNoNetwork.setVisibility(View.GONE);
                    // adapter is null after every reset, so page 1 of a query binds a new adapter
                    // and later pages only notify it.
                    if (adapter == null) {
                        adapter = new TourTeamAdapter(TourTeamListActivity.this, listItems);
                        mListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void returnFailer(int code) {
                // Code 2 is no network and code 3 a failed request with no data; other codes
                // change nothing. With an empty list the matching full-screen tip shows, otherwise
                // only a toast, so loaded rows stay visible.
                switch (code) {
                    case 2://无网络
                        if (listItems.size() == 0) {
                            llNoData.setVisibility(View.GONE);
                            llNoNetwork.setVisibility(View.VISIBLE);
                        } else {
                            ShowToast.showText("暂无网络，无法加载更多信息，请检查网络！");
                        }
                        break;
                    case 3://请求失败---无数据
                        if (listItems.size() == 0) {
                            llNoData.setVisibility(View.VISIBLE);
                            llNoNetwork.setVisibility(View.GONE);
                        } else {
                            ShowToast.showText("数据加载完毕！");
                        }
                        break;
                }
            }
        });
    }

    /**
     * 搜索框
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Runs on every edit. Non-empty text saves the key to history, refreshes the drop-down
        // suggestions and starts a fresh page-1 search at once, so typing three letters sends
        // three searches; the sequence check in getData keeps only the last reply.
        public void afterTextChanged(Editable s) {
            strSearchKey = actvSearch.getText().toString().trim();
            if (strSearchKey.length() >= 1) {
                ibClearKey.setVisibility(View.VISIBLE);
                if (HelpUtils.isnotNull(strSearchKey)) {
                    //保存搜索历史
                    SpFile.saveHistory(strSearchKey, Constant.SEARCH4TOURTEAM);
                    SpFile.dropTextView(TourTeamListActivity.this, actvSearch, Constant.SEARCH4TOURTEAM, strSearchKey);
                    strPreSearchKey = strSearchKey;
                    listItems.clear();
                    notifyListCleared();
                    adapter = null;
                    pageNo = 1;
                    getData(strPreSearchKey, false);
                }
            } else if (HelpUtils.isnotNull(strSearchKey)) {
                strPreSearchKey = "";
                ibClearKey.setVisibility(View.GONE);
            } else {
                // Emptied box: the unfiltered list is reloaded from page 1.
                strPreSearchKey = "";
                ibClearKey.setVisibility(View.GONE);
                listItems.clear();
                notifyListCleared();
                adapter = null;
                pageNo = 1;
                getData("", false);
            }
        }
    };

    /**
     * 清空 listItems 后通知显示它的适配器，新的查询没有结果时列表也随之清空
     */
    private void notifyListCleared() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_ib_clear:
                // Setting empty text fires mTextWatcher, whose empty-text path reloads the
                // unfiltered list.
                actvSearch.setText("");
                strPreSearchKey = "";
                ibClearKey.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter hides the keyboard and re-runs the last non-empty key from page 1, or the full
        // list if there is none. Returning false lets the view handle the key as well.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            Common.hideInputWindow(TourTeamListActivity.this);
            listItems.clear();
            notifyListCleared();
            adapter = null;
            pageNo = 1;
            getData(strPreSearchKey, false);
            return false;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Positions count the pull-to-refresh header row, so row 1 is listItems index 0.
        int location = position - 1;
        // Values become strings through + "", so a missing field is sent as the text "null".
        bundle.putString("teamId", listItems.get(location).get("id") + "");
        bundle.putString("teamTitle", listItems.get(location).get("tname") + "");
        bundle.putString("teamGuide", listItems.get(location).get("name") + "");
        bundle.putString("teamPeopleNum", listItems.get(location).get("amount") + "人");
        String arriveTime = listItems.get(location).get("arrivetime") + "";
        String leaveTime = listItems.get(location).get("leavetime") + "";
        // Each date's dashes become dots, leaving the joining dash as the only one in teamTime.
        arriveTime = arriveTime.replaceAll("-", ".");
        leaveTime = leaveTime.replaceAll("-", ".");
        bundle.putString("teamTime", arriveTime + "-" + leaveTime);
        PhoneUtils.hrefActivity(TourTeamListActivity.this, new TourTeamDetail(), bundle, 0);
    }
}
