/*
 * Mutable filter option that pairs display text with the value to submit and a selected flag;
 * select starts false, and key and value start null.
 */
package com.dravevel.android.emergentpro.common;

/**
 * 说明：筛选项，key为显示的文字，value为提交的值，select为是否选中
 */
public class EType {
    private String key;
    private String value;
    private boolean select;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
