/*
 * Binds the six view fields of ScanFragment to views in its inflated layout and clears them again.
 * The fields are package-private, which lets this class in the same package assign them directly.
 */
package com.meizu.watch.bindwatch;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.watch.R;

public class ScanFragment$$ViewBinder<T extends ScanFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView looks up each field by id and fails, quoting the field name, if the id is
   * absent. castView then converts the view to the field's declared type and fails if it is of
   * another type.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.searchBtn, "field 'mSearchBtn'");
    target.mSearchBtn = finder.castView(view, R.id.searchBtn, "field 'mSearchBtn'");
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.scanAnim, "field 'mScanAnim'");
    target.mScanAnim = finder.castView(view, R.id.scanAnim, "field 'mScanAnim'");
    view = finder.findRequiredView(source, R.id.watchWave, "field 'mWatchWave'");
    target.mWatchWave = finder.castView(view, R.id.watchWave, "field 'mWatchWave'");
    view = finder.findRequiredView(source, R.id.findWatchView, "field 'mFindWatchView'");
    target.mFindWatchView = finder.castView(view, R.id.findWatchView, "field 'mFindWatchView'");
    view = finder.findRequiredView(source, R.id.scanImage, "field 'mScanImage'");
    target.mScanImage = finder.castView(view, R.id.scanImage, "field 'mScanImage'");
  }

  @Override public void unbind(T target) {
    target.mSearchBtn = null;
    target.mTitleBar = null;
    target.mScanAnim = null;
    target.mWatchWave = null;
    target.mFindWatchView = null;
    target.mScanImage = null;
  }
}
