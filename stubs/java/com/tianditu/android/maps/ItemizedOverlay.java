/*
 * Stand-in for the Tianditu map SDK's ItemizedOverlay: a layer of point items. populate() takes
 * the items from the subclass (size/createItem); draw() paints each item's marker (or the default
 * marker) at its projected point; a tap inside a marker's bounds calls onTap(index).
 */
package com.tianditu.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay implements Overlay.Snappable {

	public interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay<?> overlay, OverlayItem newFocus);
	}

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private Item focus;
	private OnFocusChangeListener focusListener;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	public void setFocus(Item item) {
		if (item == focus) {
			return;
		}
		focus = item;
		if (focusListener != null) {
			focusListener.onFocusChanged(this, item);
		}
	}

	public Item getFocus() {
		return focus;
	}

	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		focusListener = l;
	}

	public static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	public static Drawable boundCenter(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return d;
	}

	/** 条目的标记：自己的或默认的；没有范围的按底部居中定位 */
	private Drawable markerOf(Item item) {
		Drawable d = item.getMarker() != null ? item.getMarker() : defaultMarker;
		if (d != null && d.getBounds().isEmpty()) {
			boundCenterBottom(d);
		}
		return d;
	}

	/** 像素(x,y)落在哪个标记上，后画的优先；没有返回 -1 */
	private int hitTest(int x, int y, MapView mapView) {
		Point p = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			Drawable d = markerOf(items.get(i));
			if (d == null) {
				continue;
			}
			mapView.getProjection().toPixels(items.get(i).getPoint(), p);
			Rect r = d.getBounds();
			if (r.contains(x - p.x, y - p.y)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass paints nothing in this stub, whereas the SDK's ItemizedOverlay also
		// paints each marker's shadow when shadow is true; this stub's MapView never asks for that
		// pass anyway.
		if (shadow) {
			return;
		}
		Point p = new Point();
		for (Item item : items) {
			Drawable d = markerOf(item);
			if (d == null) {
				continue;
			}
			mapView.getProjection().toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			d.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point px = mapView.getProjection().toPixels(p, null);
		int index = hitTest(px.x, px.y, mapView);
		return index >= 0 && onTap(index);
	}

	@Override
	public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
		int index = hitTest(x, y, mapView);
		if (index < 0) {
			return false;
		}
		mapView.getProjection().toPixels(items.get(index).getPoint(), snapPoint);
		return true;
	}
}
