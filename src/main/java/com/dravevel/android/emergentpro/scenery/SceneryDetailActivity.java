/*
 * Shows one scenic spot, chosen by the "scenicCode" intent extra: its title, city, weather,
 * visitor counts, photo carousel and a grid of monitoring videos. After the views are bound, two
 * RequestData calls run: the detail JSON goes through setBaseInfo(String), which fills the text
 * views and hands "urlphoto" to setImages, and the video list callback fills the grid. Without a
 * code, a toast is shown and the activity finishes. Clicks open the weather screen or a web page
 * of live gate counts, but only when the network is available.
 */
package com.dravevel.android.emergentpro.scenery;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.common.Common;
import com.dravevel.android.emergentpro.common.Constant;
import com.dravevel.android.emergentpro.common.RequestData;
import com.dravevel.android.emergentpro.dao.VedioGvAdapter;
import com.dravevel.android.emergentpro.splash.SplashActivity;
import com.dravevel.android.emergentpro.weather.WeatherActivity;

import org.json.JSONObject;

import z.com.basic.Log;
import z.com.basic.ShowToast;
import z.com.systemutils.BaseActivity;
import z.com.systemutils.HelpUtils;
import z.com.systemutils.InitMainApplication;
import z.com.systemutils.PhoneUtils;
import z.com.systemutils.PicsandcirclePageView;
import z.com.systemutils.ViewpageLookfunClickinterface;
import z.ui.extend.MGridView;

/**
 * 功能：景区基本信息
 */

public class SceneryDetailActivity extends BaseActivity {
    private PicsandcirclePageView images;
    private MGridView mGridView;
    private TextView tvWeatherDesc;
    private TextView tvTemprature;
    private TextView tvCurrentPersons;
    private TextView tvMaxTourist;
    private TextView tvGrandPersons;
    private TextView tvVedioTotal;
    private TextView tvTicketTotal;
    private TextView tvParkResidue;
    private TextView tvParkTotal;
    private String strSceneryCode = "";
    private String[] useVedios;

    /**
     * scenicName starts as "", so a click before the detail arrives sends an empty name.
     */
    private String regionid, scenicName = "", city, weatherDesc, tempAndWind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContent(R.layout.activity_scenery_detail, true);
        super.setBaseInfo("景区详情", true, "地区", null);
        strSceneryCode = getIntent().getStringExtra("scenicCode");

        initView();
        getDataAndShown();
    }

    private void initView() {
        images = (PicsandcirclePageView) findViewById(R.id.scenery_detail_images);
        mGridView = (MGridView) findViewById(R.id.scenic_detail_mgv);
        tvWeatherDesc = (TextView) findViewById(R.id.scenery_detail_tv_weather_desc);
        tvTemprature = (TextView) findViewById(R.id.scenery_detail_tv_weather_temprature);
        tvCurrentPersons = (TextView) findViewById(R.id.scenery_detail_tv_current_persons);
        tvMaxTourist = (TextView) findViewById(R.id.scenery_detail_tv_max_visitor);
        tvGrandPersons = (TextView) findViewById(R.id.scenery_detail_tv_grand_visitor);
        tvVedioTotal = (TextView) findViewById(R.id.scenery_detail_tv_vedio_total);
        tvTicketTotal = (TextView) findViewById(R.id.scenery_detail_tv_ticket_total);
        tvParkResidue = (TextView) findViewById(R.id.scenery_detail_tv_park_residue);
        tvParkTotal = (TextView) findViewById(R.id.scenery_detail_tv_park_total);
    }

    /**
     * Both requests need a non-empty code. They are sent one after the other, and each callback
     * fills only its own views.
     */
    private void getDataAndShown() {
        if (HelpUtils.isnotNull(strSceneryCode)) {
            RequestData.getScenicDetail(this, strSceneryCode, new RequestData.RequestOneInterface() {
                @Override
                public void returnData(String result) {
                    setBaseInfo(result);
                }
            });
            RequestData.getVedioList(  true,this, "1", "1", "", "", "", strSceneryCode, new RequestData.RequestInterface() {

                @Override
                public void returnFailer(int codeId) {

                }

                @Override
                public void returnData(String result) {
                    Log.e(result);
                    try {
                        // Only the first element of "rows" is read; an empty array throws, the
                        // exception is caught, and the grid stays as laid out.
                        JSONObject dataobj = new JSONObject(result).getJSONArray("rows").getJSONObject(0);
                        if (HelpUtils.isnotNull(dataobj.get("mname"))) {
                            // "mname" is split on '&'; for example "a&b&c" gives three names and
                            // the label "监控视频（3）".
                            useVedios = dataobj.get("mname").toString().split("\\&");
                            tvVedioTotal.setText("监控视频（" + useVedios.length + "）");
                            mGridView.setVisibility(View.VISIBLE);
                            mGridView.setAdapter(new VedioGvAdapter(useVedios, SceneryDetailActivity.this));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ShowToast.showText("抱歉，数据传递有误~");
            finish();
        }
    }

    /**
     * Overloads the base class's setBaseInfo: it parses the detail JSON and then calls the
     * four-argument version to retitle the bar with the spot name and city. Each field falls back
     * to a default when HelpUtils.isnotNull rejects it, and the city falls back to the
     * "searchCity" entry in SplashActivity.propertiesmap. A parse error is caught, so views set
     * before the error keep their new values and the rest keep their old ones.
     */
    protected void setBaseInfo(String strInfo) {
        try {
            JSONObject obj = new JSONObject(strInfo);
            if (HelpUtils.isnotNull(obj)) {
                scenicName = HelpUtils.isnotNull(obj.opt("name")) ? obj.getString("name") : "未知";
                city = HelpUtils.isnotNull(obj.opt("cityname")) ? obj.getString("cityname") : SplashActivity.propertiesmap.get("searchCity");
                setBaseInfo(scenicName, true, "" + city, null);
                regionid = obj.optString("regionid");
                weatherDesc = HelpUtils.isnotNull(obj.opt("wt")) ? obj.getString("wt") : "未知天气";
                tvWeatherDesc.setText(weatherDesc);
                String wind = HelpUtils.isnotNull(obj.opt("wind")) ? obj.getString("wind") : "未知风向";
                String t1, t2;
                t2 = HelpUtils.isnotNull(obj.opt("t2")) ? obj.getString("t2") : "0";
                t1 = HelpUtils.isnotNull(obj.opt("t1")) ? obj.getString("t1") : "0";
                // Puts t2 before t1; for example t2 "10", t1 "18" and wind "北风" give "10~18℃
                // 北风".
                tempAndWind = t2 + "~" + t1 + "℃" + "   " + wind;
                tvTemprature.setText(tempAndWind);

                String real, maxpeople, allpeople;
                real = HelpUtils.isnotNull(obj.opt("real")) ? obj.getString("real") : "0";
                tvCurrentPersons.setText(real);
                maxpeople = HelpUtils.isnotNull(obj.opt("maxpeople")) ? obj.getString("maxpeople") : "0";
                tvMaxTourist.setText(maxpeople);
                allpeople = HelpUtils.isnotNull(obj.opt("allpeople")) ? obj.getString("allpeople") : "0";
                // Strips every "人" character, so "1200人" is shown as "1200".
                tvGrandPersons.setText(allpeople.replace("人", ""));

                //图片轮放
                if (HelpUtils.isnotNull(obj.opt("urlphoto"))) {
                    setImages(obj.getString("urlphoto"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits a comma-separated list and puts Constant.IMAGEURL in front of each entry; for example
     * "a.jpg,b.jpg" becomes two full URLs for the carousel. The click callback does nothing, and
     * any exception is caught, which leaves the carousel unset.
     */
    protected void setImages(String result) {
        try {
            String[] images = result.split(",");
            int size = images != null ? images.length : 0;
            for (int i = 0; i < size; i++) {
                images[i] = Constant.IMAGEURL + images[i];
            }
            PhoneUtils.setImagesPageView2(this.images, images, false, true, R.drawable.dot_normal, R.drawable.dot_select, 6, 6, 20, 0, new ViewpageLookfunClickinterface() {
                @Override
                public void returnclick(int position) {

                }
            }, HelpUtils.getIntOnlyOne());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        // Without a network, every click only shows the no-network toast.
        if (InitMainApplication.gethaveNet()) {
            switch (v.getId()) {
                case R.id.scenery_detail_ll_weather:
                    Bundle bundle = new Bundle();
                    // The weather screen gets the spot code and the current name, which is "" if
                    // the detail has not arrived yet.
                    bundle.putString("resourceCode", strSceneryCode);
                    bundle.putString("scenryName", scenicName);// 景区名称
                    PhoneUtils.hrefActivity(this, new WeatherActivity(), bundle, 0);
                    break;
                case R.id.scenery_detail_ib_href:
                    StringBuffer sb = new StringBuffer();
                    // Appends the scenic code straight after the base URL, then the URL-encoded name
                    // as a query parameter.
                    sb.append(Constant.HTMLREALNUMURL).append(strSceneryCode).append("&sceneryName=").append(Uri.encode(scenicName));
                    Log.e(scenicName);
                    // The page title is the spot name followed by the fixed suffix "门禁实时人数".
                    Common.href2WebPage(SceneryDetailActivity.this, sb.toString(), scenicName + "门禁实时人数", true);

                    break;
            }
        } else {
            ShowToast.showText(R.string.tip_for_no_network);
        }
    }
}
