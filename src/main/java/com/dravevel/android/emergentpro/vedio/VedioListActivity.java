/*
 * Lists video entries grouped in an expandable list, fetched page by page through
 * RequestData.getVedioList and filtered by city, level and search text. Every request goes through
 * getDataAndShow. On success it replaces or extends listItem, builds a new VedioExAdapter over it
 * and expands every group, then works out the next page from the accumulated row count. Filter
 * changes from the selection dialogs, the search box (typing, clearing or the Enter key) and
 * pull-to-refresh all set page back to 1 before requesting. The no-data and no-network panels are
 * toggled from the request result, and tapping them either retries or opens the system settings.
 */
package com.dravevel.android.emergentpro.vedio;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.common.Common;
import com.dravevel.android.emergentpro.common.Constant;
import com.dravevel.android.emergentpro.common.EType;
import com.dravevel.android.emergentpro.common.InitList;
import com.dravevel.android.emergentpro.common.RequestData;
import com.dravevel.android.emergentpro.common.ShowDialog;
import com.dravevel.android.emergentpro.splash.SplashActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import z.com.basic.ShowToast;
import z.com.basic.SpFile;
import z.com.systemutils.BaseActivity;
import z.com.systemutils.DateUtils;
import z.com.systemutils.HelpUtils;
import z.com.systemutils.JSONUtils;
import z.com.systemutils.PhoneUtils;
import z.ui.extend.AlwaysMarqueeTextView;
import z.ui.extend.BExpandableListView;

public class VedioListActivity extends BaseActivity implements View.OnClickListener,
        BExpandableListView.OnRefreshLoadingMoreListener, ExpandableListView.OnChildClickListener,
        View.OnKeyListener {
    private BExpandableListView mPullRefreshListView;
    private LinearLayout llNoNetwork,llNoData;
    private VedioExAdapter adapter;
    private Button btnBack, btnNetworkState, btnCity, btnLevel;
    /**
     * page is the next page to request; the reply handler changes it, and every filter change
     * resets it to 1. pageSize is sent to the server and is also used to decide whether another
     * page may follow.
     */
    private int page = 1, pageSize = 10;
    private TextView tv_include_tip_no_data;
    private ImageButton ibClearKey;
    /**
     * Rows shown by the adapter; page-1 replies replace this reference, and later pages append to
     * it.
     */
    private ArrayList<HashMap<String, Object>> listItem = new ArrayList<>();
    /**
     * Passed to the list's load-more completion; the reply handler sets it to true on every path.
     */
    private boolean IS_LOAD_OVER = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_vedios);
        setBaseInfo("实时监控", true, "", null);
        initView();
    }

    private AutoCompleteTextView actvSearch;
    private String strSearchKey;
    private ArrayList<EType> scenicTypes;
    private ArrayList<EType> citys;
    private AlwaysMarqueeTextView tvTitle;

    /**
     * 初始化组件
     */
    private void initView() {
        llNoData = (LinearLayout) findViewById(R.id.ll_tip_no_data);
        llNoNetwork = (LinearLayout) findViewById(R.id.ll_tip_no_network);
        ibClearKey = ((ImageButton) findViewById(R.id.include_ib_clear));
        tv_include_tip_no_data = (TextView) findViewById(R.id.include_tip_no_data);
        tv_include_tip_no_data.setText("暂无相关数据");

        //设置下拉刷新属性
        mPullRefreshListView = (BExpandableListView) findViewById(R.id.vediolist_pull_refresh_exlist);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnChildClickListener(this);
        //设置城市
        actvSearch = (AutoCompleteTextView) findViewById(R.id.include_actv_search);
        actvSearch.addTextChangedListener(mTextWatcher);
        actvSearch.setOnKeyListener(this);
        btnCity = ((Button) findViewById(R.id.choose_tv_city_name));
        btnCity.setText(SplashActivity.propertiesmap.get("searchCity"));

        btnLevel = ((Button) findViewById(R.id.choose_tv_level_name));
        btnLevel.setText(SplashActivity.propertiesmap.get("searchLevel"));

        // The first request goes out before prepare() picks the first city, so it carries an empty
        // city; the chosen city applies from the next request on.
        getDataAndShow(true);
        prepare();
    }

    private void prepare() {
        // Fills the lists for the two selection dialogs; when the city list exists, its first
        // entry becomes the active city filter and the button label.
        scenicTypes = InitList.initScenicType();
        citys = InitList.initCityState();
        if (citys != null) {
            strCity = citys.get(0).getValue();
            btnCity.setText(citys.get(0).getKey());
        }
    }

    /**
     * Opens every group so that each group's child rows are visible right after a new adapter is
     * set.
     */
    public void expand() {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            mPullRefreshListView.expandGroup(i);
        }
    }

    /**
     * Filters sent with every request; all three start empty.
     */
    private String strCity = "", strLevel = "", strSearch = "";

    private void getDataAndShow(boolean isShowProgress) {
        final int pageNo = page;
        RequestData.getVedioList(isShowProgress, VedioListActivity.this, page + "",
                pageSize + "", strCity, strLevel, strSearch, "", new RequestData.RequestInterface() {
                    public void returnData(String result) {
                        // Any successful reply hides both tip panels first, even when it turns out
                        // to hold no rows.
                        llNoData.setVisibility(View.GONE);
                        llNoNetwork.setVisibility(View.GONE);
                        try {
                            // The reply must be a JSON object with a "rows" string. A parse
                            // failure is only printed, which leaves listItem and the adapter
                            // unchanged while the paging steps below still run.
                            JSONObject jsonlist = new JSONObject(result);
                            ArrayList<HashMap<String, Object>> listvaluesnet =
                                    JSONUtils.getListfromJsonStr(jsonlist.getString("rows"));
                            // A reply for page 1 replaces the list; later pages append to it
                            // (the page asked for, as page may have changed since). Since the
                            // adapter wraps listItem itself, the new adapter always sees the
                            // accumulated rows.
                            if (pageNo == 1) {
                                listItem = listvaluesnet;
                            } else if (pageNo > 1) {
                                listItem.addAll(listvaluesnet);
                            }
                            adapter = new VedioExAdapter(VedioListActivity.this, listItem);
                            mPullRefreshListView.setAdapter(adapter);
                            expand();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mPullRefreshListView.onRefreshComplete();
                        // The next page is derived from the total rows held, not from the rows in
                        // this reply. With pageSize 10, 20 rows after page 2 gives page 3, while
                        // 15 rows or fewer than 10 rows resets page to 1. Every branch sets
                        // IS_LOAD_OVER to true.
                        int size = listItem.size();
                        if (size == 0) {
                            IS_LOAD_OVER = true;
                            page = 1;
                        } else {
                            if (size < pageSize) {
                                IS_LOAD_OVER = true;
                                page = 1;
                            } else {
                                if (size % pageSize == 0) {
                                    IS_LOAD_OVER = true;
                                    page = pageNo + 1;
                                } else {
                                    IS_LOAD_OVER = true;
                                    page = 1;
                                }
                            }
                        }
                        mPullRefreshListView.onLoadMoreComplete(IS_LOAD_OVER);
                    }

                    @Override
                    public void returnFailer(int codeId) {
                        // Code 2 shows the no-network panel and code 3 the no-data panel; any
                        // other code leaves both panels as they were.
                        switch (codeId) {
                            case 2:
                                llNoData.setVisibility(View.GONE);
                                llNoNetwork.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                llNoData.setVisibility(View.VISIBLE);
                                llNoNetwork.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                        // Both the refresh and load-more indicators are stopped, and load-more is
                        // reported as finished.
                        mPullRefreshListView.onRefreshComplete();
                        mPullRefreshListView.onLoadMoreComplete(true);
                    }
                });
    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit that leaves non-empty text saves it to the search history, refreshes the
            // box's dropdown and reloads page 1 without a progress dialog, so one request goes out
            // per keystroke.
            strSearchKey = actvSearch.getText().toString().trim();
            if (strSearchKey.length() >= 1) {
                ibClearKey.setVisibility(View.VISIBLE);
                if (HelpUtils.isnotNull(strSearchKey)) {
                    SpFile.saveHistory(strSearchKey, Constant.SEARCH4VEDIO);
                    SpFile.dropTextView(VedioListActivity.this, actvSearch, Constant.SEARCH4VEDIO, strSearchKey);
                    // strSearch takes the untrimmed text from the editable, while strSearchKey is
                    // the trimmed copy used for the checks and the history.
                    strSearch = s.toString();
                    page = 1;
                    getDataAndShow(false);
                }
            } else {
                if (HelpUtils.isnotNull(strSearchKey)) {
                    ibClearKey.setVisibility(View.VISIBLE);
                } else {
                    // Emptying the box clears the search and reloads page 1 with a progress dialog.
                    ibClearKey.setVisibility(View.GONE);
                    strSearch = "";
                    adapter = null;
                    page = 1;
                    getDataAndShow(true);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Dialog code 1 selects cities and 0 selects levels; the clear button empties the box, and
        // its text watcher then reloads.
        switch (v.getId()) {
            case R.id.choose_ll_city:
                showSelectDialog(1);
                break;
            case R.id.choose_ll_level:
                showSelectDialog(0);
                break;
            case R.id.include_ib_clear:
                actvSearch.setText("");
                break;
            case R.id.ll_tip_no_data:
                // Tapping the no-data panel retries from page 1, while tapping the no-network
                // panel opens the system settings.
                onRefresh();
                break;
            case R.id.ll_tip_no_network:
                PhoneUtils.href2Setting();
                break;
            default:
                break;
        }
    }

    /**
     * 创建单选对话框
     */
    private void showSelectDialog(final int i) {
        // i picks both the list and the button the dialog updates: 1 for city, any other value for
        // level.
        ArrayList<EType> e = i == 1 ? citys : scenicTypes;
        Button btn = i == 1 ? btnCity : btnLevel;
        String tipTitle = getString(i == 1 ? R.string.choose_state_or_city : R.string.choose_scenic_level);
        if (e != null && e.size() > 0) {
            ShowDialog.showRadioDialog(this, tipTitle, btn, e, new ShowDialog.DialogInterface() {
                @Override
                public void returnData(ArrayList<EType> e, String type) {
                    // The dialog hands back the updated list with its selection and the chosen
                    // value, which becomes the filter; any search text is dropped.
                    if (i == 1) {
                        citys = e;
                        strCity = type;
                    } else {
                        scenicTypes = e;
                        strLevel = type;
                    }
                    page = 1;
                    strSearch = "";
                    // Clearing the box triggers the text watcher's empty branch, which issues the
                    // reload.
                    actvSearch.setText("");
                }
            });
        } else {
            // With no choices available, only a toast is shown and no dialog opens.
            ShowToast.showText(R.string.tip_for_no_type);
        }
    }

    @Override
    public void onsetPics(int tagposition, int itemposition) {
    }

    @Override
    public void onRefresh() {
        page = 1;// 下拉刷新从第 1 页重新加载
        getDataAndShow(true);
    }

    //将选择条件初始化
    private void setFirstState() {
        // Resets both filters to the first entry of each list, or to empty strings when either
        // list is missing.
        if (scenicTypes != null && citys != null) {
            strLevel = scenicTypes.get(0).getValue();
            strCity = citys.get(0).getValue();
        } else {
            strLevel = "";
            strCity = "";
        }
        btnCity.setText(citys.get(0).getKey());
        btnLevel.setText(scenicTypes.get(0).getKey());
        int lSize = scenicTypes.size();
        for (int i = 0; i < lSize; i++) {
            // The level list marks entry 1 as selected, while the city list marks entry 0.
            scenicTypes.get(i).setSelect(i == 1);
        }
        int cSize = citys.size();
        for (int i = 0; i < cSize; i++) {
            citys.get(i).setSelect(i == 0);
        }
        page = 1;
    }

    @Override
    public void onLoadMore() {
        // Requests the current page, which the previous reply set either to the next page or back
        // to 1. Load-more is reported complete right away with the current flag, before this
        // request's reply arrives.
        getDataAndShow(true);
        mPullRefreshListView.onLoadMoreComplete(IS_LOAD_OVER);
    }

    @Override
    public void onLoadMoreAuto(AbsListView view) {
    }

    @Override
    public void setRefresh(TextView tv) {
        // The refresh label shows the current time in the short format from DateUtils.
        tv.setText(DateUtils.shortFormatDate2(System.currentTimeMillis()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returns false so the click is not consumed here; label clicks are handled by the
        // adapter's own listener.
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter acts: it hides the keyboard and resets page to 1. It then
        // searches with the last trimmed key, or shows a toast when that key is empty.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            Common.hideInputWindow(this);
            page = 1;
            if (TextUtils.isEmpty(strSearchKey)) {
                ShowToast.showText("请输入搜索内容");
            } else {
                strSearch = strSearchKey;
                getDataAndShow(true);
            }
        }
        // Returning false lets the key event continue to the text box's normal handling.
        return false;
    }
}
