/*
 * Copies each view this step screen needs from the inflated layout into the fragment's annotated
 * fields, and attaches the two click handlers. bind must run after the layout is inflated and
 * before any field is read; unbind nulls the fields again. Each view lookup passes a description
 * string that names the field or method. That string appears in the error raised when a required
 * view is absent from the layout.
 */
package com.meizu.watch.main;

import android.view.View;

import com.meizu.watch.R;

public class StepCounterFragment$$ViewBinder<T extends com.meizu.watch.main.StepCounterFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the mCircleProgressView field and the ring's click handler, so the
    // description names both.
    view = finder.findRequiredView(source, R.id.circleProgressView, "field 'mCircleProgressView' and method 'showSteperCountDetail'");
    target.mCircleProgressView = finder.castView(view, R.id.circleProgressView, "field 'mCircleProgressView'");
    // The debouncing listener filters rapid repeat taps before showSteperCountDetail runs, so the
    // detail screen is not opened twice.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.showSteperCountDetail();
      }
    });
    view = finder.findRequiredView(source, R.id.leftHeaderText, "field 'mLeftHeaderText'");
    target.mLeftHeaderText = finder.castView(view, R.id.leftHeaderText, "field 'mLeftHeaderText'");
    view = finder.findRequiredView(source, R.id.leftHeaderInfoText, "field 'mLeftHeaderInfoText'");
    target.mLeftHeaderInfoText = finder.castView(view, R.id.leftHeaderInfoText, "field 'mLeftHeaderInfoText'");
    view = finder.findRequiredView(source, R.id.numSubAddImage, "field 'numSubAddImage'");
    target.numSubAddImage = finder.castView(view, R.id.numSubAddImage, "field 'numSubAddImage'");
    view = finder.findRequiredView(source, R.id.rightHeaderText, "field 'mRightHeaderText'");
    target.mRightHeaderText = finder.castView(view, R.id.rightHeaderText, "field 'mRightHeaderText'");
    view = finder.findRequiredView(source, R.id.rightHeaderInfoText, "field 'mRightHeaderInfoText'");
    target.mRightHeaderInfoText = finder.castView(view, R.id.rightHeaderInfoText, "field 'mRightHeaderInfoText'");
    view = finder.findRequiredView(source, R.id.xlistView, "field 'mXListView'");
    target.mXListView = finder.castView(view, R.id.xlistView, "field 'mXListView'");
    view = finder.findRequiredView(source, R.id.stickyLayout, "field 'mStickyLayout'");
    target.mStickyLayout = finder.castView(view, R.id.stickyLayout, "field 'mStickyLayout'");
    view = finder.findRequiredView(source, R.id.stickyBgContent, "field 'mContentLayout'");
    target.mContentLayout = finder.castView(view, R.id.stickyBgContent, "field 'mContentLayout'");
    view = finder.findRequiredView(source, R.id.compareImg, "field 'compareImage'");
    target.compareImage = finder.castView(view, R.id.compareImg, "field 'compareImage'");
    view = finder.findRequiredView(source, R.id.listViewShadowDown, "field 'mListViewShadowDownImage'");
    target.mListViewShadowDownImage = finder.castView(view, R.id.listViewShadowDown, "field 'mListViewShadowDownImage'");
    view = finder.findRequiredView(source, R.id.listViewShadowUp, "field 'mListViewShadowUpImage'");
    target.mListViewShadowUpImage = finder.castView(view, R.id.listViewShadowUp, "field 'mListViewShadowUpImage'");
    view = finder.findRequiredView(source, R.id.personal_setting_steps_edit, "field 'stepTargetEditImage'");
    target.stepTargetEditImage = finder.castView(view, R.id.personal_setting_steps_edit, "field 'stepTargetEditImage'");

    // This layout is only a click target with no field, so unbind has nothing to clear for it; the
    // edit icon inside it is bound separately.
    view = finder.findRequiredView(source, R.id.personal_setting_steps_layout, "method 'changeStepCountTargetOnClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.changeStepCountTargetOnClick();
      }
    });
  }

  /**
   * Clears only the thirteen fields assigned in bind; the click listeners stay on the views, which
   * are discarded together with the layout.
   */
  @Override public void unbind(T target) {
    target.mCircleProgressView = null;
    target.mLeftHeaderText = null;
    target.mLeftHeaderInfoText = null;
    target.numSubAddImage = null;
    target.mRightHeaderText = null;
    target.mRightHeaderInfoText = null;
    target.mXListView = null;
    target.mStickyLayout = null;
    target.mContentLayout = null;
    target.compareImage = null;
    target.mListViewShadowDownImage = null;
    target.mListViewShadowUpImage = null;
    target.stepTargetEditImage = null;
  }
}
