/*
 * Finds the pager, title bar, root container and two page-indicator images of WatchMainFragment by
 * id and assigns them to the target's fields. It fails with a message naming the field if a view
 * is missing or of the wrong type; unbind sets those five fields back to null.
 */
package com.meizu.watch.main;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.watch.R;

public class WatchMainFragment$$ViewBinder<T extends com.meizu.watch.main.WatchMainFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.downloadViewPager, "field 'mPager'");
        target.mPager = finder.castView(view, R.id.downloadViewPager, "field 'mPager'");
        view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
        target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
        view = finder.findRequiredView(source, R.id.rootView1, "field 'rootViewContainer'");
        target.rootViewContainer = finder.castView(view, R.id.rootView1, "field 'rootViewContainer'");
        view = finder.findRequiredView(source, R.id.stepPage, "field 'page1'");
        target.page1 = finder.castView(view, R.id.stepPage, "field 'page1'");
        view = finder.findRequiredView(source, R.id.timePage, "field 'page2'");
        target.page2 = finder.castView(view, R.id.timePage, "field 'page2'");
    }

    /**
     * Clears exactly the fields that bind filled.
     */
    @Override public void unbind(T target) {
        target.mPager = null;
        target.mTitleBar = null;
        target.rootViewContainer = null;
        target.page1 = null;
        target.page2 = null;
    }
}
