/*
 * Looks up each of the seven views that TimeFragment uses in the source layout by id, casts each
 * one to its field's declared type and stores it on the target, and clears those same fields on
 * unbind. Every lookup is required, so a missing id or a view of the wrong type raises an error
 * whose message names the field from the quoted string.
 */
package com.meizu.watch.main;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.watch.R;

public class TimeFragment$$ViewBinder<T extends com.meizu.watch.main.TimeFragment>
        implements ButterKnife.ViewBinder<T> {
    /**
     * Runs the seven id-to-field assignments in a fixed order; if any lookup or cast fails it
     * throws, and the fields after it are left unset.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.watchView, "field 'mWatchView'");
        target.mWatchView = finder.castView(view, R.id.watchView, "field 'mWatchView'");
        view = finder.findRequiredView(source, R.id.digitalClockView, "field 'mDigitalClockView'");
        target.mDigitalClockView = finder.castView(view, R.id.digitalClockView, "field 'mDigitalClockView'");
        view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.stickyLayout, "field 'mStickyLayout'");
        target.mStickyLayout = finder.castView(view, R.id.stickyLayout, "field 'mStickyLayout'");
        view = finder.findRequiredView(source, R.id.stickyBgContent, "field 'mContentLayout'");
        target.mContentLayout = finder.castView(view, R.id.stickyBgContent, "field 'mContentLayout'");
        view = finder.findRequiredView(source, R.id.listViewShadowDown, "field 'mListViewShadowDownImage'");
        target.mListViewShadowDownImage = finder.castView(view, R.id.listViewShadowDown, "field 'mListViewShadowDownImage'");
        view = finder.findRequiredView(source, R.id.listViewShadowUp, "field 'mListViewShadowUpImage'");
        target.mListViewShadowUpImage = finder.castView(view, R.id.listViewShadowUp, "field 'mListViewShadowUpImage'");
    }

    /**
     * Nulls every field that bind set, so the target keeps no reference to the released views.
     */
    @Override public void unbind(T target) {
        target.mWatchView = null;
        target.mDigitalClockView = null;
        target.mListView = null;
        target.mStickyLayout = null;
        target.mContentLayout = null;
        target.mListViewShadowDownImage = null;
        target.mListViewShadowUpImage = null;
    }
}
