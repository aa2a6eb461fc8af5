package com.meizu.watch.lib.widget;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.watch.lib.R;

/**
 * Holds the views of a list row found under its root by id: icon, title and toggle (a
 * SwitchButton) for switch rows, and a check box, four texts and four images for ListItemLayout.
 * A view the row does not have stays null.
 */
public class SwitchItemHolder {
    public final ImageView icon;
    public final TextView title;
    public final SwitchButton toggle;
    public final CompoundButton checkBox;
    public final TextView startTextView;
    public final TextView endTextView;
    public final TextView topTextView;
    public final TextView bottomTextView;
    public final ImageView startImageView;
    public final ImageView endImageView;
    public final ImageView topImageView;
    public final ImageView bottomImageView;

    /**
     * The two ints are the caller's row type and style; the views are found by id whatever they
     * are.
     */
    public SwitchItemHolder(View root, int type, int style) {
        icon = (ImageView) root.findViewById(R.id.icon);
        title = (TextView) root.findViewById(R.id.title);
        toggle = (SwitchButton) root.findViewById(R.id.toggle);
        checkBox = (CompoundButton) root.findViewById(R.id.checkBox);
        startTextView = (TextView) root.findViewById(R.id.startText);
        endTextView = (TextView) root.findViewById(R.id.endText);
        topTextView = (TextView) root.findViewById(R.id.topText);
        bottomTextView = (TextView) root.findViewById(R.id.bottomText);
        startImageView = (ImageView) root.findViewById(R.id.startImage);
        endImageView = (ImageView) root.findViewById(R.id.endImage);
        topImageView = (ImageView) root.findViewById(R.id.topImage);
        bottomImageView = (ImageView) root.findViewById(R.id.bottomImage);
    }
}
