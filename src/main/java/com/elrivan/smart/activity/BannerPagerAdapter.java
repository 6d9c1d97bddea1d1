package com.elrivan.smart.activity;

import android.support.v4.view.ViewPager;
import android.support.v4.view.aa;
import android.view.View;

import java.util.List;

/**
 * Pages are the views of the constructor's list, and list order is page order.
 */
final class BannerPagerAdapter extends aa {
    final BmHomeActivity activity;
    private List views = null;

    public BannerPagerAdapter(BmHomeActivity activity2, List views2) {
        this.activity = activity2;
        this.views = views2;
    }

    // Page count
    @Override
    public final int a() {
        return this.views.size();
    }

    // Adds the page view to the pager
    @Override
    public final Object a(View container, int position) {
        ((ViewPager) container).addView((View) this.views.get(position), 0);
        return this.views.get(position);
    }

    @Override
    public final boolean a(View view, Object object) {
        // A page's key is its own view, as a(View, int) returns it, so identity comparison is
        // enough.
        return view == object;
    }

    // Removes the page view from the pager
    @Override
    public final void b(View container, int position) {
        ((ViewPager) container).removeView((View) this.views.get(position));
    }
}
