/*
 * Subclasses supply the content view through createView() and an optional cursor through
 * loadCursor(), which onCreate() hands to setCursor(). The cursor is wrapped in a private
 * CursorObserver subclass, which calls onEnter() and onLeave() from its activation callbacks. The
 * same view object is returned every time a view is needed, with ButterKnife binding renewed on
 * each return and dropped in onDestroyView(). onDestroy() closes the cursor and passes the
 * fragment to the application's leak watcher.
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

import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;

/**
 * Fragment base that keeps one content view for its whole life, owns an optional cursor, and can
 * register with EventBus in onResume() and unregister in onPause().
 */
public abstract class BaseFragment3 extends Fragment {
    /**
     * Only read in onResume() and onPause(), so a change takes effect at the next resume or pause.
     */
    private boolean autoRegisterEvent = false;
    private Handler handler;
    private View contentView;
    private CursorObserver cursorObserver;

    protected void onEnter() {}

    protected void onLeave() {}

    protected void popHostFragments() {
        getHostActivity().popAllFragments();
    }

    /**
     * @param container ViewGroup
     * @param inflater LayoutInflater
     * */
   protected View createView(LayoutInflater inflater, ViewGroup container) {
       return null;
   }

    // Creates the content view once and reuses it afterwards, detaching it from its previous parent.
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null from createView() leaves contentView null, so createView() is tried again on the
        // next call.
        if (contentView == null) {
            contentView = createView(inflater, container);
            if (contentView != null) {
                ButterKnife.bind(this, contentView);
                onViewInflated(contentView);
            }
        }else {
            // A reused view can still be attached to the old container; Android throws if a view
            // that already has a parent is added again, so it is detached first.
            ViewParent parent = contentView.getParent();
            if(parent instanceof ViewGroup)
                ((ViewGroup)parent).removeView(contentView);
            // Rebinding is needed on every reuse because onDestroyView() unbinds this fragment's fields.
            ButterKnife.bind(this, contentView);
        }
        return contentView;
    }

    /**
     * Throws ClassCastException when the host activity is not a BaseFragmentActivity2.
     */
    final public BaseFragmentActivity2 getHostActivity () {
        return (BaseFragmentActivity2)getActivity();
    }

    private class FragmentCursorObserver extends CursorObserver{
        public FragmentCursorObserver()  {
            super(handler);
        }

        @Override
        protected void onContentChanged() {
            // When a subclass returns true from shouldOverrideCursorLoad(), the base
            // content-change handling is skipped entirely.
            if (!shouldOverrideCursorLoad()) {
                super.onContentChanged();
            }
        }

        @Override
        protected void onActive() {
            super.onActive();
            onEnter();
        }

        @Override
        protected void onInactive() {
            super.onInactive();
            onLeave();
        }
    }

    /**
     * A null cursor with no observer does nothing; a non-null one creates the observer. Once an
     * observer exists, each call closes the replaced cursor: setCursor(a), then setCursor(b)
     * closes a, and setCursor(null) later closes b.
     */
    final public void setCursor(Cursor cursor) {
        if(cursorObserver != null) {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded in onCreate(), so the cursor is in place before the first onCreateView().
        setCursor(loadCursor());
    }

    protected void onViewInflated(View view) {}

    @Override
    final public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected final void setAutoRegisterEvent(boolean autoRegisterEvent) {
        if (Logger.debugEnabled) {
            Logger.logger1.debug("BaseFragment", "setAutoRegisterEvent: " + autoRegisterEvent);
        }
        this.autoRegisterEvent = autoRegisterEvent;
    }

    protected Cursor loadCursor() {
        return null;
    }

    protected boolean shouldOverrideCursorLoad() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(autoRegisterEvent) {
            EventBus.register(this);
        }
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause(), mirroring the registration after super.onResume().
        if(autoRegisterEvent) {
            EventBus.unregister(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the held cursor through setCursor(); the observer object itself is kept.
        setCursor(null);
        BaseApplication.getInstance().getRefWatcher().watch(this);
    }

}
