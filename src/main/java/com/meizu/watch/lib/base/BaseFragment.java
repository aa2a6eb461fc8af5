/*
 * Fragment base that reuses one root view across view re-creation, optionally keeps a Cursor
 * through a CursorObserver, and can subscribe to EventBus while resumed. onCreateView inflates
 * once through createView; later calls detach and rebind the cached view, and onViewCreated then
 * calls setupTitleBar. The cursor from createCursor goes into swapCursor in onCreate and is
 * released in onDestroy. Visibility hints route to onUserVisible, which by default calls loadData.
 */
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
import com.meizu.watch.lib.R;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.widget.TitleBarLayout;

public abstract class BaseFragment extends Fragment {

    private CursorObserver cursorObserver;

    private View rootView;
    private boolean autoRegisterEvent = false;
    private Handler handler;
    protected boolean visibleToUser;

    /**
     * Throws ClassCastException when the host is any activity other than a BaseFragmentActivity.
     */
    public final BaseFragmentActivity getBaseActivity() {
        return (BaseFragmentActivity) getActivity();
    }

    /**
     * The host activity's title bar.
     */
    public TitleBarLayout getTitleBar() {
        return getBaseActivity().getTitleBar();
    }

    /**
     * Called each time the content view is attached, so a fragment shown again from the back
     * stack sets the shared title bar back to its own.
     */
    public void setupTitleBar() {
    }

    /**
     * Replaces this fragment in the host's container and adds the change to the back stack.
     */
    public void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Returning null leaves the fragment without a view, so onViewInflated and onViewCreated are
     * skipped.
     */
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached root must be removed from its old
        // container before it is returned, or adding it again throws.
        View view = rootView;
        if (view == null) {
            view = createView(inflater, container);
            if (view != null) {
                ButterKnife.bind(this, view);
                // Runs only on first inflation, not when the cached view is reused.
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
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitleBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When createCursor returns null no observer is created, and swapCursor does nothing.
        swapCursor(createCursor());
    }

    protected Cursor createCursor() {
        return null;
    }

    public void onUserVisible() {
        loadData();
    }

    public void loadData() {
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every call fires a hook even if the value is unchanged, so a repeated true hint calls
        // loadData again.
        if (getUserVisibleHint()) {
            visibleToUser = true;
            onUserVisible();
        } else {
            visibleToUser = false;
            onUserInvisible();
        }
    }

    /**
     * onResume registers and onPause unregisters using the flag's value at that moment, so change
     * it only while unregistered to keep the two paired.
     */
    protected final void setAutoRegisterEvent(boolean enable) {
        if (Logger.debugEnabled) {
            Logger.log.debug("BaseFragment", "setAutoRegisterEvent: " + enable);
        }
        this.autoRegisterEvent = enable;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // rootView survives this, which is why onCreateView binds again when it reuses the view.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (autoRegisterEvent) {
            // Events arrive only between onResume and onPause, unlike the host activity, which
            // stays registered from onStart to onStop.
            EventBus.register(this);
        }
    }

    @Override
    public void onPause() {
        if (autoRegisterEvent) {
            EventBus.unregister(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //强制释放
        swapCursor(null);
        // Runs after the cursor is released; the watcher comes from BaseApplication.onCreate.
        BaseApplication.getInstance().getRefWatcher().watch(this);
    }

    /**
     * Closes whatever cursor the observer hands back from the swap. Before any observer exists, a
     * null cursor does nothing and a non-null one creates the observer.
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
            // With a manual cursor, change notifications stop here and never reach
            // CursorObserver's own handling.
            if (!isManualCursor()) {
                super.onChange();
            }
        }

        @Override
        protected void onCursorLoaded() {
            // The observer's own handling runs before the fragment's hook.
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
