/*
 * Extends the support SlidingPaneLayout with an on/off switch for sliding, drag interception only
 * near the left edge, and its own black dim overlay whose strength follows the pane's slide
 * offset. The panel listener stores the latest offset. The drawing code turns that offset into an
 * overlay alpha, and into dark or light status bar icons on the host Activity through vendor
 * window flags read by reflection. Opening the pane posts EmptyEvent2 on the app's EventBus, and
 * closing it posts EmptyEvent.
 */
package com.meizu.watch.lib.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.meizu.watch.lib.event.EmptyEvent;
import com.meizu.watch.lib.event.EmptyEvent2;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.EventBus;

import java.lang.reflect.Field;

public class CustomSlidePanelLayout extends SlidingPaneLayout {
	/**
	 * Checked by isSlideable and onTouchEvent. When false, a touch down is refused and
	 * openPanelIfSlideable does nothing.
	 */
	private boolean slideable;
	private float lastTouchX;
	private float lastTouchY;
	/**
	 * Width in pixels of the left-edge strip where a drag may start the slide. It is set from 20
	 * dp in the two-argument constructor, which the one-argument constructor also runs.
	 */
	private float edgeSlop;
	private static final String TAG = CustomSlidePanelLayout.class.getSimpleName();
	protected View contentView;
	protected boolean dimEnabled = false;
	/**
	 * Latest offset from the slide listener, from 0 when closed to 1 when open, as
	 * SlidingPaneLayout reports it.
	 */
	protected float slideOffset;

	public CustomSlidePanelLayout(Context context) {
		this(context, null);
	}

	public CustomSlidePanelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
		slideable = true;
		edgeSlop = CommonUtils.dpToPx(context, 20.0f);
	}

	public CustomSlidePanelLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		slideable = true;
		dimEnabled = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The listener and the fade color are applied only on Honeycomb and later.
			setPanelSlideListener(new PanelSlideListener() {

				@Override
				public void onPanelOpened(View panel) {
					EventBus.post(new EmptyEvent2());
				}

				@Override
				public void onPanelSlide(View panel, float offset) {
					slideOffset = offset;
				}

				@Override
				public void onPanelClosed(View panel) {
					EventBus.post(new EmptyEvent());
				}
			});
			// A fade color of 0 turns off the built-in fade, so only drawDimOverlay darkens the
			// content.
			setSliderFadeColor(0);
		}
	}

	private void drawDimOverlay(Canvas canvas) {
		// The alpha falls as the pane opens: offset 0 gives 255, offset 0.5 gives 127 (127.5
		// truncated), and offset 1 gives 0.
		int color = (int) ((1 - slideOffset) * 255);
		int realColor = Color.argb(color, 0, 0, 0);
		canvas.drawColor(realColor);
		// Below an offset of 0.7 the status bar gets light icons; from 0.7 up it gets dark icons.
		if (slideOffset < 0.7f) {
			setStatusBarDark(false);
		} else {
			setStatusBarDark(true);
		}
	}

	/**
	 * 设置黑色状态栏图标
	 * 
	 * @param dark
	 *            true:黑色状态栏图标; false:默认白色状态栏
	 * @return 设置成功返回true; 不支持的机型返回false
	 */
	private boolean setStatusBarDark(boolean dark) {
		boolean result = false;
		Window window = getHostWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			try {
				// Both the flag constant and the meizuFlags field exist only on some builds. On
				// other builds getField throws, and the method returns false without touching the
				// window.
				int darkFlag = WindowManager.LayoutParams.class.getField(
						"MEIZU_FLAG_DARK_STATUS_BAR_ICON").getInt(null);
				Field meizuFlags = WindowManager.LayoutParams.class
						.getField("meizuFlags");
				int origin = meizuFlags.getInt(lp);
				// When the flag is already in the wanted state, the method returns true without
				// calling setAttributes, so redrawing every frame does not reapply the window
				// attributes.
				if (dark == ((origin & darkFlag) != 0)) {
					return true;
				}
				if (dark) {
					meizuFlags.setInt(lp, origin | darkFlag);
				} else {
					meizuFlags.setInt(lp, origin & ~darkFlag);
				}
			} catch (Exception e) {
				return result;
			}
			window.setAttributes(lp);
			result = true;
		}
		return result;
	}

	private Window getHostWindow() {
		Context context = getContext();
		// A view created with a non-Activity context has no host window, so nothing is changed.
		if (context == null || !(context instanceof Activity)) {
			return null;
		}
		return ((Activity) context).getWindow();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		// The overlay is drawn after the content child, so it covers that child.
		if (dimEnabled && child == contentView) {
			drawDimOverlay(canvas);
		}
		return result;
	}

	@Override
	public boolean isSlideable() {
		return slideable;
	}

	public void openPanelIfSlideable() {
		if (this.slideable) {
			openPane();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (dimEnabled) {
			drawDimOverlay(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (MotionEventCompat.getActionMasked(ev)) {
		case MotionEvent.ACTION_DOWN:
			final float x = ev.getX();
			final float y = ev.getY();
			lastTouchX = x;
			lastTouchY = y;
			break;

		// A move reaches the superclass only when the drag started within edgeSlop of the left
		// edge. With edgeSlop at 60 px, a down at x = 100 returns false here, and the children
		// keep the move.
		case MotionEvent.ACTION_MOVE:
			// only intercept drags that start near the left edge
			if (lastTouchX > edgeSlop)
				return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		switch (MotionEventCompat.getActionMasked(ev)) {
		case MotionEvent.ACTION_DOWN:
			// Returning false on the down event means this view receives no further events from
			// that gesture.
			if (!slideable) {
				result = slideable;
				break;
			}
		default:
			result = super.onTouchEvent(ev);
		}
		return result;
	}

	public void setSlideable(boolean b) {
		this.slideable = b;
	}
}
