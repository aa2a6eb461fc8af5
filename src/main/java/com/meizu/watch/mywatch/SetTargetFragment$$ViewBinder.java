/*
 * Binds SetTargetFragment's ten view fields to views with matching ids in the source: the step
 * picker, header, title bar, five BMI band labels, and the tip and state text. All ten are cleared
 * on unbind.
 */
package com.meizu.watch.mywatch;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.watch.R;

public class SetTargetFragment$$ViewBinder<T extends SetTargetFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so the layout being bound must contain each id; a missing one fails
   * bind, with the quoted field string identifying it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.targetPicker, "field 'mTargetPicker'");
    target.mTargetPicker = finder.castView(view, R.id.targetPicker, "field 'mTargetPicker'");
    view = finder.findRequiredView(source, R.id.topInfo, "field 'mTopInfo'");
    target.mTopInfo = finder.castView(view, R.id.topInfo, "field 'mTopInfo'");
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    // mBmi1 to mBmi5 hold the five BMI bands in ascending order, the labels that showBmi
    // highlights.
    view = finder.findRequiredView(source, R.id.bmi1, "field 'mBmi1'");
    target.mBmi1 = finder.castView(view, R.id.bmi1, "field 'mBmi1'");
    view = finder.findRequiredView(source, R.id.bmi2, "field 'mBmi2'");
    target.mBmi2 = finder.castView(view, R.id.bmi2, "field 'mBmi2'");
    view = finder.findRequiredView(source, R.id.bmi3, "field 'mBmi3'");
    target.mBmi3 = finder.castView(view, R.id.bmi3, "field 'mBmi3'");
    view = finder.findRequiredView(source, R.id.bmi4, "field 'mBmi4'");
    target.mBmi4 = finder.castView(view, R.id.bmi4, "field 'mBmi4'");
    view = finder.findRequiredView(source, R.id.bmi5, "field 'mBmi5'");
    target.mBmi5 = finder.castView(view, R.id.bmi5, "field 'mBmi5'");
    view = finder.findRequiredView(source, R.id.bmiTips, "field 'mBmiTips'");
    target.mBmiTips = finder.castView(view, R.id.bmiTips, "field 'mBmiTips'");
    view = finder.findRequiredView(source, R.id.bmiState, "field 'mBmiState'");
    target.mBmiState = finder.castView(view, R.id.bmiState, "field 'mBmiState'");
  }

  /**
   * After unbind, code that reaches these fields, such as showBmi, would see null.
   */
  @Override public void unbind(T target) {
    target.mTargetPicker = null;
    target.mTopInfo = null;
    target.mTitleBar = null;
    target.mBmi1 = null;
    target.mBmi2 = null;
    target.mBmi3 = null;
    target.mBmi4 = null;
    target.mBmi5 = null;
    target.mBmiTips = null;
    target.mBmiState = null;
  }
}
