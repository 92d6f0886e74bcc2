/*
 * Feeds a ViewPager from a fixed list of ImageViews, and each page object is the view itself. A
 * page is added to the container when shown and removed when destroyed. The list keeps every view,
 * so a page can be attached again later.
 */
package com.elrovo.express.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pager adapter over the guide pages, one ImageView per page.
 */
public class VpAdapter extends PagerAdapter {

    private List<ImageView> mViews;

    public VpAdapter(List<ImageView> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        // A null list gives a pager with zero pages instead of an exception.
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = mViews.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
