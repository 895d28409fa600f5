/*
 * Caches the child views of one inflated list row. A new row inflates the layout and stores the
 * holder as its tag, and a recycled row returns that tag. getView looks each id up once and then
 * serves it from the SparseArray.
 */
package z.com.basic.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 列表行的控件缓存
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    private ViewHolder(Context ctx, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(ctx).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    static ViewHolder get(Context ctx, View convertView, ViewGroup parent, int layoutId) {
        // A recycled convertView must have been made by this class, because its tag is cast to
        // ViewHolder.
        return convertView == null ? new ViewHolder(ctx, parent, layoutId) : (ViewHolder) convertView.getTag();
    }

    View getConvertView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        View v = mViews.get(viewId);
        if (v == null) {
            v = mConvertView.findViewById(viewId);
            mViews.put(viewId, v);
        }
        return v;
    }

    public ViewHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }
}
