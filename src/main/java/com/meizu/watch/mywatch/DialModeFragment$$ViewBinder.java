/*
 * Binds DialModeFragment's title bar and list view by id into its mTitleBar and mList fields,
 * casting each found view. unbind clears both fields back to null.
 */
package com.meizu.watch.mywatch;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.meizu.watch.R;
import com.meizu.watch.lib.widget.TitleBarLayout;

public class DialModeFragment$$ViewBinder<T extends DialModeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.listView, "field 'mList'");
    target.mList = finder.castView(view, R.id.listView, "field 'mList'");
  }

  @Override
  public void unbind(T target) {
    target.mTitleBar = null;
    target.mList = null;
  }
}
