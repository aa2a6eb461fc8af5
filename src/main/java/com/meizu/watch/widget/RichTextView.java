/*
 * TextView that gives parts of its text different colors and sizes. setMixedText styles each
 * character by whether it falls in one of the blocks isCjkChar tests. setAlternatingText switches
 * between two styles across space-separated words. Both methods build spans on a copy of the plain
 * text and then replace the displayed text with it.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class RichTextView extends TextView {
    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Besides ideographs, general punctuation, CJK punctuation and half- or full-width forms also
     * count here, so those characters get the second style.
     */
    private boolean isCjkChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /**
     * Each character gets its own color span and size span. Sizes become whole pixels by adding
     * 0.5 before truncating, so 14.6 gives 15.
     */
    public void setMixedText(CharSequence text, float textSize1, float textSize2, int color1, int color2) {

        setText(text);
        String content = text.toString();
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        char[] arr = content.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            if (isCjkChar(arr[i])) {
                style.setSpan(new ForegroundColorSpan(color2), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new AbsoluteSizeSpan((int) (textSize2 + 0.5f)), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                style.setSpan(new ForegroundColorSpan(color1), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new AbsoluteSizeSpan((int) (textSize1 + 0.5f)), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(style);
    }

    /**
     * The parameter order differs from setMixedText: each style's color comes before its size.
     */
    public void setAlternatingText(CharSequence text, int color1, float textSize1, int color2, float textSize2) {
        setText(text);
        String content = text.toString();
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        int beginIndex = 0;
        // Splits on single spaces. Two adjacent spaces produce an empty word, which still takes a
        // turn in the alternation.
        String[] arr = content.split(" ");
        for (int i = 0; i < arr.length; i++) {
            if (i % 2 == 0) {
                style.setSpan(new ForegroundColorSpan(color1), beginIndex, beginIndex + arr[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new AbsoluteSizeSpan((int) (textSize1 + 0.5f)), beginIndex, beginIndex + arr[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                style.setSpan(new ForegroundColorSpan(color2), beginIndex, beginIndex + arr[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new AbsoluteSizeSpan((int) (textSize2 + 0.5f)), beginIndex, beginIndex + arr[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Moves past the word and the space after it. Example "12 km 30": the spans cover 0-2,
            // 3-5 and 6-8, and the outer words get the first style.
            beginIndex += arr[i].length() + 1;
        }
        setText(style);
    }
}
