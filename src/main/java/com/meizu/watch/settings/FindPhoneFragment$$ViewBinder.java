/*
 * Binds the find-phone screen's four views to the fragment's fields by id, and clears those fields
 * again on unbind.
 */
package com.meizu.watch.settings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.meizu.watch.R;
import com.meizu.watch.lib.widget.SwitchButton;
import com.meizu.watch.lib.widget.TitleBarLayout;

public class FindPhoneFragment$$ViewBinder<T extends FindPhoneFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with the quoted field name if an id is missing from the layout, and
     * castView fails the same way if the view has the wrong type.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
      target.mTitleBar = (TitleBarLayout) finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
      view = finder.findRequiredView(source, R.id.selectRing, "field 'mSelectRing'");
      target.mSelectRing = (LinearLayout) finder.castView(view, R.id.selectRing, "field 'mSelectRing'");
      view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
      target.mListView = (ListView) finder.castView(view, R.id.listView, "field 'mListView'");
      view = finder.findRequiredView(source, R.id.findPhoneSwitch, "field 'mFindPhoneSwitch'");
      target.mFindPhoneSwitch = (SwitchButton) finder.castView(view, R.id.findPhoneSwitch, "field 'mFindPhoneSwitch'");
    }

    /**
     * Nulling the fields drops the fragment's references to the views once it is unbound.
     */
    @Override public void unbind(T target) {
      target.mTitleBar = null;
      target.mSelectRing = null;
      target.mListView = null;
      target.mFindPhoneSwitch = null;
    }
  }
