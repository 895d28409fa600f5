/*
 * Shows a paged, pull-to-refresh list of one of five resource kinds, picked by the "type" intent
 * extra, with a city filter, a level filter and a search box. Each change of filter or search text
 * clears listItems, resets pageNo to 1 and calls getData. getData builds a request string from the
 * type's base URL and the two filter ids and hands it to RequestData.getUrlList. Accepted
 * responses append to the shared listItems and either create the matching adapter or notify it,
 * and a request counter drops responses from superseded calls. Tapping a scenic item matches its
 * resourcecode against cached scenic info to open the detail screen.
 */
package com.dravevel.android.emergentpro.scenery;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.dravevel.android.emergentpro.dao.AgencyAdapter;
import com.dravevel.android.emergentpro.dao.GuideOrLeaderAdapter;
import com.dravevel.android.emergentpro.dao.HotelAdapter;
import com.dravevel.android.emergentpro.dao.SceneryAdapter;
import com.dravevel.android.emergentpro.map.MapActivity;
import com.dravevel.android.emergentpro.splash.SplashActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import z.com.basic.ShowToast;
import z.com.basic.SpFile;
import z.com.systemutils.BaseActivity;
import z.com.systemutils.HelpUtils;
import z.com.systemutils.JSONUtils;
import z.com.systemutils.PhoneUtils;

// 资源列表（酒店、旅行社、景区、领队、导游）
public class SceneryListActivity extends BaseActivity implements
        View.OnKeyListener, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * mListView is whichever of the two list views is on screen: msListView for scenic spots (type
     * 3), moListView for the others. Every adapter is attached to it.
     */
    private PullToRefreshListView mListView, moListView, msListView;
    private HotelAdapter hAdapter;
    private AgencyAdapter aAdapter;
    private SceneryAdapter sAdapter;
    /**
     * Shared by leaders (type 4) and guides (type 5). It is set back to null when a new search
     * starts, so the next response builds a fresh one.
     */
    private GuideOrLeaderAdapter adapter;
    private Button btnCity, btnLevel;
    private AutoCompleteTextView actvSearch;
    private ImageButton ibClearKey;
    /**
     * strSearchKey is the trimmed text now in the box. strPreSearchKey is the key reused for
     * paging and for the Enter key, and it becomes "" when the box is emptied.
     */
    private String strSearchKey = "", strPreSearchKey = "";

    /**
     * pageNo is the next page to ask for and goes up after each accepted response. requests counts
     * calls to getData so that only the latest call's response is used.
     */
    private int pageNo = 1, requests = 0;
    /**
     * Total record count reported by the last accepted response. It is static, so every instance
     * of this activity shares it.
     */
    private static int TOTAL_SIZE = 0;

    /**
     * The one backing list handed to every adapter. It is only cleared or appended to, never
     * replaced, so the adapters keep seeing the current data.
     */
    private ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
    private StringBuffer sBuffer;

    /**
     * Filter ids sent as regionid and as type/slevel. An empty string sends the parameter with no
     * value.
     */
    private String strLeftFilter = "", strRightFilter = "";
    private String strLeftFilterTitle = SplashActivity.propertiesmap.get("searchCity"),
            strRightFilterTitle = "";

    /**
     * Option lists for the two filter dialogs, replaced by the list each dialog returns.
     */
    private ArrayList<EType> leftFilterList, rightFilterList;
    private LinearLayout llNoData, llNoNetwork;
    private TextView tv_include_tip_no_data;
    /**
     * If parsing the extra throws, onCreate falls back to 3.
     */
    private int type = 1;// 1：酒店，2：旅行社，3:景区,4：领队，5：导游
    private String historyKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_resource);
        setMenuIcon(R.drawable.btn_earth_selector);
        try {
            // The "level" extra preselects the right filter. null is turned into "" so the URL
            // never gets the text "null" appended.
            strRightFilter = getIntent().getStringExtra("level");
            if (strRightFilter == null) {
                strRightFilter = "";
            }
            String typeStr = getIntent().getStringExtra("type");
            if (HelpUtils.isnotNull(typeStr)) {
                // A non-numeric extra throws NumberFormatException, which is caught below and sets
                // type to 3. If isnotNull rejects the extra, type stays 1.
                type = Integer.parseInt(typeStr);
            }
        } catch (Exception e) {
            type = 3;
        }
        // initView must run first: initDiffData writes to btnLevel, which initView looks up.
        // initView also sends the first request, using the type already parsed.
        initView();
        initDiffData();
    }

    /**
     * 差异性数据
     */
    private void initDiffData() {

        // Any type other than 1 to 4 falls through to the guide title.
        String title = (type == 1) ? "酒店" : (type == 2) ? "旅行社" : (type == 3) ? "景区"
                : (type == 4) ? "领队" : "导游";
        // The "地图" map button and its click listener are set only for hotels, agencies and scenic
        // spots (types 1 to 3).
        setBaseInfo(title, true, (type == 1 || type == 2 || type == 3) ? "地图"
                : "", (type == 1 || type == 2 || type == 3) ? this : null);
        leftFilterList = InitList.initCities(this, true);
        // For type 1 this gives "按酒店等级选择".
        strRightFilterTitle = new StringBuffer().append("按").append(title)
                .append("等级选择").toString();
        historyKey = (type == 1) ? Constant.SEARCH4HOTEL : (type == 2) ? Constant.SEARCH4AGENCY
                : (type == 3) ? Constant.SEARCH4SCENERY : (type == 4) ? Constant.SEARCH4LEADER
                : Constant.SEARCH4GUIDE;
        // Builds the level options for this type and passes in the level taken from the intent.
        rightFilterList = InitList.initTypes(this, type, strRightFilter, true);
        // The level button shows the preselected level, or "不限" when there is none.
        btnLevel.setText(HelpUtils.isnotNull(strRightFilter) ? strRightFilter : "不限");
    }

    private void initView() {
        llNoData = (LinearLayout) findViewById(R.id.ll_tip_no_data);
        llNoNetwork = (LinearLayout) findViewById(R.id.ll_tip_no_network);
        tv_include_tip_no_data = (TextView) findViewById(R.id.include_tip_no_data);
        tv_include_tip_no_data.setText("暂无相关数据");
        btnCity = (Button) findViewById(R.id.choose_tv_city_name);
        btnLevel = (Button) findViewById(R.id.choose_tv_level_name);
        btnCity.setText(SplashActivity.propertiesmap.get("cityName"));
        // 搜索
        actvSearch = (AutoCompleteTextView) findViewById(R.id.include_actv_search);
        ibClearKey = (ImageButton) findViewById(R.id.include_ib_clear);
        actvSearch.addTextChangedListener(mTextWatcher);
        actvSearch.setOnKeyListener(this);
        msListView = (PullToRefreshListView) findViewById(R.id.resource_pull_refresh_slist);
        moListView = (PullToRefreshListView) findViewById(R.id.resource_pull_refresh_list);
        // Scenic spots use their own list view, and the other list view is hidden so only one is
        // visible.
        if (type == 3) {
            mListView = msListView;
            msListView.setVisibility(View.VISIBLE);
            moListView.setVisibility(View.GONE);
        } else {
            mListView = moListView;
            moListView.setVisibility(View.VISIBLE);
            msListView.setVisibility(View.GONE);
        }
        mListView.setOnItemClickListener(this);

        mListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                        // Example: 40 items against a total of 55 gives 40 >= 20, 40 != 55 and 40
                        // % 20 == 0, so the next page loads. With 55 items, or 40 items when the
                        // total is 40, it shows the finished toast. A short last page leaves a
                        // remainder, so it also counts as finished.
                        int size = listItems.size();
                        if (size >= 20 && size != TOTAL_SIZE
                                && size % 20 == 0) {
                            // Later pages keep the current search key.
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
        // First load: no search key, page 1, empty filters unless a level came in the intent.
        getData("", true);
    }

    private void getData(String search, boolean isShowPb) {
        // requestNo stores this call's number. The success callback compares it with requests,
        // which later calls may have increased.
        final int requestNo = ++requests;
        sBuffer = new StringBuffer();
        String rootUrl = (type == 1) ? Constant.HOTELURL : (type == 2) ? Constant.AGENCYURL
                : (type == 3) ? Constant.SCENICURL : (type == 4) ? Constant.LEADERURL
                : Constant.GUIDEURL;

        // Example: type 1 with strRightFilter "4" and strLeftFilter "" gives rootUrl +
        // "&type=4&regionid=,true". Types 3 and 5 send the level as slevel instead.
        sBuffer.append(rootUrl)
                .append((type == 1 || type == 2 || type == 4) ? "&type="
                        : (type == 3) ? "&slevel=" : "&slevel=")
                .append(strRightFilter).append("&regionid=")
                .append(strLeftFilter);
        // isShowPb goes to RequestData as a comma suffix on the request string, not as an
        // argument. Only typed searches pass false.
        if (isShowPb) {
            sBuffer.append(",true");
        } else {
            sBuffer.append(",false");
        }
        System.out.println(sBuffer.toString());
        RequestData.getUrlList(this, pageNo, search, sBuffer.toString(),
                new RequestData.RequestTwoInterface() {

                    @Override
                    public void returnData(String result, int count) {
                        // 只用最后一次请求的结果（连续输入时先发的搜索可能后到）
                        if (requestNo != requests) {
                            return;
                        }
                        // Only a response that passes the check updates the total and the page
                        // counter.
                        TOTAL_SIZE = count;
                        // The page advances even when the response holds no items.
                        pageNo++;
                        ArrayList<HashMap<String, Object>> items = JSONUtils
                                .getListfromJsonStr(result);
                        // Appends, so earlier pages stay. Callers clear listItems before any new
                        // query.
                        listItems.addAll(items);
                        // With nothing to show, the hint views stay as they were.
                        if (listItems == null || listItems.size() < 1) {
                            return;
                        }
                        llNoData.setVisibility(View.GONE);
                        llNoNetwork.setVisibility(View.GONE);
                        // The first response for a type creates its adapter over listItems and
                        // attaches it. Later ones only notify, because the adapter already holds
                        // the same list.
                        switch (type) {
                            case 1:
                                if (hAdapter == null) {
                                    hAdapter = new HotelAdapter(
                                            SceneryListActivity.this, listItems);
                                    mListView.setAdapter(hAdapter);
                                } else {
                                    hAdapter.notifyDataSetChanged();
                                }
                                break;
                            case 2:
                                if (aAdapter == null) {
                                    aAdapter = new AgencyAdapter(
                                            SceneryListActivity.this, listItems);
                                    mListView.setAdapter(aAdapter);
                                } else {
                                    aAdapter.notifyDataSetChanged();
                                }
                                break;
                            case 3:
                                if (sAdapter == null) {
                                    sAdapter = new SceneryAdapter(
                                            SceneryListActivity.this, listItems);
                                    mListView.setAdapter(sAdapter);
                                } else {
                                    sAdapter.notifyDataSetChanged();
                                }
                                break;
                            case 4:
                                if (adapter == null) {
                                    adapter = new GuideOrLeaderAdapter(
                                            SceneryListActivity.this, listItems,
                                            GuideOrLeaderAdapter.TYPE_LEADER);
                                    mListView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            case 5:
                                // Guides use the same adapter field as leaders and differ only in
                                // the TYPE_GUIDE flag.
                                if (adapter == null) {
                                    adapter = new GuideOrLeaderAdapter(
                                            SceneryListActivity.this, listItems,
                                            GuideOrLeaderAdapter.TYPE_GUIDE);
                                    mListView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                        }
                    }

                    @Override
                    public void returnFailer(int code) {
                        // Code 2 means no network and code 3 means no data. A full-screen hint
                        // appears only when nothing is loaded, otherwise a toast shows and the
                        // loaded items stay visible.
                        switch (code) {
                            case 2:
                                /**
                                 * 没有网络
                                 */
                                if (listItems.size() == 0) {
                                    llNoData.setVisibility(View.GONE);
                                    llNoNetwork.setVisibility(View.VISIBLE);
                                } else {
                                    ShowToast.showText("暂无网络，无法加载更多信息，请检查网络！");
                                }

                                break;
                            case 3:
                                /**
                                 * 没有数据
                                 */
                                if (listItems.size() == 0) {
                                    llNoData.setVisibility(View.VISIBLE);
                                    llNoNetwork.setVisibility(View.GONE);
                                } else {
                                    ShowToast.showText("数据加载完毕！");
                                }

                                break;

                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 清空 listItems 后通知显示它的适配器，新的查询没有结果时列表也随之清空
     */
    private void notifyListCleared() {
        // Types 4 and 5, and any type above 3, use the shared guide/leader adapter. It is null
        // until a response has created it.
        BaseAdapter shown = (type == 1) ? hAdapter : (type == 2) ? aAdapter : (type == 3) ? sAdapter : adapter;
        if (shown != null) {
            shown.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        Bundle bundle;
        switch (view.getId()) {
            // The city row opens the left dialog (side 1), and the level row opens the right one
            // (side 0).
            case R.id.choose_ll_city:
                showSelectDialog(1);
                break;
            case R.id.choose_ll_level:
                showSelectDialog(0);
                break;
            case R.id.include_ib_clear:
                // Emptying the box runs the TextWatcher's empty branch, which reloads page 1 with
                // no search key.
                actvSearch.setText("");
                strPreSearchKey = "";
                ibClearKey.setVisibility(View.GONE);
                break;
            case R.id.ll_tip_no_data:

                // Tapping the no-data hint clears both filters and shows the default button labels
                // before reloading.
                btnCity.setText(SplashActivity.propertiesmap.get("cityName"));
                btnLevel.setText(SplashActivity.propertiesmap.get("searchLevel"));
                strRightFilter = "";
                strLeftFilter = "";
                pageNo = 1;

                // Marks only the first option of each filter list as selected.
                for (int i = 0; i < leftFilterList.size(); i++) {
                    if (i == 0) {
                        leftFilterList.get(i).setSelect(true);
                    } else {
                        leftFilterList.get(i).setSelect(false);
                    }

                }

                for (int i = 0; i < rightFilterList.size(); i++) {
                    if (i == 0) {
                        rightFilterList.get(i).setSelect(true);
                    } else {
                        rightFilterList.get(i).setSelect(false);
                    }

                }
                // 清空搜索框会按已清除的条件从第 1 页重新加载
                actvSearch.setText("");

                break;

            case R.id.ll_tip_no_network:
                // With no network, the hint opens the system settings.
                PhoneUtils.href2Setting();
                break;

            case R.id.z_main_btn_top_menu:
                bundle = new Bundle();
                // Type 3 maps scenic spots and type 1 hotels. Any other type gets the agency
                // layer, and the button is only set for types 1 to 3.
                bundle.putString("map_data_type", type == 3 ? "map_data_type_scenic"
                        : type == 1 ? "map_data_type_hotel" : "map_data_type_agency");
                PhoneUtils.hrefActivity(this, new MapActivity(), bundle, 1);
                break;

            default:
                break;
        }
    }

    /**
     * 1:左筛选，其他：右筛选
     *
     * @param side
     */
    private void showSelectDialog(final int side) {
        // side picks the option list, the button passed to the dialog and the dialog title
        // together.
        ArrayList<EType> list = (side == 1) ? leftFilterList : rightFilterList;
        final Button btnTitle = (side == 1) ? btnCity : btnLevel;
        if (list != null && list.size() > 0) {
            ShowDialog.showRadioDialog(SceneryListActivity.this,
                    (side == 1) ? strLeftFilterTitle : strRightFilterTitle,
                    btnTitle, list, new ShowDialog.DialogInterface() {

                        @Override
                        public void returnData(ArrayList<EType> list, String id) {
                            // Keeps the list returned by the dialog, so the current selection is
                            // remembered next time it opens.
                            if (side == 1) {
                                leftFilterList = list;
                                strLeftFilter = id;
                            } else {
                                rightFilterList = list;
                                strRightFilter = id;
                            }
                            // Resets paging and empties the list at once. setText("") then runs
                            // the TextWatcher, whose empty branch reloads page 1 with the new
                            // filter and drops any search text.
                            pageNo = 1;
                            listItems.clear();
                            notifyListCleared();
                            actvSearch.setText("");
                        }

                    });
        } else {
            // When a filter has no options, only a toast is shown.
            ShowToast.showText(R.string.tip_for_no_type);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts only on ACTION_DOWN so one Enter press, which also sends an up event, reloads once.
        // It repeats the last search from page 1.
        if (keyCode == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            Common.hideInputWindow(this);
            listItems.clear();
            notifyListCleared();
            adapter = null;
            pageNo = 1;
            getData(strPreSearchKey, true);
        }
        // Returns false so the key event still reaches the text view.
        return false;
    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each text change with content saves it to the history under historyKey, refreshes
            // the drop-down and reloads from page 1 without a progress flag. Because every
            // keystroke sends a request, the requestNo check keeps only the newest result.
            strSearchKey = actvSearch.getText().toString().trim();
            if (strSearchKey.length() >= 1) {
                ibClearKey.setVisibility(View.VISIBLE);
                if (HelpUtils.isnotNull(strSearchKey)) {
                    SpFile.saveHistory(strSearchKey, historyKey);
                    SpFile.dropTextView(SceneryListActivity.this, actvSearch,
                            historyKey, strSearchKey);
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
                // An empty box clears the key and reloads page 1 with no search.
                strPreSearchKey = "";
                ibClearKey.setVisibility(View.GONE);
                listItems.clear();
                notifyListCleared();
                adapter = null;
                pageNo = 1;
                getData("", true);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
                            long id) {
        if (type == 3) {
            // The position is shifted by one because the pull-to-refresh list counts its header
            // row as position 0. Only scenic items (type 3) open a detail screen.
            String code = hasScenicDetail(position - 1);
            if (HelpUtils.isnotNull(code)) {
                Bundle bundle = new Bundle();
                bundle.putString("scenicCode", code);
                PhoneUtils.hrefActivity(this, new SceneryDetailActivity(),
                        bundle, 0);
            } else {
                z.com.basic.ShowToast.showText("该景区没有详情信息");
            }
        }
    }

    /**
     * 判断该景区是否有详情信息，有则返回其编码，否则返回 null
     *
     * @param position
     */
    private String hasScenicDetail(int position) {
        try {
            // Reads the JSON array cached under "indexScenicInfo" and collects each entry's
            // resourcecode, using "0" when it is missing. It returns the first code equal to the
            // tapped item's resourcecode. Example: cached ["A1","B2"] and item "B2" give "B2".
            JSONArray array = new JSONArray(SpFile.getString("indexScenicInfo"));
            if (array != null) {
                int length = array.length();
                if (length >= 1) {
                    String scenicCodes[] = new String[length];
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        scenicCodes[i] = HelpUtils.isnotNull(obj.get("resourcecode")) ? obj
                                .getString("resourcecode") : "0";
                    }
                    for (int j = 0; j < scenicCodes.length; j++) {
                        if (listItems.get(position).get("resourcecode")
                                .equals(scenicCodes[j])) {
                            return scenicCodes[j];
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A parse failure falls through to null, so the tap shows the no-detail toast.
            e.printStackTrace();
        }
        return null;
    }

}
