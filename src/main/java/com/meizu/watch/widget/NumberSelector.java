package com.meizu.watch.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.watch.R;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.widget.Scroller;

import java.text.DecimalFormatSymbols;
import java.util.Formatter;
import java.util.Locale;

public class NumberSelector extends LinearLayout {
    public static final String TAG = NumberSelector.class.getSimpleName();
    private static final TwoDigitFormatter TWO_DIGIT_FORMATTER = new TwoDigitFormatter();

    /**
     * The callback interface used to indicate the number value has been adjusted.
     */
    public interface OnValueChangeListener {

        /**
         * @param picker The NumberSelector associated with this listener.
         * @param oldVal The previous value.
         * @param newVal The new value.
         */
        void onValueChange(NumberSelector picker, int oldVal, int newVal);
    }

    /**
     * The callback interface used to indicate the user is adjusting the
     * selected number value.
     */
    public interface OnScrollListener {
        /**
         * @param view The view whose scroll state is being reported.
         * @param scrollState The current scroll state: 0 for idle, 1 for
         * touch scrolling, 2 for flinging.
         */
        void onScrollStateChange(NumberSelector view, int scrollState);
    }

    /**
     * Use a custom NumberSelector formatting callback to use two-digit minutes
     * strings like "01". Keeping a static formatter etc. is the most efficient
     * way to do this; it avoids creating temporary objects on every call to
     * format().
     */
    public static final ValueFormatter getTwoDigitFormatter() {
        // Every caller gets this one static instance, which reuses a single builder and argument
        // array across calls.
        return TWO_DIGIT_FORMATTER;
    }

    /**
     * The delay for adjusting the value of the number wheel in milliseconds.
     */
    private static final int ADJUST_WHEEL_DELAY = 600;

    /**
     * The callback interface used to format integer values (e.g. into a
     * string such as "01") for showing in the number wheel.
     */
    public interface ValueFormatter {
        /**
         * Formats a value for showing in the number wheel.
         *
         * @param value The value.
         *
         * @return A formatted value.
         */
        public String format(int value);
    }

    /**
     * A {@link ValueFormatter} implementation that formats a two digit
     * representation of an integer using {@link Formatter}.
     */
    private static class TwoDigitFormatter implements ValueFormatter {
        final StringBuilder builder = new StringBuilder();

        char zeroDigit;

        Formatter formatter;

        final Object[] args = new Object[1];

        TwoDigitFormatter() {
            setLocale(Locale.getDefault());
        }

        private void setLocale(Locale locale) {
            formatter = createFormatter(locale);
            zeroDigit = getZeroDigit(locale);
        }

        private static char getZeroDigit(Locale locale) {
            return new DecimalFormatSymbols(locale).getZeroDigit();
        }

        private Formatter createFormatter(Locale locale) {
            return new Formatter(builder, locale);
        }

        @Override
        public String format(int value) {
            final Locale currentLocale = Locale.getDefault();

            // The Formatter is rebuilt only when the default locale's zero digit differs from the
            // cached one. Locales sharing a zero digit keep the old Formatter.
            if (zeroDigit != getZeroDigit(currentLocale)) {
                setLocale(currentLocale);
            }

            args[0] = value;
            // The Formatter appends to the shared builder, so the builder is emptied first.
            // Otherwise formatting 1 then 2 would give "0102".
            builder.delete(0, builder.length());
            formatter.format("%02d", args);

            // Returns a new String of the builder's contents, so 5 gives "05". Wider values are
            // not cut, so 123 stays "123".
            return formatter.toString();
        }
    }

    private final Paint paint;
    private Rect bounds = new Rect();
    private float textSize;
    private float requestedTextSize = 42;
    private float textSizeStep = 1;
    private float quarterWidth = 102;
    private int maxTextSize;
    private int textEdgeColor;
    private int textCenterColor;
    private final int drawablePadding;

    private final Drawable selectorDrawable;
    private int selectionHeight;
    private int selectionTop;
    private int selectionBottom;

    private int halfItemHeight;
    private int centerY = 0;
    /**
     * Lower value boundary of the range [minValue, maxValue]
     */
    private int minValue;
    /**
     * Upper value boundary of the range [minValue, maxValue]
     */
    private int maxValue;
    /**
     * Current value of this NumberSelector
     */
    private int value;
    /**
     * Listener to be notified upon current value change.
     */
    private OnValueChangeListener valueChangeListener;
    private OnScrollListener scrollListener;
    /**
     * Formatter for for displaying the current value.
     */
    private ValueFormatter formatter;

    private final boolean autoWidth;

    /**
     * The height of a selector element (text item).
     */
    private int itemHeight;
    private final int solidColor;
    /**
     * The initial offset of the scroll selector.
     */
    private int initialScrollOffset = Integer.MIN_VALUE;
    /**
     * The current offset of the scroll selector.
     */
    private int currentScrollOffset;

    /**
     * The min height of this widget.
     */
    private final int minHeight;

    /**
     * The max height of this widget.
     */
    private int maxHeight;

    /**
     * The min width of this widget.
     */
    private final int minWidth;

    /**
     * The max width of this widget.
     */
    private int maxWidth;

    // These are for determining when the user has released the touch,
    // and whether that release can become a tap or fling.
    private float downY;
    private long downTime;
    private float lastY;
    /**
     * The last Y position reported by the running scroller.
     */
    private int lastFlingY;

    /**
     * The number of items show in the selector wheel.
     */
    private final int itemCount;

    /**
     * The index of the middle selector item.
     */
    private final int middleIndex;

    /**
     * The selector indices whose value are show by the selector.
     */
    private final int[] values;

    /**
     * We use a {@link android.util.SparseArray} to avoid pulling in Autoboxing (Integer()) objects.
     */
    private final SparseArray<String> cache = new SparseArray<String>();

    /**
     * The touch slop value which is used to ignore small gestures.
     */
    private int touchSlop;

    /**
     * Determines speed during touch scrolling.
     */
    private VelocityTracker velocityTracker;

    /**
     * @see ViewConfiguration#getScaledMinimumFlingVelocity()
     */
    private int minimumFlingVelocity;

    /**
     * @see ViewConfiguration#getScaledMaximumFlingVelocity()
     */
    private int halfMaxFlingVelocity;

    /**
     * The Scroller responsible for flinging the selections.
     */
    private final Scroller flinger;

    /**
     * The Scroller responsible for adjusting the selection to be "centered" on the selector wheel.
     */
    private final Scroller scroller;

    /**
     * {@code true} if the selector wheel should wrap around the highest and lowest possible
     * values.
     */
    private boolean wrapSelectorWheel;

    /** Keeps track of the current scroll state of the widget. */
    private int scrollState = SCROLL_STATE_IDLE;

    private String[] displayedValues;

    /** Should we ignore the next movement event caused by a scroller adjustment. */
    private boolean ignoreMove;

    /** The number of items between each possible values. */
    private int step = 1;

    public NumberSelector(Context context) {
        this(context, null);
    }

    public NumberSelector(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.numberPickerStyle);
    }

    public NumberSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        TypedArray attributesArray = context.obtainStyledAttributes(
                attrs, com.meizu.watch.lib.R.styleable.NumberSelector, defStyle, 0);
        step = 1;

        customEnabled = true;  //default to be  true
        solidColor = attributesArray.getColor(0, 0);
        //这里的最大text的size应该是选中的那个，因为其它的text的size可由此计算得到
        maxTextSize = attributesArray.getDimensionPixelSize(6, 50);

        itemCount = attributesArray.getInteger(17, DEFAULT_ITEM_COUNT);
        // The window has itemCount slots, with the selected one at itemCount / 2; 5 items give
        // index 2.
        values = new int[itemCount];
        middleIndex = itemCount / 2;

        selectorDrawable = attributesArray.getDrawable(1);
        drawablePadding = attributesArray.getDimensionPixelSize(
                2, (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        selectionHeight = attributesArray.getDimensionPixelSize(3,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        minHeight = attributesArray.getDimensionPixelSize(
                4, -1);
        maxHeight = attributesArray.getDimensionPixelSize(
                5, -1);
        // -1 marks an unset dimension; the check applies only when both bounds are set.
        if (minHeight != -1 && maxHeight != -1 && minHeight > maxHeight) {
            throw new IllegalArgumentException("minHeight > maxHeight");
        }

        minWidth = attributesArray.getDimensionPixelSize(
                7, -1);
        maxWidth = attributesArray.getDimensionPixelSize(
                8, -1);
        if (minWidth != -1 && maxWidth != -1 && minWidth > maxWidth) {
            throw new IllegalArgumentException("minWidth > maxWidth");
        }
        // Without a maximum width, maxWidth is derived from the content by updateMaxWidth.
        autoWidth = (maxWidth == -1);
        final Resources res = getResources();
        textCenterColor = attributesArray.getColor(13, res.getColor(R.color.text_center_color));
        textEdgeColor = attributesArray.getColor(12, res.getColor(R.color.text_edge_color));
        attributesArray.recycle();

        // LinearLayout skips onDraw by default, so clearing willNotDraw makes the wheel draw.
        setWillNotDraw(!customEnabled);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // The cap applied to release velocity in onTouchEvent.
        halfMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity() / 2;

        Paint tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        tempPaint.setTextAlign(Paint.Align.CENTER);
        tempPaint.setStrokeCap(Paint.Cap.BUTT);
        paint = tempPaint;

        flinger = new Scroller(getContext(), null, true);
        scroller = new Scroller(getContext(), new DecelerateInterpolator(2.5f));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Only an AUTO setting is promoted, so an explicit choice is kept.
            if (getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
                setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return TOP_AND_BOTTOM_FADING_EDGE_STRENGTH;
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return TOP_AND_BOTTOM_FADING_EDGE_STRENGTH;
    }

    /**
     * @return Whether the selector wheel wraps around.
     */
    public boolean getWrapSelectorWheel() {
        return wrapSelectorWheel;
    }

    /**
     * Sets whether the selector wheel shown during flinging/scrolling should
     * wrap around the {@link NumberSelector#getMinValue()} and
     * {@link NumberSelector#getMaxValue()} values.
     * <p>
     * <strong>Note:</strong> If the number of items, i.e. the range (
     * {@link #getMaxValue()} - {@link #getMinValue()}) is less than the
     * number of items shown on the selector wheel, the selector wheel will
     * not wrap. Hence, in such a case calling this method is a NOP.
     * </p>
     * @param wrap Whether the selector wheel should wrap.
     */
    public void setWrapSelectorWheel(boolean wrap) {
        // Wrapping can be turned off at any time, but turned on only when the range spans at least
        // as many steps as the wheel shows items. With minValue 0, maxValue 59, step 1 and 5
        // items, 59 / 1 >= 5 allows it. A maxValue of 3 would not. step must be non-zero here.
        final boolean wrappingAllowed = (maxValue - minValue) / step >= values.length;
        if ((!wrap || wrappingAllowed) && wrap != wrapSelectorWheel) {
            wrapSelectorWheel = wrap;
        }
    }

    /**
     * Sets the callback that indicates the number value has been adjusted by the user.
     *
     * @param onValueChangedListener The callback.
     */
    public void setOnValueChangedListener(OnValueChangeListener onValueChangedListener) {
        this.valueChangeListener = onValueChangedListener;
    }

    /**
     * Set the callback that indicates the user is adjusting the values being
     * selected by moving the integer ruler.
     *
     * @param onScrollListener the scroller listener
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    /**
     * Set the formatter to be used for formatting values.
     * <p>
     * Note: If you have provided alternative values for the values this
     * formatter is not used for the wheel items.
     * </p>
     *
     * @param formatter The formatter object. If formatter is <code>null</code>
     *            the value is formatted with "%d".
     *
     * @see #setDisplayedValues(String[])
     */
    public void setFormatter(ValueFormatter formatter) {
        if (formatter == this.formatter) {
            return;
        }
        this.formatter = formatter;
        rebuildValues();
    }

    /**
     * Set the values to be displayed by the integer ruler.
     * <p>
     * If you just want to set a simple sequence of values with each one
     * having same distance from its next one consider using
     * {@link #setMinValue(int)} and {@link #setMaxValue(int)}.
     * </p>
     *
     * @param displayedValues The values to be displayed.
     */
    public void setDisplayedValues(String[] displayedValues) {
        if (this.displayedValues == displayedValues) {
            return;
        }
        this.displayedValues = displayedValues;
        rebuildValues();
        // The width is remeasured because the new strings may be wider.
        updateMaxWidth();
    }

    /**
     * Sets the current value of this NumberSelector. If current is greater
     * than {@link #maxValue}, sets current to {@link #maxValue}. If current
     * is less than {@link #minValue}, sets current to {@link #minValue}. If
     * wrapSelectorWheel is false, then the current value does not wrap,
     * and the current value is the same as the displayed value. If
     * wrapSelectorWheel is true, and if the requested current value is more
     * than {@link #maxValue} or less than {@link #minValue}, then the
     * current value changes to the wrapped value.
     *
     * @param value The new current value.
     */
    public void setValue(int value) {
        setValueInternal(value, false);
    }

    /**
     * Sets the current value of this NumberSelector.
     *
     * @param current The new current value.
     * @param notifyChange Whether to notify if the current value changed.
     */
    private void setValueInternal(int current, boolean notifyChange) {
        // An unchanged request returns before any wrapping, clamping, listener call or rebuild.
        if (value == current) {
            return;
        }
        // Wrap around the values if we go past the start or end
        if (wrapSelectorWheel) {
            current = wrapValue(current);
        } else {
            // Without wrapping, the value is clamped to [minValue, maxValue].
            current = Math.min(
                    Math.max(current, minValue),
                    maxValue);
        }
        int previous = value;
        value = current;
        // The listener runs after value is stored but before the wheel's items are rebuilt.
        if (notifyChange) {
            notifyChanged(previous, current);
        }
        // Rebuilding recentres the whole window on value and step. This replaces any shift made by
        // prependValue or appendValue whenever the value actually changes.
        rebuildValues();
        invalidate();
    }

    /**
     * Sets the minimum value of this NumberSelector.
     *
     * @param minValue The new min value.
     */
    public void setMinValue(int minValue) {
        if (this.minValue == minValue) {
            return;
        }
        if (minValue < 0) {
            throw new IllegalArgumentException("minValue must be >= 0");
        }
        this.minValue = minValue;
        // The value is clamped directly, without notifying the value listener.
        if (this.minValue > value) {
            value = this.minValue;
        }
        // Wrapping is requested only when the range spans more steps than the wheel shows items.
        // setWrapSelectorWheel then applies its own check as well.
        final boolean wrapSelectorWheel = (maxValue - this.minValue) / step > values.length;
        setWrapSelectorWheel(wrapSelectorWheel);
        rebuildValues();
        updateMaxWidth();
        invalidate();
    }

    /**
     * Sets the maximum value of this NumberSelector.
     *
     * @param maxValue The new max value.
     */
    public void setMaxValue(int maxValue) {
        if (this.maxValue == maxValue) {
            return;
        }
        if (maxValue < 0) {
            throw new IllegalArgumentException("maxValue must be >= 0");
        }
        this.maxValue = maxValue;
        // Clamped directly, without notifying the value listener.
        if (this.maxValue < value) {
            value = this.maxValue;
        }
        final boolean wrapSelectorWheel = (maxValue - minValue) / step > values.length;
        setWrapSelectorWheel(wrapSelectorWheel);
        rebuildValues();
        updateMaxWidth();
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public String[] getDisplayedValues() {
        return displayedValues;
    }

    public final int getElectorWheeItemCount() {
        return itemCount;
    }

    public int getSolidColor() {
        return solidColor;
    }

    public void setStep(int step) {
        // Takes effect at the next rebuild. It must be non-zero because setWrapSelectorWheel
        // divides by it.
        this.step = step;
    }

    /**
     * 更新每个文本显示宽度的最大值
     */
    private void updateMaxWidth() {
        // Runs only when no maximum width was given. Widths use the paint's current text size.
        if (autoWidth) {
            int maxWidth = 0;
            if (displayedValues == null) {
                float maxDigitWidth = 0;
                for (int i = 0; i <= 9; i++) {
                    final float digitWidth = paint.measureText(formatNumber(i));
                    if (digitWidth > maxDigitWidth) {
                        maxDigitWidth = digitWidth;
                    }
                }
                int numberOfDigits = 0;
                int current = maxValue;
                // Counts the digits of maxValue. 59 gives 2, so the width is twice the widest
                // digit. A maxValue of 0 gives 0 digits and falls back to minWidth.
                while (current > 0) {
                    numberOfDigits++;
                    current = current / 10;
                }
                maxWidth = (int) (numberOfDigits * maxDigitWidth);
            } else {
                final int valueCount = displayedValues.length;
                for (int i = 0; i < valueCount; i++) {
                    final float textWidth = paint.measureText(displayedValues[i]);
                    if (textWidth > maxWidth) {
                        maxWidth = (int) textWidth;
                    }
                }
            }
            if (this.maxWidth != maxWidth) {
                // Never below minWidth.
                if (maxWidth > minWidth) {
                    this.maxWidth = maxWidth;
                } else {
                    this.maxWidth = minWidth;
                }
                invalidate();
            }
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(NumberSelector.class.getName());
        event.setScrollable(true);
        event.setScrollY((value - minValue) * itemHeight);
        event.setMaxScrollY((maxValue - minValue) * itemHeight);
    }

    private final boolean customEnabled;

    /**
     * {@inheritDoc} 非必要不改写
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!customEnabled) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        //这里自己控制大小，具体的长宽应由内部的text的大小决定
        //1.但是要考虑到自己要撑满的情况 fill parent 2.要考虑用户给定的值 3.给定值但超出范围时，选取最小的 4.wrape内容时，自己决定
        //当有了自己决定的时候，在不带框的背景下，貌似应该给一个minWidth为好(不应小于最大的item text大放下)
        super.onMeasure(clampMeasureSpec(widthMeasureSpec, maxWidth),
                clampMeasureSpec(heightMeasureSpec, maxHeight));
        final int measuredWidthAndState = resolveDimension(minWidth, getMeasuredWidth(),
                widthMeasureSpec);
        final int measuredHeightAndState = resolveDimension(minHeight, getMeasuredHeight(),
                heightMeasureSpec);
        setMeasuredDimension(measuredWidthAndState, measuredHeightAndState);
    }
    /**
     * A min of -1 means no minimum, and the measured size is used as is. Otherwise the size is
     * raised to min and reconciled with the parent's spec.
     */
    private int resolveDimension(int min, int contentSize, int measureSpec) {
        if (min != -1) {
            final int desiredWidth = Math.max(min, contentSize);
            return NumberSelector.resolveSizeAndState(desiredWidth, measureSpec, 0);
        } else {
            return contentSize;
        }
    }
    /**
     * -1 means no maximum. Otherwise AT_MOST becomes EXACTLY at the smaller size and UNSPECIFIED
     * becomes EXACTLY at the maximum. AT_MOST 300 with a maximum of 200 yields EXACTLY 200.
     */
    private int clampMeasureSpec(int measureSpec, int maxDimension) {
        if (maxDimension == -1) {
            return measureSpec;
        }
        final int size = MeasureSpec.getSize(measureSpec);
        final int mode = MeasureSpec.getMode(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                return measureSpec;
            case MeasureSpec.AT_MOST:
                return MeasureSpec.makeMeasureSpec(Math.min(size, maxDimension),
                        MeasureSpec.EXACTLY);
            case MeasureSpec.UNSPECIFIED:
                return MeasureSpec.makeMeasureSpec(maxDimension, MeasureSpec.EXACTLY);
            default:
                throw new IllegalArgumentException("Unknown measure mode: " + mode);
        }
    }
    /**
     * Utility to reconcile a desired size and state, with constraints imposed
     * by a MeasureSpec. Will take the desired size, unless a different size
     * is imposed by the constraints. The returned value is a compound integer,
     * with the resolved size in the {@link #MEASURED_SIZE_MASK} bits and
     * optionally the bit {@link #MEASURED_STATE_TOO_SMALL} set if the
     * resulting size is smaller than the size the view wants to be.
     *
     * @param size How big the view wants to be.
     * @param measureSpec Constraints imposed by the parent.
     * @return Size information bit mask as defined by
     * {@link #MEASURED_SIZE_MASK} and {@link #MEASURED_STATE_TOO_SMALL}.
     */
    public static int resolveSizeAndState(int size, int measureSpec, int childMeasuredState) {
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);
        final int result;
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                // When the parent's AT_MOST limit is smaller than wanted, the limit is used and
                // the too-small state bit 0x1000000 is set.
                if (specSize < size) {
                    result = specSize | MEASURED_STATE_TOO_SMALL;
                } else {
                    result = size;
                }
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                result = size;
        }
        // Only the state bits of childMeasuredState are kept.
        return result | (childMeasuredState&MEASURED_STATE_MASK);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!customEnabled) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        //TODO: to be changed for regular use .l.t.r.b were ignored
        final int msuredWidth = getMeasuredWidth();
        final int measuredHeight = getMeasuredHeight();
        // A whole-pixel quarter, because the division is done on ints.
        quarterWidth = msuredWidth / 4;
        // Recomputed only when the bounds change. simpleComputeLayout resets selectionHeight, so
        // the selection band must be computed after it.
        if (changed) {
            simpleComputeLayout();
            enableFadingEdge();

            // The band is centred vertically and widened by drawablePadding on each side.
            selectionTop = (getHeight() - selectionHeight) / 2 - drawablePadding;
            selectionBottom = selectionTop + (drawablePadding * 2) + selectionHeight;
        }
    }

    private void enableFadingEdge() {
        setVerticalFadingEdgeEnabled(true);
    }

    private void simpleComputeLayout() {
        final int measuredHeight = getMeasuredHeight();
        final int measuredWidth = getMeasuredWidth();

        // Integer division: a maxTextSize of 50 gives 12.
        requestedTextSize = maxTextSize / 4; //此时，因为由最大的来，并且包括自己，所以应该除以4
        // TextView.setTextSize takes scaled pixels, so this converts to pixels.
        textSize = measureTextSize(requestedTextSize);
        rebuildValues();
        final int textEdge = (int)(maxTextSize + textSize * 4); //TOP+MIDDLE+BOTTOM，头尾大小相等，由最大值+4/1置大推算得到
        final int numberOfItem = values.length;
        // With a measured height of 300 and 5 items, itemHeight is 60, halfItemHeight 30 and
        // selectionHeight 75.
        itemHeight = measuredHeight / numberOfItem;
        halfItemHeight = itemHeight / 2;
        selectionHeight = (int)(itemHeight * 1.25);
        centerY = (this.getBottom() - this.getTop()) / 2 ;
        // Slot i is drawn at currentScrollOffset + i * itemHeight, so this puts the middle slot on
        // centerY. With centerY 150 and middleIndex 2, the offset is 30.
        initialScrollOffset = centerY - (itemHeight * middleIndex);
        currentScrollOffset = initialScrollOffset;
        // Text shrinks by this much per pixel of distance from the centre, reaching textSize one
        // itemHeight away.
        textSizeStep = (maxTextSize - textSize) / itemHeight;
    }
    /**
     * 简单设置大小，即一个打一个小，而不是不同，如果不是有美感必要的话
     */
    float measureTextSize(float textSize) {
        TextView text = new TextView(getContext());
        text.setTextSize(textSize);
        return text.getTextSize();
    }

    /**
     * {@inheritDoc}
     * 这个以后喜欢或需要可以写自己的样式, TODO: 有空时
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!customEnabled) {
            super.onDraw(canvas);
            return;
        }
        final float x = (getRight() - getLeft()) / 2;
        float y = currentScrollOffset;
        // draw the selector wheel
        int[] selectorIndices = values;

        int absCenterY = 0;

        for (int i = 0; i < selectorIndices.length; i++) {
            int selectorIndex = selectorIndices[i];
            // Every value in the window was cached by rebuildValues, prependValue or appendValue.
            final String scrollSelectorValue = cache.get(selectorIndex);

            // The distance from centre is capped at one itemHeight, so items further out keep the
            // edge size instead of shrinking more.
            absCenterY = (int) Math.abs(y - centerY);
            absCenterY = absCenterY > itemHeight? itemHeight : absCenterY;
            if(middleIndex == i) {
                //draw the center one specially
                paint.setColor(textCenterColor);
                // The centre item's alpha falls from 255 at the centre to 15 one item away. For
                // the other items, setColor sets alpha from textEdgeColor itself.
                int alpha =  255 - absCenterY * 240 / itemHeight;
                paint.setAlpha(alpha);
            } else {
                //draw the others accordingly
                paint.setColor(textEdgeColor);
            }
            //text 的缩放大小可以对应于Y轴的
            final float textSize = maxTextSize - absCenterY * textSizeStep;
            paint.setTextSize(textSize);
            Typeface tf = Typeface.create(Typeface.DEFAULT,Typeface.BOLD);
            paint.setTypeface(tf);
            paint.getTextBounds(scrollSelectorValue, 0, scrollSelectorValue.length(), bounds);
            // Adding half the text height lowers the baseline, so the glyphs sit centred on y.
            canvas.drawText(scrollSelectorValue, x, bounds.height()/2+y, paint);
            y += itemHeight;
        }

        // TODO: when select different style drawable draw accordingly
        if (selectorDrawable != null) {
            final int top = selectionTop + drawablePadding;
            final int bottom = selectionBottom - drawablePadding;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        return super.dispatchTrackballEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!customEnabled || !isEnabled()) {
            return false;
        }

        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            // ACTION_DOWN is always claimed so the rest of the gesture reaches onTouchEvent, and
            // the parent is asked not to take it away. A running fling or snap stops where it
            // stands. The state is reset to idle only when a fling was running.
            case MotionEvent.ACTION_DOWN: {
                lastY = downY = event.getY();
                downTime = event.getEventTime();
                ignoreMove = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (!flinger.isFinished()) {
                    flinger.forceFinished(true);
                    scroller.forceFinished(true);
                    setScrollState(SCROLL_STATE_IDLE);
                } else if (!scroller.isFinished()) {
                    flinger.forceFinished(true);
                    scroller.forceFinished(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !customEnabled) {
            return false;
        }
        // The tracker is created lazily for each gesture and recycled on ACTION_UP.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if(!ignoreMove) {
                    final float currentY = event.getY();
                    // The first move beyond touchSlop only switches to touch scrolling; scrolling
                    // begins with the next move.
                    if (scrollState != SCROLL_STATE_TOUCH_SCROLL) {
                        final int deltaDownY = (int) Math.abs(currentY - downY);
                        if (deltaDownY > touchSlop) {
                            setScrollState(SCROLL_STATE_TOUCH_SCROLL);
                        }
                    } else {
                        scrollBy(0, (int)(currentY - lastY));
                        invalidate();
                    }
                    // Updated on every move, so each scroll applies the delta since the previous
                    // event.
                    lastY = currentY;
                }
            }
            break;

            case MotionEvent.ACTION_UP: {
                VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity in pixels per second, capped at half the system maximum fling velocity.
                velocityTracker.computeCurrentVelocity(1000, halfMaxFlingVelocity);
                final int initialVelocity = (int) velocityTracker.getYVelocity();
                // Below the minimum fling velocity, the wheel snaps to the nearest item and goes
                // idle at once.
                if (Math.abs(initialVelocity) > minimumFlingVelocity) {
                    startFling(initialVelocity);
                    setScrollState(SCROLL_STATE_FLING);
                } else {
                    final int nextY = (int) event.getY();
                    final int deltaDownY = (int) Math.abs(nextY - downY);
                    long deltaTime = event.getEventTime() - downTime;
                    long tapTimeout = ViewConfiguration.getTapTimeout();

                    ensureScrollWheelAdjusted();
                    setScrollState(SCROLL_STATE_IDLE);
                }
                velocityTracker.recycle();
                this.velocityTracker = null;
            }
            break;

            case MotionEvent.ACTION_CANCEL: {
                ensureScrollWheelAdjusted();
                setScrollState(SCROLL_STATE_IDLE);
                this.velocityTracker.recycle();
                this.velocityTracker = null;
            }
            break;
        }
        return true;
    }

    /**
     * Snaps the wheel onto the nearest item and goes idle once the fling has ended.
     */
    private void onScrollerFinished(Scroller scroller) {
        if (scroller == flinger) {
            ensureScrollWheelAdjusted();
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    /**
     * Sets the current scroll state of the widget.
     *
     * @param state The new scroll state.
     */
    private void setScrollState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        if (scrollListener != null) {
            scrollListener.onScrollStateChange(this, scrollState);
        }
    }

    /**
     * Flings the selector with the given <code>velocityY</code>.
     */
    private void startFling(int velocityY) {
        lastFlingY = 0;
        // Downward flings start at 0 and upward ones at Integer.MAX_VALUE. Either way the scroller
        // can travel the full velocity distance inside its Y bounds of [0, Integer.MAX_VALUE].
        if (velocityY > 0) {
            flinger.fling(0, 0, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
        } else {
            flinger.fling(0, Integer.MAX_VALUE, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
        }
        invalidate();
    }

    @Override
    public void scrollBy(int x, int y) {
        int[] selectorIndices = values;
        // Positive y drags the content down toward smaller values. Without wrapping, dragging past
        // minValue or maxValue pins the offset at its rest position instead of moving it.
        if (!wrapSelectorWheel && y > 0 && selectorIndices[middleIndex] <= minValue) {
            currentScrollOffset = initialScrollOffset;
            return;
        }
        if (!wrapSelectorWheel && y < 0 && selectorIndices[middleIndex] >= maxValue) {
            currentScrollOffset = initialScrollOffset;
            return;
        }
        currentScrollOffset += y;
        // Each time the drift passes half an item, the window shifts by one item and the offset is
        // pulled back by itemHeight, so it stays within about half an item of rest. With
        // itemHeight 60, a drift of 35 becomes -25 after one prepend. Every shift notifies the
        // value listener.
        while (currentScrollOffset - initialScrollOffset > halfItemHeight) {
            currentScrollOffset -= itemHeight;
            prependValue(selectorIndices);
            setValueInternal(selectorIndices[middleIndex], true);
            // Reaching minValue mid-loop resets the offset, which also ends the loop.
            if (!wrapSelectorWheel && selectorIndices[middleIndex] <= minValue) {
                currentScrollOffset = initialScrollOffset;
            }
        }
        while (currentScrollOffset - initialScrollOffset < -halfItemHeight) {
            currentScrollOffset += itemHeight;
            appendValue(selectorIndices);
            setValueInternal(selectorIndices[middleIndex], true);
            if (!wrapSelectorWheel && selectorIndices[middleIndex] >= maxValue) {
                currentScrollOffset = initialScrollOffset;
            }
        }
    }

    /**
     * Ensures we have a value at the position of the indicator wheel that is
     * aligned to the selection indicator.
     */
    private boolean ensureScrollWheelAdjusted() {
        // adjust to the closest value
        boolean changed = false;
        int deltaY = initialScrollOffset - currentScrollOffset;
        Logger.instance.warn(TAG, "ensureScrollWheelAdjusted mInitialScrollOffset = " + initialScrollOffset + ", mCurrentScrollOffset = " + currentScrollOffset + ", deltaY = " + deltaY);
        if (deltaY != 0) {
            changed = true;
            // Lets computeScroll take the scroller's start Y as its first reference.
            lastFlingY = 0; //从0开始
            // Beyond half an item the neighbouring item is closer, so the wheel scrolls on to it
            // instead of back. With itemHeight 60, a deltaY of 25 scrolls back and one of 35
            // becomes -25. That carries the offset a full item on, so scrollBy shifts the window
            // and returns to rest.
            if (Math.abs(deltaY) > halfItemHeight) {
                deltaY += (deltaY > 0) ? -itemHeight : itemHeight;
            }
            // Animated over ADJUST_WHEEL_DELAY milliseconds by the decelerating scroller.
            // computeScroll feeds each step through scrollBy.
            scroller.startScroll(0, 0, 0, deltaY, ADJUST_WHEEL_DELAY);
            invalidate();
        }
        return changed;
    }


    @Override
    public void computeScroll() {
        // The flinger takes priority. The snapping scroller drives the wheel only when no fling is
        // running.
        Scroller scroller = this.flinger;
        if (scroller.isFinished()) {
            scroller = this.scroller;
            if (scroller.isFinished()) {
                return;
            }
        }
        scroller.computeScrollOffset();
        int currentY = scroller.getCurrY();
        // A lastFlingY of 0 means no frame has been used yet, so the first delta is measured from
        // the scroller's start Y instead of from 0. This matters for upward flings, which start at
        // Integer.MAX_VALUE.
        if (lastFlingY == 0) {
            lastFlingY = scroller.getStartY();
        }
        scrollBy(0, currentY - lastFlingY);
        lastFlingY = currentY;
        // Only the end of a fling triggers a snap and the idle state. The end of a snap does
        // nothing more.
        if (scroller.isFinished()) {
            onScrollerFinished(scroller);
        } else {
            invalidate();
        }
    }

    private static String formatNumber(int value) {
        return String.format(Locale.getDefault(), "%d", value);
    }

    /**
     * Only reached while wrapping is on, which needs (maxValue - minValue) / step to be at least
     * the item count, so the modulus divisor is non-zero. With minValue 0, maxValue 59 and step 1,
     * 61 becomes 0 + 2 % 59 - 1 = 1, and -1 becomes 59 - 1 % 59 + 1 = 59.
     */
    private int wrapValue(int value) {
        if (value > maxValue) {
            value = minValue + (value - maxValue) % (maxValue - minValue) - step;
        } else if (value < minValue) {
            value = maxValue - (minValue - value) % (maxValue - minValue) + step;
        }
        return value;
    }

    private void rebuildValues() {
        // Clearing first drops strings built by an earlier formatter or displayedValues array.
        cache.clear();
        int[] selectorIndices = values;
        int current = getValue();
        for (int i = 0; i < selectorIndices.length; i++) {
            // The window is centred on the current value, one step per slot. With value 10, step 1
            // and 5 items, it holds 8, 9, 10, 11, 12.
            int selectorValue = (i - middleIndex) * step + current;
            if (wrapSelectorWheel) {
                selectorValue = wrapValue(selectorValue);
            }
            selectorIndices[i] = selectorValue;
            cacheValueString(selectorIndices[i]);
        }
    }

    /**
     * Shifts the window down one slot and fills slot 0 with one less than the old first value.
     * While wrapping, anything below minValue jumps to maxValue. The new string is cached so
     * onDraw can find it.
     */
    private void prependValue(int[] selectorIndices) {
        final int to = selectorIndices.length - 1;
        for (int i = to; i > 0; i--) {
            selectorIndices[i] = selectorIndices[i - 1];
        }
        // After the shift, slot 1 holds the old first value.
        int first = selectorIndices[1] - 1;
        if (wrapSelectorWheel && first < minValue) {
            first = maxValue;
        }
        selectorIndices[0] = first;

        cacheValueString(first);
    }

    private void appendValue(int[] selectorIndices) {
        final int to = selectorIndices.length - 1;
        for (int i = 0; i < to; i++) {
            selectorIndices[i] = selectorIndices[i + 1];
        }
        // After the shift, slot to - 1 holds the old last value, so next is one past it.
        int next = selectorIndices[to - 1] + 1;
        if (wrapSelectorWheel && next > maxValue) {
            next = minValue;
        }
        selectorIndices[to] = next;

        cacheValueString(next);
    }

    private void cacheValueString(int pos) {
        String cacheValue = cache.get(pos);
        if (cacheValue == null) {
            final String newValue;
            // Values outside [minValue, maxValue] are cached as an empty string, so the ends of a
            // non-wrapping wheel show blanks.
            if (pos < minValue || pos > maxValue) {
                newValue = "";
            } else {
                if (displayedValues != null) {
                    // The array needs at least maxValue - minValue + 1 entries for this index to
                    // be valid.
                    int displayedValueIndex = pos - minValue;
                    newValue = displayedValues[displayedValueIndex];
                } else {
                    newValue = formatValue(pos);
                }
            }
            cache.put(pos, newValue);
        }
    }

    private void notifyChanged(int previous, int current) {
        if (valueChangeListener == null) {
            return;
        }
        // value equals current here, since setValueInternal stores it first.
        valueChangeListener.onValueChange(this, previous, value);
    }

    /**
     * Formats a value using the current formatter, or "%d" if none is set.
     */
    private String formatValue(int value) {
        return (formatter != null) ? formatter.format(value) : formatNumber(value);
    }


    public String getValueString(){
        return formatValue(getValue());
    }

    final static private int DEFAULT_ITEM_COUNT = 5;

    // Scroll states reported to the OnScrollListener.
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    private static final int SCROLL_STATE_FLING = 2;

    final static private float TOP_AND_BOTTOM_FADING_EDGE_STRENGTH = 0.9f;
}
