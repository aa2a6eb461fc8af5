/*
 * Shows the bundled help pages in a web view that is also the fragment's root view. The language
 * picks the asset folder, and links open inside the same view. goBackIfPossible lets the hosting
 * activity use the view's history for the back key.
 */
package com.meizu.watch.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.analytics.agent.AnalyticsAgent;
import com.meizu.watch.R;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.widget.ProgressWebView;
import com.meizu.watch.lib.widget.TitleBarLayout;

import java.util.Locale;

public class HelpFragment extends BaseFragment{
    private ProgressWebView webView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        webView = new ProgressWebView(getActivity(), null);
        return webView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // getLanguage gives only the language part, so zh_CN and zh_TW both get the Chinese pages,
        // while en_US or fr_FR get help-en.
        String local = Locale.getDefault().getLanguage();
        if(local.equals("zh"))
            webView.loadUrl("file:///android_asset/help/index.html");
        else
            webView.loadUrl("file:///android_asset/help-en/index.html");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url here and returning true keeps every link inside this web view
                // rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    public boolean goBackIfPossible(){
        boolean handled = false;
        // Returns false when there is no history, so the caller falls back to its normal back
        // handling.
        if (webView.canGoBack()) {
            webView.goBack();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout titleBarLayout = getTitleBar();
        titleBarLayout.setTitleBackground(64);
        titleBarLayout.setTitleGravity(8192);
        titleBarLayout.setTitleText(getResources().getString(R.string.settings_sub_help));
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsAgent.onPageStart("HelpFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsAgent.onPageEnd("HelpFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is destroyed after the fragment itself, which releases the web view's
        // resources.
        webView.destroy();
    }
}
