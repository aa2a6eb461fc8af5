package com.meizu.watch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The step list: an XListView whose open header shows a progress title and, while the watch is
 * being connected, a second line of text.
 */
public class XCustomeListView extends XListView {

    public XCustomeListView(Context context) {
        super(context);
    }

    public XCustomeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressTitle(String title) {
        headerTitle.setText(title);
        headerText.setVisibility(View.GONE);
    }

    public void setProgressText(String title, String text) {
        headerTitle.setText(title);
        headerText.setText(text);
        headerText.setVisibility(View.VISIBLE);
    }
}
