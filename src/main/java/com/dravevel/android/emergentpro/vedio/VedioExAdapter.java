/*
 * Feeds an expandable list in which each group is one row map: the group header shows its "name"
 * value, and its children come from the "mname" string, split on "&" into entries whose
 * comma-separated first field is the label. Each child row holds two labels, so row n shows
 * entries 2n and 2n+1, and each label carries an index of group*1000 plus entry position. One
 * click listener is shared by all labels; it decodes that index back into group and entry, splits
 * the same string again, and opens the player when the network is up and the entry's sixth field
 * gives an address. The adapter keeps the caller's list reference rather than its own copy, so
 * emptyItem clears the caller's rows too.
 */
package com.dravevel.android.emergentpro.vedio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

import z.com.basic.Log;
import z.com.basic.ShowToast;
import z.com.systemutils.HelpUtils;
import z.com.systemutils.InitMainApplication;
import z.com.systemutils.PhoneUtils;
import z.ui.extend.IndexTextView;

class VedioExAdapter extends BaseExpandableListAdapter {
    /**
     * Entries of the group last bound by getChildView; reset on every row bind, so it only has
     * meaning during one bind.
     */
    private String[] mnames;
    Activity mActivity;
    /**
     * Views of the row currently being built; both are reassigned on every getChildView call.
     */
    private IndexTextView vedioOne;
    private IndexTextView vedioTwo;
    private ArrayList<HashMap<String, Object>> lists;

    /**
     * Stores the list reference itself, so later changes made by the caller show through
     * getGroupCount and the bind methods.
     */
    public VedioExAdapter(Activity activity, ArrayList<HashMap<String, Object>> listvaluesnet) {
        this.mActivity = activity;
        this.lists = listvaluesnet;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the raw entry at childPosition, counting single entries rather than the
        // two-per-row layout that getChildView uses.
        return lists.get(groupPosition).get("mname").toString().split("\\&")[childPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Created on the first child bind and then reused by every label of every row.
     */
    IOnClickListener onclickListener = null;

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (onclickListener == null) {
            onclickListener = new IOnClickListener();
        }
        // Inflates a fresh row each time and ignores convertView, so visibility changes made for
        // one row never carry over to another.
        View layout = LayoutInflater.from(mActivity).inflate(R.layout.child_vedio, null);
        // A group without entries keeps no entry and its row is hidden below.
        mnames = new String[0];
        vedioOne = (IndexTextView) layout.findViewById(R.id.itv_child_vedio_one);
        vedioTwo = (IndexTextView) layout.findViewById(R.id.itv_child_vedio_two);
        HashMap<String, Object> item_child = lists.get(groupPosition);
        if (item_child != null) {
            if (HelpUtils.isnotNull(item_child.get("mname"))) {
                mnames = item_child.get("mname").toString().split("\\&");
                // Row childPosition shows entries 2*childPosition and 2*childPosition+1, so row 1
                // shows entries 2 and 3; only the text before the first comma is displayed.
                if (mnames != null && mnames.length > (childPosition * 2)) {
                    vedioOne.setText(mnames[childPosition * 2].split(",")[0]);
                } else {
                    vedioOne.setVisibility(View.GONE);
                }
                if (mnames != null && mnames.length > (childPosition * 2 + 1)) {
                    vedioTwo.setText(mnames[childPosition * 2 + 1].split(",")[0]);
                } else {
                    // A missing second entry uses INVISIBLE, which keeps its space in the row,
                    // whereas a missing first entry is GONE.
                    vedioTwo.setVisibility(View.INVISIBLE);
                }
            }
        }
        // getChildrenCount reports one row per entry, but two entries share a row, so trailing
        // rows are hidden. With 5 entries, 5/2 is 2: rows 0 and 1 are full, row 2 shows entry 4
        // alone, and rows 3 and 4 are hidden. With 4 entries, row 2 equals 4/2 with an even count,
        // so rows 2 and 3 are hidden.
        if ((childPosition > (mnames.length / 2)) || (mnames.length % 2 == 0 && childPosition == (mnames.length / 2))) {
            vedioTwo.setVisibility(View.GONE);
            vedioOne.setVisibility(View.GONE);
        }
        // Packs group and entry into one number: group 2, row 3 gives 2006 and 2007. onClick
        // splits it back with /1000 and %1000, so the packing only holds while entry positions
        // stay below 1000.
        vedioOne.setIndex(groupPosition * 1000 + childPosition * 2);
        vedioTwo.setIndex(groupPosition * 1000 + childPosition * 2 + 1);
        vedioOne.setOnClickListener(onclickListener);
        vedioTwo.setOnClickListener(onclickListener);
        return layout;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts entries, not pairs, which is why getChildView hides the rows beyond the last
        // pair.
        return lists != null && lists.get(groupPosition).get("mname").toString().split("\\&") != null ? lists
                .get(groupPosition).get("mname").toString().split("\\&").length : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return lists.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return lists != null ? lists.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The header shows the row's "name" value, or a fixed fallback text when that value is
        // absent; a null or empty map leaves the layout's default text.
        View layout = LayoutInflater.from(mActivity).inflate(R.layout.group_vedio, null);
        HashMap<String, Object> item_parent = lists.get(groupPosition);
        if (item_parent != null && item_parent.size() >= 1) {
            // 组
            TextView name = (TextView) layout.findViewById(R.id.tv_group_vedio_name);
            name.setText(HelpUtils.isnotNull(item_parent.get("name")) ? "" + item_parent.get("name") : "未知");
        }
        return layout;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, and these shift whenever the list is cleared or reloaded, so
        // they are reported as unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Clears the list shared with the caller, so the owner's list empties as well; the adapter is
     * not notified here.
     */
    public void emptyItem() {
        if (lists != null) {
            lists.clear();
        }
    }

    /**
     * Last decoded label index, written by onClick.
     */
    int index = 0;

    class IOnClickListener implements View.OnClickListener {
        private IOnClickListener instance = null;

        private IOnClickListener() {
        }

        public IOnClickListener getInstance() {
            if (instance == null) {
                instance = new IOnClickListener();
            }
            return instance;
        }

        @Override
        public void onClick(View v) {
            // index encodes group * 1000 + position in the "mname" list
            index = ((IndexTextView) v).getIndex();
            // For 2007 this gives entry 7, and index/1000 gives group 2.
            int childPos = index % 1000;
            // Nothing is opened without a network; the no-network tip is shown instead.
            if (InitMainApplication.gethaveNet(mActivity)) {
                Log.e(lists.get(index/1000).get("mname").toString().split("\\&")[childPos]);
                // The entry is split again on commas, and only the sixth field (index 5) decides
                // what happens below.
                String[] fields = lists.get(index/1000).get("mname").toString().split("\\&")[childPos].split(",");
                boolean close = true;
                // Requires at least six fields, a non-empty sixth field, and a value other than
                // the literal "无"; otherwise the fixed toast text is shown.
                if (fields.length>=6 && HelpUtils.isnotNull(fields[5])) {
                    String playAddr = fields[5];
                    if (HelpUtils.isnotNull(playAddr) && !"无".equals(playAddr)) {
                        Bundle bundle = new Bundle();
                        playAddr = fields[5];
                        bundle.putString("videoPath", playAddr);
                        // Opens VitamioVideoPlayer through PhoneUtils.hrefActivity and hands it
                        // the address under the "videoPath" key.
                        PhoneUtils.hrefActivity(mActivity, new VitamioVideoPlayer(), bundle, 1);
                    }else {
                        ShowToast.showText("暂未开放，敬请期待！");
                    }
                }else {
                    ShowToast.showText("暂未开放，敬请期待！");
                }
                if(!close) {
                    if (fields.length>=5) {
                        String playWay = fields[3];
                        if (HelpUtils.isnotNull(playWay)) {
                            if("1".equals(playWay)) {
                                String playAddr = fields[4];
                                if (HelpUtils.isnotNull(playAddr)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("videoPath", playAddr);
                                    PhoneUtils.hrefActivity(mActivity, new VitamioVideoPlayer(), bundle, 1);
                                    return;
                                }
                            }
                            if("2".equals(playWay)) {
                                String playAddr = fields[1];
                                if (HelpUtils.isnotNull(playAddr)) {
                                    if(!MainActivity.isLogin) {
                                        MainActivity.login();
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isDirect", false);
                                    bundle.putString("camName", fields[0]);
                                    bundle.putString("mediaUrl", playAddr.split("@")[0]);
                                    PhoneUtils.hrefActivity(mActivity, new VideoActivity(), bundle, 1);
                                    return;
                                }
                            }

                            String playAddr = fields[4];
                            if (HelpUtils.isnotNull(playAddr) && !"无".equals(playAddr)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("videoPath", playAddr);
                                PhoneUtils.hrefActivity(mActivity, new VitamioVideoPlayer(), bundle, 1);
                                return;
                            }
                            if("无".equals(playAddr)) {
                                playAddr = fields[1];
                                if (HelpUtils.isnotNull(playAddr)) {
                                    if(!MainActivity.isLogin) {
                                        MainActivity.login();
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isDirect", false);
                                    bundle.putString("camName", fields[0]);
                                    bundle.putString("mediaUrl", playAddr.split("@")[0]);
                                    PhoneUtils.hrefActivity(mActivity, new VideoActivity(), bundle, 1);
                                    return;
                                }
                            }
                            ShowToast.showText("暂未开放，敬请期待！");
                        }else {
                            ShowToast.showText("暂未开放，敬请期待！");
                        }
                    }else {
                        ShowToast.showText("暂未开放，敬请期待！");
                    }
                }
            } else {
                ShowToast.showText(mActivity.getString(R.string.tip_for_no_network));
            }
        }
    }
}
