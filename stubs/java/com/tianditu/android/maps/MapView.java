/*
 * Stand-in for the Tianditu map SDK's MapView (no map tiles here): a ViewGroup that paints a plain
 * light background with a grid, then its overlays, using a simple linear projection around the
 * controller's centre (pixels per degree doubling with each zoom level; zoom 10-12 shows a
 * city-sized area). Children with MapView.LayoutParams sit at their GeoPoint's pixel with the
 * given alignment. Touches, taps, key-ups and trackball events go to the overlays, topmost first.
 */
package com.tianditu.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;//51
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;//81

		public GeoPoint point;
		public int alignment;
		/** point 为空时使用的像素位置 */
		public int x, y;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Paint gridPaint = new Paint();
	private boolean satellite;
	private float downX, downY;

	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double ppd = pixelsPerDegree();
			out.x = (int) Math.round(getWidth() / 2.0 + (in.getLongitudeE6() - controller.center.getLongitudeE6()) / 1E6 * ppd);
			out.y = (int) Math.round(getHeight() / 2.0 - (in.getLatitudeE6() - controller.center.getLatitudeE6()) / 1E6 * ppd);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double ppd = pixelsPerDegree();
			return new GeoPoint((int) Math.round(controller.center.getLatitudeE6() - (y - getHeight() / 2.0) / ppd * 1E6),
					(int) Math.round(controller.center.getLongitudeE6() + (x - getWidth() / 2.0) / ppd * 1E6));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		gridPaint.setColor(0xFFD6D2C8);
	}

	/** 每度多少像素：256 * 2^(zoom-1) / 360，再乘屏幕密度 */
	private double pixelsPerDegree() {
		return 256.0 * Math.pow(2, controller.zoom - 1) / 360.0 * getResources().getDisplayMetrics().density;
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	/** 这里没有缩放动画，覆盖物总是画出 */
	public void setDrawOverlayWhenZooming(boolean draw) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Satellite mode only changes this flat background colour, whereas the SDK's MapView shows
		// satellite imagery.
		canvas.drawColor(satellite ? 0xFFDCE3D2 : 0xFFF2EFE9);
		int step = (int) (64 * getResources().getDisplayMetrics().density);
		for (int x = step; x < getWidth(); x += step) {
			canvas.drawLine(x, 0, x, getHeight(), gridPaint);
		}
		for (int y = step; y < getHeight(); y += step) {
			canvas.drawLine(0, y, getWidth(), y, gridPaint);
		}
		// Each overlay is drawn once, with shadow false, whereas the SDK's MapView first runs a
		// shadow pass over its overlays.
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			o.draw(canvas, this, false, getDrawingTime());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.point != null) {
				projection.toPixels(lp.point, p);
			} else {
				p.set(lp.x, lp.y);
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int hg = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK, vg = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			int left = hg == Gravity.CENTER_HORIZONTAL ? p.x - w / 2 : (hg == Gravity.RIGHT ? p.x - w : p.x);
			int top = vg == Gravity.CENTER_VERTICAL ? p.y - h / 2 : (vg == Gravity.BOTTOM ? p.y - h : p.y);
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, LayoutParams.TOP_LEFT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, LayoutParams.TOP_LEFT);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		List<Overlay> list = new ArrayList<Overlay>(overlays);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		// A drag neither pans nor zooms the map, unlike the SDK's MapView. Only a short tap,
		// within the touch slop, is handed to the overlays as onTap, and the event is always
		// consumed.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				//点击：交给覆盖物，最上层优先
				GeoPoint g = projection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = list.size() - 1; i >= 0; i--) {
					if (list.get(i).onTap(g, this)) {
						break;
					}
				}
			}
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onKeyUp(keyCode, event, this)) {
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTrackballEvent(event, this)) {
				return true;
			}
		}
		return super.onTrackballEvent(event);
	}
}
