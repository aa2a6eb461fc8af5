/*
 * Inflates the arrow_textview layout into this RelativeLayout and keeps references to its text and
 * arrow image children; it sets no content itself.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.watch.R;

public class ArrowTextView extends RelativeLayout{

    Context context;
    View rootView;
    TextView textView;
    ImageView arrowImage;

    public ArrowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        // With attachToRoot true, the children join this layout and inflate returns this layout
        // itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.arrow_textview,this,true);
        bindViews();
    }

    private void bindViews(){
        textView = (TextView) rootView.findViewById(R.id.text);
        arrowImage = (ImageView) rootView.findViewById(R.id.arrowImg);
    }
}
