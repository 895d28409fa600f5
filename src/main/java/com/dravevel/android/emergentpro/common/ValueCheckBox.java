/*
 * CheckBox that also holds a submit value string, set through setValue and null until set.
 */
package com.dravevel.android.emergentpro.common;

import android.content.Context;
import android.widget.CheckBox;

/**
 * 说明：带有提交值的多选框
 */
public class ValueCheckBox extends CheckBox {
    private String value;

    public ValueCheckBox(Context context) {
        super(context);
    }

    public void setValue(String value) {
        this.value = value;
    }
}
