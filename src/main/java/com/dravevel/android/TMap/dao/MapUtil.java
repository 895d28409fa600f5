/*
 * Renders a numbered map marker. It inflates the marker layout, measures it at its natural size
 * and draws it into a bitmap. The returned drawable's bounds put its bottom center on the anchor
 * point.
 */
package com.dravevel.android.TMap.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.tianmapproject.R;

/**
 * 地图工具：把带编号的标记布局画成 Drawable
 */
public class MapUtil {

	/**
	 * @param number 1 开始的标记编号
	 * @param bgDrawableRes 标记背景（overlay 普通，overlay2 选中）
	 * @return 底部中心对准坐标点的 Drawable
	 */
	public static Drawable convertLayoutToDrawable(Context ctx, int number, int bgDrawableRes) {
		TextView tv = (TextView) LayoutInflater.from(ctx).inflate(R.layout.overlay_marker, null);
		tv.setBackgroundResource(bgDrawableRes);
		tv.setText(String.valueOf(number));
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		tv.measure(spec, spec);
		int w = tv.getMeasuredWidth(), h = tv.getMeasuredHeight();
		tv.layout(0, 0, w, h);
		// Math.max guards against a zero measured size, since a bitmap cannot be created with zero
		// width or height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
		tv.draw(new Canvas(bitmap));
		BitmapDrawable drawable = new BitmapDrawable(ctx.getResources(), bitmap);
		// Example: w 41 and h 50 give bounds -20,-50 to 21,0, which keeps the full width for an
		// odd w and puts the bottom edge at y 0.
		drawable.setBounds(-w / 2, -h, w - w / 2, 0);
		return drawable;
	}
}
