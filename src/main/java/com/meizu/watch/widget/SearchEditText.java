/*
 * An EditText that shows a clear icon at its right end only while it has focus and holds text;
 * tapping that end empties the field. The icon is the right compound drawable set in the layout.
 * Visibility is toggled by swapping that slot between the icon and null, driven by the text and
 * focus listeners the view registers on itself in init.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class SearchEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    /**
     * Kept separately because the right drawable slot is set to null while the icon is hidden.
     */
    private Drawable clearIcon;

    public SearchEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        // Index 2 is the right slot of (left, top, right, bottom), so a right drawable must be set
        // in the layout.
        clearIcon = getCompoundDrawables()[2];
        // The bounds extend 20 px left of the icon and 20 px past its intrinsic width and height.
        clearIcon.setBounds(-20, 0, clearIcon.getIntrinsicWidth() + 20, clearIcon.getIntrinsicHeight() + 20);
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable arg0) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Focus gained with existing text shows the icon at once, without waiting for a text
            // change.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        setClearIconVisible(s.length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps are checked only while the icon is shown, because a hidden icon leaves the slot
        // null.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit zone runs from the icon width plus 20 px left of the right padding edge
                // up to that edge. With width 300, paddingRight 10 and icon width 40, the zone is
                // x between 230 and 290.
                boolean isInnerWidth = (event.getX() > getWidth() - getPaddingRight()
                        - clearIcon.getIntrinsicWidth() - 20)
                        && (event.getX() < getWidth() - getPaddingRight());
                if (isInnerWidth) {
                    setText("");
                }
            }
        }
        // super still handles every event, so the caret, focus and selection behave normally.
        return super.onTouchEvent(event);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable rightIcon = visible ? clearIcon : null;
        // The other three slots are passed back unchanged so only the right icon changes.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], rightIcon,
                getCompoundDrawables()[3]);
    }
}
