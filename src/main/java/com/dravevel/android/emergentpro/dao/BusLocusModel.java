/*
 * Holds one track point, with its coordinates and speed kept as strings; isChecked starts false
 * and marks the point as selected in the list.
 */
package com.dravevel.android.emergentpro.dao;

/**
 * 大巴轨迹上的一个抽样点；city 由逆地理编码后填入
 */
public class BusLocusModel {
    public String city;
    public String time;
    public String x;//经度
    public String y;//纬度
    public String speed;
    public boolean isChecked = false;

    public BusLocusModel(String city, String time, String x, String y, String speed) {
        this.city = city;
        this.time = time;
        this.x = x;
        this.y = y;
        this.speed = speed;
    }
}
