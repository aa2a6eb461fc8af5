/*
 * Connects FeedBackFragment's two text fields, type spinner and send button to the layout, and
 * routes clicks on the send button to the fragment's send method. bind must run after the layout
 * exists, since every lookup is required. unbind nulls the four fields.
 */
package com.meizu.watch.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.watch.R;

public class FeedBackFragment$$ViewBinder<T extends FeedBackFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.suggestContentEditText, "field 'mContentEditText'");
    target.mContentEditText = finder.castView(view, R.id.suggestContentEditText, "field 'mContentEditText'");
    view = finder.findRequiredView(source, R.id.phoneEditText, "field 'mPhoneNumberEditText'");
    target.mPhoneNumberEditText = finder.castView(view, R.id.phoneEditText, "field 'mPhoneNumberEditText'");
    view = finder.findRequiredView(source, R.id.typeSpinner, "field 'mSpinner'");
    target.mSpinner = finder.castView(view, R.id.typeSpinner, "field 'mSpinner'");
    view = finder.findRequiredView(source, R.id.sendBtn, "field 'mSendButton' and method 'send'");
    target.mSendButton = finder.castView(view, R.id.sendBtn, "field 'mSendButton'");
    // The listener is a ButterKnife debouncing one, so a second tap that arrives before the first
    // is handled is dropped instead of calling send twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.send();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mContentEditText = null;
    target.mPhoneNumberEditText = null;
    target.mSpinner = null;
    target.mSendButton = null;
  }
}
