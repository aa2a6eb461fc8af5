/*
 * Wires DndstModeFragment's four annotated view fields to views in an inflated layout by id, and
 * clears them again. bind looks up each id in source through the finder, which fails with the
 * quoted field description if the view is absent, then casts the view to the field's type.
 */
package com.meizu.watch.mywatch;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.meizu.watch.R;
import com.meizu.watch.lib.widget.SwitchButton;
import com.meizu.watch.lib.widget.TitleBarLayout;

public class DndstModeFragment$$ViewBinder<T extends com.meizu.watch.mywatch.DndstModeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mTopInfo = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.topInfo, "field 'mTopInfo'"), R.id.topInfo, "field 'mTopInfo'");
    target.mTitleBar = (TitleBarLayout) finder.castView((View) finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'"), R.id.titleBarFrame, "field 'mTitleBar'");
    target.mListView = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.listView, "field 'mListView'"), R.id.listView, "field 'mListView'");
    target.mDndstSwitch = (SwitchButton) finder.castView((View) finder.findRequiredView(source, R.id.dndstSwitch, "field 'mDndstSwitch'"), R.id.dndstSwitch, "field 'mDndstSwitch'");
  }

  /**
   * Drops every reference bind set, so the fragment holds no views after its layout is torn down;
   * keep this list matched to the fields bound above.
   */
  @Override public void unbind(T target) {
    target.mTopInfo = null;
    target.mTitleBar = null;
    target.mListView = null;
    target.mDndstSwitch = null;
  }
}
