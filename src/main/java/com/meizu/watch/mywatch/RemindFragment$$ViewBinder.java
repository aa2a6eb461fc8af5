/*
 * Binds RemindFragment's six view fields to the views with matching ids in the source, casting
 * each to its field type, and clears all six on unbind.
 */
package com.meizu.watch.mywatch;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.watch.R;

public class RemindFragment$$ViewBinder<T extends RemindFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so the layout being bound must contain all six ids; the quoted field
   * string names the field when a view is missing.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.dndstModeBtn, "field 'mDndstModeBtn'");
    target.mDndstModeBtn = finder.castView(view, R.id.dndstModeBtn, "field 'mDndstModeBtn'");
    view = finder.findRequiredView(source, R.id.listView1, "field 'mListView1'");
    target.mListView1 = finder.castView(view, R.id.listView1, "field 'mListView1'");
    view = finder.findRequiredView(source, R.id.appTotalSwitch, "field 'mAppTotalSwitch'");
    target.mAppTotalSwitch = finder.castView(view, R.id.appTotalSwitch, "field 'mAppTotalSwitch'");
    view = finder.findRequiredView(source, R.id.listView2, "field 'mListView2'");
    target.mListView2 = finder.castView(view, R.id.listView2, "field 'mListView2'");
    view = finder.findRequiredView(source, R.id.selectApp, "field 'mSelectApp'");
    target.mSelectApp = finder.castView(view, R.id.selectApp, "field 'mSelectApp'");
  }

  /**
   * Once this runs, listeners that still touch these fields, such as the switch handlers, would
   * see null.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mDndstModeBtn = null;
    target.mListView1 = null;
    target.mAppTotalSwitch = null;
    target.mListView2 = null;
    target.mSelectApp = null;
  }
}
