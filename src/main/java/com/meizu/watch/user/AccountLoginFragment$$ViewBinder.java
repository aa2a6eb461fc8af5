/*
 * Wires AccountLoginFragment's four annotated widgets when bind runs. Each view is looked up by id
 * in the source, cast into its target field, and given a click listener that forwards to the
 * matching fragment method. unbind clears those same fields, so bind must run before the fragment
 * reads them, and they read null after unbind.
 */
package com.meizu.watch.user;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.watch.R;

public class AccountLoginFragment$$ViewBinder<T extends AccountLoginFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description if the layout lacks this id, so every
        // id used here must exist in the inflated layout.
        view = (View) finder.findRequiredView(source, R.id.btnWeiXin, "field 'mBtnWeiXin' and method 'weixinOnClick'");
        target.mBtnWeiXin = (Button) finder.castView(view, R.id.btnWeiXin, "field 'mBtnWeiXin'");
        // ButterKnife's debouncing listener ignores a second click on any such listener until the
        // main thread has run its re-enable post.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.weixinOnClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.btnQQ, "field 'mBtnQQ' and method 'qqOnClick'");
        target.mBtnQQ = (Button) finder.castView(view, R.id.btnQQ, "field 'mBtnQQ'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.qqOnClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.btnWeiBo, "field 'mBtnWeiBo' and method 'weiboOnClick'");
        target.mBtnWeiBo = (Button) finder.castView(view, R.id.btnWeiBo, "field 'mBtnWeiBo'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.weiboOnClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.textEgnoreLogin, "field 'mEgnoreBtnLogin' and method 'egnoreLoginOnClick'");
        target.mEgnoreBtnLogin = (TextView) finder.castView(view, R.id.textEgnoreLogin, "field 'mEgnoreBtnLogin'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.egnoreLoginOnClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the click listeners set in bind stay attached to the views.
        target.mBtnWeiXin = null;
        target.mBtnQQ = null;
        target.mBtnWeiBo = null;
        target.mEgnoreBtnLogin = null;
    }
}
