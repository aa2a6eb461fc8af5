/*
 * Shows page-load progress over the web content: the constructor adds a horizontal ProgressBar as
 * a child of the WebView itself, and the chrome client installed here feeds it each progress
 * value. A chrome client set later by a caller replaces this one, and the bar then stops updating.
 */
package com.meizu.watch.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.meizu.watch.lib.R;

/**
 * A WebView with a thin progress bar along its top edge, driven by its own WebChromeClient and
 * hidden when the page has loaded.
 */
public class ProgressWebView extends WebView {
    private final ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // AbsoluteLayout params at (0, 0) pin the bar to the top-left corner, at full width and
        // the height from the dimension resource.
        addView(progressBar, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.progress_web_view_bar_height), 0, 0));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar's max is 100, so it hides when a load finishes and shows again as soon
                // as a new load reports a lower value.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
