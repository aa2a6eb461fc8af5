/*
 * Binds SetAlarmFragment's annotated views through ButterKnife. bind looks up each required view
 * by id, casts it into the matching package-visible field, and adds a debouncing click listener on
 * set_alarm_weekdays_line that calls showRepeatInfo. unbind clears only the four view fields, and
 * the click listener stays on its view. The quoted descriptions name the target in ButterKnife's
 * error when an id is absent.
 */
package com.meizu.watch.alarm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.watch.R;

public class SetAlarmFragment$$ViewBinder<T extends SetAlarmFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.set_alarm_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.set_alarm_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.hourSelector, "field 'hourSelector'");
    target.hourSelector = finder.castView(view, R.id.hourSelector, "field 'hourSelector'");
    view = finder.findRequiredView(source, R.id.minuteSelector, "field 'minuteSelector'");
    target.minuteSelector = finder.castView(view, R.id.minuteSelector, "field 'minuteSelector'");
    view = finder.findRequiredView(source, R.id.repeatModeText, "field 'repeatView'");
    target.repeatView = finder.castView(view, R.id.repeatModeText, "field 'repeatView'");
    view = finder.findRequiredView(source, R.id.set_alarm_weekdays_line, "method 'showRepeatInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showRepeatInfo();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.nameView = null;
    target.hourSelector = null;
    target.minuteSelector = null;
    target.repeatView = null;
  }
}
