/*
 * Image carousel view: a ViewPager fills the frame and a row of dot views sits over its bottom
 * edge. setImages builds the dots and a pager adapter that loads each URL with Glide, and a page
 * listener moves the selected dot style. For auto-play, a Runnable advances one page every four
 * seconds, wraps back to the first page and posts itself again. Attaching to the window starts it
 * again and detaching removes it, so pages do not advance while the view is off screen.
 */
package z.com.systemutils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

/**
 * 图片轮播：ViewPager 显示图片，下方是圆点，可自动翻页
 */
public class PicsandcirclePageView extends FrameLayout {
    /**
     * Auto-play interval in milliseconds.
     */
    private static final int DELAY = 4000;
    private final ViewPager pager;
    private final LinearLayout dots;
    private boolean autoPlay;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = pager.getAdapter();
            // With zero or one page there is nothing to advance, but the loop keeps posting
            // itself.
            if (adapter != null && adapter.getCount() > 1) {
                // The modulo wraps the last page back to the first, e.g. page 2 of 3 goes to (2 +
                // 1) % 3 = 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount());
            }
            // Posting itself again keeps the cycle running until removeCallbacks stops it.
            postDelayed(this, DELAY);
        }
    };

    public PicsandcirclePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        // The pager is added first so the dot row draws on top of it.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        dots.setGravity(Gravity.CENTER);
        addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * 设置图片；dotWidth/dotHeight/dotsHeight/dotMargin 单位 dp
     */
    void setImages(final String[] urls, boolean autoPlay, boolean showDots, final int dotNormal, final int dotSelect,
                   int dotWidth, int dotHeight, int dotsHeight, int dotMargin,
                   final ViewpageLookfunClickinterface click, int id) {
        Context ctx = getContext();
        // The ViewPager needs an id to save and restore its state, so two carousels on one page
        // need different ids.
        pager.setId(id);
        // Old dots are removed so that repeated calls do not stack extra rows.
        dots.removeAllViews();
        dots.setMinimumHeight(PhoneUtils.dip2px(ctx, dotsHeight));
        dots.setVisibility(showDots ? VISIBLE : GONE);
        for (int i = 0; i < urls.length; i++) {
            View dot = new View(ctx);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(PhoneUtils.dip2px(ctx, dotWidth), PhoneUtils.dip2px(ctx, dotHeight));
            lp.setMargins(PhoneUtils.dip2px(ctx, dotMargin), 0, PhoneUtils.dip2px(ctx, dotMargin), 0);
            // The first dot starts out selected to match page 0.
            dot.setBackgroundResource(i == 0 ? dotSelect : dotNormal);
            dots.addView(dot, lp);
        }
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dots.getChildCount(); i++) {
                    dots.getChildAt(i).setBackgroundResource(i == position ? dotSelect : dotNormal);
                }
            }
        });
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView iv = new ImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(getContext()).load(urls[position]).into(iv);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (click != null) click.returnclick(position);
                    }
                });
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        this.autoPlay = autoPlay;
        // Removing the callback first leaves exactly one pending advance, even when setImages is
        // called again.
        removeCallbacks(next);
        if (autoPlay) postDelayed(next, DELAY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removes any pending advance first, so attaching leaves at most one queued.
        removeCallbacks(next);
        if (autoPlay) postDelayed(next, DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so the view does not keep posting after it leaves the window.
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
