/*
 * Shows a list of markers on a Tianditu map and reports taps by their list position. The
 * constructor stores the list and calls populate(). After that, the map library reads size() and
 * createItem(i) to build its items, and onTap passes the tapped index on to the listener.
 */
package com.dravevel.android.emergentpro.map;

import android.graphics.drawable.Drawable;

import com.tianditu.android.maps.ItemizedOverlay;
import com.tianditu.android.maps.OverlayItem;

import java.util.List;

/**
 * 大巴轨迹上的抽样点标记，点击某个标记交给 OnOverlayItemClickListener
 */
public class BusOverlayItem extends ItemizedOverlay<OverlayItem> {

    public interface OnOverlayItemClickListener {
        void onItemClick(int index);
    }

    public List<OverlayItem> geoList;
    private OnOverlayItemClickListener listener;

    public BusOverlayItem(Drawable defaultMarker, List<OverlayItem> items, OnOverlayItemClickListener l) {
        super(boundCenterBottom(defaultMarker));
        geoList = items;
        listener = l;
        populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
        return geoList.get(i);
    }

    @Override
    public int size() {
        return geoList.size();
    }

    @Override
    protected boolean onTap(int index) {
        if (listener != null) {
            listener.onItemClick(index);
        }
        // Returning true marks the tap as handled, even when no listener is set.
        return true;
    }
}
