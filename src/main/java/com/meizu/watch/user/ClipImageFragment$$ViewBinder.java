/*
 * Fills ClipImageFragment's three view fields from an inflated layout and clears them again. bind
 * looks each id up as a required view and casts it to the field's type. unbind sets the same
 * fields back to null, so the fragment no longer holds the views.
 */
package com.meizu.watch.user;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.watch.R;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.widget.ClipSquareImageView;

public class ClipImageFragment$$ViewBinder<T extends ClipImageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ok, "field 'mOk'");
    target.mOk = finder.castView(view, R.id.ok, "field 'mOk'");
    view = finder.findRequiredView(source, R.id.clipSquareIV, "field 'mCipSquareIV'");
    target.mCipSquareIV = finder.castView(view, R.id.clipSquareIV, "field 'mCipSquareIV'");
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
  }

  @Override public void unbind(T target) {
    target.mOk = null;
    target.mCipSquareIV = null;
    target.mTitleBar = null;
  }
}
