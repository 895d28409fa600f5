/*
 * Builds two reusable AlertDialog pickers over a list of EType items: a single-choice radio list
 * and a multi-choice checkbox list. Each dialog puts its layout into the window and creates one
 * button per item. A button's id is a fixed base plus the item's index, and a checked id is later
 * mapped back to an index by subtracting that base. On confirm, the select flags in the passed
 * list are rewritten in place, the optional label gets the chosen key text, and the
 * DialogInterface callback receives the list and a result string. The static dialog, window and
 * checkBoxs fields hold only the most recently shown dialog, and the click handlers read them at
 * click time.
 */
package com.dravevel.android.emergentpro.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.daqsoft.emergent.R;

import java.util.ArrayList;

import z.com.basic.BitmapHelper;
import z.com.systemutils.HelpUtils;

public class ShowDialog {

    /**
     * Shared by both dialogs; each show call replaces it, and the cancel and confirm handlers
     * dismiss whatever it holds when they are clicked.
     */
    static AlertDialog dialog = null;
    /**
     * Rebuilt by addCheckBox for each check dialog, in item order, so index 0 is the box with id
     * 102515 that the check listener treats as the select-all entry.
     */
    static ArrayList<ValueCheckBox> checkBoxs = null;
    /**
     * Window of the last shown dialog; the check dialog's confirm handler looks its boxes up here
     * by id at click time.
     */
    private static Window window;

    /**
     * 可通用的点击TextView弹出单选框
     */
    public static void showRadioDialog(Activity context, String title, final Button textView, final ArrayList<EType> types, final DialogInterface iterface) {
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        window = dialog.getWindow();
        window.setContentView(R.layout.dialog_radiogroup);
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_dialog_rg_title);
        tvTitle.setText(title);

        final ScrollView sv = (ScrollView) window.findViewById(R.id.sv_in_dialog);
        final RadioGroup rg = (RadioGroup) window.findViewById(R.id.rg_dialog_rg);
        // childHeight is one row's measured height, used below to turn an item index into a scroll
        // offset.
        final int childHeight = addRadioButton(context, rg, types);
        // Posted so the scroll runs after the ScrollView has laid out its new rows. It finds the
        // first flagged item and scrolls to the row above it, keeping one row of context: with the
        // item at index 3 and rows 60 px high it scrolls to 120. Index 0, or no flagged item,
        // leaves the list at the top.
        sv.post(new Runnable() {
            @Override
            public void run() {
                int t = 0;
                for (int i = 0; i < types.size(); i++) {
                    if (types.get(i).isSelect()) {
                        t = i;
                        break;
                    }
                }
                if (t > 0) {
                    sv.scrollTo(0, childHeight * (t - 1));
                }
            }
        });
        ImageButton ib = (ImageButton) window.findViewById(R.id.ib_dialog_rg_cancel);
        Button ok = (Button) window.findViewById(R.id.btn_dialog_rb_ok);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing checked yet
                if (rg.getCheckedRadioButtonId() < 101315) {
                    return;
                }
                // Radio ids were assigned as 101315 plus the item index, so subtracting the base
                // gives the index: id 101317 selects types.get(2).
                EType type = types.get((rg.getCheckedRadioButtonId() - 101315));
                int size = types.size();
                // Rewrites the flags so exactly the confirmed item is marked, whatever was flagged
                // before.
                for (int i = 0; i < size; i++) {
                    if (i == rg.getCheckedRadioButtonId() - 101315) {
                        if (textView != null) {
                            textView.setText(type.getKey());
                        }
                        types.get(i).setSelect(true);
                    } else {
                        types.get(i).setSelect(false);
                    }
                }
                // The callback gets the updated list and the chosen item's value as a string, then
                // the dialog closes.
                iterface.returnData(types, type.getValue() + "");
                dialog.dismiss();
            }
        });
        // report the preselected item, if any: the group keeps only the last flagged button
        // checked, so that item is reported once and the other flags are cleared
        if (rg.getCheckedRadioButtonId() >= 101315) {
            EType type = types.get((rg.getCheckedRadioButtonId() - 101315));
            int size = types.size();
            for (int i = 0; i < size; i++) {
                if (i == rg.getCheckedRadioButtonId() - 101315) {
                    if (textView != null) {
                        textView.setText(type.getKey());
                    }
                    // Runs synchronously inside showRadioDialog, so the caller's callback fires
                    // before this method returns and before the user touches the dialog.
                    iterface.returnData(types, type.getValue() + "");
                } else {
                    types.get(i).setSelect(false);
                }
            }
        }
    }

    /**
     * 可通用的点击TextView弹出多选框
     */
    public static void showCheckDialog(Activity context, String title, final TextView textView, final ArrayList<EType> types, final DialogInterface interfac) {
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        window = dialog.getWindow();
        window.setContentView(R.layout.dialog_check);
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_dialog_cb_title);
        tvTitle.setText(title);
        final LinearLayout ll = (LinearLayout) window.findViewById(R.id.ll_dialog_cbs);
        // Box ids are 102515 plus the item index; the confirm handler relies on that to read each
        // box back.
        addCheckBox(context, ll, types);
        ImageButton ib = (ImageButton) window.findViewById(R.id.ib_dialog_cb_cancel);
        Button btnSure = (Button) window.findViewById(R.id.tv_dialog_cb_ok);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectStr = "";
                int size = types.size();
                for (int i = 0; i < size; i++) {
                    // Looks each box up by id through the static window, so the list must still
                    // line up with the boxes that addCheckBox created for this dialog.
                    ValueCheckBox cb = (ValueCheckBox) window.findViewById(102515 + i);
                    if (cb.isChecked()) {
                        selectStr += types.get(i).getKey() + ",";
                        types.get(i).setSelect(true);
                    } else {
                        types.get(i).setSelect(false);
                    }
                }
                // With keys A and B checked, the string builds as "A,B,", spaces and newlines are
                // removed, and the trailing comma is cut to give "A,B". With nothing checked the
                // label falls back to the 请选择 prompt.
                if (HelpUtils.isnotNull(selectStr)) {
                    selectStr = selectStr.replace(" ", "").replace("\n", "");
                    selectStr = selectStr.substring(0, selectStr.length() - 1);
                } else {
                    selectStr = "请选择";
                }
                // The data string comes from InitList.getTypeId over the flags just written, not
                // from the label text.
                interfac.returnData(types, InitList.getTypeId(types));
                if (textView != null) {
                    textView.setText(selectStr);
                }
                dialog.dismiss();
            }
        });
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //动态加入多选按钮
    private static void addCheckBox(Context context, LinearLayout ll, ArrayList<EType> types) {
        if (types != null) {
            // A fresh list per dialog, filled in the same order as the ids, so the listener can
            // address boxes by index.
            checkBoxs = new ArrayList<>();
            int size = types.size();
            for (int i = 0; i < size; i++) {
                EType type = types.get(i);
                ValueCheckBox cb = new ValueCheckBox(context);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int boxsize = checkBoxs.size();
                        // Checking the first box checks every box; unchecking it leaves the others
                        // as they are.
                        if (buttonView.getId() == 102515) {//如果选择了“不限”
                            if (isChecked) {//选中“不限”,把其余的所有选项都选中了
                                for (int i = 0; i < boxsize; i++) {
                                    checkBoxs.get(i).setChecked(true);
                                }
                            }
                        } else {//如果是选择了“不限”以外的其他选项，附加功能
                            if (buttonView.getId() != 102515 && boxsize >= 1) {
                                if (!isChecked) {//当前选中的项是“不限”以外的任意项，且状态为未选中
                                    // Unchecking any other box unchecks the first one; that nested
                                    // change reaches this listener with the first box's id and a
                                    // false state, so it cascades no further.
                                    checkBoxs.get(0).setChecked(false);//把“不限”设为未选中
                                }
                            }
                        }
                    }
                });
                cb.setText("\n    " + type.getKey() + "\n");
                cb.setValue(type.getValue());
                // The initial state is applied before setId, so the listener sees no 102515 id
                // here. A fresh box only fires on a true state, which the else branch ignores, so
                // preset flags never cascade.
                cb.setChecked(type.isSelect());
                cb.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                cb.setButtonDrawable(android.R.color.transparent);
                BitmapHelper.setViewDrawable(context, R.drawable.checked_select, cb, 101);
                cb.setBackgroundResource(R.drawable.stroke_rect_no_top);
                cb.setTextColor(context.getResources().getColor(R.color.z_black));
                cb.setId(102515 + i);
                checkBoxs.add(cb);
                LinearLayout.LayoutParams params_cb = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.addView(cb, params_cb);
            }
        }
    }

    //动态加入单选按钮,返回一个按钮的高度，用来滑动ScrollView的高度
    private static int addRadioButton(Activity context, RadioGroup rg, ArrayList<EType> types) {
        // Stays 0 when types is null, and then no buttons are added.
        int height = 0;
        if (types != null) {
            int size = types.size();
            LayoutInflater inflater = LayoutInflater.from(context);
            RadioGroup.LayoutParams params_rb = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A throwaway button from the same layout, measured with unspecified specs and never
            // added, gives the row height; it carries no text, so this is the height of an empty
            // row.
            RadioButton rb = (RadioButton) inflater.inflate(R.layout.item_add_radiogroup, null);
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            rb.measure(w, h);
            height = rb.getMeasuredHeight();
            for (int i = 0; i < size; i++) {
                EType type = types.get(i);
                RadioButton rb1 = (RadioButton) inflater.inflate(R.layout.item_add_radiogroup, null);
                rb1.setText(type.getKey());
                // Each flagged button is checked before it is added; the RadioGroup keeps only the
                // last checked one it receives.
                rb1.setChecked(type.isSelect());
                rb1.setId(101315 + i);
                rg.addView(rb1, params_rb);
            }
        }
        return height;
    }


    /**
     * Result callback receiving the list with its select flags updated in place, plus the chosen
     * item's value for the radio dialog or the InitList.getTypeId result for the check dialog.
     */
    public interface DialogInterface {
        public void returnData(ArrayList<EType> types, String data);
    }

    public interface DialogInterfaceOne {
        public void clickSure();
    }
}
