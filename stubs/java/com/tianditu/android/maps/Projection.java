/*
 * Stand-in for the Tianditu map SDK's Projection: converts between map points and screen pixels
 * of a MapView.
 */
package com.tianditu.android.maps;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
