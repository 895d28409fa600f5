/*
 * Stand-in for the Tianditu map SDK's MapController: holds the map's centre and zoom level and
 * redraws its MapView when they change (animateTo moves at once, like setCenter).
 */
package com.tianditu.android.maps;

public class MapController {
	private final MapView mapView;
	GeoPoint center = new GeoPoint(30660000, 104060000);//默认成都
	int zoom = 10;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.requestLayout();
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		zoom = zoomLevel;
		mapView.requestLayout();
		mapView.invalidate();
		return zoom;
	}
}
