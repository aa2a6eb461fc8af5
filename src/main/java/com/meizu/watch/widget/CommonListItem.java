/*
 * Builds a settings row by inflating list_item_common into this LinearLayout. The row has a title,
 * an info text and a right arrow that starts hidden. The text colors are picked once, at
 * construction, from whether WatchManager reports the watch as authenticated.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.watch.R;
import com.meizu.watch.ble.WatchManager;

public class CommonListItem extends LinearLayout {
	Context context;
	View rootView;
	ImageView arrowImage;
	TextView titleView;
	TextView infoView;

	/**
	 * Only the two-argument constructor inflates the layout and fills the view fields.
	 */
	public CommonListItem(Context context) {
		super(context);
	}

	public CommonListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// With attachToRoot true, the inflated children are added under this layout and the
		// returned root is this view.
		rootView = LayoutInflater.from(context).inflate(R.layout.list_item_common, this, true);
		initViews();
	}

	private void initViews() {
		arrowImage = (ImageView) rootView.findViewById(R.id.arrowImg);
		titleView = (TextView) rootView.findViewById(R.id.title);
		infoView = (TextView) rootView.findViewById(R.id.info);
		// Evaluated only here, so a later change in authentication does not recolor an existing
		// row.
		if(WatchManager.getInstance().isAuthenticated()){
			titleView.setTextColor(getResources().getColor(R.color.my_watch_title_text_color));
			infoView.setTextColor(getResources().getColor(R.color.my_watch_info_text_color));
		}
		else{
			titleView.setTextColor(getResources().getColor(R.color.my_watch_disable_text_color));
			infoView.setTextColor(getResources().getColor(R.color.my_watch_disable_text_color));
		}
		titleView.invalidate();
		infoView.invalidate();
		arrowImage.setVisibility(View.GONE);
	}

	/**
	 * 设置标题和信息文字，为 null 时保持不变
	 * 
	 * @param title
	 *            标题文字
	 * @param info
	 *            信息文字
	 */
	public void setTitleAndInfo(String title, String info) {
		// Null leaves the current text unchanged, while an empty string clears it.
		if (title != null) {
			titleView.setText(title);
		}
		if (info != null) {
			infoView.setText(info);
		}
	}

	/**
	 * 设置右侧箭头是否显示
	 * 
	 * @param b
	 *            true 显示 false 隐藏
	 */
	public void setArrowDisplay(boolean b) {
		arrowImage.setVisibility(b ? View.VISIBLE : View.GONE);
	}
}
