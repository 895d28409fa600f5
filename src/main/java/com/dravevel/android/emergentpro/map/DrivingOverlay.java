/*
 * Draws the given route points as one blue polyline over the map. Every point is projected to
 * screen pixels again on each draw, so the line follows pans and zooms. The stroke is 4
 * density-independent pixels wide, so it scales with screen density.
 */
package com.dravevel.android.emergentpro.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.tianditu.android.maps.GeoPoint;
import com.tianditu.android.maps.MapView;
import com.tianditu.android.maps.Overlay;

import java.util.ArrayList;

/**
 * 大巴行驶轨迹：把全部轨迹点连成一条折线
 */
public class DrivingOverlay extends Overlay {
    private ArrayList<GeoPoint> points;
    private Paint paint = new Paint();

    public DrivingOverlay(Context ctx, ArrayList<GeoPoint> points) {
        this.points = points;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * ctx.getResources().getDisplayMetrics().density);
        paint.setColor(0xFF1E88E5);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow pass is skipped. Fewer than two points cannot form a line, so nothing is
        // drawn for them.
        if (shadow || points == null || points.size() < 2) {
            return;
        }
        Path path = new Path();
        Point p = new Point();
        for (int i = 0; i < points.size(); i++) {
            // The single Point is reused for every projection. Its x and y are copied into the
            // path before the next projection overwrites them.
            mapView.getProjection().toPixels(points.get(i), p);
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
