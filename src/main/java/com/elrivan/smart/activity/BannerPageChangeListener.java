/*
 * Keeps the banner's dot indicators in step with the ViewPager: each page selection stores the new
 * page in the activity's shared bannerIndex, which BmHomeTickRunnable reads, and repaints the
 * dots.
 */
package com.elrivan.smart.activity;

import android.support.v4.view.ViewPager;

import com.elrivan.smart.util.ResourceUtil;

final class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
    final BmHomeActivity activity;

    BannerPageChangeListener(BmHomeActivity activity) {
        this.activity = activity;
    }

    // Page selected: highlight the matching dot
    @Override
    public final void onPageSelected(int position) {
        // The previous value returned by getAndSet is discarded; only the store matters.
        this.activity.bannerIndex.getAndSet(position);
        for (int i = 0; i < this.activity.bannerDots.length; i++) {
            this.activity.bannerDots[position].setBackgroundResource(ResourceUtil.getResId(this.activity, "drawable", "banner_dian_focus"));
            // Every dot except the selected one gets the blur drawable. With three dots and
            // position 1, dot 1 is focused and dots 0 and 2 are blurred.
            if (position != i) {
                this.activity.bannerDots[i].setBackgroundResource(ResourceUtil.getResId(this.activity, "drawable", "banner_dian_blur"));
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
