/*
 * Binds the about screen's two buttons and its company text to the target's fields, and connects
 * each button's click to its handler. A click on attentionWeibo calls attentionWeibo() and a click
 * on disclaimer calls disclaimerOnclick(), both through DebouncingOnClickListener, which drops
 * extra taps that come very quickly after one another. unbind clears all three field references.
 */
package com.meizu.watch.user;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.watch.R;

public class AboutFragment$$ViewBinder<T extends AboutFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the click method, so a missing view reports both.
    view = finder.findRequiredView(source, R.id.attentionWeibo, "field 'mAttentionWeibo' and method 'attentionWeibo'");
    target.mAttentionWeibo = finder.castView(view, R.id.attentionWeibo, "field 'mAttentionWeibo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.attentionWeibo();
      }
    });
    view = finder.findRequiredView(source, R.id.disclaimer, "field 'mDisclaimer' and method 'disclaimerOnclick'");
    target.mDisclaimer = finder.castView(view, R.id.disclaimer, "field 'mDisclaimer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.disclaimerOnclick();
      }
    });
    // The company text is only bound to its field and gets no click handler.
    view = finder.findRequiredView(source, R.id.companyTextView, "field 'mCompany'");
    target.mCompany = finder.castView(view, R.id.companyTextView, "field 'mCompany'");
  }

  @Override public void unbind(T target) {
    target.mAttentionWeibo = null;
    target.mDisclaimer = null;
    target.mCompany = null;
  }
}
