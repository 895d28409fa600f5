/*
 * Shows a bus's recorded track on a satellite map, with up to ten sampled points listed beside it.
 * getData fetches the track and draws the full path through showRoute. It then samples rows into
 * locusList and builds list models and placeholder city names index for index, and addOverlay
 * turns the samples into markers. setFocusedOverlayMarker keeps the popup, marker icons and list
 * selection on one index, whether the choice came from the list or the map. City names are filled
 * by reverse geocoding one sample at a time from the newest backwards, each result rebuilding the
 * markers before the next request goes out.
 */
package com.dravevel.android.emergentpro.map;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.common.Constant;
import com.dravevel.android.emergentpro.common.RequestData;
import com.dravevel.android.emergentpro.dao.BusLocusAdapter;
import com.dravevel.android.emergentpro.dao.BusLocusModel;
import com.tianditu.android.maps.GeoPoint;
import com.tianditu.android.maps.MapController;
import com.tianditu.android.maps.MapView;
import com.tianditu.android.maps.OverlayItem;
import com.tianditu.android.maps.TGeoAddress;
import com.tianditu.android.maps.TGeoDecode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import z.com.basic.ShowToast;
import z.com.systemutils.BaseActivity;
import z.com.systemutils.JSONUtils;

public class BusLocusMapActivity extends BaseActivity implements TGeoDecode.OnGeoResultListener {

    private MapView mMapView;
    private MapController mMapController;
    private String busnum;
    private View mPopView;
    private ListView busLocusList;
    /**
     * Sampled track rows; overlayItems, locusModels and cityList all follow its indices, so they
     * must keep the same length and order.
     */
    private ArrayList<HashMap<String, Object>> locusList = new ArrayList<HashMap<String, Object>>();
    private List<OverlayItem> overlayItems;
    private BusOverlayItem busItem;
    private DrivingOverlay mDrivingOverlay;
    private List<BusLocusModel> locusModels;
    protected BusLocusAdapter busLocusAdapter;
    private TextView tv_pop_time;
    private TextView tv_pop_city;
    private List<String> cityList=new ArrayList<String>();
    /**
     * Reverse geocoder that reports its answers to onGeoDecodeResult on this activity.
     */
    private TGeoDecode td=new TGeoDecode(this);
    /**
     * -1 until the first marker is focused; after that the focused index survives every marker
     * rebuild.
     */
    private int currFocusIndex=-1;
    /**
     * Index in locusList whose city is being looked up; it counts down towards 0.
     */
    int busOverlayIndex=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_bus_locus);
        busnum = getIntent().getStringExtra("busnum");
        setBaseInfo(busnum + getString(R.string.main_bus_locus), true, "", null);
        // Views must exist before initMap adds the popup and before getData's callback fills the
        // list.
        initView();
        initMap();
        getData();
        setListener();
    }

    private void setListener() {
        busLocusList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setFocusedOverlayMarker(position);
            }
        });
    }

    /**
     * Marks only the given row as checked so the adapter can highlight it; relies on locusModels
     * being as long as locusList.
     */
    private void setListViewFocus(int position) {
        for (int i = 0; i < locusList.size(); i++) {
            if (i == position) {
                locusModels.get(i).isChecked = true;
            } else {
                locusModels.get(i).isChecked = false;
            }
        }
        busLocusAdapter.notifyDataSetChanged();
    }

    public void addOverlay(ArrayList<HashMap<String, Object>> keyLocusList) {
        if (keyLocusList == null || keyLocusList.size() < 1)
            return;
        // A fresh list on each call, so city names written into cityList since the last build show
        // up in the new snippets.
        overlayItems = new ArrayList<OverlayItem>();
        int i=0;
        for (HashMap<String, Object> map : keyLocusList) {
            try {
                // Coordinates are degrees scaled by 1E6 into integer microdegrees, with
                // coordinate_y as latitude; for example 30.5 becomes 30500000. The snippet falls
                // back to a placeholder while cityList is empty.
                OverlayItem overlayItem = new OverlayItem(
                        new GeoPoint(
                                (int) (Double.valueOf("" + map.get("coordinate_y")) * 1E6),
                                (int) (Double.valueOf("" + map.get("coordinate_x")) * 1E6)),
                        "" + map.get("btime"), cityList.size()>0?cityList.get(i):"正在查询");
                overlayItems.add(overlayItem);
                i++;
            } catch (NumberFormatException e) {
            }
        }
        busItem = new BusOverlayItem(
                getResources().getDrawable(R.drawable.circle_map),
                overlayItems,
                new BusOverlayItem.OnOverlayItemClickListener() {

                    @Override
                    public void onItemClick(int index) {
                        setFocusedOverlayMarker(index);
                    }
                });
        Log.i("dev_trace","覆盖物的数量为："+mMapView.getOverlays().size());
        // Overlay 0 is the route from showRoute; anything at index 1 is the previous marker set,
        // removed so rebuilds do not stack markers.
        if(mMapView.getOverlays() != null && mMapView.getOverlays().size() > 1) {
            mMapView.getOverlays().remove(1);
        }
        mMapView.getOverlays().add(busItem);
        mMapView.postInvalidate();
        // The first build focuses the newest (last) point; later rebuilds from geo results keep
        // the current focus.
        if (currFocusIndex < 0) {
            setFocusedOverlayMarker(keyLocusList.size() - 1);
        } else {
            setFocusedOverlayMarker(currFocusIndex);
        }
    }

    private void getData(){
        // pageSize=1000 asks for the whole track in one page.
        RequestData.getUrl(this, 1, "", Constant.BUSLOCUSURL + "&pageSize=1000&busnum=" + busnum, new RequestData.RequestTwoInterface() {

            @Override
            public void returnData(String result, int totalPage) {
                ArrayList<HashMap<String, Object>> bodyArray = JSONUtils
                        .getListfromJsonStr(result);
                if(bodyArray != null && bodyArray.size() >= 1){
                    ArrayList<GeoPoint> linePoints = new ArrayList<GeoPoint>();
                    ArrayList<HashMap<String, Object>> unplaced = new ArrayList<HashMap<String, Object>>();
                    for (HashMap<String, Object> map : bodyArray) {
                        try {
                            // Rows whose coordinates are missing or not numeric throw here; a
                            // missing value becomes the text "null", which also fails to parse.
                            linePoints.add(new GeoPoint(
                                    (int) (Double.valueOf(""
                                            + map.get("coordinate_y")) * 1E6),
                                    (int) (Double.valueOf(""
                                            + map.get("coordinate_x")) * 1E6)));
                        } catch (NumberFormatException e) {
                            unplaced.add(map);
                        }
                    }
                    // A point without a usable coordinate has no place on the map, so it is left out
                    // of the sampled rows too: rows, markers and cities stay index for index.
                    bodyArray.removeAll(unplaced);
                    if(bodyArray.size() <=10){
                        locusList.addAll(bodyArray);
                    }else{
                        // 抽取 9 个等间隔点，外加最后一个点
                        double step = Math.floor(bodyArray.size() / 10);
                        int i=0;
                        for(int j=0;j<9;j++){
                            locusList.add(bodyArray.get(i));
                            // The compound assignment casts the double sum back to int.
                            i += step;
                        }
                        locusList.add(bodyArray.get(bodyArray.size() - 1));
                    }
                    locusModels = new ArrayList<BusLocusModel>();
                    for (HashMap<String, Object> map : locusList) {
                        BusLocusModel busLocusModel = new BusLocusModel(
                                "", "" + map.get("btime"),
                                "" + map.get("coordinate_x"),
                                "" + map.get("coordinate_y"), "" + map.get("speed"));
                        locusModels.add(busLocusModel);
                        // One placeholder per row, so geocode results can overwrite cities by
                        // index.
                        cityList.add("正在查询...");
                    }
                    showRoute(linePoints);
                    // Can be empty when no row had usable coordinates.
                    if (locusList.size() < 1)
                        return;
                    busLocusAdapter = new BusLocusAdapter(BusLocusMapActivity.this, locusModels);
                    busLocusList.setAdapter(busLocusAdapter);
                    addOverlay(locusList);
                    // 反向地理编码，结果在 onGeoDecodeResult 中处理
                    getCitysData(locusList.get(locusList.size() - 1));
                    // onGeoDecodeResult reads this to know which row an answer belongs to.
                    busOverlayIndex=locusList.size() - 1;

                }else{
                    ShowToast.showText("该大巴暂无轨迹信息");
                }

            }

            @Override
            public void returnFailer(int code) {

                ShowToast.showText("该大巴暂无轨迹信息");
                // Without track data the screen has nothing to show, so it closes.
                finish();
            }
        });
    }

    /**
     * Converts a row's coordinates the same way addOverlay does and starts a reverse lookup; the
     * answer comes back through onGeoDecodeResult. A non-numeric coordinate would throw here, but
     * getData has already removed such rows.
     */
    protected void getCitysData( HashMap<String, Object> map) {
        GeoPoint g=new GeoPoint(
                (int) (Double.valueOf(""
                        + map.get("coordinate_y")) * 1E6),
                (int) (Double.valueOf(""
                        + map.get("coordinate_x")) * 1E6));
        td.search(g);



    }

    private void initView() {
        mMapView = (MapView) findViewById(R.id.bus_mapview);
        busLocusList = (ListView) findViewById(R.id.bus_locus_list);


        // Popup placed over the focused marker, holding that point's time and city.
        mPopView = getLayoutInflater().inflate(R.layout.bus_locus_popview,
                null);
        tv_pop_time = (TextView) mPopView.findViewById(R.id.tv_pop_time);
        tv_pop_city = (TextView) mPopView.findViewById(R.id.tv_pop_city);
    }

    private void initMap() {
        mMapView.setDrawOverlayWhenZooming(false);
        mMapView.setSatellite(true);
        mMapController = mMapView.getController();
        mMapController.setZoom(11);

        // Added once with no position and kept hidden; setFocusedOverlayMarker later anchors it to
        // a point.
        mMapView.addView(mPopView, new MapView.LayoutParams(
                MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT, null,
                51));
        mPopView.setVisibility(View.GONE);
    }

    /**
     * Draws the full, unsampled track and centres the map on its middle point; with 7 points that
     * is index 3.
     */
    private void showRoute(ArrayList<GeoPoint> linePoints) {
        mDrivingOverlay = new DrivingOverlay(this, linePoints);
        if (linePoints != null && linePoints.size() >= 1) {
            int centerPointIndex = (int) Math.floor(linePoints.size() / 2);
            mMapView.getController().animateTo(linePoints.get(centerPointIndex));
            if (mDrivingOverlay != null) {
                mMapView.getOverlays().remove(mDrivingOverlay);
            }
            mMapView.getOverlays().add(mDrivingOverlay);
            mMapView.postInvalidate();
        } else {
            ShowToast.showText("对不起，暂无轨迹数据。");
        }
    }

    private void setFocusedOverlayMarker(int position) {
        currFocusIndex = position;
        // The position must be a valid index into overlayItems and locusModels, both built from
        // locusList.
        if (mMapView.getOverlays().size() >= 1) {
            GeoPoint point = overlayItems.get(position).getPoint();

            mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
                    MapView.LayoutParams.WRAP_CONTENT,
                    MapView.LayoutParams.WRAP_CONTENT, point,
                    81));
            mPopView.setVisibility(View.VISIBLE);
            tv_pop_city.setText(overlayItems.get(position).getSnippet());

            tv_pop_time.setText(overlayItems.get(position).getTitle());


            // Index 1 is expected to be the marker set that addOverlay added after the route.
            BusOverlayItem markerOverlay = (BusOverlayItem) mMapView.getOverlays()
                    .get(1);
            // Only the focused point gets the bus icon and every other marker reverts to a circle,
            // so one marker stands out at a time.
            for (int i = 0; i < markerOverlay.geoList.size(); i++) {
                if (i == position) {
                    markerOverlay.geoList
                            .get(i)
                            .setMarker(
                                    getResources().getDrawable(
                                            R.drawable.bus_map));
                } else {
                    markerOverlay.geoList
                            .get(i)
                            .setMarker(
                                    getResources().getDrawable(
                                            R.drawable.circle_map));
                }
            }
            mMapView.getController().animateTo(point);
            // Keeps the list selection in step with the map, whichever side the click came from.
            setListViewFocus(position);
        }
    }

    @Override
    public void onGeoDecodeResult(TGeoAddress result, int errcode) {
        if (errcode == 0&&locusModels!=null) {

            locusModels.get(busOverlayIndex).city = result.getCity();
            busLocusAdapter.notifyDataSetChanged();
            cityList.set(busOverlayIndex,result.getCity());

        } else {
            cityList.set(busOverlayIndex,"获取失败");
        }
        addOverlay(locusList);
        Log.i("dev_trace", result.getCity() + "当前请求index="+busOverlayIndex);
        Log.i("dev_trace", "当前请求经度="+locusList.get(busOverlayIndex).get("coordinate_x"));
        busOverlayIndex--;
        if(busOverlayIndex>=0){
        	getCitysData(locusList.get(busOverlayIndex));
        }

    }

}
