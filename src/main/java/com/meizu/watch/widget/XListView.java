/*
 * Sets the header's height from the finger's vertical movement and uses that height as the state
 * of a pull: 0 is closed, and refreshHeight or more is ready. On release the header either opens
 * to refreshHeight with isRefreshing raised, or folds back to 0. isRefreshing blocks further pulls
 * until stopRefresh, and loadingMore blocks repeated onLoadMore calls until stopLoadMore. lastY
 * carries each gesture's previous position and is reset on release.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.watch.R;

/**
 * A pull-to-refresh list. Its first row is a header that opens as the list is pulled down from the
 * top; released past the header's full height it stays open, isRefreshing turns true and the
 * listener's onRefresh is called. stopRefresh closes it again. startRefresh opens it without
 * calling the listener, for a refresh the caller starts itself. With pull-load enabled, lifting
 * the finger at the end of the list calls onLoadMore.
 */
public class XListView extends ListView {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * This flag is public so callers can poll it. Only startRefresh sets it, and only stopRefresh
     * clears it.
     */
    public boolean isRefreshing;

    private XListViewListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean loadingMore;
    /**
     * This is the raw screen Y of the previous touch, and -1 between gestures.
     */
    private float lastY = -1;
    /**
     * This is the header height at which a release starts a refresh, and the height the open
     * header keeps.
     */
    private final int refreshHeight;
    private final View headerContent;
    protected final TextView headerTitle;
    protected final TextView headerText;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
        LinearLayout header = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.xlistview_header, this, false);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        headerTitle = (TextView) header.findViewById(R.id.xlistview_header_title);
        headerText = (TextView) header.findViewById(R.id.xlistview_header_text);
        // The header is added as a non-selectable row with no data, so it is row 0, above the
        // adapter's rows.
        addHeaderView(header, null, false);
        // The header starts folded: the row stays in the list but takes no space.
        setHeaderHeight(0);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        // Disabling during a refresh leaves the header open until stopRefresh closes it.
        if (!enable && !isRefreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
    }

    /**
     * Shows the open header with its spinner; the listener is not called.
     */
    public void startRefresh() {
        isRefreshing = true;
        headerTitle.setText(R.string.xlistview_header_refreshing);
        headerText.setVisibility(View.GONE);
        setHeaderHeight(refreshHeight);
        // Scrolling back to row 0 brings the open header into view.
        setSelection(0);
    }

    public void stopRefresh() {
        isRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no preceding down measures its change from this point.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = headerContent.getLayoutParams().height;
                // The header changes only while the list is at its top. Either the header is
                // already partly open, or the finger moves down and the list cannot scroll up any
                // further.
                if (pullRefreshEnabled && !isRefreshing && getFirstVisiblePosition() == 0
                        && (height > 0 || (dy > 0 && !canScrollVertically(-1)))) {
                    // Dividing by 1.8 makes the header open more slowly than the finger moves, so
                    // a 90-pixel drag adds 50 pixels. Upward moves shrink the header, but never
                    // below 0.
                    setHeaderHeight(Math.max(0, (int) (height + dy / 1.8f)));
                    headerTitle.setText(headerContent.getLayoutParams().height >= refreshHeight
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    headerText.setVisibility(View.GONE);
                    setSelection(0);
                    // Returning true keeps the list from also scrolling by the same move.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // Both outcomes consume the release, so the list does not handle it as a tap or
                // fling.
                if (pullRefreshEnabled && !isRefreshing && headerContent.getLayoutParams().height > 0) {
                    if (headerContent.getLayoutParams().height >= refreshHeight) {
                        startRefresh();
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                // The load-more test is reached only when no pull was handled. It fires only when
                // the last row shows and the list cannot scroll further down.
                if (pullLoadEnabled && !loadingMore && getLastVisiblePosition() == getCount() - 1
                        && !canScrollVertically(1)) {
                    loadingMore = true;
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        headerContent.getLayoutParams().height = height;
        headerContent.requestLayout();
    }
}
