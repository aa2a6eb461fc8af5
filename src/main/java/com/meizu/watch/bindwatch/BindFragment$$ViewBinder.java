/*
 * Connects BindFragment's five view fields to the views with matching ids in the inflated layout,
 * and clears them again on unbind.
 */
package com.meizu.watch.bindwatch;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.watch.R;

public class BindFragment$$ViewBinder<T extends com.meizu.watch.bindwatch.BindFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id under source and cast to the field's type; findRequiredView fails
   * when the id is absent, and the quoted text names the field in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.watchVibrate, "field 'mWatchVibrate'");
    target.mWatchVibrate = finder.castView(view, R.id.watchVibrate, "field 'mWatchVibrate'");
    view = finder.findRequiredView(source, R.id.bindConfirm, "field 'mBindConfirm'");
    target.mBindConfirm = finder.castView(view, R.id.bindConfirm, "field 'mBindConfirm'");
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.watchMac, "field 'mWatchMac'");
    target.mWatchMac = finder.castView(view, R.id.watchMac, "field 'mWatchMac'");
    view = finder.findRequiredView(source, R.id.noVibrate, "field 'mNoVibrate'");
    target.mNoVibrate = finder.castView(view, R.id.noVibrate, "field 'mNoVibrate'");
  }

  /**
   * Nulls every bound field so the fragment holds no view references after teardown.
   */
  @Override public void unbind(T target) {
    target.mWatchVibrate = null;
    target.mBindConfirm = null;
    target.mTitleBar = null;
    target.mWatchMac = null;
    target.mNoVibrate = null;
  }
}
