/*
 * Fills and clears the three views that AppRemindFragment declares with @Bind. bind looks up the
 * title bar, list and OK views by id in the source and casts each into the target's field, failing
 * when a required view is missing. unbind sets the same three fields back to null.
 */
package com.meizu.watch.mywatch;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.watch.R;
import com.meizu.watch.lib.widget.TitleBarLayout;

public class AppRemindFragment$$ViewBinder<T extends AppRemindFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.ok, "field 'mOk'");
    target.mOk = finder.castView(view, R.id.ok, "field 'mOk'");
  }

  @Override
  public void unbind(T target) {
    target.mTitleBar = null;
    target.mListView = null;
    target.mOk = null;
  }
}
