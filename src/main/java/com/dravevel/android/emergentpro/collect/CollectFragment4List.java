/*
 * Shows a paged, pull-to-refresh list of uploaded reports fetched through
 * RequestData.getMessageList and rendered row by row with their text and media thumbnails. getData
 * is the single path for loading: doInit calls it once, and later calls come from pulling down,
 * reaching the last row, tapping the no-data tip, or an "ACTION_REFREASH_COLLECTIONLIST" broadcast
 * caught by the receiver registered in onResume. The fields pageNo, loading, dataSource and
 * mAdapter carry state between a request and its callback. Each success advances the page and
 * merges rows into dataSource, which the adapter draws. Failure codes 2 and 3 switch between the
 * no-network and no-data tips.
 */
package com.dravevel.android.emergentpro.collect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.common.Constant;
import com.dravevel.android.emergentpro.common.RequestData;
import com.dravevel.android.emergentpro.dao.ImageAdapter;
import com.dravevel.android.emergentpro.splash.SplashActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import z.com.basic.ShowToast;
import z.com.basic.adapter.CommonAdapter;
import z.com.basic.adapter.ViewHolder;
import z.com.systemutils.HelpUtils;
import z.com.systemutils.JSONUtils;
import z.com.systemutils.PhoneUtils;

public class CollectFragment4List extends Fragment implements View.OnClickListener {

    private PullToRefreshListView mListView;
    /**
     * Next page to request: a refresh resets it to 1, and each successful response adds one. A
     * refresh therefore asks for page 1 and leaves 2; reaching the end then asks for page 2 and
     * leaves 3.
     */
    private int pageNo = 1;
    private LinearLayout llNoData, llNoNet;
    private String htmls = "";
    private CommonAdapter<HashMap<String, Object>> mAdapter;
    /**
     * Null until the first successful response; from then on it is the same list object the
     * adapter reads.
     */
    private ArrayList<HashMap<String, Object>> dataSource;
    /**
     * Registered in onResume and unregistered in onDestroy; null until the first onResume.
     */
    private MyReceiver receiver;
    /** True while a page request is pending. */
    private boolean loading;

    private ImageAdapter adapter;
    private ArrayList<String> imgList =null;
    private ArrayList<String> imgShowList =null;
    private RelativeLayout.LayoutParams lp =null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // doInit must run before setListener, because the listeners are attached to the views that
        // doInit looks up.
        View view = inflater.inflate(R.layout.fragment_listpage, null);
        doInit(view);
        setListener();
        return view;
    }

    private void setListener() {

        // Reaching the last visible row loads the next page, unless a request is still pending,
        // so the same page is not requested twice.
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!loading) {
                    getData(false);
                }
            }
        });

        // Pulling up does nothing here; the next page is loaded only by the last-item listener
        // above.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        llNoData.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void doInit(View view) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.collect_list);
        llNoData = (LinearLayout) view.findViewById(R.id.ll_tip_no_data);
        llNoNet = (LinearLayout) view.findViewById(R.id.ll_tip_no_network);
        // The first request is sent before any listener is attached; its result arrives later
        // through the callback.
        getData(true); //请求网络
    }

    /**
     * isRefresh true restarts at page 1 and replaces the list; false appends the next page. The
     * callback captures this flag, so each response is merged according to the call that made it.
     */
    private void getData(final boolean isRefresh) {
        if (isRefresh) {
            pageNo = 1;
        }
        // Set before the request goes out and cleared by both callbacks, so the last-item listener
        // stays blocked for exactly one round trip.
        loading = true;

        RequestData.getMessageList(pageNo, getActivity(), new RequestData.RequestInterface() {
            @Override
            public void returnData(String result) {
                loading = false;
                // Also runs after a refresh, so a refresh that loads page 1 leaves pageNo at 2 for
                // the next scroll.
                pageNo++; //页码
                // The first load takes the parsed list object itself; the adapter created below
                // then holds that same instance, so later pages, even into a list left empty, are
                // merged into it with clear/addAll rather than by reassigning dataSource.
                if (dataSource == null) {
                    mListView.onRefreshComplete();
                    dataSource = JSONUtils.getListfromJsonStr(result);
                } else {
                    if (isRefresh) {
                        mListView.onRefreshComplete();
                        dataSource.clear();
                        dataSource.addAll(JSONUtils.getListfromJsonStr(result));
                    } else {
                        dataSource.addAll(JSONUtils.getListfromJsonStr(result));
                    }
                }
                // Any successful response hides both tips, even if the parsed list is empty.
                llNoData.setVisibility(View.GONE);
                llNoNet.setVisibility(View.GONE);
                // The adapter is built once around dataSource; later responses only change the
                // list contents and call notifyDataSetChanged.
                if (mAdapter == null) {

                    mAdapter = new CommonAdapter<HashMap<String, Object>>(getActivity(), dataSource, R.layout.item_message) {
                        @Override
                        public void convert(ViewHolder helper, HashMap<String, Object> item) {
                            helper.setText(R.id.item_message_tv_title, HelpUtils.isnotNull(item.get("title")) ? "" + item.get("title") : "无标题");
                            String name = "无名氏";
                            String time = "未知日期";
                            String phone = "未知电话";

                            // The scenic-name line appears only when the property sceneryChoice is
                            // "1". The "" + concatenation turns a missing value into the text
                            // "null" instead of throwing, so the row is hidden in that case.
                            if((""+SplashActivity.propertiesmap.get("sceneryChoice")).equals("1")){
                                helper.getView(R.id.tv_scenicName).setVisibility(View.VISIBLE);
                              helper.setText(R.id.tv_scenicName,HelpUtils.isnotNull(item.get("sname")) ? "" + item.get("sname") : "未知景区");

                            }else{
                                helper.getView(R.id.tv_scenicName).setVisibility(View.GONE);
                            }
                            helper.setText(R.id.item_message_tv_content,HelpUtils.isnotNull(item.get("content")) ? "" + item.get("content") : "无内容");
                            if (HelpUtils.isnotNull(item.get("contact"))) {
                                name = "" + item.get("contact");
                            }
                            if(HelpUtils.isnotNull(item.get("time"))){
                                time = ""+item.get("time");
                            }
                            if(HelpUtils.isnotNull(item.get("phone"))){
                                phone = ""+item.get("phone");
                            }

                            //拼接完整信息
                            StringBuffer sbBuffer = new StringBuffer();
                            // With no contact, phone or time the line reads "无名氏(未知电话)于未知日期上传成功";
                            // each field present replaces its default.
                            sbBuffer.append(name).append("(").append(phone).append(")").append("于").append(time).append("上传成功");

                            helper.setText(R.id.item_message_tv_otherinfo,  sbBuffer.toString());


                            // Rebuilt for every row. imgList holds everything the grid shows
                            // (photos, then video, then audio), while imgShowList holds only the
                            // photo URLs.
                            imgList = new ArrayList<>();
                            imgShowList = new ArrayList<>();


                            //显示图片
                            GridView gridView = (GridView) helper.getView(R.id.item_message_gridview);
                            gridView.setVisibility(View.VISIBLE);


                            // "photo" is a comma-separated list of file names, and each name is
                            // prefixed with Constant.IMAGEURL2. For example, "a.jpg,b.jpg" yields
                            // two entries. The value "无" counts as no photo.
                            if (HelpUtils.isnotNull(item.get("photo")) && !item.get("photo").toString().equals("无")) {
                                String[] photos = item.get("photo").toString().split(",");
                                for (int i=0;i<photos.length;i++) {
                                    imgList.add(Constant.IMAGEURL2 + photos[i]);
                                    imgShowList.add(Constant.IMAGEURL2 + photos[i]);
                                }
                            }
                            if (HelpUtils.isnotNull(item.get("video")) && !item.get("video").toString().equals("无")) {
                                // Unlike photos, video and audio values are added as-is, without
                                // the root prefix.
                                imgList.add(""+item.get("video") );
                            }
                            if (HelpUtils.isnotNull(item.get("audio")) && !item.get("audio").toString().equals("无")) {
                                imgList.add(""+item.get("audio") );
                            }

                            // The grid is hidden only when photo, video and audio are all missing
                            // or "无". Otherwise a fresh ImageAdapter is built for this row.
                            if ((!HelpUtils.isnotNull(item.get("video")) || item.get("video").toString().equals("无")) &&
                                    (!HelpUtils.isnotNull(item.get("audio")) || item.get("audio").toString().equals("无")) &&
                                    (!HelpUtils.isnotNull(item.get("photo")) || item.get("photo").toString().equals("无"))) {
                                gridView.setVisibility(View.GONE);
                            }else{
                                adapter = new ImageAdapter(getActivity(),imgList,imgShowList);
                                gridView.setAdapter(adapter);
                            }


                        }
                    };
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void returnFailer(int codeId) {
                loading = false;
                // Runs for every failure code, so the pull-to-refresh spinner always stops.
                mListView.onRefreshComplete();
                // Only codes 2 and 3 change the tips; any other code leaves both tips as they
                // were.
                switch (codeId) {
                    case 2:
                        llNoData.setVisibility(View.GONE);
                        llNoNet.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        // Code 3 with rows already shown means paging has reached the end: a toast
                        // appears and the list stays. With no rows, the no-data tip appears
                        // instead.
                        if (dataSource != null && dataSource.size() >= 1) {
                            llNoData.setVisibility(View.GONE);
                            ShowToast.showText("数据加载完毕");
                        } else {
                            llNoData.setVisibility(View.VISIBLE);
                        }
                        llNoNet.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against a fragment destroyed before onResume ever registered the receiver.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tip_no_data:
                // Tapping the no-data tip reloads from page 1.
                getData(true);
                break;
            case R.id.ll_tip_no_network:
                PhoneUtils.href2Setting();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unregisters the previous receiver first, so repeated resumes do not stack registrations
        // that would each trigger a refresh.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = new MyReceiver();
        getActivity().registerReceiver(receiver, new IntentFilter("ACTION_REFREASH_COLLECTIONLIST"));
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action reloads; the refresh restarts at page 1.
            if (intent.getAction().equals("ACTION_REFREASH_COLLECTIONLIST")) {
                getData(true);
            }
        }
    }
}
