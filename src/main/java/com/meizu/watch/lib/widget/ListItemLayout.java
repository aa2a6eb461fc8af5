/*
 * A checkable list row with text and icon slots on four sides, plus a progress bar. The
 * constructor reads the attribute texts and icons, and onFinishInflate pushes them into holder's
 * views once the children exist. Each later setter stores its value and updates its view, hiding
 * the view when the value is empty. The checked state is delegated to holder's checkbox. onDraw
 * draws progressImage as a horizontal bar whose width follows progress / progressMax, placed by
 * the progress padding attributes.
 */
package com.meizu.watch.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.meizu.watch.lib.R;

public class ListItemLayout extends FrameLayout implements Checkable {
    private CharSequence startText;
    private CharSequence endText;
    private CharSequence topText;
    private CharSequence bottomText;
    private Drawable startImage;
    private Drawable endImage;
    private Drawable topImage;
    private Drawable bottomImage;

    private float progress;
    private float progressMax;

    private Drawable progressImage;
    /**
     * A side of -1 means the attribute is unset; onDraw decides what that means.
     */
    private final Rect progressPadding;

    /**
     * Built in onFinishInflate; the setters and checked-state methods dereference it, so they need
     * inflation to have finished.
     */
    private SwitchItemHolder holder;

    public ListItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ListItemAppearance);
        startText = ta.getString(R.styleable.ListItemAppearance_mzszTextStart);
        endText = ta.getString(R.styleable.ListItemAppearance_mzszTextEnd);
        topText = ta.getString(R.styleable.ListItemAppearance_mzszTextTop);
        bottomText = ta.getString(R.styleable.ListItemAppearance_mzszTextBottom);
        startImage = ta.getDrawable(R.styleable.ListItemAppearance_mzszIconStart);
        endImage = ta.getDrawable(R.styleable.ListItemAppearance_mzszIconEnd);
        topImage = ta.getDrawable(R.styleable.ListItemAppearance_mzszIconTop);
        bottomImage = ta.getDrawable(R.styleable.ListItemAppearance_mzszIconBottom);

        progressImage = ta.getDrawable(R.styleable.ListItemAppearance_mzszProgressImage);
        progressPadding = new Rect(
                ta.getDimensionPixelSize(
                        R.styleable.ListItemAppearance_mzszProgressPaddingLeft, -1),
                ta.getDimensionPixelSize(
                        R.styleable.ListItemAppearance_mzszProgressPaddingTop, -1),
                ta.getDimensionPixelSize(
                        R.styleable.ListItemAppearance_mzszProgressPaddingRight, -1),
                ta.getDimensionPixelSize(
                        R.styleable.ListItemAppearance_mzszProgressPaddingBottom, -1));

        ta.recycle();
        // A layout draws nothing of its own by default, and onDraw draws the progress image.
        setWillNotDraw(false);
    }

    @Override
    public boolean isChecked() {
        // With no checkbox the row reports unchecked.
        if (holder.checkBox != null)
            return holder.checkBox.isChecked();
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw runs before the children are drawn, so the bar appears beneath them.
        super.onDraw(canvas);

        // Nothing is drawn without an image, or when progressMax is 0 or below.
        if (progressImage != null && progressMax > 0.0f) {
            // Unset left and right padding count as 0.
            int paddingLeft = Math.max(0, progressPadding.left);
            int paddingRight = Math.max(0, progressPadding.right);
            int paddingTop;
            int paddingBottom;

            int width = getWidth() - paddingRight;
            // A set top padding places the bar downward from it, at the image's intrinsic height.
            // Otherwise the bar sits above the bottom edge, less any bottom padding.
            if (progressPadding.top >= 0) {
                paddingTop = progressPadding.top;
                paddingBottom = paddingTop + progressImage.getIntrinsicHeight();
            } else {
                paddingBottom = getHeight() - Math.max(0, progressPadding.bottom);
                paddingTop = paddingBottom - progressImage.getIntrinsicHeight();
            }

            // The bar spans the progress fraction of the space between the paddings. For example,
            // width 300 with 10 px on each side and progress 25 of 100 give a right edge of 280 *
            // 0.25 + 10 = 80. Negative progress draws nothing.
            if (progress >= 0.0f && progress < progressMax) {
                progressImage.setBounds(
                        paddingLeft, paddingTop,
                        (int) ((width - paddingLeft) * progress / progressMax + paddingLeft),
                        paddingBottom
                );
                progressImage.draw(canvas);
            } else if (progress >= progressMax) {
                progressImage.setBounds(
                        paddingLeft, paddingTop,
                        width,
                        paddingBottom
                );
                progressImage.draw(canvas);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The holder is built only here, after the children are inflated, so the values the
        // constructor stored are applied now.
        holder = new SwitchItemHolder(this, 0, 0);

        setStartText(startText);
        setStartImage(startImage);

        setEndText(endText);
        setEndImage(endImage);

        setTopText(topText);
        setTopImage(topImage);

        setBottomText(bottomText);
        setBottomImage(bottomImage);
    }

    public void setBottomImage(Drawable image) {
        bottomImage = image;
        if (holder.bottomImageView != null) {
            holder.bottomImageView.setImageDrawable(image);
            // A null image hides its view; each of the four image setters works this way.
            holder.bottomImageView.setVisibility(
                    (image == null) ? View.GONE : View.VISIBLE);
        }
    }

    public void setBottomText(CharSequence bottomText) {
        this.bottomText = bottomText;
        if (holder.bottomTextView != null) {
            holder.bottomTextView.setText(bottomText);
            // Null or empty text hides its view; each of the four text setters works this way.
            holder.bottomTextView.setVisibility(
                    TextUtils.isEmpty(bottomText) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (holder.checkBox != null) {
            holder.checkBox.setChecked(checked);
            // Setting the state also shows the checkbox.
            holder.checkBox.setVisibility(View.VISIBLE);
        }
    }

    public void setDot(boolean isDot) {
        // Has an effect only when the checkbox is a DotCheckBox.
        if ((holder.checkBox != null) && (holder.checkBox instanceof DotCheckBox)) {
            ((DotCheckBox)holder.checkBox).setDot(isDot);
        }
    }

    public void setEndImage(Drawable image) {
        endImage = image;
        if (holder.endImageView != null) {
            holder.endImageView.setImageDrawable(image);
            holder.endImageView.setVisibility(
                    (image == null) ? View.GONE : View.VISIBLE);
        }
    }

    public void setEndText(CharSequence endText) {
        this.endText = endText;
        if (holder.endTextView != null) {
            holder.endTextView.setText(endText);
            holder.endTextView.setVisibility(
                    TextUtils.isEmpty(endText) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * setMax and setProgress only store the value; the bar shows it on the next onDraw.
     */
    public void setMax(float max) {
        progressMax = max;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        holder.checkBox.setOnCheckedChangeListener(listener);
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * Passes a state set to the progress drawable so a state-list image can change its look; needs
     * a progress image.
     */
    public void setProgressState(int[] state) {
        progressImage.setState(state);
    }

    public void setStartImage(Drawable image) {
        startImage = image;
        if (holder.startImageView != null) {
            holder.startImageView.setImageDrawable(image);
            holder.startImageView.setVisibility(
                    (image == null) ? View.GONE : View.VISIBLE);
        }
    }

    public void setStartText(CharSequence startText) {
        this.startText = startText;
        if (holder.startTextView != null) {
            holder.startTextView.setText(startText);
            holder.startTextView.setVisibility(
                    TextUtils.isEmpty(startText) ? View.GONE : View.VISIBLE);
        }
    }

    public void setTopImage(Drawable image) {
        topImage = image;
        if (holder.topImageView != null) {
            holder.topImageView.setImageDrawable(image);
            holder.topImageView.setVisibility(
                    (image == null) ? View.GONE : View.VISIBLE);
        }
    }

    public void setTopText(CharSequence topText) {
        this.topText = topText;
        if (holder.topTextView != null) {
            holder.topTextView.setText(topText);
            holder.topTextView.setVisibility(
                    TextUtils.isEmpty(topText) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void toggle() {
        if (holder.checkBox != null) {
            holder.checkBox.toggle();
            // Toggling also makes the checkbox visible.
            holder.checkBox.setVisibility(View.VISIBLE);
        }
    }
}
