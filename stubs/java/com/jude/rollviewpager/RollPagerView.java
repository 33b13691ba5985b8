package com.jude.rollviewpager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

/**
 * Stand-in for the rollviewpager library: a looping banner. A ViewPager over a LoopPagerAdapter
 * that rolls on to the next page every few seconds (each roll takes the animation duration), with
 * a row of page dots at its foot.
 */
public class RollPagerView extends RelativeLayout {
    private static final int DELAY = 3000;
    private ViewPager pager;
    private LoopPagerAdapter adapter;
    private ColorPointHintView hint;
    private int duration = 300, state = ViewPager.SCROLL_STATE_IDLE;
    private Handler handler = new Handler();
    private Runnable roll = new Runnable() {
        @Override
        public void run() {
            next();
            handler.postDelayed(this, DELAY);
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (hint != null) hint.setCurrent(position % adapter.getRealCount());
            }

            @Override
            public void onPageScrollStateChanged(int s) {
                state = s;
            }
        });
    }

    /** Duration of one roll to the next page, in ms. */
    public void setAnimationDurtion(int ms) {
        duration = ms;
    }

    public void setAdapter(LoopPagerAdapter adapter) {
        this.adapter = adapter;
        pager.setAdapter(adapter);
        pager.setCurrentItem(adapter.getStartPosition(), false);
        initHint();
    }

    public void setHintView(ColorPointHintView hintView) {
        if (hint != null) removeView(hint);
        hint = hintView;
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(hint, lp);
        initHint();
    }

    private void initHint() {
        if (hint == null || adapter == null) return;
        int n = adapter.getRealCount();
        hint.initView(n);
        if (n > 0) hint.setCurrent(pager.getCurrentItem() % n);
    }

    /** Slides the pager one page on over the animation duration, then settles on that page. */
    private void next() {
        if (adapter == null || adapter.getRealCount() < 2 || state != ViewPager.SCROLL_STATE_IDLE) return;
        final int from = pager.getScrollX(), item = pager.getCurrentItem() + 1;
        ValueAnimator va = ValueAnimator.ofInt(0, pager.getWidth());
        va.setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                pager.scrollTo(from + (Integer) a.getAnimatedValue(), 0);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                pager.setCurrentItem(item, false);
            }
        });
        va.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.postDelayed(roll, DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(roll);
        super.onDetachedFromWindow();
    }
}
