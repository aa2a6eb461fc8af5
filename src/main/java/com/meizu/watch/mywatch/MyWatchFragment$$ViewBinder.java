/*
 * Copies views from the inflated layout into the bound fields of MyWatchFragment, and clears them
 * again later. bind looks up each of the six ids as a required view and casts it to the field's
 * type. unbind sets the same six fields to null, so the fragment must not touch them after that
 * call.
 */
package com.meizu.watch.mywatch;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.watch.R;
import com.meizu.watch.lib.widget.TitleBarLayout;

public class MyWatchFragment$$ViewBinder<T extends MyWatchFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails instead of returning null when the id is missing from the layout,
        // and the text names the field in that error.
        view = finder.findRequiredView(source, R.id.power, "field 'mPower'");
        // castView casts to the type of the field being assigned, which is inferred from the
        // assignment target.
        target.mPower = finder.castView(view, R.id.power, "field 'mPower'");
        view = finder.findRequiredView(source, R.id.state, "field 'mState'");
        target.mState = finder.castView(view, R.id.state, "field 'mState'");
        view = finder.findRequiredView(source, R.id.topInfo, "field 'mTopInfo'");
        target.mTopInfo = finder.castView(view, R.id.topInfo, "field 'mTopInfo'");
        view = finder.findRequiredView(source, R.id.unbind, "field 'mUnbind'");
        target.mUnbind = finder.castView(view, R.id.unbind, "field 'mUnbind'");
        view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
        target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
        view = finder.findRequiredView(source, R.id.listView, "field 'mList'");
        target.mList = finder.castView(view, R.id.listView, "field 'mList'");
    }

    @Override
    public void unbind(T target) {
        // Nulls every field that bind set, so the fragment stops holding references to its old
        // views.
        target.mPower = null;
        target.mState = null;
        target.mTopInfo = null;
        target.mUnbind = null;
        target.mTitleBar = null;
        target.mList = null;
    }
}
