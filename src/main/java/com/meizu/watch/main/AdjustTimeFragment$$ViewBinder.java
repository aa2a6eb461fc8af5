/*
 * Connects the four view fields of AdjustTimeFragment to views in its inflated layout, and clears
 * them again on unbind. For each id, bind looks up the view with findRequiredView and then casts
 * it to the field's declared type. The quoted field name labels the error that is raised when the
 * id is missing or the view has the wrong type.
 */
package com.meizu.watch.main;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.meizu.watch.R;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.widget.AdjustTimeClock;
import com.meizu.watch.widget.RichTextView;

/**
 * Each lookup below pairs a layout id with a field of the fragment, so a renamed id or field has
 * to change in both places.
 */
public class AdjustTimeFragment$$ViewBinder<T extends AdjustTimeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.adjustTimeTip, "field 'mAdjustTimeTip'");
    target.mAdjustTimeTip = finder.<RichTextView>castView(view, R.id.adjustTimeTip, "field 'mAdjustTimeTip'");
    view = finder.findRequiredView(source, R.id.adjust_time_button, "field 'btnAdjustTime'");
    target.btnAdjustTime = finder.<Button>castView(view, R.id.adjust_time_button, "field 'btnAdjustTime'");
    view = finder.findRequiredView(source, R.id.adjust_time_clock, "field 'clockView'");
    target.clockView = finder.<AdjustTimeClock>castView(view, R.id.adjust_time_clock, "field 'clockView'");
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'titleBarLayout'");
    target.titleBarLayout = finder.<TitleBarLayout>castView(view, R.id.titleBarFrame, "field 'titleBarLayout'");
  }

  /**
   * Clears every field that bind sets, so the fragment holds no view references after its view is
   * gone. When a field is added to bind, it must be added here too.
   */
  @Override public void unbind(T target) {
    target.mAdjustTimeTip = null;
    target.btnAdjustTime = null;
    target.clockView = null;
    target.titleBarLayout = null;
  }
}
