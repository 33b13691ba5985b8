package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

/**
 * Stand-in for the rollviewpager library: pages of a looping banner. With two or more real pages
 * the pager holds many rounds of them and starts in the middle, so it can be swiped either way.
 */
public abstract class LoopPagerAdapter extends PagerAdapter {
    private static final int ROUNDS = 10000;
    protected RollPagerView mViewPager;

    public LoopPagerAdapter(RollPagerView viewPager) {
        mViewPager = viewPager;
    }

    /** The view of real page position (0 .. getRealCount()-1). */
    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    /** First page shown: the first real page, in the middle round. */
    public int getStartPosition() {
        return getRealCount() < 2 ? 0 : getRealCount() * (ROUNDS / 2);
    }

    @Override
    public int getCount() {
        return getRealCount() < 2 ? getRealCount() : getRealCount() * ROUNDS;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = getView(container, position % getRealCount());
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
