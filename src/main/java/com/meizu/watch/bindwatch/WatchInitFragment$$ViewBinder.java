/*
 * Binds WatchInitFragment's mBind, mMac and mTitleBar to the views with ids bind, mac and
 * titleBarFrame. Each lookup fails, naming the field, if the view is missing or cannot be cast to
 * the field's type, and unbind sets all three back to null.
 */
package com.meizu.watch.bindwatch;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.watch.R;

public class WatchInitFragment$$ViewBinder<T extends WatchInitFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bind, "field 'mBind'");
    target.mBind = finder.castView(view, R.id.bind, "field 'mBind'");
    view = finder.findRequiredView(source, R.id.mac, "field 'mMac'");
    target.mMac = finder.castView(view, R.id.mac, "field 'mMac'");
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
  }

  @Override public void unbind(T target) {
    target.mBind = null;
    target.mMac = null;
    target.mTitleBar = null;
  }
}
