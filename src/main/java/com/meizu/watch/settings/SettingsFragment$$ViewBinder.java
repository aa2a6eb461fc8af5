/*
 * Binds the settings screen's header, title bar and list to the fragment's fields by id, failing
 * with the quoted field name if a view is missing or has the wrong type.
 */
package com.meizu.watch.settings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.meizu.watch.R;
import com.meizu.watch.lib.widget.TitleBarLayout;

public class SettingsFragment$$ViewBinder<T extends SettingsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.topInfo, "field 'mTopInfo'");
        target.mTopInfo = (LinearLayout) finder.castView(view, R.id.topInfo, "field 'mTopInfo'");
        view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
        target.mTitleBar = (TitleBarLayout) finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
        view = finder.findRequiredView(source, R.id.listView, "field 'mList'");
        target.mList = (ListView) finder.castView(view, R.id.listView, "field 'mList'");
    }

    /**
     * Clearing the three fields drops the fragment's references to the views once it is unbound.
     */
    @Override
    public void unbind(T target) {
        target.mTopInfo = null;
        target.mTitleBar = null;
        target.mList = null;
    }
}
