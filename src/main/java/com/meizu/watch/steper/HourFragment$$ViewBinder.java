/*
 * Binds the view with id barChart to the target's mBarChart field when bind runs, and sets that
 * field back to null on unbind.
 */
package com.meizu.watch.steper;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.watch.R;
import com.meizu.watch.widget.CustomeBarChart;

public class HourFragment$$ViewBinder<T extends HourFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the layout has no view with this
    // id.
    view = finder.findRequiredView(source, R.id.barChart, "field 'mBarChart'");
    target.mBarChart = finder.castView(view, R.id.barChart, "field 'mBarChart'");
  }

  @Override public void unbind(T target) {
    target.mBarChart = null;
  }
}
