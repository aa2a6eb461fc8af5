package com.meizu.watch.lib.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.watch.lib.R;

/**
 * Title bar every screen binds as titleBarFrame: a start (back) button, a title and an end text
 * button. The background flags are 0x40 for a light bar with a dark title, 0x100 for a transparent
 * bar over the screen's own colour and 0x200 for a bar laid over the content (also transparent);
 * without flags the bar has the app's title colour. The gravity flag 0x2000 centres the title.
 * The start button goes back until a listener of its own is set.
 */
public class TitleBarLayout extends RelativeLayout {
    private static final int BACKGROUND_LIGHT = 0x40;
    private static final int BACKGROUND_TRANSPARENT = 0x100;
    private static final int BACKGROUND_OVERLAY = 0x200;
    private static final int GRAVITY_CENTER = 0x2000;

    private final ImageView startButton;
    private final TextView titleView;
    private final TextView endButton;

    private int backgroundFlags;
    private int gravityFlags;

    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        }
    };

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        int padding = getResources().getDimensionPixelSize(R.dimen.title_bar_padding);

        startButton = new ImageView(context);
        startButton.setId(R.id.title_bar_start);
        startButton.setScaleType(ImageView.ScaleType.CENTER);
        startButton.setPadding(padding, 0, padding, 0);
        LayoutParams startParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        startParams.addRule(ALIGN_PARENT_LEFT);
        startParams.addRule(CENTER_VERTICAL);
        addView(startButton, startParams);

        endButton = new TextView(context);
        endButton.setId(R.id.title_bar_end);
        endButton.setGravity(Gravity.CENTER);
        endButton.setPadding(padding, 0, padding, 0);
        endButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.title_bar_button_text_size));
        LayoutParams endParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        endParams.addRule(ALIGN_PARENT_RIGHT);
        endParams.addRule(CENTER_VERTICAL);
        addView(endButton, endParams);

        titleView = new TextView(context);
        titleView.setId(R.id.title_bar_title);
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.title_bar_title_text_size));
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, height));

        reset();
    }

    /**
     * Back to a plain bar: title colour, start-aligned empty title, back button shown, end button
     * hidden with no text, drawable or listener.
     */
    public void reset() {
        backgroundFlags = 0;
        gravityFlags = 0;
        titleView.setText(null);
        startButton.setImageResource(R.drawable.title_bar_back);
        startButton.setOnClickListener(backListener);
        startButton.setVisibility(View.VISIBLE);
        endButton.setText(null);
        endButton.setTextColor(Color.WHITE);
        endButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        endButton.setOnClickListener(null);
        endButton.setVisibility(View.GONE);
        applyStyle();
    }

    /**
     * Sets the title; light = true gives the light bar (as flag 0x40), false the title-colour bar.
     */
    public void setTitle(String title, boolean light) {
        titleView.setText(title);
        setTitleBackground(light ? BACKGROUND_LIGHT : 0);
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleBackground(int flags) {
        backgroundFlags = flags;
        applyStyle();
    }

    public void setTitleGravity(int flags) {
        gravityFlags = flags;
        applyStyle();
    }

    /**
     * Applies the background and gravity flags to the bar and its title.
     */
    public void applyStyle() {
        if ((backgroundFlags & (BACKGROUND_TRANSPARENT | BACKGROUND_OVERLAY)) != 0) {
            setBackgroundColor(Color.TRANSPARENT);
            titleView.setTextColor(Color.WHITE);
        } else if ((backgroundFlags & BACKGROUND_LIGHT) != 0) {
            setBackgroundColor(getResources().getColor(R.color.title_bar_light_bg));
            titleView.setTextColor(getResources().getColor(R.color.title_bar_light_text));
        } else {
            setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
            titleView.setTextColor(Color.WHITE);
        }

        LayoutParams params = (LayoutParams) titleView.getLayoutParams();
        params.addRule(CENTER_IN_PARENT, 0);
        params.addRule(RIGHT_OF, 0);
        params.addRule(LEFT_OF, 0);
        params.addRule(CENTER_VERTICAL);
        if ((gravityFlags & GRAVITY_CENTER) != 0) {
            params.addRule(CENTER_IN_PARENT);
        } else {
            params.addRule(RIGHT_OF, R.id.title_bar_start);
            params.addRule(LEFT_OF, R.id.title_bar_end);
        }
        titleView.setLayoutParams(params);
    }

    public void refresh() {
        applyStyle();
    }

    public void update() {
        applyStyle();
    }

    public void setTitleStartButtonVisibility(int visibility) {
        startButton.setVisibility(visibility);
    }

    public void setTitleStartButtonDrawable(Drawable drawable) {
        startButton.setImageDrawable(drawable);
    }

    public void setTitleStartButtonOnClickListener(View.OnClickListener listener) {
        startButton.setOnClickListener(listener);
    }

    public void setTitleEndButtonVisibility(int visibility) {
        endButton.setVisibility(visibility);
    }

    public void setTitleEndButtonText(CharSequence text) {
        endButton.setText(text);
    }

    public void setTitleEndButtonTextColor(int color) {
        endButton.setTextColor(color);
    }

    public void setTitleEndButtonDrawable(Drawable drawable) {
        endButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setTitleEndButtonOnClickListener(View.OnClickListener listener) {
        endButton.setOnClickListener(listener);
    }

    public void setTitleEndButtonListener(View.OnClickListener listener) {
        setTitleEndButtonOnClickListener(listener);
    }
}
