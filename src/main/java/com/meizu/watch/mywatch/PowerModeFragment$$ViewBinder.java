/*
 * Fills PowerModeFragment's mTitleBar and mList by finding the required views with those ids in
 * the source and casting each one, and sets both fields back to null on unbind.
 */
package com.meizu.watch.mywatch;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.watch.R;

public class PowerModeFragment$$ViewBinder<T extends PowerModeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.listView, "field 'mList'");
    target.mList = finder.castView(view, R.id.listView, "field 'mList'");
  }

  /**
   * After this runs, any handler still touching these fields sees null.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mList = null;
  }
}
