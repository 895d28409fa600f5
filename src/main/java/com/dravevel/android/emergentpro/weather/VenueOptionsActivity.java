/*
 * Lets the user pick a weather location from either a city list or a scenic-area list, and returns
 * the choice to the caller as an activity result. The radio group flips isScenic and clears the
 * search box. The text watcher reacts to an empty box by requesting the full list. Pressing Enter
 * with text saves the keyword to that tab's history and requests a filtered list. Each request
 * remembers which tab it was made for, and results that arrive after a tab switch are dropped.
 * Tapping a row returns cityname, or resourcecode plus sname, with RESULT_OK and finishes.
 */
package com.dravevel.android.emergentpro.weather;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.common.Common;
import com.dravevel.android.emergentpro.common.Constant;
import com.dravevel.android.emergentpro.common.RequestData;

import java.util.ArrayList;
import java.util.HashMap;

import z.com.basic.SpFile;
import z.com.systemutils.BaseActivity;
import z.com.systemutils.HelpUtils;
import z.com.systemutils.JSONUtils;

/**
 * 功能：天气的地区选择（城市 / 景区），返回 cityname，或 resourcecode + sname
 */
public class VenueOptionsActivity extends BaseActivity implements View.OnKeyListener {
    private AutoCompleteTextView actvSearch;
    private ImageButton ibClear;
    private ListView mListView;
    /**
     * false 城市，true 景区
     */
    private boolean isScenic = false;
    /**
     * Rows of the last accepted response. List positions index straight into it, so it is replaced
     * together with the adapter.
     */
    private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_venue_options);
        setBaseInfo("选择地区", true, "", null);
        initView();
        // Loads the unfiltered city list, since isScenic starts as false.
        getData("");
    }

    private void initView() {
        actvSearch = (AutoCompleteTextView) findViewById(R.id.include_actv_search);
        ibClear = (ImageButton) findViewById(R.id.include_ib_clear);
        mListView = (ListView) findViewById(R.id.venue_lv);
        ((RadioGroup) findViewById(R.id.venue_rg)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // isScenic must change before the box is cleared, so the watcher's reload and the
                // history key both use the new tab.
                isScenic = checkedId == R.id.venue_rb_scenic;
                // 清空搜索框即重新查询全部
                actvSearch.setText("");
            }
        });
        actvSearch.setOnKeyListener(this);
        actvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing only refreshes the history dropdown; the list itself is filtered only on
                // Enter. Emptying the box by typing, by the clear button or by a tab switch
                // reloads the full list.
                String strSearch = actvSearch.getText().toString().trim();
                if (strSearch.length() >= 1) {
                    ibClear.setVisibility(View.VISIBLE);
                    SpFile.dropTextView(VenueOptionsActivity.this, actvSearch, historyKey(), strSearch);
                } else {
                    ibClear.setVisibility(View.GONE);
                    getData("");
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position matches items because the adapter's names are built from items, in the
                // same order, in the same callback.
                HashMap<String, Object> item = items.get(position);
                Intent data = new Intent();
                if (isScenic) {
                    // The "" + prefix turns a missing key into the string "null" rather than a
                    // null extra.
                    data.putExtra("resourcecode", "" + item.get("resourcecode"));
                    data.putExtra("sname", "" + item.get("sname"));
                } else {
                    data.putExtra("cityname", "" + item.get("cityname"));
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * 搜索记录的键：城市 SEARCH4WEATHER，景区 SEARCH4SENICWEATHER
     */
    private String historyKey() {
        return isScenic ? Constant.SEARCH4SENICWEATHER : Constant.SEARCH4WEATHER;
    }

    private void getData(String search) {
        // Captures the tab at request time so the callback can compare it with the current
        // isScenic.
        final boolean scenic = isScenic;
        RequestData.getWeatherCityOrScenicList(this, search, scenic ? Constant.WEATHERSCENICURL : Constant.WEATHERCITYURL,
                new RequestData.RequestOneInterface() {
                    @Override
                    public void returnData(String result) {
                        // 已切换页签的旧结果不再显示
                        if (scenic != isScenic) {
                            return;
                        }
                        // Both items and the adapter are replaced here, which keeps row positions
                        // and items aligned.
                        items = JSONUtils.getListfromJsonStr(result);
                        ArrayList<String> names = new ArrayList<String>();
                        for (HashMap<String, Object> item : items) {
                            // Shows sname for scenic areas and cityname for cities.
                            names.add("" + item.get(scenic ? "sname" : "cityname"));
                        }
                        mListView.setAdapter(new ArrayAdapter<String>(VenueOptionsActivity.this,
                                android.R.layout.simple_list_item_1, names));
                    }
                });
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        String strSearch = actvSearch.getText().toString().trim();
        // Only the key-down half of Enter acts, so one press searches once.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (HelpUtils.isnotNull(strSearch)) {
                Common.hideInputWindow(this);
                // Saving before dropTextView lets the dropdown include the keyword just searched.
                SpFile.saveHistory(strSearch, historyKey());
                SpFile.dropTextView(this, actvSearch, historyKey(), strSearch);
                getData(strSearch);
            }
        }
        // Returning false lets the view handle every key as well, including Enter.
        return false;
    }

    /**
     * Only the clear button is handled. Emptying the box makes the text watcher hide the button
     * and reload the full list.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_ib_clear:
                actvSearch.setText("");
                break;
        }
    }
}
