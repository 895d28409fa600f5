/*
 * A SwipeRefreshLayout that stops intercepting a move once it has gone sideways more than the
 * touch slop from where the finger went down, leaving that gesture to the child view; every other
 * event uses the default interception.
 */
package z.ui.extend;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 网页外层的下拉刷新：横向滑动（网页左右拖动）时不触发刷新
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {
    private final int mTouchSlop;
    private float mPrevX;

    public CustomSwipeToRefresh(Context context) {
        this(context, null);
    }

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPrevX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // mPrevX is set only on ACTION_DOWN, so the distance is measured from the start of
                // the touch.
                if (Math.abs(event.getX() - mPrevX) > mTouchSlop) {// 横向拖动交给网页
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
