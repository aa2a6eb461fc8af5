/*
 * Connects BindResultFragment's eight view fields to the layout views with matching ids, sends
 * clicks on the unbind view to gotoMainView, and clears the fields on unbind.
 */
package com.meizu.watch.bindwatch;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.watch.R;

public class BindResultFragment$$ViewBinder<T extends com.meizu.watch.bindwatch.BindResultFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup fails if the id is missing under source; the quoted text names the field in that
   * error, and for the unbind view it also names the method.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bindSuccessView, "field 'mBindSuccessView'");
    target.mBindSuccessView = finder.castView(view, R.id.bindSuccessView, "field 'mBindSuccessView'");
    view = finder.findRequiredView(source, R.id.bindFailedView, "field 'mBindFailedView'");
    target.mBindFailedView = finder.castView(view, R.id.bindFailedView, "field 'mBindFailedView'");
    view = finder.findRequiredView(source, R.id.bindSuccess, "field 'mBindSuccess'");
    target.mBindSuccess = finder.castView(view, R.id.bindSuccess, "field 'mBindSuccess'");
    view = finder.findRequiredView(source, R.id.bindFailed, "field 'mBindFailed'");
    target.mBindFailed = finder.castView(view, R.id.bindFailed, "field 'mBindFailed'");
    view = finder.findRequiredView(source, R.id.complete, "field 'mComplete'");
    target.mComplete = finder.castView(view, R.id.complete, "field 'mComplete'");
    view = finder.findRequiredView(source, R.id.reBind, "field 'mReBind'");
    target.mReBind = finder.castView(view, R.id.reBind, "field 'mReBind'");
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.unbind, "field 'mUnbind' and method 'gotoMainView'");
    target.mUnbind = finder.castView(view, R.id.unbind, "field 'mUnbind'");
    // The same view stored in mUnbind gets this listener; DebouncingOnClickListener drops rapid
    // repeat clicks, so a double tap calls gotoMainView only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.gotoMainView();
      }
    });
  }

  /**
   * Nulls all eight bound fields so the fragment keeps no view references after teardown.
   */
  @Override public void unbind(T target) {
    target.mBindSuccessView = null;
    target.mBindFailedView = null;
    target.mBindSuccess = null;
    target.mBindFailed = null;
    target.mComplete = null;
    target.mReBind = null;
    target.mTitleBar = null;
    target.mUnbind = null;
  }
}
