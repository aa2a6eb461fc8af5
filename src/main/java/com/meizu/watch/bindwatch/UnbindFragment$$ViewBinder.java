/*
 * Binds UnbindFragment's mUnbind and mTitleBar to the views with ids unbind and titleBarFrame,
 * failing with the quoted field name if either is missing or of the wrong type. unbind sets both
 * back to null.
 */
package com.meizu.watch.bindwatch;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.watch.R;

public class UnbindFragment$$ViewBinder<T extends UnbindFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.unbind, "field 'mUnbind'");
    target.mUnbind = finder.castView(view, R.id.unbind, "field 'mUnbind'");
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
  }

  @Override public void unbind(T target) {
    target.mUnbind = null;
    target.mTitleBar = null;
  }
}
