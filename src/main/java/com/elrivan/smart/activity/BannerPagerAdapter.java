package com.elrivan.smart.activity;

import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

/**
 * Pages are the views of the constructor's list, and list order is page order.
 */
final class BannerPagerAdapter extends PagerAdapter {
    final BmHomeActivity activity;
    private List views = null;

    public BannerPagerAdapter(BmHomeActivity activity, List views) {
        this.activity = activity;
        this.views = views;
    }

    // Page count
    @Override
    public final int getCount() {
        return this.views.size();
    }

    // Adds the page view to the pager
    @Override
    public final Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView((View) this.views.get(position), 0);
        return this.views.get(position);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // A page's key is its own view, as instantiateItem returns it, so identity comparison is
        // enough.
        return view == object;
    }

    // Removes the page view from the pager
    @Override
    public final void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) this.views.get(position));
    }
}
