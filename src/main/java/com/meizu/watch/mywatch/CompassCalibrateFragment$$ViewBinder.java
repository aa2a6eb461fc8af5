/*
 * Fills and clears CompassCalibrateFragment's three @Bind fields. bind finds the tip text, title
 * bar and calibrate button by id in the source and casts each into the target, using the field
 * name in the error when a view is missing. unbind sets those fields back to null.
 */
package com.meizu.watch.mywatch;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.watch.R;
import com.meizu.watch.lib.widget.TitleBarLayout;

public class CompassCalibrateFragment$$ViewBinder<T extends CompassCalibrateFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.compassTip, "field 'mCompassTip'");
    target.mCompassTip = finder.castView(view, R.id.compassTip, "field 'mCompassTip'");
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.calibrateBtn, "field 'mCalibrateBtn'");
    target.mCalibrateBtn = finder.castView(view, R.id.calibrateBtn, "field 'mCalibrateBtn'");
  }

  @Override
  public void unbind(T target) {
    target.mCompassTip = null;
    target.mTitleBar = null;
    target.mCalibrateBtn = null;
  }
}
