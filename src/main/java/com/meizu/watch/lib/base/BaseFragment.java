package com.meizu.watch.lib.base;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import butterknife.ButterKnife;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;

public abstract class BaseFragment extends Fragment {

    private CursorObserver cursorObserver;

    private View rootView;
    private boolean autoRegisterEvent = false;
    private Handler handler;
    protected boolean visibleToUser;

    public final BaseFragmentActivity getBaseActivity() {
        return (BaseFragmentActivity) j();
    }

    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached root view is reused, but it is first detached from its old parent, since a View
        // that has a parent cannot be added to another.
        View view = rootView;
        if (view == null) {
            view = createView(inflater, container);
            if (view != null) {
                ButterKnife.bind(this, view);
                // Runs only on first inflation; a reused view is bound again but gets no second
                // call. A null from createView leaves the cache empty, so the next call tries
                // again.
                onViewInflated(view);
            }
        } else {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            //bind again
            ButterKnife.bind(this, view);
        }
        rootView = view;

        return view;
    }

    protected void onViewInflated(View root) {
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // The default createCursor returns null, which does nothing while no observer exists.
        swapCursor(createCursor());
    }

    protected Cursor createCursor() {
        return null;
    }

    protected void onUserVisible() {
        loadData();
    }

    protected void loadData() {
    }

    protected void onCursorLoaded() {
    }

    protected void onCursorReset() {

    }

    protected boolean isManualCursor() {
        return false;
    }

    protected void onUserInvisible() {

    }

    @Override
    public void d(boolean isVisibleToUser) {
        super.d(isVisibleToUser);
        if (q()) {
            // Set before the callback so onUserVisible and onUserInvisible can read it.
            visibleToUser = true;
            onUserVisible();
        } else {
            visibleToUser = false;
            onUserInvisible();
        }
    }

    /**
     * s() registers and t() unregisters using the flag's value at that moment, so change it only
     * while unregistered to keep the two paired.
     */
    protected final void setAutoRegisterEvent(boolean enable) {
        if (Logger.debugEnabled) {
            Logger.log.debug("BaseFragment", "setAutoRegisterEvent: " + enable);
        }
        this.autoRegisterEvent = enable;
    }

    @Override
    public void g() {
        super.g();
        ButterKnife.unbind(this);
    }

    @Override
    public void s() {
        super.s();
        if (autoRegisterEvent) {
            EventBus.register(this);
        }
    }

    @Override
    public void t() {
        if (autoRegisterEvent) {
            EventBus.unregister(this);
        }
        super.t();
    }

    @Override
    public void u() {
        super.u();

        //强制释放
        swapCursor(null);
        BaseApplication.getInstance().getRefWatcher().a(this);
    }

    /**
     * The first non-null cursor creates the observer, which is then kept for good. Every cursor
     * handed back on a swap is closed here, so a caller gives up its cursor. A null with no
     * observer does nothing.
     */
    public final void swapCursor(Cursor cursor) {
        if (cursorObserver != null) {
            Cursor old = cursorObserver.swapCursor(cursor);
            if (old != null) {
                old.close();
            }
        } else {
            if (cursor != null) {
                cursorObserver = new FragmentCursorObserver();
                cursorObserver.swapCursor(cursor);
            }
        }
    }

    private class FragmentCursorObserver extends CursorObserver {

        public FragmentCursorObserver() {
            super(handler);
        }

        @Override
        protected void onChange() {
            // While isManualCursor returns true, change notifications are dropped.
            if (!isManualCursor()) {
                super.onChange();
            }
        }

        @Override
        protected void onCursorLoaded() {
            super.onCursorLoaded();

            BaseFragment.this.onCursorLoaded();
        }

        @Override
        protected void onCursorReset() {
            super.onCursorReset();
            BaseFragment.this.onCursorReset();
        }
    }
}
