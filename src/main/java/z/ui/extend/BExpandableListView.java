/*
 * A pull-down-to-refresh, tap-or-scroll-to-load-more ExpandableListView whose header and footer
 * are built in code in the constructor. dispatchTouchEvent tracks vertical drags that begin while
 * the list is at its first position, moves the header through DONE, PULL, RELEASE and REFRESHING
 * by resizing it, and calls onRefresh when released past the header's height; onRefreshComplete
 * returns it to DONE. A footer tap sets isLoading and calls onLoadMore until
 * onLoadMoreComplete(true), and onScroll calls onLoadMoreAuto when the last data row comes into
 * view. Every callback goes to the one listener from setOnRefreshListener, and none of this runs
 * without it.
 */
package z.ui.extend;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 可下拉刷新、底部加载更多的ExpandableListView
 */
public class BExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface OnRefreshLoadingMoreListener {
        void onRefresh();

        void onLoadMore();

        void onLoadMoreAuto(AbsListView view);

        void setRefresh(TextView tv);

        void onItemClick(AdapterView<?> parent, View view, int position, long id);

        void onsetPics(int tagposition, int itemposition);
    }

    /**
     * While state is REFRESHING, dispatchTouchEvent ignores all gestures until onRefreshComplete
     * sets DONE again.
     */
    private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
    /**
     * A 224 px drag becomes a 112 px pull, which at density 2 (header 112 px) is just enough for
     * RELEASE.
     */
    private static final int RATIO = 2;// 手指移动距离与头部下拉距离之比

    private OnRefreshLoadingMoreListener listener;
    private LinearLayout header;
    private TextView tvHeaderTip, tvHeaderTime;
    private ProgressBar pbHeader;
    private int headerHeight;
    private int state = DONE;
    /**
     * -1 means no drag is tracked because the list was not at its top.
     */
    private float startY = -1;

    private TextView tvFooter;
    private ProgressBar pbFooter;
    /**
     * Set by a footer tap and cleared only by onLoadMoreComplete(true); while set, taps and
     * automatic loading are ignored.
     */
    private boolean isLoading = false;
    /**
     * The last data row's visibility at the previous onScroll, so onLoadMoreAuto fires only when
     * it changes from hidden to shown.
     */
    private boolean lastVisible = false;

    public BExpandableListView(Context context) {
        this(context, null);
    }

    public BExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = dp(56);
        // 头部：提示文字 + 刷新时间 + 进度
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        pbHeader = new ProgressBar(context);
        pbHeader.setVisibility(View.GONE);
        header.addView(pbHeader, new LinearLayout.LayoutParams(dp(24), dp(24)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        tvHeaderTip = new TextView(context);
        tvHeaderTip.setText("下拉刷新");
        tvHeaderTime = new TextView(context);
        tvHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        texts.addView(tvHeaderTip);
        texts.addView(tvHeaderTime);
        header.addView(texts);
        // setHeaderTop writes to these LayoutParams, so they must exist before the first call
        // below.
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
        // Starts hidden: padding -headerHeight gives a height of 0.
        setHeaderTop(-headerHeight);
        addHeaderView(header, null, false);
        // 底部：加载更多
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footer.setMinimumHeight(dp(48));
        pbFooter = new ProgressBar(context);
        pbFooter.setVisibility(View.GONE);
        footer.addView(pbFooter, new LinearLayout.LayoutParams(dp(20), dp(20)));
        tvFooter = new TextView(context);
        tvFooter.setText("加载更多");
        footer.addView(tvFooter);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoading || listener == null) return;
                isLoading = true;
                tvFooter.setText("正在加载…");
                pbFooter.setVisibility(View.VISIBLE);
                listener.onLoadMore();
            }
        });
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    /**
     * Rounds to the nearest pixel: 24 dp at density 1.33 gives 31.92 + 0.5, truncated to 32.
     */
    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    // 用paddingTop隐藏/拉出头部
    private void setHeaderTop(int top) {
        header.setPadding(0, top, 0, 0);
        header.getLayoutParams().height = headerHeight + top;
        header.requestLayout();
    }

    public void setOnRefreshListener(OnRefreshLoadingMoreListener l) {
        this.listener = l;
        // Hands the listener the time TextView so it can fill in the last refresh time.
        if (l != null) l.setRefresh(tvHeaderTime);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches always reach super afterwards, so the list still scrolls while a pull is
        // tracked.
        if (state != REFRESHING && listener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag that began further down starts tracking once the list reaches its top
                    // mid-gesture.
                    if (startY < 0 && getFirstVisiblePosition() == 0) startY = ev.getY();
                    if (startY >= 0) {
                        // The cast applies before the integer division: a 101.7 px move gives 101
                        // / 2 = 50.
                        int pull = (int) (ev.getY() - startY) / RATIO;
                        if (pull > 0) {
                            // A pull beyond headerHeight gives positive padding, so the header
                            // stretches past its normal height.
                            state = pull >= headerHeight ? RELEASE : PULL;
                            tvHeaderTip.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
                            setHeaderTop(pull - headerHeight);
                        } else if (state != DONE) {
                            state = DONE;
                            setHeaderTop(-headerHeight);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startY = -1;
                    // Only a release in RELEASE refreshes; the header stays fully shown until
                    // onRefreshComplete.
                    if (state == RELEASE) {
                        state = REFRESHING;
                        tvHeaderTip.setText("正在刷新…");
                        pbHeader.setVisibility(View.VISIBLE);
                        setHeaderTop(0);
                        listener.onRefresh();
                    } else if (state == PULL) {
                        state = DONE;
                        setHeaderTop(-headerHeight);
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** 刷新结束，头部复原 */
    public void onRefreshComplete() {
        state = DONE;
        tvHeaderTip.setText("下拉刷新");
        pbHeader.setVisibility(View.GONE);
        setHeaderTop(-headerHeight);
    }

    /** 加载更多结束（finished为true时停止底部进度） */
    public void onLoadMoreComplete(boolean finished) {
        // With false the footer keeps its loading text and spinner and isLoading stays set.
        if (!finished) return;
        isLoading = false;
        tvFooter.setText("加载更多");
        pbFooter.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Data rows only, leaving out the added header and footer.
        int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        // With 10 rows plus header and footer, total is 12; first 5 and 6 visible gives 11 >= 11,
        // so visible. rows > 0 stops an empty list, where the header and footer alone are in view,
        // from triggering.
        boolean visible = rows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount();
        if (visible && !lastVisible && !isLoading && listener != null) {// 最后一行出现时
            listener.onLoadMoreAuto(this);
        }
        lastVisible = visible;
    }
}
