/*
 * Shows the bundled privacy policy in a web view that is also the fragment's root view. It picks
 * the Chinese pages when the default language is zh and the English ones otherwise.
 */
package com.meizu.watch.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.meizu.watch.R;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.widget.ProgressWebView;
import com.meizu.watch.lib.widget.TitleBarLayout;

import java.util.Locale;

public class PrivacyPolicyFragment extends BaseFragment {
    private ProgressWebView webView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        webView = new ProgressWebView(getActivity(), null);
        return webView;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        String local = Locale.getDefault().getLanguage();
        if (local.equals("zh"))
            webView.loadUrl("file:///android_asset/privacy/index.html");
        else
            webView.loadUrl("file:///android_asset/privacy-en/index.html");
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links load in this web view instead of being sent to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void onStart() {
        super.onStart();
        TitleBarLayout titleBarLayout = getTitleBar();
        titleBarLayout.setTitleBackground(64);
        titleBarLayout.setTitleGravity(8192);
        titleBarLayout.setTitleText(getString(R.string.about_disclaimer));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the view here frees the web view once the fragment is done with it.
        webView.destroy();
    }
}
