/*
 * Vertical index bar of A–Z plus a trailing #, drawn in equal bands, that reports the letter under
 * the finger. dispatchTouchEvent maps the touch height to a band and updates currentIndex and the
 * optional popup text view. It calls the listener only when the band changes. onDraw then
 * highlights the band at currentIndex.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meizu.watch.R;

public class RightSideBar extends View {
    private OnTouchingLetterChangedListener listener;
    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * Index into letters of the highlighted band, or -1 when none is highlighted.
     */
    private int currentIndex = -1;
    private Paint paint = new Paint();
    private TextView textDialog;

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.listener = onTouchingLetterChangedListener;
    }

    public void setmTextDialog(TextView mTextDialog) {
        this.textDialog = mTextDialog;
    }

    public RightSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division, so any leftover pixels end up below the last letter.
        int singleHeight = height / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.parseColor("#63a8eb"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(30);
            if (i == currentIndex) {
                paint.setColor(Color.parseColor("#C1C1C1"));
                paint.setFakeBoldText(true);
            }
            // Centers each letter horizontally, with its baseline at the bottom of its band.
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            canvas.drawText(letters[i], xPos, singleHeight * i
                    + singleHeight, paint);
            // The reset clears the highlight color and fake bold, so every setting is applied
            // again on each pass and the highlight stays on one letter.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = currentIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        // Band under the finger. Example with height 540 and y 100: 100/540*27 = 5, which is F.
        // Values outside 0..26 occur when the finger leaves the bar.
        final int c = (int) (y / getHeight() * letters.length);
        switch (action) {
            // Release removes the background and hides the popup letter; currentIndex is left as
            // it is.
            case MotionEvent.ACTION_UP:
                setBackgroundDrawable(new ColorDrawable(0));
                invalidate();
                if (textDialog != null) {
                    textDialog.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                // Down, move and every other action show the pressed background.
                setBackgroundResource(R.drawable.bg_rightsidebar);
                if (oldChoose != c) {
                    currentIndex = -1;
                }
                // Fires only on entering a new band inside the bar, so one letter is not reported
                // twice in a row.
                if (oldChoose != c && c >= 0 && c < letters.length) {
                    if (listener != null) {
                        listener.onLetterChanged(letters[c]);
                    }
                    if (textDialog != null) {
                        textDialog.setText(letters[c]);
                        textDialog.setVisibility(View.VISIBLE);
                    }
                    currentIndex = c;
                    invalidate();
                }
                break;
        }
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onLetterChanged(String str);
    }
}
