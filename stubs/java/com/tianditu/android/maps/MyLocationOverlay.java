/*
 * Stand-in for the Tianditu map SDK's MyLocationOverlay: the device position (the
 * LocationManager's last known fix) drawn as a blue dot once enableMyLocation() is called.
 */
package com.tianditu.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay {
	private final LocationManager lm;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean myLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		paint.setColor(0xFF1E88E5);
	}

	/** 这里没有罗盘可画 */
	public boolean enableCompass() {
		return false;
	}

	/**
	 * This only sets a flag and requests no location updates, so the dot shows the system's last
	 * known fix rather than a live one.
	 */
	public boolean enableMyLocation() {
		myLocation = true;
		return true;
	}

	/** 最近一次定位，没有则为 null */
	public GeoPoint getMyLocation() {
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null) {
				return new GeoPoint((int) (l.getLatitude() * 1E6), (int) (l.getLongitude() * 1E6));
			}
		}
		return null;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint g = myLocation && !shadow ? getMyLocation() : null;
		if (g != null) {
			Point p = mapView.getProjection().toPixels(g, null);
			canvas.drawCircle(p.x, p.y, 8 * mapView.getResources().getDisplayMetrics().density, paint);
		}
	}
}
